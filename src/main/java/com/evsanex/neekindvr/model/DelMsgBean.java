package com.evsanex.neekindvr.model;

/**
 * The reply of a message delete: a code ("1001" is success) and a message.
 */
public class DelMsgBean {
    private String errCode;
    private String msg;

    public String getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }
}
