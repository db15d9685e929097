/*
 * Carries an integer error code and a list of AuthorDetailBean items, with plain accessors and a
 * toString for logging. Until set, errCode reads 0 and the list is null. Java serialization of
 * this object also needs AuthorDetailBean to be Serializable.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class AuthorDetailErrorBean implements Serializable {

    private int errCode;
    private List<AuthorDetailBean> data;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<AuthorDetailBean> getData() {
        return data;
    }

    public void setData(List<AuthorDetailBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AuthorDetailErrorBean{" +
                "errCode=" + errCode +
                ", mdata=" + data +
                '}';
    }
}
