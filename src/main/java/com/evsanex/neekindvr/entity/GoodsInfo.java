/*
 * A plain data holder that pairs an error code string with a list of GoodInfo records. getRecords
 * returns the stored list itself, so changes made through it show in this object.
 */
package com.evsanex.neekindvr.entity;

import java.util.ArrayList;

public class GoodsInfo {

    String  errCode;

    ArrayList<GoodInfo> records;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public ArrayList<GoodInfo> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<GoodInfo> records) {
        this.records = records;
    }
 }
