/*
 * Plain holder of six String fields, each read and assigned directly by its getter and setter with
 * no checks. The field names match the first six of LernimgPostItemModel, without creater,
 * praisePoint or createDateTime. Every field is null until set.
 */
package com.cyrofen.ruifu.model;

public class PersonnelModel {
    private String docContentID;
    private String docTitle;
    private String displayIcon;
    private String docIntro;
    private String linkAddress;
    private String detailUrl;

    public String getDocContentID() {
        return docContentID;
    }

    public void setDocContentID(String docContentID) {
        this.docContentID = docContentID;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public String getDisplayIcon() {
        return displayIcon;
    }

    public void setDisplayIcon(String displayIcon) {
        this.displayIcon = displayIcon;
    }

    public String getDocIntro() {
        return docIntro;
    }

    public void setDocIntro(String docIntro) {
        this.docIntro = docIntro;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
