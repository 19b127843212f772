/*
 * Plain holder of five String fields, each with a getter and setter that read or assign it
 * directly. Nothing is checked or converted, so values come back exactly as they were set, and
 * every field is null until its setter runs.
 */
package com.cyrofen.ruifu.model;

public class ApplyProveMode {
    private String linkUrl;
    private String selfServicesApplynoteID;
    private String auditStatusText;
    private String processStatusText;
    private String projectName;

    public String getSelfServicesApplynoteID() {
        return selfServicesApplynoteID;
    }

    public void setSelfServicesApplynoteID(String selfServicesApplynoteID) {
        this.selfServicesApplynoteID = selfServicesApplynoteID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getAuditStatusText() {
        return auditStatusText;
    }

    public void setAuditStatusText(String auditStatusText) {
        this.auditStatusText = auditStatusText;
    }

    public String getProcessStatusText() {
        return processStatusText;
    }

    public void setProcessStatusText(String processStatusText) {
        this.processStatusText = processStatusText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
