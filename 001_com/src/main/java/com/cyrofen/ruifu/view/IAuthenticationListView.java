/*
 * The contract is the single gotofinish callback, which takes and returns nothing.
 */
package com.cyrofen.ruifu.view;

public interface IAuthenticationListView {
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
