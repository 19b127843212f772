/*
 * Drives the login screen: it checks the phone number and password typed in, sends the login
 * request through HttpUtil with request code 0, and handles the JSON reply in getRequstSucceed,
 * which saves uid, token, the loginState flag and a "name&pwd" pair. autoLogin,
 * countDownTimerAnimation and networkExceptionLogin read that saved state back, either to play the
 * login animation or to resubmit the stored credentials. Click handling also covers a hidden
 * seven-tap switch between test and release interfaces, and a rule that the app exits only on a
 * second press.
 */
package com.cyrofen.ruifu.presenter;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IExitBy2Click;
import com.cyrofen.ruifu.view.ILoginView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录Presenter
 *
 */
public class LoginPresenter {
	private ILoginView mILoginView;// 登录
	private IBaseView mIBaseView;// 基础
	private IExitBy2Click mIExitBy2Click;// 按两次退出程序
	private NoHttpManage mNoHttpManage;
	// 登录成功标示
	private boolean login_state;
	// 传递登录手机和密码
	private String mLoginName, mLoginPwd;
	/**
	 * The Timer thread in exitBy2Click clears this flag and the calling thread reads it, hence
	 * volatile.
	 */
	private volatile boolean isExit;
	// Key
	public final String ED_PWD = "pwd";
	/**
	 * These constant strings are also the case labels in setTextChangedListener, so a watcher
	 * built with any other style value does nothing.
	 */
	public final String ED_NAME = "name";
	// 连续快速点击布局切换版本---正式和测试
	private int clickCount = 0;
	private long clickTime = 0;

	public LoginPresenter(IBaseView iBaseView, ILoginView iLoginView,
			IExitBy2Click iExitBy2Click, NoHttpManage noHttpManage) {
		this.mIBaseView = iBaseView;
		this.mILoginView = iLoginView;
		this.mNoHttpManage = noHttpManage;
		this.mIExitBy2Click = iExitBy2Click;
	}

