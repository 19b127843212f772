/*
 * Plain holder of nine String fields, each read and assigned directly by its getter and setter
 * with no checks. It shares docContentID, docTitle, displayIcon, docIntro, linkAddress and
 * detailUrl with PersonnelModel, and adds creater, praisePoint and createDateTime. Every field is
 * null until set.
 */
package com.cyrofen.ruifu.model;

public class LernimgPostItemModel {
    private String docContentID;
    private String displayIcon;
    private String docTitle;
    private String docIntro;
    private String creater;
    /**
     * Stored as text, so counting or comparing by it needs a parse by the caller; this class never
     * converts it.
     */
    private String praisePoint;
    /**
     * Kept as a String in whatever format was set; no date parsing or checking happens here.
     */
    private String createDateTime;
    private String detailUrl;
    private String linkAddress;

    public String getDisplayIcon() {
        return displayIcon;
    }

    public void setDisplayIcon(String displayIcon) {
        this.displayIcon = displayIcon;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public String getDocContentID() {
        return docContentID;
    }

    public void setDocContentID(String docContentID) {
        this.docContentID = docContentID;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getPraisePoint() {
        return praisePoint;
    }

    public void setPraisePoint(String praisePoint) {
        this.praisePoint = praisePoint;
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
