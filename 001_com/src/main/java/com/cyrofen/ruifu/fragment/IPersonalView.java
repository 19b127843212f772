/*
 * Declares nine no-argument void callbacks for an implementing view: eight named as click
 * listeners for individual actions, plus gotofinish.
 */
package com.cyrofen.ruifu.fragment;

public interface IPersonalView {
    void psersonalClickListener();

    void applyProveClickListener();

    void userAuthenticationClickListener();

    void signRecordClickListener();

    void userInsuranceClickListener();

    void userMoneyClickListener();

    void settingClickListener();

    void usercodeClickListener();

    void gotofinish();
}
