/*
 * Holds a result with a raw ERRORS list, a DATA list of RegionCountryMember and a SUCCESS flag.
 * Both lists start null and SUCCESS starts false. SUCCESS is a boxed Boolean, so after
 * setSUCCESS(null) an unboxing read of getSUCCESS throws NullPointerException.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class RegionCountry implements Serializable {

    private List ERRORS = null;
    private List<RegionCountryMember> DATA = null;
    private Boolean SUCCESS = false;

    public List getERRORS() {
        return ERRORS;
    }

    public void setERRORS(List ERRORS) {
        this.ERRORS = ERRORS;
    }

    public List<RegionCountryMember> getDATA() {
        return DATA;
    }

    public void setDATA(List<RegionCountryMember> DATA) {
        this.DATA = DATA;
    }

    public Boolean getSUCCESS() {
        return SUCCESS;
    }

    public void setSUCCESS(Boolean SUCCESS) {
        this.SUCCESS = SUCCESS;
    }

    @Override
    public String toString() {
        return "RegionCountry{" +
                "ERRORS=" + ERRORS +
                ", DATA='" + DATA + '\'' +
                ", SUCCESS='" + SUCCESS + '\'' +
                '}';
    }
}
