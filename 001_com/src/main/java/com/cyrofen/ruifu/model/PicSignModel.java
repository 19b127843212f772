/*
 * Holds two String fields and a list of PicSignItemModel, with getters and setters that read and
 * assign them directly.
 */
package com.cyrofen.ruifu.model;

import java.util.List;

public class PicSignModel {
    private String pSignProjectID;
    private String projectName;
    /**
     * The setter stores the given list reference and the getter returns it, so changes made
     * through either one are seen by both.
     */
    private List<PicSignItemModel> TimePointData;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getPSignProjectID() {
        return pSignProjectID;
    }

    public void setPSignProjectID(String pSignProjectID) {
        this.pSignProjectID = pSignProjectID;
    }

    public List<PicSignItemModel> getTimePointData() {
        return TimePointData;
    }

    public void setTimePointData(List<PicSignItemModel> TimePointData) {
        this.TimePointData = TimePointData;
    }
}
