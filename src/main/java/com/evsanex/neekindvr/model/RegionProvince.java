/*
 * Has the same shape as RegionCountry, except that DATA is a list of plain strings. ERRORS is a
 * raw List, so its elements come back as Object and callers must cast them. SUCCESS is boxed and
 * starts false.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class RegionProvince implements Serializable {

    private List ERRORS = null;
    private List<String> DATA = null;
    private Boolean SUCCESS = false;

    public List getERRORS() {
        return ERRORS;
    }

    public void setERRORS(List ERRORS) {
        this.ERRORS = ERRORS;
    }

    public List<String> getDATA() {
        return DATA;
    }

    public void setDATA(List<String> DATA) {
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
