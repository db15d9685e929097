/*
 * Read-only reply of an SMS-code login: an int errCode and a msg, plus the cookie and uid as
 * strings.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * login.php reply to an SMS-code login.
 */
public class FastLoginBean implements Serializable {
    private int errCode;
    private String msg;
    private String cookie;
    private String uid;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUid() {
        return uid;
    }
}
