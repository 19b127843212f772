/*
 * Validates the registration form, requests a verification code and submits the registration,
 * keeping the code button's countdown in step with server replies. A code-button click checks the
 * phone number and sends the code request under request code 0. The register button validates
 * every field and sends the registration under request code 1. getRequstSucceed starts the 60
 * second countdown once the code is sent. After a successful registration it stores the returned
 * uid in the application and calls gotofinish.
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
import com.cyrofen.ruifu.view.IRegisterView;
import com.cyrofen.ruifu.widget.LoadingDialog;

public class RegisterPresenter {
    IBaseView mIBaseView;
    IRegisterView mIRegisterView;
    NoHttpManage mNoHttpManage;
    /**
     * Phone number shared by the code request and the registration; each path reads it afresh from
     * the view before using it.
     */
    String mRegisterName;
    /**
     * Holds the running countdown so cancelCountDown can stop it, and is null when none has
     * started or after cancelling.
     */
    CountDownTimer mCountDownTimer;


    public RegisterPresenter(IBaseView ibView,IRegisterView registerView,NoHttpManage noHttpManage){
        this.mIBaseView = ibView;
        this.mNoHttpManage = noHttpManage;
        this.mIRegisterView = registerView;
    }
    public void OnClickListener(View view){
        switch (view.getId()){
            case R.id.imgbtn_left_head:
                mIRegisterView.gotofinish();
                break;
            case R.id.btn_getcode_register:
                if (!AppConfig.getInstance().onClick()) {
                    // The clicked view already has this id, and findViewById returns a view itself
                    // when its own id matches, so this is the clicked button.
                    Button getCodeBtn = (Button) view.findViewById(R.id.btn_getcode_register);
                    String label = getCodeBtn.getText().toString().trim();
                    getRegisterCode(label);
                }

                break;
            case R.id.btn_register:
                if (!AppConfig.getInstance().onClick()) {
                    userRegister();
                }
                break;
        }
    }

    /**
     * 注册提交
     */
    private void userRegister() {
        mRegisterName = mIRegisterView.getRegisterName();
        String registerIdCard = mIRegisterView.getRegisterIdCard();
        String registerCode = mIRegisterView.getRegisterCode();
        String registerPwd = mIRegisterView.getRegisterPwd();
        String againPwd = mIRegisterView.getRegisterAgainPwd();
        regist(registerIdCard,registerCode,registerPwd,againPwd);
    }

    //注册
    private void regist(String registerIdCard,String code,String pwd,String againPwd) {
        // The combined message appears only when all five fields are empty; otherwise the first
        // failing check in this order wins. Length is checked before phone format, so a
        // three-character password with a bad phone number reports the length rule.
        if (TextUtils.isEmpty(mRegisterName)&&TextUtils.isEmpty(code)&&TextUtils.isEmpty(pwd)&&TextUtils.isEmpty(againPwd)&&TextUtils.isEmpty(registerIdCard)){
            mIBaseView.showToast("各项均不能为空");
        }else if (TextUtils.isEmpty(mRegisterName)){
            mIBaseView.showToast("手机号码不能为空");
        }else if (TextUtils.isEmpty(registerIdCard)){
            mIBaseView.showToast("身份证号码不能为空");
        }else if (TextUtils.isEmpty(code)){
            mIBaseView.showToast("验证码不能为空");
        }else if (TextUtils.isEmpty(pwd)){
            mIBaseView.showToast("密码不能为空");
        }else if (TextUtils.isEmpty(againPwd)){
            mIBaseView.showToast("再次输入密码不能为空");
        }else if(pwd.length()<4){
            mIBaseView.showToast("密码长度最小为4位数");
        }else if(!AppConfig.getInstance().isPhoneNum(mRegisterName)){
            mIBaseView.showToast("手机号码有误");
        }else if(!AppConfig.getInstance().isEquality(pwd,againPwd)){
            mIBaseView.showToast("两次输入的密码不一致");
        }else {
            // The final argument 1 is the request code that getRequstSucceed treats as the
            // registration reply.
            HttpUtil.getInstance().httpUserRegister(mNoHttpManage,registerIdCard,mRegisterName,pwd,code,1);
        }
    }

    /**
     * 获取验证码
     * @param label
     */
    private void getRegisterCode(String label) {
            // The code request is sent only while the button shows its idle label, the same text
            // that onFinish and a failed code reply restore. Any other label, such as a countdown
            // value, just disables the button.
            if ("获取验证码".equals(label)) {
                mRegisterName = mIRegisterView.getRegisterName();
                if (TextUtils.isEmpty(mRegisterName)) {
                    mIBaseView.showToast("手机号不能为空");

                } else if (!AppConfig.getInstance().isPhoneNum(mRegisterName)) {
                    mIBaseView.showToast("手机号码有误，请重新输入");

                } else {
                    //请求验证码
                    HttpUtil.getInstance().httpGetAuthCode(mNoHttpManage,mRegisterName,"register",0);

                }
            } else {
                mIRegisterView.codeBtnEnable(false);
            }
    }

    /**
     * 倒计时
     */
    private void countDownTimer () {
        // Shows "60 s" at once, then each one-second tick shows whole seconds left by integer
        // division, so 59999 ms remaining displays "59 s". On finish the button is re-enabled and
        // its idle label restored.
        mIRegisterView.countDownTimer("60 s");
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                mIRegisterView.countDownTimer(millisUntilFinished / 1000 + " s");

            }

            @Override
            public void onFinish() {
                mIRegisterView.codeBtnEnable(true);
                mIRegisterView.countDownTimer("获取验证码");

            }
        };
        countDownTimer.start();
        mCountDownTimer = countDownTimer;
    }

    public void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * On code 0, success starts the countdown and disables the button. Failure re-enables the
     * button, restores its label, shows stext and dismisses the loading dialog. Code 1 success
     * copies data.uid into the application before gotofinish. Other codes are ignored, and any
     * exception shows the raw reply.
     */
    public void getRequstSucceed(int what,String result){
        try {
            JSONObject obj = JSON.parseObject(result);
            Boolean status = obj.getBoolean("status");
            switch (what){
                case 0:
                    if (status){
                        mIBaseView.showToast("已发送验证码");
                        countDownTimer();
                        mIRegisterView.codeBtnEnable(false);
                    }else {
                        mIRegisterView.codeBtnEnable(true);
                        mIRegisterView.countDownTimer("获取验证码");
                        mIBaseView.showToast(obj.getString("stext"));
                        LoadingDialog.dimss();
                    }
                    break;
                case 1:
                    if (status) {
                        mIBaseView.showToast("注册成功");
                        JSONObject jsonObject = obj.getJSONObject("data");
                        MyApplication.getInstance().uid = jsonObject.getString("uid");
                        mIRegisterView.gotofinish();
                    } else {
                        mIBaseView.showToast(obj.getString("stext"));
                        LoadingDialog.dimss();
                    }
                    break;
            }
        }catch (Exception e){
            mIBaseView.showToast(result);
        }
    }
}
