/*
 * Holds one country record: an id, its name in two forms, a code and the list of its provinces.
 * Each field is set and read through its own accessor with no checks or defaults, so any field
 * left unset reads as null.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

/**
 * A country and its provinces.
 */
public class RegionCountryMember implements Serializable {
    private String id;
    private String country;
    private String country_en;
    private String country_code;
    /**
     * Null until setProvinceBeen is called. The getter returns this same list object, so changes
     * made through it show up in this record.
     */
    private List<RegionProvinceMemberBean> provinceBeen;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_en() {
        return country_en;
    }

    public void setCountry_en(String country_en) {
        this.country_en = country_en;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public List<RegionProvinceMemberBean> getProvinceBeen() {
        return provinceBeen;
    }

    public void setProvinceBeen(List<RegionProvinceMemberBean> provinceBeen) {
        this.provinceBeen = provinceBeen;
    }
}
