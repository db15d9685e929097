/*
 * Holds four values: signinCount, kcoin and sign as strings, and signinStatus as an int. The
 * strings are null until set and signinStatus defaults to 0, so a 0 cannot be told apart from a
 * value that was never assigned.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

public class SignDataBean implements Serializable {

    /**
     * Kept as text, so callers must parse it before doing arithmetic, and a non-numeric value
     * fails at that point.
     */
    private String signinCount;
    private String kcoin;
    private String sign;
    private int signinStatus;

    public String getSigninCount() {
        return signinCount;
    }

    public void setSigninCount(String signinCount) {
        this.signinCount = signinCount;
    }

    public String getKcoin() {
        return kcoin;
    }

    public void setKcoin(String kcoin) {
        this.kcoin = kcoin;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSigninStatus() {
        return signinStatus;
    }

    public void setSigninStatus(int signinStatus) {
        this.signinStatus = signinStatus;
    }

    @Override
    public String toString() {
        return "SignDataBean{" +
                "signinCount='" + signinCount + '\'' +
                ", kcoin='" + kcoin + '\'' +
                ", sign='" + sign + '\'' +
                ", signinStatus=" + signinStatus +
                '}';
    }
}
