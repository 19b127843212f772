/*
 * Plain holder of five String fields, each with a getter and setter that read or assign it
 * directly. writeStatus is stored as text with no set of allowed values enforced here. Every field
 * is null until set.
 */
package com.cyrofen.ruifu.model;

public class QuestionModel {
    private String questProjectID;
    private String projectName;
    private String writeStatus;
    private String writeUrl;
    private String detailUrl;

    public String getQuestProjectID() {
        return questProjectID;
    }

    public void setQuestProjectID(String questProjectID) {
        this.questProjectID = questProjectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getWriteStatus() {
        return writeStatus;
    }

    public void setWriteStatus(String writeStatus) {
        this.writeStatus = writeStatus;
    }

    public String getWriteUrl() {
        return writeUrl;
    }

    public void setWriteUrl(String writeUrl) {
        this.writeUrl = writeUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
