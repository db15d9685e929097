/*
 * Carries an error code and a records list of RecommendListBean, with getters, setters and a
 * toString for logging. errCode defaults to 0 and records to null; Java serialization also needs
 * RecommendListBean to be Serializable.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable {
    private int errCode;
    private List<RecommendListBean> records;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<RecommendListBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecommendListBean> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return "RecommendBean{" +
                "errCode=" + errCode +
                ", records=" + records +
                '}';
    }
}
