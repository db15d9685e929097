package com.evsanex.neekindvr.model;

/**
 * The sign-in state: the code, a message and the days and coins.
 */
public class SignBeanInfo {
    private String errCode;
    private String msg;
    private SignDataBean data;

    public String getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public SignDataBean getData() {
        return data;
    }
}
