/*
 * Registration contract. Five getters return the phone, ID card number, code, password and
 * repeated password. codeBtnEnable and countDownTimer drive the code button, and gotofinish closes
 * the view.
 */
package com.cyrofen.ruifu.view;

public interface IRegisterView {
    /**
     * 获取注册页面号码
     */
    String getRegisterName();

    /**
     * 获取注册身份证号码
     */
    String getRegisterIdCard();

    /**
     * 获取验证码
     */
    String getRegisterCode();

    /**
     * 获取注册密码
     */
    String getRegisterPwd();

    /**
     * 获取再次输入的密码
     */
    String getRegisterAgainPwd();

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
