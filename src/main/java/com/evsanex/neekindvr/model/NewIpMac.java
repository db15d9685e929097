package com.evsanex.neekindvr.model;

/**
 * One row of the ARP table: an address and the hardware address seen at it.
 */
public class NewIpMac {
    private String ip;
    private String mac;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
