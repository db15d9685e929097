/*
 * Holds an error code and a data list of NewDataListBean with accessors and a toString. Until set,
 * errCode is 0 and data is null; serializing it needs NewDataListBean to be Serializable.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class NewDataBean implements Serializable {

    private int errCode;
    private List<NewDataListBean> data;


    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<NewDataListBean> getData() {
        return data;
    }

    public void setData(List<NewDataListBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NewDataBean{" +
                "errCode=" + errCode +
                ", data=" + data +
                '}';
    }
}
