package com.evsanex.neekindvr.model;

/**
 * The reply of the coin page's sign-in: 1001 signed, 1009 already signed; the coins after it.
 */
public class SignInBean {
    private int errCode;
    private String msg;
    private String kcoin;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getKcoin() {
        return kcoin;
    }
}
