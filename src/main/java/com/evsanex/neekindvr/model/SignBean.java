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

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSignDateline() {
        return signDateline;
    }

    public void setSignDateline(String signDateline) {
        this.signDateline = signDateline;
    }
}
