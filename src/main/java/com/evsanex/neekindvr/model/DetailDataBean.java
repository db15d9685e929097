/*
 * Holds an error code and a data list of DetailDataListBean with simple accessors and a logging
 * string. An unset errCode reads as 0 and an unset list as null, so callers should check before
 * iterating.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class DetailDataBean implements Serializable {

    private int errCode;
    private List<DetailDataListBean> data;


    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<DetailDataListBean> getData() {
        return data;
    }

    public void setData(List<DetailDataListBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DetailDataBean{" +
                "errCode=" + errCode +
                ", data=" + data +
                '}';
    }
}
