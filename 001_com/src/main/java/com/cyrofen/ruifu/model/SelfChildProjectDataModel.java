package com.cyrofen.ruifu.model;

/**
 * One child item of a self-service project; projectIcon and linkUrl are paths relative to the
 * server.
 */
public class SelfChildProjectDataModel {
    private String selfServicesProjectID;
    private String projectName;
    private String projectIcon;
    private String linkUrl;

    public String getSelfServicesProjectID() {
        return selfServicesProjectID;
    }

    public void setSelfServicesProjectID(String selfServicesProjectID) {
        this.selfServicesProjectID = selfServicesProjectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectIcon() {
        return projectIcon;
    }

    public void setProjectIcon(String projectIcon) {
        this.projectIcon = projectIcon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
