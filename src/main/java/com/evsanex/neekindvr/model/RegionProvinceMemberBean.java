/*
 * Holds one province record: an id, its names in two forms, a short name and a code. Every field
 * is a String with a plain getter and setter and no checks, so an unset field reads as null.
 * Because every field is a String, a whole record can be serialized as it stands.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * A province of a country.
 */
public class RegionProvinceMemberBean implements Serializable {
    private String pid;
    private String province;
    private String province_en;
    private String province_shortname;
    private String province_code;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince_en() {
        return province_en;
    }

    public void setProvince_en(String province_en) {
        this.province_en = province_en;
    }

    public String getProvince_shortname() {
        return province_shortname;
    }

    public void setProvince_shortname(String province_shortname) {
        this.province_shortname = province_shortname;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }
}
