package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * reg.php and forgetPassWord.php reply; cookie is set when an account was made.
 */
public class RegisterBean implements Serializable {
    private int errCode;
    private String msg;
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
