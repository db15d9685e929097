/*
 * Serializable holder for the four inputs of a query: city code, engine number, frame number and
 * plate number.
 */
package com.evsanex.neekindvr.illegalquery.model;

import java.io.Serializable;

public class QueryCBean implements Serializable {
    private String city;
    private String engine;
    private String frame;

    private String number;

    public String getEngine() {
        return engine;
    }

    public String getNumber() {
        return number;
    }

    public String getFrame() {
        return frame;
    }

    /**
     * The city_code getter and setter read and write the field named city.
     */
    public String getCity_code() {
        return city;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setCity_code(String city_code) {
        this.city = city_code;
    }
}
