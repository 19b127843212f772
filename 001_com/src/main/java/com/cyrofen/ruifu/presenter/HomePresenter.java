/*
 * Loads the home screen with one request (code 0) and spreads the reply across shared state:
 * salary, social insurance and user info go onto the AppConfig singleton, certificate and menu
 * lists onto MyApplication. From the same reply it then flags new messages, hands the user info to
 * the view for push alias and tags, triggers an update prompt when the server version is newer,
 * and builds the ad image list passed to updateHome. Clicks are forwarded to IHomeView methods,
 * and a static helper builds the carousel indicator images.
 */
package com.cyrofen.ruifu.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.fragment.IHomeView;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.model.AdModel;
import com.cyrofen.ruifu.model.AppInfoModel;
import com.cyrofen.ruifu.model.AuthenticationListModel;
import com.cyrofen.ruifu.model.UserInfoModel;
import com.cyrofen.ruifu.model.UserItemModel;
import com.cyrofen.ruifu.model.UserMoneyModel;
import com.cyrofen.ruifu.model.UserSocialModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IAppVersionUpdate;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.INewMessage;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class HomePresenter {

    IBaseView mIBaseView;
    IHomeView mIHomeView;
    INewMessage mINewMessage;
    NoHttpManage mNoHttpManage;
    IAppVersionUpdate mIAppVersionUpdate;

    public HomePresenter(IBaseView ibaseView, INewMessage iNewMessage, IHomeView iHomeView, IAppVersionUpdate iAppVersionUpdate, NoHttpManage noHttpManage) {
        this.mIBaseView = ibaseView;
        this.mIHomeView = iHomeView;
        this.mINewMessage = iNewMessage;
        this.mNoHttpManage = noHttpManage;
        this.mIAppVersionUpdate = iAppVersionUpdate;
    }


    /**
     * 点击事件结果
     */
    public void OnClickListener(View view) {
        // Every button, the message icon included, is ignored while AppConfig's onClick() returns
        // true.
        if (!AppConfig.getInstance().onClick()) {
            switch (view.getId()) {
                /**消息*/
                case R.id.imgbtn_right_head:
                    mIHomeView.messageClickListener();
                    break;
                //签证
                case R.id.ll_pic_sign_home:
                    mIHomeView.picSignHomeClickListener();
                    break;
                /**学习心得*/
                case R.id.ll_learning_post_home:
                    mIHomeView.learningPostHomeClickListener();
                    break;
                /**自助办事*/
                case R.id.ll_self_help_home:
                    mIHomeView.selfHelpHomeClickListener();
                    break;
                /**问卷调查*/
                case R.id.ll_questionnaire_home:
                    mIHomeView.questionnaireHomeClickListener();
                    break;
                /**人事管理*/
                case R.id.ll_personnel_home:
                    mIHomeView.personnelHomeClickListener();
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * 加载数据
     */
    public void loadingData() {
        // The reply arrives in getRequstSucceed with what equal to 0.
        HttpUtil.getInstance().httpCommonUrl(mNoHttpManage, MyApplication.getInstance().uid, 0);
    }

    /**
     * 网络请求
     */
    public void getRequstSucceed(int what, String response) {
        // Steps run in order and exceptions are caught only around the whole block, so if a later
        // step fails, for example on a non-numeric newMessage or version, the fields set earlier
        // keep their new values, updateHome is not called, and the raw response is shown as a
        // toast.
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            Boolean status = jsonObject.getBoolean("status");
            switch (what) {
                //首页数据
                case 0:
                    if (status) {
                        //用户数据
                        JSONObject data = jsonObject.getJSONObject("data");
                        //工资数据
                        AppConfig.getInstance().mUserMoneyModel = data.getObject("salaryInfo", UserMoneyModel.class);
                        //社保
                        AppConfig.getInstance().mUserSocialModel = data.getObject("socialInfo", UserSocialModel.class);

                        // mUserInfo must be set here, before the newMessage check and the push
                        // call below read it.
                        AppConfig.getInstance().mUserInfo = data.getObject("userInfo", UserInfoModel.class);
                        //资质证书
                        JSONArray certInfo = data.getJSONArray("certInfo");
                        MyApplication.getInstance().mAuthenticationListModelList = JSON.parseArray(certInfo.toString(), AuthenticationListModel.class);

                        JSONArray webMenu = data.getJSONArray("webMenu");
                        MyApplication.getInstance().mUserItemListModelList = JSON.parseArray(webMenu.toString(), UserItemModel.class);

                        // Any count above zero, e.g. "3", turns the new-message flag on; "0" turns
                        // it off.
                        if (Integer.parseInt(AppConfig.getInstance().mUserInfo.getNewMessage()) > 0) {
                            getNewMessage(true);
                        } else {
                            getNewMessage(false);
                        }
                        mIHomeView.sendJPushAliasAndTags(AppConfig.getInstance().mUserInfo);

                        //获取广告信息
                        JSONArray indexAd = data.getJSONArray("indexAd");
                        // indexAd is read twice: as an array to build the image URLs and as text
                        // to bind AdModel objects, so both lists keep the same order.
                        String item = data.getString("indexAd");

                        //app 信息
                        AppConfig.getInstance().mAppInfo = data.getJSONObject("appUpdate").getObject("android", AppInfoModel.class);
                        // The first character is dropped and the dots removed, so a version of
                        // "V1.2.3" becomes 123 and is compared with the installed versionCode; the
                        // update prompt follows only when the server number is larger.
                        int f_versionCode = Integer.parseInt(AppConfig.getInstance().mAppInfo.getVersion().substring(1, AppConfig.getInstance().mAppInfo.getVersion().length()).replace(".", ""));
                        int b_versionCode = MyApplication.getInstance().versionCode;
                        if (f_versionCode > b_versionCode) {
                            mIAppVersionUpdate.versionUpdate();
                        }
                        List<AdModel> adModelList = JSON.parseArray(item, AdModel.class);
                        String imgUrls = "";
                        // Each image path is prefixed with HttpUtil.SERVER and followed by "RF",
                        // so ads a.png and b.png yield SERVER, a.png, RF, SERVER, b.png, RF joined
                        // with no spaces, ending in a separator; the string is saved under imgAds
                        // and also passed to the view.
                        for (int i = 0; i < indexAd.size(); i++) {
                            JSONObject appAdInfo = (JSONObject) indexAd.get(i);
                            String imgAdUrl = HttpUtil.SERVER + appAdInfo.getString("img");
                            imgUrls = imgUrls + imgAdUrl + "RF";
                        }
                        AppConfig.getInstance().putString("imgAds", imgUrls);
                        mIHomeView.updateHome(imgUrls, adModelList);
                    }
                    break;
            }
            // Failure handling sits outside the switch, so a false status for any request code
            // shows the server's stext and closes the loading dialog.
            if (!status) {
                mIBaseView.showToast(jsonObject.getString("stext"));
                LoadingDialog.dimss();
            }
        } catch (Exception e) {
            mIBaseView.showToast(response);
        }

    }

    /**
     * 是否有最新的消息
     */
    public void getNewMessage(Boolean newMessage) {
        mINewMessage.isNewMessage(newMessage);
    }


    /**
     * 初始化导航按钮
     */
    public static void initIndicatorContainer(Context context, List<ImageView> circleImgs, LinearLayout adCircleLayout, int count) {
        // Appends count images to both the list and the layout without clearing them, giving each
        // the id of its position 0 to count-1; layout params are 24 by 24 pixels with 5-pixel
        // padding, and only the first image uses ic_ad_circle_p while the rest use ic_ad_circle_n.
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setId(i);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    24,
                    24);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(5, 5, 5, 5);
            if (i == 0) {
                imageView.setImageResource(R.drawable.ic_ad_circle_p);
            } else {
                imageView.setImageResource(R.drawable.ic_ad_circle_n);
            }
            circleImgs.add(imageView);
            adCircleLayout.addView(imageView);
        }
    }


}
