/*
 * Plain holder of six String fields whose names are all lower case. Each getter and setter only
 * upper-cases the first letter, as in getUsermessagedataid. Values are stored as given, so
 * readstatus and messagedatetime stay text, and every field is null until set.
 */
package com.cyrofen.ruifu.model;

public class UserMessageModel {
    private String usermessagedataid;
    private String messagetitle;
    private String messagesummary;
    private String messagedatetime;
    private String readstatus;
    private String detailurl;

    public String getUsermessagedataid() {
        return usermessagedataid;
    }

    public void setUsermessagedataid(String usermessagedataid) {
        this.usermessagedataid = usermessagedataid;
    }

    public String getMessagetitle() {
        return messagetitle;
    }

    public void setMessagetitle(String messagetitle) {
        this.messagetitle = messagetitle;
    }

    public String getMessagesummary() {
        return messagesummary;
    }

    public void setMessagesummary(String messagesummary) {
        this.messagesummary = messagesummary;
    }

    public String getMessagedatetime() {
        return messagedatetime;
    }

    public void setMessagedatetime(String messagedatetime) {
        this.messagedatetime = messagedatetime;
    }

    public String getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(String readstatus) {
        this.readstatus = readstatus;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }
}
