/*
 * Routes settings-screen clicks to the view: back, cache, password, feedback and about, plus a
 * version comparison before offering an update. Every row except the back button acts only when
 * AppConfig.getInstance().onClick() returns false.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.AppInfoModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.ISettingView;

public class SettingPresenter {
    IBaseView mIBaseView;
    ISettingView mISettingView;

    public SettingPresenter(IBaseView ibView,ISettingView view){
        this.mIBaseView = ibView;
        this.mISettingView = view;
    }

    public void OnClickListener(View view){
        switch (view.getId()){
            case R.id.imgbtn_left_head:
                mISettingView.gotofinish();
                break;
            case R.id.rl_cache_setting://缓存
                if (!AppConfig.getInstance().onClick()) {
                    mISettingView.cacheClickListener();
                }
                break;

            case R.id.rl_update_setting://版本更新
                if (!AppConfig.getInstance().onClick()) {
                    AppInfoModel item = AppConfig.getInstance().mAppInfo;
                    //最新app版本号,去掉.,v
                    int f_versionCode = Integer.parseInt(item.getVersion().substring(1, item.getVersion().length()).replace(".", ""));
                    int b_versionCode = MyApplication.getInstance().versionCode;

                    // The update is offered only when the server number is strictly greater, for
                    // example 201 against an installed 200. An equal or lower number shows the
                    // up-to-date toast instead.
                    if (f_versionCode > b_versionCode) {
                        mISettingView.updateClickListener();
                    } else {
                        mIBaseView.showToast("已是最新版本");
                    }
                }
                break;
            case R.id.rl_password_setting: //修改密码
                if (!AppConfig.getInstance().onClick()) {
                    mISettingView.updatePasswordClickListener();
                }
                break;
            case R.id.rl_feedback_setting:  //意见反馈
                if (!AppConfig.getInstance().onClick()) {
                     mISettingView.feedbackClickListener();
                }
                break;
            case R.id.rl_about_setting:  //关于
                if (!AppConfig.getInstance().onClick()) {
                     mISettingView.aboutClickListener();
                }
                break;
        }
    }
}
