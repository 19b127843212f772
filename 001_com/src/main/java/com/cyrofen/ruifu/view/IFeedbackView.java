/*
 * Supplies the typed feedback text through getFeed and closes through gotofinish.
 */
package com.cyrofen.ruifu.view;

public interface IFeedbackView {
    /**
     * 获取反馈信息
     */
    String getFeed();
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
