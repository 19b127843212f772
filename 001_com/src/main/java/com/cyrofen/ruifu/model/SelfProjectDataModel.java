/*
 * Holds three String fields and a list of SelfChildProjectDataModel, each read and assigned
 * directly by its getter and setter with no checks. Every field is null until set.
 */
package com.cyrofen.ruifu.model;

import java.util.List;

public class SelfProjectDataModel {
    private String selfServicesProjectID;
    private String projectName;
    private String projectIconUrl;
    /**
     * The setter keeps the given list reference and the getter returns the same reference, so
     * changes through either one are shared.
     */
    private List<SelfChildProjectDataModel> ChildProjectData;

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

    public String getProjectIconUrl() {
        return projectIconUrl;
    }

    public void setProjectIconUrl(String projectIconUrl) {
        this.projectIconUrl = projectIconUrl;
    }

    public List<SelfChildProjectDataModel> getChildProjectData() {
        return ChildProjectData;
    }

    public void setChildProjectData(List<SelfChildProjectDataModel> ChildProjectData) {
        this.ChildProjectData = ChildProjectData;
    }
}
