package com.cyrofen.ruifu.model;

/**
 * The logged-in user from launch data.userInfo. newMessage is the unread count as a numeric
 * string; photoUrl is a path relative to the server.
 */
public class UserInfoModel {
    private String newMessage;
    private String entpID;
    private String companyID;
    private String projectID;
    private String departmentID;
    private String nickName;
    private String photoUrl;
    private String loginName;
    private String accountEmail;
    private String realName;
    private String agentJobno;
    private String entpJobno;

    public String getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(String newMessage) {
        this.newMessage = newMessage;
    }

    public String getEntpID() {
        return entpID;
    }

    public void setEntpID(String entpID) {
        this.entpID = entpID;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAgentJobno() {
        return agentJobno;
    }

    public void setAgentJobno(String agentJobno) {
        this.agentJobno = agentJobno;
    }

    public String getEntpJobno() {
        return entpJobno;
    }

    public void setEntpJobno(String entpJobno) {
        this.entpJobno = entpJobno;
    }
}
