/*
 * Handles the personal-details screen. Clicks on head, nickname, phone, mail, logout and back are
 * passed to IPersonalMessageView. Photo upload (request code 0) and logout (code 1) are sent
 * through HttpUtil with the uid held by MyApplication, and getRequstSucceed tells the replies
 * apart by that number. The remaining methods build Intents for taking, picking and cropping a
 * head image.
 */
package com.cyrofen.ruifu.presenter;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IPersonalMessageView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.io.File;

/**
 * 个人详细信息
 *
 */
public class PersonalMessagePresenter {
	IBaseView mIBaseView;
	NoHttpManage mNoHttpManage;
	IPersonalMessageView mIPersonalMessageView;

	public PersonalMessagePresenter(IBaseView iBaseView, IPersonalMessageView iPsersonalMessageView, NoHttpManage noHttpManage) {
		this.mIBaseView = iBaseView;
		this.mNoHttpManage = noHttpManage;
		this.mIPersonalMessageView = iPsersonalMessageView;
	}

	/**
	 * View监听器
	 *
	 */
	public void OnClickListener(View v) {
		// Every action except back runs only when AppConfig.onClick() returns false.
		switch (v.getId()) {
			case R.id.rl_user_heard_personal_message:// 头像
				if (!AppConfig.getInstance().onClick()) {
					mIPersonalMessageView.editUserHead();
				}
				break;
			case R.id.rl_user_nick_message:// 昵称
				if (!AppConfig.getInstance().onClick()) {
					mIPersonalMessageView.editUserNick();
				}
				break;
			case R.id.rl_user_phone_message:// 电话
				if (!AppConfig.getInstance().onClick()) {
					mIPersonalMessageView.editUserPhone();
				}
				break;
			case R.id.rl_user_mail_message:// 邮箱
				if (!AppConfig.getInstance().onClick()) {
					mIPersonalMessageView.editUserMail();
				}
				break;
			case R.id.btnOutLogin:// 退出登录
				if (!AppConfig.getInstance().onClick()) {
					mIPersonalMessageView.outLogin();
				}
				break;
			case R.id.imgbtn_left_head:
				mIPersonalMessageView.gotofinish();
				break;
			default:
				break;
		}
	}

	/**
	 * 头像上传
	 */
	public void uploadPhoto(String base64){
		// The image is passed as a Base64 string, and code 0 routes the reply to the upload branch
		// of getRequstSucceed.
		HttpUtil.getInstance().httpUploadPhoto(mNoHttpManage
				, MyApplication.getInstance().uid
				, base64
				,0);
	}

	/**
	 * 退出登录
	 */
	public void logOut(){
		HttpUtil.getInstance().httpLogOut(mNoHttpManage
				, MyApplication.getInstance().uid
				, 1);
	}

	/**
	 *请求成功
	 *
	 */
	public void getRequstSucceed(int what,String response) {
		try {
			JSONObject jsonObject = JSON.parseObject(response);
			Boolean status = jsonObject.getBoolean("status");
			// stext is shown for every reply, so a failure shows it first and then the fixed
			// failure message as a second toast.
			String stext=jsonObject.getString("stext");
			mIBaseView.showToast(stext);

			//头像上传成功
			if(what==0){
				if(status){
					JSONObject dataObj = jsonObject.getJSONObject("data");
					// A success reply without data leaves the stored URL and the shown photo
					// unchanged.
					if(dataObj!=null){
						// 保存头像地址
						AppConfig.getInstance().mUserInfo.setPhotoUrl(dataObj.getString("photoUrl"));
						// 显示头像
						mIPersonalMessageView.binPhoto();
					}
				}
			}
			//退出登录成功
			if(what==1){
				if(status){
					mIPersonalMessageView.clearDataGotoLogin();
				}
			}
			if(what==0&&!status){
				mIBaseView.showToast("上传失败");
				LoadingDialog.dimss();
			}
			if(what==1&&!status){
				mIBaseView.showToast("操作失败");
				LoadingDialog.dimss();
			}
		} catch (Exception e) {
			mIBaseView.showToast(response);
		}
	}

	/**
	 * 打开相机照片
	 */
	public Intent openCamera(String path){
		File img = new File(path);
		Uri uri;
		// EXTRA_OUTPUT asks the camera app to write the full image to this file rather than return
		// a thumbnail.
		uri = Uri.fromFile(img);
		// 调用照相机程序
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定拍照后照片存储位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/**
	 * 打开手机照片
	 */
	public Intent openPicture(){
		return new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * 裁剪大小
	 */
	public Intent openCutter(Uri uri,int outPutSize){
			// The extras ask for a 1:1 crop of outPutSize by outPutSize pixels, so 200 gives
			// 200x200, and return-data asks for the bitmap to come back in the result Intent.
			Intent intent = new Intent("com.android.camera.action.CROP");
			//数据及数据类型
			intent.setDataAndType(uri, "image/*");
			//开启裁剪
			intent.putExtra("crop","true");
			//宽高比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			//分辨率
			intent.putExtra("outputX", outPutSize);
			intent.putExtra("outputY", outPutSize);
			intent.putExtra("return-data", true);
			//是否保留人脸正确位置
			intent.putExtra("noFaceDetection", true);
		return intent;
	}
}
