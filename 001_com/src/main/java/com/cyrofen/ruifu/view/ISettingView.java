/*
 * Click callbacks for clearing the cache, checking for updates, changing the password, feedback
 * and about, none taking arguments, plus gotofinish.
 */
package com.cyrofen.ruifu.view;

public interface ISettingView {
    /**
     * 清除数据
     */
    void cacheClickListener();

    /**
     * 检查有没有新版本
     */
    void updateClickListener();

    /**
     * 修改密码
     */
    void updatePasswordClickListener();

    /**
     * 意见反馈
     */
    void feedbackClickListener();

    /**
     * 关于
     */
    void aboutClickListener();

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
