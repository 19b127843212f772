/*
 * Drives one edit form that changes a nickname, email, phone number or login password, chosen by
 * the type string passed to getType. Clicks validate the fields and send requests through HttpUtil
 * with the shared NoHttpManage, tagging each with a what code, and getRequstSucceed routes the
 * replies by that code back to the view. Code requests start 60-second countdowns that relabel the
 * two get-code buttons, and cancelCountDown stops them. getType must run before any click, because
 * the click and commit paths branch on typeString.
 */
package com.cyrofen.ruifu.presenter;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IEditView;
import com.cyrofen.ruifu.widget.LoadingDialog;

public class EditPresenter {
	IBaseView mIBaseView;
	IEditView mIEditView;
	NoHttpManage mNoHttpManage;
	/**
	 * Form mode set by getType: "nick", "mail", "phone" or "pwd". Any other value makes submit do
	 * nothing.
	 */
	String typeString;
	/**
	 * Snapshots of the form: the first field (old phone, nickname, email, or the phone in password
	 * mode), its code, the second field (new phone or new password) and its code. getRequstSucceed
	 * reads them after the reply arrives.
	 */
	String mEdString, mEdCodeString, mEdString02, mEdCodeString02;
	/**
	 * Which get-code button the last code reply belongs to: "old", "new" or "pwd".
	 */
	String type;
	/**
	 * Running timers for the first and second get-code buttons; each stays null until its first
	 * countdown starts.
	 */
	CountDownTimer mCountDownTimer01, mCountDownTimer02;

