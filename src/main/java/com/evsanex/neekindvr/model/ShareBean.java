/*
 * Wraps an error code and a records list of ShareListBean behind getters and setters, plus a
 * toString. errCode is 0 and records is null until set; serializing it needs ShareListBean to be
 * Serializable as well.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class ShareBean implements Serializable {

    private int errCode;
    private List<ShareListBean> records;


    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<ShareListBean> getRecords() {
        return records;
    }

    public void setRecords(List<ShareListBean> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return "ShareBean{" +
                "errCode=" + errCode +
                ", records=" + records +
                '}';
    }
}
