package com.cyrofen.ruifu.model;

/**
 * One home banner ad from launch data.indexAd: img is a path relative to the server, target the
 * page opened on a tap (may be empty).
 */
public class AdModel {
    private String img;
    private String text;
    private String target;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
