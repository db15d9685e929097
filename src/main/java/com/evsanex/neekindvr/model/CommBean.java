package com.evsanex.neekindvr.model;

/**
 * The server's plain reply: a code (1001 is success) and a message.
 */
public class CommBean {
    private int errCode;
    private String msg;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }
}
