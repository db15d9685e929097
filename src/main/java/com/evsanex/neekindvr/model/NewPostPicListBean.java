/*
 * Holds one picture entry as two strings, pic and pic_explain, both null until set. toString wraps
 * each in single quotes, so a missing value prints as 'null'.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

public class NewPostPicListBean implements Serializable {

    private String pic;
    private String pic_explain;


    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic_explain() {
        return pic_explain;
    }

    public void setPic_explain(String pic_explain) {
        this.pic_explain = pic_explain;
    }

    @Override
    public String toString() {
        return "NewPostPicListBean{" +
                "pic='" + pic + '\'' +
                ", pic_explain='" + pic_explain + '\'' +
                '}';
    }
}
