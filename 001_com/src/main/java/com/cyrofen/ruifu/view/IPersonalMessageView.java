/*
 * Callbacks without arguments for the personal-info view: binding and editing the photo, editing
 * the phone, email and nickname, logging out, clearing login data before going to login, and
 * gotofinish.
 */
package com.cyrofen.ruifu.view;

public interface IPersonalMessageView {
    /**
     * 绑定头像
     */
    void binPhoto();

    /**
     * 修改手机号码
     */
    void editUserPhone();

    /**
     * 修改邮箱
     */
    void editUserMail();

    /**
     * 修改昵称
     */
    void editUserNick();

    /**
     * 修改用户头像
     */
    void editUserHead();

    /**
     * 清除账号登录数据，跳转到登录
     */
    void clearDataGotoLogin();

    /**
     * 退出登录
     */
    void outLogin();

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
