/*
 * Two callbacks that take and return nothing: gotofinish and savePicture.
 */
package com.cyrofen.ruifu.view;

public interface IAuthenticationEtailsView {
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

    /**
     * 跳转到保存图片
     */
    void savePicture();
}
