package com.evsanex.neekindvr.model;

/**
 * The reply of the register and password-recovery requests: a code (1001 is success) and a message.
 */
public class RegisterBean {
    private int errCode;
    private String msg;
    /** Set when an account was made: the new account's login key. */
    private String cookie;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getCookie() {
        return cookie;
    }
}
