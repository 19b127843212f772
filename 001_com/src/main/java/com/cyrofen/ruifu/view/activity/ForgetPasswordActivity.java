/*
 * Password reset screen that collects a phone number, a verification code and a new password typed
 * twice, and leaves the logic to ForgetPasswordPresenter. Clicks on the back image, the get-code
 * button and the submit button all go to the presenter's OnClickListener. Successful response
 * bodies are passed to its getRequstSucceed together with the request's what value. The
 * IForgetPasswordView methods expose the trimmed field text and set the get-code button's
 * countdown text and enabled state. ButterKnife.bind has to run before init, because init reads
 * the bound header views.
 */
package com.cyrofen.ruifu.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.presenter.ForgetPasswordPresenter;
import com.cyrofen.ruifu.view.IForgetPasswordView;
import com.cyrofen.ruifu.widget.ClearEditText;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import qiu.niorgai.StatusBarCompat;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements IForgetPasswordView {
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.btn_getcode_forget_password)
    Button mbtnGetcodeForgetPassword;
    @Bind(R.id.ed_phone_forget_password)
    ClearEditText medPhoneForgetPassword;
    @Bind(R.id.ed_newpassword_forget_password)
    ClearEditText medNewpasswordForgetPassword;
    @Bind(R.id.ed_newpassword2_forget_password)
    ClearEditText medNewpasswordForgetPassword2;
    @Bind(R.id.ed_verification_code_forget_password)
    ClearEditText medVerificationCodeForgetPassword;

    /**
     * Created in init with this activity as both context and view, plus the inherited
     * mNoHttpManage. Every click and every successful response passes through it.
     */
    private ForgetPasswordPresenter mForgetPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // Must come after setContentView, because the binder looks the views up in the content
        // that was just set.
        ButterKnife.bind(this);
        init();

    }

    private void init() {
        mForgetPasswordPresenter = new ForgetPasswordPresenter(this, this, mNoHttpManage);

        mtvTitleHead.setText(R.string.title_forget_password);

        mrlRightHead.setVisibility(View.INVISIBLE);

    }

    @OnClick({R.id.mr_img_left_head, R.id.btn_forget_password, R.id.btn_getcode_forget_password})
    void OnClick(View v) {
        mForgetPasswordPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        Intent intent = getIntent();
        // Reuses the launching intent to send the trimmed phone number back as loginName with
        // RESULT_OK, so the caller receives the account that was just reset.
        intent.putExtra("loginName",medPhoneForgetPassword.getText().toString().trim());
        setResult(RESULT_OK, intent);
        // Cancels the presenter's countdown before the screen finishes.
        mForgetPasswordPresenter.cancelCountDown();

        super.gotofinish();
    }

    @Override
    public String getPhoneForgetPassword() {
        return medPhoneForgetPassword.getText().toString().trim();
    }

    @Override
    public String getVerificationCodeForgetPassword() {
        return medVerificationCodeForgetPassword.getText().toString().trim();
    }

    @Override
    public String getNewpasswordForgetPassword() {
        return medNewpasswordForgetPassword.getText().toString().trim();
    }

    @Override
    public String getNewpasswordForgetPassword2() {
        return medNewpasswordForgetPassword2.getText().toString().trim();
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void countDownTimer(String strCountDownTimer) {
        mbtnGetcodeForgetPassword.setText(strCountDownTimer);

    }

    @Override
    public void codeBtnEnable(Boolean enable) {
        mbtnGetcodeForgetPassword.setEnabled(enable);

    }

    @Override
    public void onRequstStart(int what) {
        // The what value chooses the dialog text: 0 shows the sending-code message, 1 shows the
        // submitting message, and any other value shows no dialog.
        if (what == 0) {
            LoadingDialog.newInstance(this, "正在发送验证码，请稍后...").show();
        }
        if (what == 1) {
            LoadingDialog.newInstance(this, "正在提交数据，请稍后...").show();
        }

    }

    @Override
    public void onRequstFinish(int what) {
        // Dismisses the loading dialog for every what value, including ones that never showed a
        // dialog.
        LoadingDialog.dimss();

    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mForgetPasswordPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        // Shows the error text and also closes the loading dialog, the same dismissal that
        // onRequstFinish performs.
        showToast(message);
        LoadingDialog.dimss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts and ends this screen's analytics session through MobclickAgent; onResume and
        // onPause form a pair.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
