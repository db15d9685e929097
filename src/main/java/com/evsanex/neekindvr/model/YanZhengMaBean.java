package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * Reply to a request for an SMS code.
 */
public class YanZhengMaBean implements Serializable {
    private int errCode;
    private String msg;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }
}
