/*
 * Runs the login screen: a presenter holds the logic, while this activity hands it the entered
 * name and password, toggles the shimmer hint labels and navigates when asked. init builds the
 * presenter with the network manager, starts two shimmer animations, adds presenter text watchers
 * to both fields and starts the presenter's countdown animation. Network callbacks show or dismiss
 * a loading dialog and pass replies or failures to the presenter. Back is handed to the
 * presenter's exit-by-two-clicks handling. Register and forgot-password screens are opened with
 * request code 1001 and may return a login name.
 */
package com.cyrofen.ruifu.view.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.LoginPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IExitBy2Click;
import com.cyrofen.ruifu.view.ILoginView;
import com.cyrofen.ruifu.widget.ClearEditText;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import qiu.niorgai.StatusBarCompat;

/**
 * 登录activity
 */
public class LoginActivity extends BaseActivity implements ILoginView, IExitBy2Click {


    private LoginPresenter mLoginPresenter;
    @Bind(R.id.shimmer_tv_pwd)
    ShimmerTextView mShPwd;
    @Bind(R.id.shimmer_tv_name)
    ShimmerTextView mShName;
    @Bind(R.id.txt_input_ed_name)
    ClearEditText medLoginName;
    @Bind(R.id.txt_input_ed_pwd)
    ClearEditText medLoginPwd;
    /**
     * One Shimmer instance per hint text view; both are cancelled in onDestroy.
     */
    private Shimmer mShimmer = new Shimmer();
    private Shimmer mShimmerName = new Shimmer();
    @Bind(R.id.rl_login)
    RelativeLayout mRelativeLayout;
    /**
     * Becomes true once initLoginAnimation reveals the login panel; while false, a network error
     * toast can start auto-login.
     */
    private boolean mIsShowLoginLayout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The returned instance is not kept; only the call itself matters here.
        HttpUtil.getInstance();
        mLoginPresenter = new LoginPresenter(this, this, this, mNoHttpManage);
        initShimmer(mShPwd);
        initShimmer(mShName);
        StatusBarCompat.translucentStatusBar(this);
        // The string key tells the presenter which field each watcher belongs to.
        medLoginPwd.addTextChangedListener(mLoginPresenter.setTextChangedListener("pwd"));
        medLoginName.addTextChangedListener(mLoginPresenter.setTextChangedListener("name"));
        mLoginPresenter.countDownTimerAnimation();
    }


    private void initShimmer(ShimmerTextView shimmerTextView) {
        // Chooses by identity: mShName uses mShimmerName and any other view uses mShimmer. Each
        // label gets its own animator that onDestroy can cancel. It waits 1000 ms, sweeps left to
        // right in 2000 ms and repeats without end.
        Shimmer shimmer = shimmerTextView == mShName ? mShimmerName : mShimmer;
        shimmer.setRepeatCount(ValueAnimator.INFINITE)
                .setDuration(2000)
                .setStartDelay(1000)
                .setDirection(Shimmer.ANIMATION_DIRECTION_LTR)
                .start(shimmerTextView);
    }

    // 按钮单击事件处理
    @OnClick({R.id.rl_login, R.id.btn_user_login, R.id.tv_register_login, R.id.tv_forgetpwd_login, R.id.tv_new_guide})
    void OnClick(View v) {
        mLoginPresenter.OnClickListener(v);
    }
    @Override
    public String getLoginName() {
        // Trimmed, so a name of only spaces comes back as an empty string; the password getter
        // below trims the same way.
        return medLoginName.getText().toString().trim();
    }

    @Override
    public String getLoginPasswrd() {
        return medLoginPwd.getText().toString().trim();
    }

    /**
     * 隐藏登录名文字渐变
     */
    @Override
    public void hintLoginNameShimmerTextView() {
        mShName.setVisibility(View.GONE);
    }

    /**
     * 隐藏登录密码文字渐变
     */
    @Override
    public void hintLoginPasswordShimmerTextView() {
        mShPwd.setVisibility(View.GONE);
    }

    /**
     * 显示登录名文字渐变
     */
    @Override
    public void showLoginNameShimmerTextView() {
        mShName.setVisibility(View.VISIBLE);
    }

    /**
     * 显示登录密码文字渐变
     */
    @Override
    public void showLoginPasswordShimmerTextView() {
        mShPwd.setVisibility(View.VISIBLE);
    }

    /**
     * 显示吐司
     *
     * @param title Toast显示的文字内容
     */
    @Override
    public void showToast(String title) {
        super.showToast(title);
        //网络请求异常
        if (!mIsShowLoginLayout && AppConfig.getInstance().getBoolean("loginState", false)
                && title.equals("请检查网络")) {
            mLoginPresenter.autoLogin();
        }
    }

    /**
     * 加载缓存的用户名
     * @param loginName 缓存的用户名
     */
    @Override
    public void initLoginAnimation(String loginName) {
        // Set before the panel appears, so later network error toasts no longer start auto-login.
        mIsShowLoginLayout = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.act_w_in_alpha_anim);
        mRelativeLayout.setVisibility(View.VISIBLE);
        mRelativeLayout.startAnimation(animation);
        medLoginName.setText(loginName);
        // Puts the cursor after the cached name.
        medLoginName.setSelection(medLoginName.length());
    }

    /**
     * 登录成功、跳转到主页面
     * @param accountID 登录账号ID，提交到友盟统计
     */
    @Override
    public void gotoMainClickListener(String accountID) {
        MobclickAgent.onProfileSignIn(accountID);
        gotoActivity(this, MainActivity.class, true);
    }

    /**
     * 跳转到注册页面
     */
    @Override
    public void gotoRegisterClickListener() {
        // 1001 is the request code onActivityResult checks to read back a login name; the
        // forgot-password screen below uses it too.
        gotoActivity(this, RegisterActivity.class, 1001,false);
    }

    /**
     * 跳转到忘记登录密码页面
     */
    @Override
    public void gotoForgetPasswordClickListener() {
        gotoActivity(this, ForgetPasswordActivity.class, 1001, false);
    }

    /**
     * 显示新用户说明
     */
    @Override
    public void gotoNewGuideClickListener() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "新手向导");
        bundle.putString("linkUrl", HttpUtil.SERVER+"/modules/help/default.html");
        gotoActivity(this, X5WebViewActivity.class, false, bundle);
    }

    /**
     * 发起用户登录请求
     * @param what 创建请求时的标识
     */
    @Override
    public void onRequstStart(int what) {
        LoadingDialog.newInstance(this, "正在登录，请稍后...").show();
    }

    /**
     * 用户登录请求完成
     * @param what 创建请求时的标识
     */
    @Override
    public void onRequstFinish(int what) {
        LoadingDialog.dimss();
    }

    /**
     * 用户登录请求成功
     * @param what 创建请求时的标识
     * @param response 服务器返回的数据
     */
    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mLoginPresenter.getRequstSucceed(what, response.get());
    }


    /**
     * 用户登录请求失败
     * @param what 创建请求时的标识
     * @param message 请求失败的提示文字
     */
    @Override
    public void onRequstFailed(int what, String message) {
        // showToast may itself start auto-login before the presenter sees the failure. isShown is
        // true only if the panel and all its ancestors are visible.
        showToast(message);
        LoadingDialog.dimss();
        mLoginPresenter.networkExceptionLogin(message, mRelativeLayout.isShown());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mLoginPresenter.exitBy2Click();
                break;

            default:
                break;
        }
        // Returning true consumes every key, so back never reaches default handling and closes the
        // activity only through the presenter.
        return true;
    }

    @Override
    public void exit2Click() {
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void appExit() {
        MyApplication.getInstance().AppExit();
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1001:
                // The name is copied into the field only on RESULT_OK with a non-empty loginName
                // extra; otherwise the field keeps its current text.
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    String userAccount = data.getStringExtra("loginName");
                    if (TextUtils.isEmpty(userAccount)) {
                        return;
                    }
                    medLoginName.setText(userAccount);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves the cursor to the end again, including after onActivityResult has set a returned
        // name.
        medLoginName.setSelection(medLoginName.length());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Both shimmer animators are cancelled before super so their infinite repeats stop with
        // the screen.
        mShimmer.cancel();
        mShimmerName.cancel();
        super.onDestroy();
    }
}
