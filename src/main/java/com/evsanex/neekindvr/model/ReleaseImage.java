/*
 * Holds an image as a Bitmap, together with the imgPaht string and an int make. The fields are
 * public, so writes can bypass the setters, and the class is not Serializable.
 */
package com.evsanex.neekindvr.model;

import android.graphics.Bitmap;

public class ReleaseImage {
    // 图片
    public Bitmap img;
    public String imgPaht;
    public int make;

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public int getMake() {
        return make;
    }

    public void setMake(int make) {
        this.make = make;
    }

    public String getImgPaht() {
        return imgPaht;
    }

    public void setImgPaht(String imgPaht) {
        this.imgPaht = imgPaht;
    }
}
