/*
 * Describes one car series by name and ids, and builds its list of selectable model years when
 * constructed.
 */
package com.evsanex.neekindvr.illegalquery.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarSeries {
    private List<Integer> years = new ArrayList<>();

    private String name;
    private int brandID;
    private int sID;
    private int ID;

    public CarSeries() {
        // The year is read once at construction, so the list runs from 2007 through that year
        // inclusive: (current year − 2007 + 1) entries, in ascending order.
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 2007; i <= nowYear; i++) {
            years.add(i);
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect this series.
     */
    public List<Integer> getYears() {
        return years;
    }

    public String getName() {
        return this.name;
    }

    public int getBrandID() {
        return this.brandID;
    }

    public int getsID() {
        return this.sID;
    }

    public int getID() {
        return this.ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    public void setsID(int sID) {
        this.sID = sID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
