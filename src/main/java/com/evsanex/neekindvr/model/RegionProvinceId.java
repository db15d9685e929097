/*
 * Links a CountryId string to a DATA list of RegionProvinceMemberBean, and both start null. Unlike
 * the two region result classes, it has no ERRORS or SUCCESS fields, so there is no flag to check
 * before reading DATA.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class RegionProvinceId implements Serializable {

    private String CountryId = null;
    private List<RegionProvinceMemberBean> DATA = null;

    public String getCountryId() {
        return CountryId;
    }

    public void setCountryId(String countryId) {
        CountryId = countryId;
    }

    public List<RegionProvinceMemberBean> getDATA() {
        return DATA;
    }

    public void setDATA(List<RegionProvinceMemberBean> DATA) {
        this.DATA = DATA;
    }

    @Override
    public String toString() {
        return "RegionProvinceId{" +
                "CountryId=" + CountryId +
                ", DATA='" + DATA + '\'' +
                '}';
    }
}
