/*
 * Maps each row of the personal page to its IPersonalView callback: the right header button,
 * balance, insurance, certificate request, sign-in record, authentication, QR code and settings.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.fragment.IPersonalView;
import com.cyrofen.ruifu.utils.AppConfig;

/**
 * 个人基本信息Presenter
 *
 */
public class PersonalPresenter {
	IPersonalView mIPersonalView;

	public PersonalPresenter(IPersonalView iPersonalView) {
		this.mIPersonalView = iPersonalView;
	}

	/**
	 * View监听器
	 *
	 */
	public void OnClickListener(View v) {
		// Every case except the left back button runs only when AppConfig.onClick() returns false,
		// so back is never held back; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.imgbtn_right_head:
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.psersonalClickListener();
			}
			break;
		// imgbtn_left_head is the same back id that the other presenters route to gotofinish.
		case R.id.imgbtn_left_head:
			mIPersonalView.gotofinish();
			break;
		case R.id.rl_user_money_personal:// 余额
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.userMoneyClickListener();
			}
			break;
		case R.id.rl_user_insurance_personal:// 保险
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.userInsuranceClickListener();
			}
			break;
		case R.id.rl_user_apply_prove_personal:// 证明申请
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.applyProveClickListener();
			}
			break;
		case R.id.rl_user_sign_record_personal:// 签到记录
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.signRecordClickListener();
			}
			break;
		case R.id.rl_user_authentication_personal:// 认证信息
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.userAuthenticationClickListener();
			}
			break;
		case R.id.rl_user_code_personal:// 我的二维码
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.usercodeClickListener();
			}
			break;
		case R.id.rl_user_setting_personal:// 设置
			if (!AppConfig.getInstance().onClick()) {
				mIPersonalView.settingClickListener();
			}
			break;
		default:
			break;
		}
	}
}
