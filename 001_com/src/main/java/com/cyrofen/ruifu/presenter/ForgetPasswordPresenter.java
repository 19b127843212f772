/*
 * Drives the forgot-password screen: a click closes the view, requests an SMS code (request code
 * 0) or submits the reset (request code 1), and getRequstSucceed later receives the server reply
 * tagged with the same code. The phone number read for either request is kept in mLoginName. A
 * successful code request starts a 60-second timer that rewrites the button label every second.
 * The get-code handler acts only when the label reads 获取验证码, so the label itself blocks a second
 * request during the countdown; cancelCountDown stops the timer.
 */
package com.cyrofen.ruifu.presenter;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IForgetPasswordView;
import com.cyrofen.ruifu.widget.LoadingDialog;

public class ForgetPasswordPresenter {
    IBaseView mIBaseView;
    NoHttpManage mNoHttpManage;
    IForgetPasswordView mIForgetPasswordView;
    /**
     * Overwritten with the phone field's text by each code request and each reset attempt.
     */
    String mLoginName;
    //时间计数器
    CountDownTimer mCountDownTimer;


    public ForgetPasswordPresenter(IBaseView iBaseView, IForgetPasswordView iForgetPasswordView, NoHttpManage noHttpManage) {
        this.mIBaseView = iBaseView;
        this.mIForgetPasswordView = iForgetPasswordView;
        this.mNoHttpManage = noHttpManage;
    }

    /**
     * 点击事件结果
     */
    public void OnClickListener(View view) {
        switch (view.getId()) {
            //返回
            case R.id.imgbtn_left_head:
                mIForgetPasswordView.gotofinish();
                break;
            //获取验证码
            case R.id.btn_getcode_forget_password:
                // Both request branches do nothing while AppConfig's onClick() returns true.
                if (!AppConfig.getInstance().onClick()) {
                    // findViewById also matches the view it is called on, so this is the clicked
                    // button; its current label decides in getForgetPasswordCode whether a code is
                    // requested.
                    Button getCodeBtn = view.findViewById(R.id.btn_getcode_forget_password);
                    getForgetPasswordCode(getCodeBtn.getText().toString().trim());
                }
                break;
            //确认密码修改
            case R.id.btn_forget_password:
                if (!AppConfig.getInstance().onClick()) {
                    userForgetPassword();
                }
                break;


        }
    }

    /**
     * 密码找回
     */
    private void userForgetPassword() {
        mLoginName = mIForgetPasswordView.getPhoneForgetPassword();
        String mpassword = mIForgetPasswordView.getNewpasswordForgetPassword();
        String mpassword2 = mIForgetPasswordView.getNewpasswordForgetPassword2();
        String mcode = mIForgetPasswordView.getVerificationCodeForgetPassword();

        // The combined message appears only when all four fields are empty; otherwise the first
        // empty field, in the order phone, password, repeat, code, is reported, and the format,
        // length and match checks run only once all are filled.
        if (TextUtils.isEmpty(mLoginName) && TextUtils.isEmpty(mpassword) && TextUtils.isEmpty(mpassword2) && TextUtils.isEmpty(mcode)) {
            mIBaseView.showToast("各项均不能为空");
        } else if (TextUtils.isEmpty(mLoginName)) {
            mIBaseView.showToast("手机号码不能为空");
        } else if (TextUtils.isEmpty(mpassword)) {
            mIBaseView.showToast("密码不能为空");
        } else if (TextUtils.isEmpty(mpassword2)) {
            mIBaseView.showToast("再次输入密码不能为空");
        } else if (TextUtils.isEmpty(mcode)) {
            mIBaseView.showToast("验证码不能为空");
        } else if (!AppConfig.getInstance().isPhoneNum(mLoginName)) {
            mIBaseView.showToast("手机号码有误，请重新输入");
        } else if (mpassword.length() < 4) {
            mIBaseView.showToast("密码长度最小为4位数");
        } else if (!AppConfig.getInstance().isEquality(mpassword, mpassword2)) {
            mIBaseView.showToast("两次输入的密码不一致");
        } else {
            //发送网络请求
            HttpUtil.getInstance().httpUpdatePassword(mNoHttpManage, mLoginName, mpassword, mcode, 1);
        }

    }


    /**
     * 获取忘记登录密码时验证码
     *
     */
    private void getForgetPasswordCode(String label) {
        // The label reads 获取验证码 only when idle or after a failure or timeout; during a countdown
        // it reads like "42 s", which falls to the else branch and only keeps the button disabled.
        if ("获取验证码".equals(label)) {
            mLoginName = mIForgetPasswordView.getPhoneForgetPassword();

            if (TextUtils.isEmpty(mLoginName)) {
                mIBaseView.showToast("手机号不能为空");
            } else if (!AppConfig.getInstance().isPhoneNum(mLoginName)) {
                mIBaseView.showToast("手机号码有误，请重新输入");
            } else {
                //发送网络请求
                HttpUtil.getInstance().httpGetAuthCode(mNoHttpManage, mLoginName, "forgotLoginPassword", 0);
            }
        } else {
            mIForgetPasswordView.codeBtnEnable(false);
        }


    }

    /**
     * 网络请求
     */
    public void getRequstSucceed(int what, String response) {
        // A reply that is not a JSON object, or lacks a status field so unboxing it fails, ends in
        // the catch block, which shows the raw response as the toast.
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            Boolean status = jsonObject.getBoolean("status");
            switch (what) {
                //获取验证码
                case 0:
                    // On success the timer starts and the button is disabled; on failure the
                    // button and its idle label are restored so the user can retry.
                    if (status) {
                        mIBaseView.showToast("已发送验证码");
                        countDownTimer();
                        mIForgetPasswordView.codeBtnEnable(false);
                    } else {
                        mIForgetPasswordView.codeBtnEnable(true);
                        mIForgetPasswordView.countDownTimer("获取验证码");
                        mIBaseView.showToast(jsonObject.getString("stext"));
                        LoadingDialog.dimss();
                    }
                    break;
                //修改密码
                case 1:
                    if (status) {
                        mIBaseView.showToast("修改成功");
                        mIForgetPasswordView.gotofinish();
                    } else {
                        mIBaseView.showToast(jsonObject.getString("stext"));
                        LoadingDialog.dimss();
                    }
                    break;
            }
        } catch (Exception e) {
            mIBaseView.showToast(response);
        }

    }

    /**
     * 获取倒计时器
     */
    private void countDownTimer() {
        mIForgetPasswordView.countDownTimer("60 s");
        // Ticks every 1000 ms for 60000 ms; onTick shows whole seconds left, so 59400 ms displays
        // "59 s".
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mIForgetPasswordView.countDownTimer((millisUntilFinished / 1000) + " s");
            }

            @Override
            public void onFinish() {
                // Re-enabling the button and restoring 获取验证码 lets getForgetPasswordCode accept the
                // next click.
                mIForgetPasswordView.codeBtnEnable(true);
                mIForgetPasswordView.countDownTimer("获取验证码");
            }
        }.start();

    }

    /**
     * Does nothing if no code request has succeeded yet, since the timer is only created then.
     */
    public void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }


}
