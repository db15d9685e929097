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

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public SignDataBean getData() {
        return data;
    }

    public void setData(SignDataBean data) {
        this.data = data;
    }
}
