package com.cyrofen.ruifu.model;

/**
 * One social insurance row: item name and its value, both shown as text.
 */
public class UserSocialModel {
    private String itemName;
    private String itemData;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemData() {
        return itemData;
    }

    public void setItemData(String itemData) {
        this.itemData = itemData;
    }
}
