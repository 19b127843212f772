/*
 * Forgot-password contract. Four getters return the phone, the verification code and the new
 * password typed twice. codeBtnEnable and countDownTimer let the caller drive the code button, and
 * gotofinish closes the view.
 */
package com.cyrofen.ruifu.view;

public interface IForgetPasswordView {
    /**
     * 获取忘记密码页面号码
     */
    String getPhoneForgetPassword();

    /**
     * 获取验证码
     */
    String getVerificationCodeForgetPassword();

    /**
     * 获取新密码
     */
    String getNewpasswordForgetPassword();

    /**
     * 获取第二次输入密码
     */
    String getNewpasswordForgetPassword2();

    /**
     * 验证码按钮是否可用
     */
    void codeBtnEnable(Boolean result);

    /**
     * 验证码倒计时
     */
    void countDownTimer(String s);

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
