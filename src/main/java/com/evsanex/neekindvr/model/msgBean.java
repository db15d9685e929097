/*
 * Wraps an error code and a list of msgListBean records. There is no toString override, so
 * printing it shows only the class name and hash.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class msgBean implements Serializable {

    private int errCode;
    private List<msgListBean> records;


    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<msgListBean> getRecords() {
        return records;
    }

    public void setRecords(List<msgListBean> records) {
        this.records = records;
    }
}
