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

    public String getMsg() {
        return msg;
    }

    public java.util.List<UserInfoListBean> getRecords() {
        return records;
    }
}
