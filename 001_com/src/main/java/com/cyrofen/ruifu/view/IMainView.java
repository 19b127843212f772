/*
 * Callbacks for the home and personal clicks plus gotofinish, none taking arguments.
 */
package com.cyrofen.ruifu.view;

public interface IMainView {
    /**
     * 首页点击
     */
    void homeClickListener();

    /**
     * 个人中心点击
     */
    void personalClickListener();

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
