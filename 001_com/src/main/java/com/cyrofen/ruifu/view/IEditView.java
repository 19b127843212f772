package com.cyrofen.ruifu.view;

public interface IEditView {
    /**
     * 获取edittext文本
     * @return
     */
    String getEditText();
    /**
     * 获取edittext文本
     * @return
     */
    String getEditText02();
    /**
     * 获取验证码
     * @return
     */
    String getEditCodeText();
    /**
     * 获取验证码02
     * @return
     */
    String getEditCodeText02();
    /**
     * 获取密码
     * @return
     */
    String getEditPwd();
    /**
     * 设置edittext最大长度
     */
    void setEditmaxLength(int maxLength);

    /**
     * 验证码按钮是否可用
     */
    void codeBtnEnable01(Boolean result);

    /**
     * 验证码按钮是否可用
     */
    void codeBtnEnable02(Boolean result);

    /**
     * 显示倒计时
     */
    void countDownTimer01(String s);

    /**
     * 显示倒计时
     */
    void countDownTimer02(String s);

    /**
     * 跳转昵称页面
     */
    void setEditNick();

    /**
     * 跳转邮箱页面
     */
    void setEditMail();

    /**
     * 跳转电话页面
     */
    void setEditPhone();

    /**
     * 跳转设置密码页面
     */
    void setEditPwd();

    /**
     * 密码修改成功
     */
    void successPwd();

    /**
     * 电话修改成功
     * @param phone
     */
    void successPhone(String phone);

    /**
     * 昵称修改成功
     * @param nick
     */
    void successNick(String nick);

    /**
     * 邮箱修改成功
     * @param mail
     */
    void successMail(String mail);

    /**
     * 跳转到最后一界面
     */
    void gotofinish();
}
