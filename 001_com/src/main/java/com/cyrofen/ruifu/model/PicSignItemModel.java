/*
 * Plain holder of four String fields with direct getters and setters and no checks. PicSignModel
 * keeps a list of these in TimePointData, and psignTimePointID also appears as a field in
 * PicSignRecordModel.
 */
package com.cyrofen.ruifu.model;

public class PicSignItemModel {
    private String projectName;
    private String psignTimePointID;
    private String signinStatus;
    private String projectTime;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getPsignTimePointID() {
        return psignTimePointID;
    }

    public void setPsignTimePointID(String psignTimePointID) {
        this.psignTimePointID = psignTimePointID;
    }

    public String getSigninStatus() {
        return signinStatus;
    }

    public void setSigninStatus(String signinStatus) {
        this.signinStatus = signinStatus;
    }

    public String getProjectTime() {
        return projectTime;
    }

    public void setProjectTime(String projectTime) {
        this.projectTime = projectTime;
    }
}
