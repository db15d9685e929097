/*
 * Read-only firmware reply with an int code and a message, the version and size as strings, and a
 * list of part links; toString prints every field.
 */
package com.evsanex.neekindvr.model;

import java.util.List;

/**
 * getFirmware.php reply: the newest firmware's version, size and the links of its parts.
 */
public class GetFirmwareBean {
    private int errCode;
    private String msg;
    private String version;
    private String size;
    /**
     * Printed with the List's own toString, for example [a, b].
     */
    private List<String> link;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public List<String> getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "GetFirmwareBean{errCode=" + errCode + ", msg='" + msg + "', version='" + version
                + "', size='" + size + "', link=" + link + '}';
    }
}
