/*
 * Shows the signed-in user's nickname, avatar and a code image built from the user's id. init
 * fills the header first, then the profile from AppConfig's user info when there is any, and last
 * asks UserCodePresenter to turn a user-code URL into the bitmap for the image. The only click, on
 * the back image, goes to the presenter.
 */
package com.cyrofen.ruifu.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.UserInfoModel;
import com.cyrofen.ruifu.presenter.UserCodePresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IUserCodeView;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import qiu.niorgai.StatusBarCompat;

public class UserCodeActivity extends BaseActivity implements
		IUserCodeView {
	@Bind(R.id.rl_right_head)
	RelativeLayout mrlRightHead;
	@Bind(R.id.tv_title_head)
	TextView mtvTitleHead;
	@Bind(R.id.img_user_heard_code)
	CircleImageView mimgUserHeard;
	@Bind(R.id.tv_user_nick_code)
	TextView mtvUserNick;
	@Bind(R.id.img_code)
	ImageView mimgCode;
	
	private UserCodePresenter mUserCodePresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_code);
		StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
		ButterKnife.bind(this);
		init();
	}
	private void init() {
		mtvTitleHead.setText(R.string.title_user_cord);
		mrlRightHead.setVisibility(View.INVISIBLE);
		mUserCodePresenter = new UserCodePresenter(this);
		UserInfoModel userInfo = AppConfig.getInstance().mUserInfo;
		// With no user info the nickname and avatar stay as laid out, but the code image below is
		// still drawn.
		if(userInfo != null){
			mtvUserNick.setText(userInfo.getNickName());
			// An empty photo path keeps the layout's image; otherwise the stored relative path is
			// appended to HttpUtil.SERVER.
			if(!TextUtils.isEmpty(userInfo.getPhotoUrl())){
				Glide.with(this)
						.load(HttpUtil.SERVER+ AppConfig.getInstance().mUserInfo.getPhotoUrl())
						.placeholder(R.drawable.ico_user_head)
						.crossFade()
						.into(new SimpleTarget<GlideDrawable>() {
							@Override
							public void onResourceReady(GlideDrawable resource,
									GlideAnimation<? super GlideDrawable> glideAnimation) {
								mimgUserHeard.setImageDrawable(resource);
								
							}
						});	
			}
		}
		// The URL is built from the application's uid rather than from the user info above, so
		// this line runs even when that info is null.
		mimgCode.setImageBitmap(mUserCodePresenter.cretaeCodeBitmap(HttpUtil.getInstance().httpUserCode(MyApplication.getInstance().uid)));
	}
	@OnClick({R.id.mr_img_left_head})
	void OnClick(View v){
		mUserCodePresenter.OnClickListener(v);
	}
	@Override
	public void gotofinish() {
		super.gotofinish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
