/*
 * Contract between the login logic and its screen. Getters return the typed name and password. The
 * show and hint pairs switch the shimmer effect for each field on and off. Navigation callbacks
 * cover register, forgot password, the new-user guide and the main screen, which receives the
 * accountID. initLoginAnimation takes a logoInfo string.
 */
package com.cyrofen.ruifu.view;

public interface ILoginView {
    /**
     * 注册跳转逻辑
     */
    void gotoRegisterClickListener();

    /**
     * 忘记密码跳转逻辑
     */
    void gotoForgetPasswordClickListener();

    /**
     * 判断是否需要新手引导
     */
    void gotoNewGuideClickListener();

    /**
     * 显示密码输入后的效果
     */
    void showLoginPasswordShimmerTextView();

    /**
     * 隐藏密码输入后的效果
     */
    void hintLoginPasswordShimmerTextView();

    /**
     * 显示账号输入后的效果
     */
    void showLoginNameShimmerTextView();

    /**
     * 隐藏账号输入后的效果
     */
    void hintLoginNameShimmerTextView();

    /**
     * 获取登录名信息
     */
    String getLoginName();

    /**
     * 获取登录密码
     */
    String getLoginPasswrd();

    /**
     * 登录
     */
    void gotoMainClickListener(String accountID);

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

    /**
     * 初始化登录动画
     */
    void initLoginAnimation(String logoInfo);
}
