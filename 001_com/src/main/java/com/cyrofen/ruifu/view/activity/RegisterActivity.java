/*
 * Registration screen that collects a phone number, a verification code, an ID card and two
 * password entries, and hands its logic to a RegisterPresenter. Clicks on the back image, the code
 * button and the register button all go through OnClick to the presenter. The IRegisterView
 * getters expose the trimmed inputs, and countDownTimer and codeBtnEnable let callers drive the
 * code button's label and enabled state. Network callbacks show or dismiss a loading dialog by
 * request code and pass successful bodies to the presenter. On finish the screen returns the
 * entered phone to its caller and cancels the presenter's countdown.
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
import com.cyrofen.ruifu.presenter.RegisterPresenter;
import com.cyrofen.ruifu.view.IRegisterView;
import com.cyrofen.ruifu.widget.ClearEditText;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import qiu.niorgai.StatusBarCompat;

public class RegisterActivity extends BaseActivity implements IRegisterView {

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;

    @Bind(R.id.ed_phone_register)
    ClearEditText medRegisterName;
    @Bind(R.id.ed_verification_code_register)
    ClearEditText medRegisterCode;
    @Bind(R.id.ed_idcard_register)
    ClearEditText medRegisterIdCard;
    @Bind(R.id.ed_pwd_register)
    ClearEditText medRegisterPwd;
    @Bind(R.id.ed_again_pwd_register)
    ClearEditText medRegisterAgainPwd;

    //获取验证码
    @Bind(R.id.btn_getcode_register)
    Button mbtnGetCodeRegister;

    /**
     * Created in init, so OnClick, gotofinish and onRequstSucceed rely on onCreate having
     * completed.
     */
    private RegisterPresenter mRegisterPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // This must follow setContentView so the views exist, and it must come before init, which
        // dereferences the bound fields.
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        // The activity is passed in two roles, together with the mNoHttpManage inherited from
        // BaseActivity.
        mRegisterPresenter = new RegisterPresenter(this,this,mNoHttpManage);

        mtvTitleHead.setText(R.string.title_register);
        // INVISIBLE rather than GONE keeps the right slot taking up space in the header.
        mrlRightHead.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.mr_img_left_head,R.id.btn_register,R.id.btn_getcode_register})
    void OnClick(View v){
        // The three bound ids share this handler, and the presenter receives the clicked View to
        // tell them apart.
        mRegisterPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        Intent intent = getIntent();
        intent.putExtra("loginName",medRegisterName.getText().toString().trim());
        // The caller gets the trimmed phone input under "loginName", the same value
        // getRegisterName returns.
        setResult(RESULT_OK,intent);
        // Cancels the presenter's countdown before the base class finishes the activity.
        mRegisterPresenter.cancelCountDown();
        super.gotofinish();
    }

    @Override
    public String getRegisterName() {
        // Each getter trims surrounding whitespace, so an entry of only spaces comes back as "".
        return medRegisterName.getText().toString().trim();
    }

    @Override
    public String getRegisterCode() {
        return medRegisterCode.getText().toString().trim();
    }

    @Override
    public String getRegisterPwd() {
        return medRegisterPwd.getText().toString().trim();
    }

    @Override
    public String getRegisterAgainPwd() {
        return medRegisterAgainPwd.getText().toString().trim();
    }

    @Override
    public String getRegisterIdCard() {
        return medRegisterIdCard.getText().toString().trim();
    }

    @Override
    public void showToast(String content) {
        super.showToast(content);
    }

    @Override
    public void countDownTimer(String content) {
        // Replaces the code button's whole label with the given text, such as each countdown
        // value.
        mbtnGetCodeRegister.setText(content);
    }

    @Override
    public void codeBtnEnable(Boolean flag) {
        mbtnGetCodeRegister.setEnabled(flag);
    }

    /**
     * A request code other than 0 or 1 opens no dialog, but onRequstFinish still dismisses one.
     */
    @Override
    public void onRequstStart(int what) {
        // 0: sending the verification code, 1: registering
        if (what == 0)
            LoadingDialog.newInstance(this, "正在发送验证码，请稍后...").show();
        if (what == 1)
            LoadingDialog.newInstance(this, "正在注册，请稍后...").show();
    }

    @Override
    public void onRequstFinish(int what) {
        // Dismisses through the static LoadingDialog call whatever the request code was.
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, com.yolanda.nohttp.rest.Response<String> response) {
        // Only the request code and the response body string reach the presenter.
        mRegisterPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String error) {
        showToast(error);
        // A failure dismisses the dialog here as well as in onRequstFinish.
        LoadingDialog.dimss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below to track the page session.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
