package com.cyrofen.ruifu.model;

/**
 * The Android update info from launch data.appUpdate.android: version in the "v1.0.8" form, apk an
 * absolute URL, force 0 for an optional update.
 */
public class AppInfoModel {
    private String version;
    private String desc;
    private String apk;
    private int force;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