	/**
	 * Every action except the version tap runs only when AppConfig.onClick() returns false; the
	 * tap counter runs only while MyApplication's mIsBate flag is set.
	 */
	public void OnClickListener(View v) {
		switch (v.getId()) {
			case R.id.rl_login:// 连续快速点击切换版本
				if(MyApplication.getInstance().mIsBate) {
					versionConversion();
				}
				break;
			case R.id.btn_user_login:// 登录
				if (!AppConfig.getInstance().onClick()) {
					userLogin();
				}
				break;
			case R.id.tv_forgetpwd_login:// 忘记密码
				if (!AppConfig.getInstance().onClick()) {
					mILoginView.gotoForgetPasswordClickListener();
				}
				break;
			case R.id.tv_new_guide:// 企业新手引导
				if (!AppConfig.getInstance().onClick()) {
					mILoginView.gotoNewGuideClickListener();
				}
				break;
			case R.id.tv_register_login:// 注册
				if (!AppConfig.getInstance().onClick()) {
					mILoginView.gotoRegisterClickListener();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 连续快速点击多次，切换正式版、测试版本
	 */
	private void versionConversion() {
		if (clickTime == 0) {// 说明是第一次点击
			clickTime = System.currentTimeMillis();
		}

		// 2次点击时间是否在半秒内，不在就初始化点击次数
		if ((System.currentTimeMillis() - clickTime) > 500) {
			clickCount = 0;
		} else {
			clickCount = ++clickCount;
		}

		// 保存点击时间
		clickTime = System.currentTimeMillis();

		// 判断点击次数
		if (clickCount > 6) {
			clickCount = 0;
			clickTime = 0;
			// 切换版本
			Boolean is_debug = AppConfig.getInstance().getBoolean("IS_DEBUG",
					false);
			if (is_debug) {
				AppConfig.getInstance().putBoolean("IS_DEBUG", false);
				mIBaseView.showToast("以转为\"正式\"版本接口");
			} else {
				AppConfig.getInstance().putBoolean("IS_DEBUG", true);
				mIBaseView.showToast("以转为\"测试\"版本接口");
			}

			//切换版本
			HttpUtil.getInstance().updateVersion();
		}
	}

	/**
	 *  设置输入框监听器,动态改变提示
	 */
	public TextWatcher setTextChangedListener(final String style) {
		return new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Only the final text length matters: non-empty input hides that field's shimmer hint
			// and empty input shows it again.
			public void afterTextChanged(Editable s) {
				switch (style) {
				case ED_NAME:
					if (s.length() > 0) {
						mILoginView.hintLoginNameShimmerTextView();
					} else {
						mILoginView.showLoginNameShimmerTextView();
					}
					break;
				case ED_PWD:
					if (s.length() > 0) {
						mILoginView.hintLoginPasswordShimmerTextView();
					} else {
						mILoginView.showLoginPasswordShimmerTextView();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 登录
	 */
	private void userLogin() {

		//获取Edittext传递过来的用户输入的手机号和密码
		mLoginName = mILoginView.getLoginName();
		mLoginPwd = mILoginView.getLoginPasswrd();

		// The checks run in order and only the first failure is reported; for example, an empty
		// name with a 3-character password reports the missing number, not the short password.
		if (TextUtils.isEmpty(mLoginName) && TextUtils.isEmpty(mLoginPwd)) {
			mIBaseView.showToast("各项均不能为空");
		} else if (TextUtils.isEmpty(mLoginName)) {
			mIBaseView.showToast("手机号码不能为空");
		} else if (TextUtils.isEmpty(mLoginPwd)) {
			mIBaseView.showToast("登录密码不能为空");
		} else if (!AppConfig.getInstance().isPhoneNum(mLoginName)) {
			mIBaseView.showToast("手机号码有误，请重新输入");
		} else if (mLoginPwd.length() < 4) {
			mIBaseView.showToast("密码长度小于4位数，请重新输入");
		} else {
			// 请求
			HttpUtil.getInstance().httpUserLogin(mNoHttpManage, mLoginName,
					mLoginPwd, 0);
		}
	}

	/**
	 * 请求成功
	 *
	 * @param response
	 */
	public void getRequstSucceed(int what, String response) {
		// The old flag is read before the reply is handled so that a failed request can tell
		// whether the user had been logged in.
		login_state = AppConfig.getInstance().getBoolean("loginState", false);
		try {
			// A reply that is not JSON, or that has no status (unboxing null throws), falls to the
			// catch, which shows the raw response.
			JSONObject jsonObject = JSON.parseObject(response);
			Boolean status = jsonObject.getBoolean("status");

			// 登录成功
			if (what == 0) {
				if (status) {
					JSONObject data = jsonObject.getJSONObject("data");
					MyApplication.getInstance().uid = data.getString("uid");

					// The saved pair is later split at its first '&' by autoLogin and
					// countDownTimerAnimation.
					HttpUtil.getInstance().addToken(data.getString("token"));

					// 保存登录状态
					AppConfig.getInstance().putBoolean("loginState", true);
					// 保存登录手机号和密码
					AppConfig.getInstance().putString("loginNameAndloginPwd",
							mLoginName + "&" + mLoginPwd);

					// 跳转到Main界面
					mILoginView.gotoMainClickListener(mLoginName);
				}
			}

			// 请求失败
			if (!status) {
				// This failure branch is not tied to request code 0; if the stored flag was true
				// it is cleared and the animation is replayed with the last name.
				mIBaseView.showToast(jsonObject.getString("stext"));
				LoadingDialog.dimss();
				// 之前已登录
				if (login_state) {
					//修改状态
					AppConfig.getInstance().putBoolean("loginState", false);
					mILoginView.initLoginAnimation(mLoginName);
				}
			}
		} catch (Exception e) {
			mIBaseView.showToast(response);
		}
	}

	/**
	 * 自动登录
	 */
	public void autoLogin() {
		// 获取登录状态
		login_state = AppConfig.getInstance().getBoolean("loginState", false);
		// 获取登录手机和密码
		String loginNmaeAndloginPwd =AppConfig.getInstance().getString("loginNameAndloginPwd", "");

		// 分别获取手机号和密码
		if(!TextUtils.isEmpty(loginNmaeAndloginPwd)){
			// Splits at the first '&': "a&b&c" gives name "a" and password "b&c". A stored value
			// without '&' would make the name substring throw.
			mLoginPwd = loginNmaeAndloginPwd.substring(loginNmaeAndloginPwd.indexOf("&") + 1, loginNmaeAndloginPwd.length());
			mLoginName= loginNmaeAndloginPwd.substring(0, loginNmaeAndloginPwd.indexOf("&"));
		}

		//已登录，先处理动画
		if (login_state) {
			mILoginView.initLoginAnimation(mLoginName);
		}
	}

	/**
	 * 当前网络不好自动登录
	 * @param message 网络问题
	 * @param isShow
	 */
	public void networkExceptionLogin(String message, boolean isShow) {
		// 当前网络异常
		if (message.equals("请检查网络")) {
			// This local shadows the field, so the field is not updated here; it relies on the
			// pair being stored whenever the flag is true, since both are saved together on
			// success.
			boolean login_state = AppConfig.getInstance().getBoolean("loginState", false);
			if (login_state && !isShow) {
				// 获取登录手机号
				String loginNmaeAndloginPwd = AppConfig.getInstance().getString
						("loginNameAndloginPwd", "");
				String loginName = loginNmaeAndloginPwd.substring(0, loginNmaeAndloginPwd.indexOf("&"));

				mILoginView.initLoginAnimation(loginName);
			}
		}
	}

	/**
	 * 动画倒计时
	 */
	public void countDownTimerAnimation() {
		//创建倒计时类--》countDown 总共动画时长、interval 间隔
		new CountDownTimer(1500, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			// State is re-read when the 1.5 s countdown ends; a true flag resubmits the saved
			// credentials with code 0, whose reply goes through getRequstSucceed.
			@Override
			public void onFinish() {

				// 获取登录状态
				login_state = AppConfig.getInstance().getBoolean("loginState", false);
				// 获取登录手机号和密码
				String loginNmaeAndloginPwd = AppConfig.getInstance().getString("loginNameAndloginPwd", "");

				// 分别获取手机号和密码
				if(!TextUtils.isEmpty(loginNmaeAndloginPwd)){
					mLoginPwd = loginNmaeAndloginPwd.substring(loginNmaeAndloginPwd.indexOf("&") + 1, loginNmaeAndloginPwd.length());
					mLoginName= loginNmaeAndloginPwd.substring(0, loginNmaeAndloginPwd.indexOf("&"));
				}

				//已登录，提交登录
				if (login_state) {
					// 请求
					HttpUtil.getInstance().httpUserLogin(mNoHttpManage, mLoginName,
							mLoginPwd, 0);
				} else {
					mILoginView.initLoginAnimation(mLoginName);
				}
			}
		}.start();
	}

	/**
	 * 按两次退出程序
	 */
	public void exitBy2Click() {
		Timer tExit = null;
		// The first press arms the flag and schedules its reset 1500 ms later, and a second press
		// before then calls appExit; the timer cancels itself after the reset so its thread ends.
		if (isExit == false) {
			isExit = true; // 准备退出
			mIExitBy2Click.exit2Click();
			tExit = new Timer();
			final Timer timer = tExit;
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					timer.cancel();
				}
			}, 1500); // 1.5秒后取消退出状态
		} else {
			mIExitBy2Click.appExit();// 程序退出
		}
	}
}
