package com.cyrofen.ruifu.model;

/**
 * One salary period of the list.
 */
public class UserMoneyListModel {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
