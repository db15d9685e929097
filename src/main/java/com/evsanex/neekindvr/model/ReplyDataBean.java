/*
 * Pairs an error code with a records list of ReplyDataListBean, with plain accessors and a logging
 * string. An unset errCode reads 0 and unset records is null; serialization needs
 * ReplyDataListBean to be Serializable.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class ReplyDataBean implements Serializable {

    private int errCode;
    private List<ReplyDataListBean> records;


    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<ReplyDataListBean> getRecords() {
        return records;
    }

    public void setRecords(List<ReplyDataListBean> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return "ReplyDataBean{" +
                "errCode=" + errCode +
                ", records=" + records +
                '}';
    }
}
