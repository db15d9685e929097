/*
 * Pairs an integer error code with a records list of CollectListBean, exposed through getters and
 * setters. errCode defaults to 0 and records to null, and serializing it needs CollectListBean to
 * be Serializable too.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class CollectBean implements Serializable {

    private int errCode;
    private List<CollectListBean> records;


    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<CollectListBean> getRecords() {
        return records;
    }

    public void setRecords(List<CollectListBean> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return "CollectBean{" +
                "errCode=" + errCode +
                ", records=" + records +
                '}';
    }
}