	public EditPresenter(IBaseView iBaseView, IEditView iEditMailView,
			NoHttpManage iNoHttpManage) {
		mIBaseView = iBaseView;
		this.mIEditView = iEditMailView;
		this.mNoHttpManage = iNoHttpManage;
	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIEditView.gotofinish();
			break;
		case R.id.tv_right_head:
			if (!AppConfig.getInstance().onClick()) {
				dataCommit();
			}
			break;
		case R.id.btn_getcode_edit:
			if (!AppConfig.getInstance().onClick()) {
				// Password mode reuses the first get-code button but requests a code of a
				// different purpose.
				if (typeString.equals("pwd")) {
					// v is the clicked button itself, so findViewById returns v. Its current text
					// decides whether a request is allowed.
					Button btn_getcode = (Button) v
							.findViewById(R.id.btn_getcode_edit);
					String getcode = btn_getcode.getText().toString().trim();
					getRegisterCode("pwd", getcode);
				} else {
					Button btn_getcode = (Button) v
							.findViewById(R.id.btn_getcode_edit);
					String getcode = btn_getcode.getText().toString().trim();
					getRegisterCode("old", getcode);
				}
			}
			break;
		case R.id.btn_getcode_edit02:
			if (!AppConfig.getInstance().onClick()) {
				Button btn_getcode02 = (Button) v
						.findViewById(R.id.btn_getcode_edit02);
				String getcode = btn_getcode02.getText().toString().trim();
				getRegisterCode("new", getcode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * state is the button's current label. Only the idle label "获取验证码" starts a request, and only
	 * after the phone is checked to be non-empty and well-formed. While a countdown label such as
	 * "42 s" is showing, the click only keeps the button disabled. Old-phone and password codes
	 * reply with what 0, new-phone codes with what 2.
	 */
	private void getRegisterCode(String statusString, String state) {
		switch (statusString) {
		case "old":
			if ("获取验证码".equals(state)) {
				mEdString = mIEditView.getEditText();
				if (TextUtils.isEmpty(mEdString)) {
					mIBaseView.showToast("手机号不能为空");
					return;
				}
				if (!AppConfig.getInstance().isPhoneNum(mEdString)) {
					mIBaseView.showToast("手机号码有误，请重新输入");
					return;
				}
				HttpUtil.getInstance().httpGetAuthCode(mNoHttpManage, mEdString,
						"modifyMobile-oldMcode", 0);
			} else {
				mIEditView.codeBtnEnable01(false);
			}
			break;
		case "new":
			if ("获取验证码".equals(state)) {
				mEdString02 = mIEditView.getEditText02();
				if (TextUtils.isEmpty(mEdString02)) {
					mIBaseView.showToast("手机号不能为空");
					return;
				}
				if (!AppConfig.getInstance().isPhoneNum(mEdString02)) {
					mIBaseView.showToast("手机号码有误，请重新输入");
					return;
				}
				HttpUtil.getInstance().httpGetAuthCode(mNoHttpManage,
						mEdString02, "modifyMobile-newMcode", 2);
			} else {
				mIEditView.codeBtnEnable02(false);
			}
			break;
		case "pwd":
			if ("获取验证码".equals(state)) {
				mEdString = mIEditView.getEditText();
				if (TextUtils.isEmpty(mEdString)) {
					mIBaseView.showToast("手机号不能为空");
					return;
				}
				if (!AppConfig.getInstance().isPhoneNum(mEdString)) {
					mIBaseView.showToast("手机号码有误，请重新输入");
					return;
				}
				HttpUtil.getInstance().httpGetAuthCode(mNoHttpManage, mEdString,
						"modifyLoginPassword", 0);
			} else {
				mIEditView.codeBtnEnable01(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows "60 s" at once, then each one-second tick shows the whole seconds left, e.g. 42500 ms
	 * gives "42 s". On finish the button is re-enabled and gets back the idle label that
	 * getRegisterCode checks for.
	 */
	private void countDownTimer01() {
		mIEditView.countDownTimer01("60 s");
		CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mIEditView.countDownTimer01((millisUntilFinished / 1000) + " s");
			}

			@Override
			public void onFinish() {
				mIEditView.codeBtnEnable01(true);
				mIEditView.countDownTimer01("获取验证码");
			}
		};
		mCountDownTimer01 = countDownTimer.start();
	}

	private void countDownTimer02() {
		mIEditView.countDownTimer02("60 s");
		CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mIEditView.countDownTimer02((millisUntilFinished / 1000)
						+ " s");

			}

			@Override
			public void onFinish() {
				mIEditView.codeBtnEnable02(true);
				mIEditView.countDownTimer02("获取验证码");
			}
		};
		mCountDownTimer02 = countDownTimer.start();
	}

	/**
	 * Stops whichever timers have been started, so no later tick or finish updates the view. A
	 * null field means that timer never ran.
	 */
	public void cancelCountDown() {
		if (mCountDownTimer01 != null) {
			mCountDownTimer01.cancel();
		}
		if (mCountDownTimer02 != null) {
			mCountDownTimer02.cancel();
		}
	}

	/**
	 * Re-reads all four fields, then validates them for the current mode. Each failed check shows
	 * a toast and sends nothing, and every request made here replies with what 1.
	 */
	private void dataCommit() {
		mEdString = mIEditView.getEditText();
		mEdString02 = mIEditView.getEditText02();
		mEdCodeString = mIEditView.getEditCodeText();
		mEdCodeString02 = mIEditView.getEditCodeText02();
		switch (typeString) {
		case "nick":
			if (!TextUtils.isEmpty(mEdString)) {
				HttpUtil.getInstance().httpSettingNick(mNoHttpManage,
						MyApplication.getInstance().uid, mEdString, 1);
			} else {
				mIBaseView.showToast("昵称不能为空");
				return;
			}
			break;
		case "pwd":
			if (TextUtils.isEmpty(mEdCodeString)) {
				mIBaseView.showToast("验证码不能为空");
				return;
			}
			if (TextUtils.isEmpty(mEdString02)) {
				mIBaseView.showToast("新密码不能为空");
				return;
			}

			if (TextUtils.isEmpty(mIEditView.getEditPwd())) {
				mIBaseView.showToast("确认密码不能为空");
				return;
			}
			// The confirmation must match the new password. The phone from the first field is sent
			// together with the code requested for it.
			if (mIEditView.getEditPwd().equals(mEdString02)) {
				HttpUtil.getInstance().httpUpdatePassword02(mNoHttpManage,
						mEdString, mEdString02, mEdCodeString, 1);
			} else {
				mIBaseView.showToast("两次密码不一致，请重新输入");
			}

			break;
		case "mail":
			if (!TextUtils.isEmpty(mEdString)) {
				if (!AppConfig.getInstance().isEmail(mEdString)) {
					mIBaseView.showToast("邮箱地址有误，请重新输入");
					return;
				} else {
					HttpUtil.getInstance().httpSettingEmail(
							mNoHttpManage,
							MyApplication.getInstance().uid, mEdString,
							1);
				}
			} else {
				mIBaseView.showToast("编辑邮箱不能为空");
				return;
			}
			break;
		case "phone":
			// If all four fields are empty, one combined message is shown. Otherwise the fields
			// are checked in form order and the first empty one is named.
			if (TextUtils.isEmpty(mEdCodeString) && TextUtils.isEmpty(mEdString)
					&& TextUtils.isEmpty(mEdCodeString02)
					&& TextUtils.isEmpty(mEdString02)) {
				mIBaseView.showToast("各项均不能为空");
				return;
			} else {
				if (TextUtils.isEmpty(mEdString)) {
					mIBaseView.showToast("原手机号码不能为空");
					return;
				}
				if (TextUtils.isEmpty(mEdCodeString)) {
					mIBaseView.showToast("原验证码不能为空");
					return;
				}
				if (TextUtils.isEmpty(mEdString02)) {
					mIBaseView.showToast("新手机号码不能为空");
					return;
				}
				if (TextUtils.isEmpty(mEdCodeString02)) {
					mIBaseView.showToast("新验证码不能为空");
					return;
				}
				// Only the new number's format is checked at submit; the old number's format is
				// checked only in getRegisterCode.
				if (AppConfig.getInstance().isPhoneNum(mEdString02)) {
					HttpUtil.getInstance().httpSettingPhone(mNoHttpManage,
							MyApplication.getInstance().uid, mEdCodeString02,
							mEdString02, mEdCodeString, mEdString, 1);
				} else {
					mIBaseView.showToast("号码有误，请重新输入");
					return;
				}
			}
			break;
		}
	}

	/**
	 * Stores the mode and configures the form for it: the nickname gets a maximum length of 15,
	 * the email 25 and the phone 11. Password mode sets no length.
	 */
	public void getType(String type) {
		typeString = type;
		switch (typeString) {
		case "nick":
			mIEditView.setEditmaxLength(15);
			mIEditView.setEditNick();
			break;
		case "mail":
			mIEditView.setEditmaxLength(25);
			mIEditView.setEditMail();
			break;
		case "phone":
			mIEditView.setEditmaxLength(11);
			mIEditView.setEditPhone();
			break;
		case "pwd":
			mIEditView.setEditPwd();
			break;
		}
	}

	/**
	 * what 0 answers a code request (2 the new phone's) and what 1 answers a submit. An unparsable
	 * response is toasted as is.
	 */
	public void getRequstSucceed(int what, String response) {
		try {
			JSONObject jsonObject = JSON.parseObject(response);
			Boolean status = jsonObject.getBoolean("status");
			switch (what) {
			case 0:
			case 2:
				// Maps a code reply to its button. What 2 is always the new phone's; what 0 is the
				// password button in pwd mode and the old phone's otherwise, e.g. what 0 in
				// "phone" mode gives "old".
				type = what == 2 ? "new" : typeString.equals("pwd") ? "pwd" : "old";
				// On success the matching 60-second countdown starts, and the button stays
				// disabled until it ends.
				if (status) {
					mIBaseView.showToast("已发送验证码");
					/**
					 * {"status":"true"}
					 **/

					switch (type) {
					case "old":
						countDownTimer01();
						mIEditView.codeBtnEnable01(false);
						break;
					case "new":
						countDownTimer02();
						mIEditView.codeBtnEnable02(false);
						break;
					case "pwd":
						countDownTimer01();
						mIEditView.codeBtnEnable01(false);
						break;
					}

				} else {
					switch (type) {
					case "old":
						mIEditView.codeBtnEnable01(true);
						mIEditView.countDownTimer01("获取验证码");
						break;
					case "new":
						mIEditView.codeBtnEnable02(true);
						mIEditView.countDownTimer02("获取验证码");
						break;
					case "pwd":
						mIEditView.codeBtnEnable01(true);
						mIEditView.countDownTimer01("获取验证码");
						break;
					}
					mIBaseView.showToast(jsonObject.getString("stext"));
					LoadingDialog.dimss();
				}
				break;
			case 1:
				if (status) {
					// Nickname and email changes pass the new value to the view, toast and close
					// the screen. A password change only calls successPwd.
					switch (typeString) {
					case "nick":
						mIEditView.successNick(mEdString);
						mIBaseView.showToast("修改成功");
						mIEditView.gotofinish();
						break;
					case "pwd":
						mIEditView.successPwd();
						break;
					case "mail":
						mIEditView.successMail(mEdString);
						mIBaseView.showToast("修改成功");
						mIEditView.gotofinish();
						break;
					case "phone":

						// The stored value is "name&password", split at the first "&" as
						// LoginPresenter reads it. The name becomes the new phone, e.g.
						// "old&secret" becomes "new&secret". With no "&", indexOf gives -1 and
						// the whole string is kept as the password.
						String loginNameAndloginPwd = AppConfig.getInstance()
								.getString("loginNameAndloginPwd", "");
						String pwd = loginNameAndloginPwd.substring(
								loginNameAndloginPwd.indexOf("&") + 1,
								loginNameAndloginPwd.length());
						AppConfig.getInstance().putString(
								"loginNameAndloginPwd", mEdString02 + "&" + pwd);

						mIEditView.successPhone(mEdString02);
						mIBaseView.showToast("修改成功");
						mIEditView.gotofinish();
						break;
					}
				} else {
					// A false status on submit shows the server's stext and dismisses the loading
					// dialog.
					mIBaseView.showToast(jsonObject.getString("stext"));
					LoadingDialog.dimss();
				}
				break;
			}
		} catch (Exception e) {
			// A missing status also ends here, since unboxing null throws. So does a null
			// typeString on a what 0 reply.
			mIBaseView.showToast(response);

		}
	}

}
