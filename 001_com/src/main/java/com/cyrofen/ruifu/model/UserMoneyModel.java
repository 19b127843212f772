package com.cyrofen.ruifu.model;

/**
 * One salary row: item name and its value, both shown as text.
 */
public class UserMoneyModel {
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
