package com.evsanex.neekindvr.model;

/**
 * The reply of the register and password-recovery requests: a code (1001 is success) and a message.
 */
public class RegisterBean {
    private int errCode;
    private String msg;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }
}
