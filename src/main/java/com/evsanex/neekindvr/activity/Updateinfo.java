package com.evsanex.neekindvr.activity;

/**
 * The phone-side firmware check's reply: a code ("1001" when there is a download) and its URL.
 */
public class Updateinfo {
    private String errCode;
    private String downloadUrl;

    public String getErrCode() {
        return errCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
