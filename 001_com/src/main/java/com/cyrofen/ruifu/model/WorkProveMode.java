/*
 * Plain holder of five lower-case String fields, each read and assigned directly by its getter and
 * setter. No check or conversion happens, so auditstatus and processstatus keep whatever text was
 * set, and every field is null until its setter runs.
 */
package com.cyrofen.ruifu.model;

public class WorkProveMode {
    private String categoryname;
    private String applycontent;
    private String auditstatus;
    private String processstatus;
    private String remarkinfo;

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getApplycontent() {
        return applycontent;
    }

    public void setApplycontent(String applycontent) {
        this.applycontent = applycontent;
    }

    public String getAuditstatus() {
        return auditstatus;
    }

    public void setAuditstatus(String auditstatus) {
        this.auditstatus = auditstatus;
    }

    public String getProcessstatus() {
        return processstatus;
    }

    public void setProcessstatus(String processstatus) {
        this.processstatus = processstatus;
    }

    public String getRemarkinfo() {
        return remarkinfo;
    }

    public void setRemarkinfo(String remarkinfo) {
        this.remarkinfo = remarkinfo;
    }
}
