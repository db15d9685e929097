package com.evsanex.neekindvr.model;

/**
 * The reply of the app-update check: a message ("需要更新" when a newer version exists), that version and its download page.
 */
public class VersionMsg {
    private String meg;
    private String version;
    private String url;

    public String getMeg() {
        return meg;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
