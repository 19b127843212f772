/*
 * Browser-style navigation callbacks for back, refresh, forward and finish, none taking arguments.
 */
package com.cyrofen.ruifu.view;

public interface IWebView {
    /**
     * 跳转到上一界面
     */
    void gotoBack();


    /**
     * 刷新
     */
    void gotoRefresh();

    /**
     * 跳转下界面
     */
    void gotoGo();

    /**
     * 退出
     */
    void gotofinish();
}
