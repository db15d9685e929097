/*
 * Wraps only a data list of videoUploadBean, with no error code. The list stays null until setData
 * is called.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

public class videoUploadData implements Serializable {


    private List<videoUploadBean> data;


    public List<videoUploadBean> getData() {
        return data;
    }

    public void setData(List<videoUploadBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "videoUploadData{" +
                "data=" + data +
                '}';
    }
}
