package com.cyrofen.ruifu.model;

/**
 * One learning category; projectIcon is a path relative to the server.
 */
public class ListItemModel {
    private String projectID;
    private String projectName;
    private String projectIcon;

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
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
}
