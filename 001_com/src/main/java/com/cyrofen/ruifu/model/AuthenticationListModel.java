package com.cyrofen.ruifu.model;

/**
 * One certificate from launch data.certInfo; certUrl is a path relative to the server.
 */
public class AuthenticationListModel {
    private String certName;
    private String certNo;
    private String certUrl;

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getCertUrl() {
        return certUrl;
    }

    public void setCertUrl(String certUrl) {
        this.certUrl = certUrl;
    }
}
