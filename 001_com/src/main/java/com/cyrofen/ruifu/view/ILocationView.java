package com.cyrofen.ruifu.view;

public interface ILocationView {
    /**
     * 获取地址
     * @param address
     */
    void getLocationAddress(String address);
}
