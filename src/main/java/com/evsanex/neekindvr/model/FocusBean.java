/*
 * Wraps an error code and a records list of FocusListBean behind getters and setters, plus a
 * toString for logs. Before the setters run, errCode is 0 and records is null; serialization needs
 * FocusListBean to be Serializable.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class FocusBean implements Serializable {

    private int errCode;
    private List<FocusListBean> records;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<FocusListBean> getRecords() {
        return records;
    }

    public void setRecords(List<FocusListBean> records) {
        this.records = records;
    }

    @Override
    public String toString() {

        return "FocusBean{" +
                "errCode=" + errCode +
                ", records=" + records +
                '}';
    }
}
