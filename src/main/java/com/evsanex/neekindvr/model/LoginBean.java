/*
 * Mutable login reply that also offers one shared instance through getInstance, created on the
 * first call. Its constructor is the implicit public one, so other LoginBean objects can still
 * exist beside the shared one.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * login.php reply (password login); getInstance() is the signed-in user that the Mine pages share.
 */
public class LoginBean implements Serializable {
    private static LoginBean instance;

    /**
     * Synchronized, so two threads calling at once cannot create two shared instances.
     */
    public static synchronized LoginBean getInstance() {
        if (instance == null) {
            instance = new LoginBean();
        }
        return instance;
    }

    private int errCode;
    private String msg;
    private String cookie;
    private String uid;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
