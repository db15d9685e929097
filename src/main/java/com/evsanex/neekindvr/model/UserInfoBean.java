package com.evsanex.neekindvr.model;

/**
 * The reply of getUserInfo: the code, a message and the user's record.
 */
public class UserInfoBean {
    private int errCode;
    private String msg;
    private java.util.List<UserInfoListBean> records;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public java.util.List<UserInfoListBean> getRecords() {
        return records;
    }

    public void setRecords(java.util.List<UserInfoListBean> records) {
        this.records = records;
    }
}
