/*
 * Two callbacks without arguments: one opens the apply-prove list, the other is gotofinish.
 */
package com.cyrofen.ruifu.view;

public interface ICorrelationProveView {
    /**
     * 去申请证明列表
     */
    void gotoApplyProveListActivity();

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
