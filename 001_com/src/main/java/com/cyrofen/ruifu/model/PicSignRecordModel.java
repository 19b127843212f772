/*
 * Plain holder of eleven String fields, each read and assigned directly by its getter and setter
 * with no checks or conversion. It repeats projectName, psignProjectID and psignTimePointID from
 * the PicSign models. Every field is null until set.
 */
package com.cyrofen.ruifu.model;

public class PicSignRecordModel {
    private String psignRecordID;
    private String projectName;
    private String psignProjectID;
    private String psignTimePointID;
    private String signinImage;
    private String signinTime;
    /**
     * Both coordinates are kept as text; any numeric use needs a parse by the caller.
     */
    private String xCoord;
    private String yCoord;
    private String signinAddress;
    private String signinStatusText;
    private String recordMode;

    public String getPsignRecordID() {
        return psignRecordID;
    }

    public void setPsignRecordID(String psignRecordID) {
        this.psignRecordID = psignRecordID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getPsignProjectID() {
        return psignProjectID;
    }

    public void setPsignProjectID(String psignProjectID) {
        this.psignProjectID = psignProjectID;
    }

    public String getPsignTimePointID() {
        return psignTimePointID;
    }

    public void setPsignTimePointID(String psignTimePointID) {
        this.psignTimePointID = psignTimePointID;
    }

    public String getSigninImage() {
        return signinImage;
    }

    public void setSigninImage(String signinImage) {
        this.signinImage = signinImage;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(String signinTime) {
        this.signinTime = signinTime;
    }

    /**
     * Under JavaBeans naming, getXCoord and setXCoord define a property called XCoord, not xCoord,
     * because a name whose first two letters are capitals is not lower-cased; getYCoord and
     * getPSignProjectID follow the same rule.
     */
    public String getXCoord() {
        return xCoord;
    }

    public void setXCoord(String xCoord) {
        this.xCoord = xCoord;
    }

    public String getYCoord() {
        return yCoord;
    }

    public void setYCoord(String yCoord) {
        this.yCoord = yCoord;
    }

    public String getSigninAddress() {
        return signinAddress;
    }

    public void setSigninAddress(String signinAddress) {
        this.signinAddress = signinAddress;
    }

    public String getSigninStatusText() {
        return signinStatusText;
    }

    public void setSigninStatusText(String signinStatusText) {
        this.signinStatusText = signinStatusText;
    }

    public String getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(String recordMode) {
        this.recordMode = recordMode;
    }
}
