/*
 * Receives address text through showAddress and a submit status string, and closes through
 * gotofinish.
 */
package com.cyrofen.ruifu.view;

public interface IPicSignView {
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

    /**
     * 获取地址刷新
     */
    void showAddress(String address);

    /**
     * 提交照片成功，更新单条数据
     */
    void submitSuccess(String status);
}
