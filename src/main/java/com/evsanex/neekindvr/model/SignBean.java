package com.evsanex.neekindvr.model;

/**
 * The reply of a daily sign-in: the code, a message and the day signed (yyyyMMdd).
 */
public class SignBean {
    private String errCode;
    private String msg;
    private String signDateline;

    public String getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getSignDateline() {
        return signDateline;
    }
}
