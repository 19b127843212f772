/*
 * Runs the settings screen. It shows the cache size and the app version, hands each row click to
 * SettingPresenter, and responds through the ISettingView callbacks by opening another screen or a
 * CustomDialog. Each dialog carries a code, 0 to clear the cache and 1 to download the update, and
 * setDialogOnOkClickListener switches on that code when OK is pressed. On Android 6.0 and later
 * the update dialog appears only after AndPermission grants storage access. Code 1 first builds
 * the progress dialog and then starts the download; the download callbacks fill that dialog, keep
 * the request for cancelling, and on success hand the APK to the installer.
 */
package com.cyrofen.ruifu.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.SettingPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.DataCleanUtl;
import com.cyrofen.ruifu.utils.FileUtil;
import com.cyrofen.ruifu.view.IAppVersionUpdate;
import com.cyrofen.ruifu.view.IDialogView;
import com.cyrofen.ruifu.view.ISettingView;
import com.cyrofen.ruifu.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.error.ArgumentError;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.io.File;

import qiu.niorgai.StatusBarCompat;

public class SettingActivity extends BaseActivity implements ISettingView,IDialogView,IAppVersionUpdate{
	@Bind(R.id.rl_right_head)
	RelativeLayout mrlRightHead;
	@Bind(R.id.tv_title_head)
	TextView mtvTitleHead;
	@Bind(R.id.tv_cache_setting)
	TextView mtvCache;
	@Bind(R.id.tv_update_setting)
	TextView mtvAppVersion;
//------progess Dialog---------------
	private Dialog mUpdateAppProgressDialog;
	private ProgressBar mProgressBar;
	private TextView mtvProgressBar,mtvCancelProgressBar;
	private DownloadRequest mDownloadRequest;
	/**
	 * Percentage from 0 to 100, computed when a download starts or resumes and reset to 0 on
	 * cancel.
	 */
	int mProgress = 0;
//--------------------------------------

	private SettingPresenter mSettingPresenter;
	/**
	 * Request code shared by the permission request and the PermissionYes and PermissionNo
	 * handlers; AndPermission routes the result by matching it.
	 */
	private final int  WRITE_EXTERNAL_STORAGE = 10011;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
		// Binding has to run before init, because init reads the bound views.
		ButterKnife.bind(this);
		init();
	}
	private void init() {
		File file= getCacheDir();
		FileUtil.getInstance().getFolderSize(file);
		mtvTitleHead.setText(R.string.title_setting);
		// The right header slot is hidden but keeps its space, since INVISIBLE does not remove it
		// from the layout.
		mrlRightHead.setVisibility(View.INVISIBLE);

		mSettingPresenter = new SettingPresenter(this, this);
		mtvCache.setText(FileUtil.getInstance().getCachesize());
		mtvAppVersion.setText(MyApplication.getInstance().versionName);
		
	}
	@OnClick({R.id.mr_img_left_head,R.id.rl_password_setting,R.id.rl_cache_setting,
		R.id.rl_update_setting,R.id.rl_feedback_setting,R.id.rl_about_setting })
	void OnClick(View v){
		// Every bound click, including the one on the back image, goes to the presenter together
		// with the clicked view.
		mSettingPresenter.OnClickListener(v);
	}
	@Override
	public void gotofinish() {
		super.gotofinish();
	}
	@Override
	public void updatePasswordClickListener() {
		Bundle bundle = new Bundle();
		// EditActivity receives the login name under the key phone and the type pwd.
		bundle.putString("phone", AppConfig.getInstance().mUserInfo.getLoginName());
		bundle.putString("type", "pwd");
		gotoActivity(this, EditActivity.class, false, bundle);
	}
	@Override
	public void cacheClickListener() {
		// The last argument, 0, is the code handed back to setDialogOnOkClickListener, where case
		// 0 clears the cache.
		CustomDialog.initDialog(this, this, "是否清除当前缓存？", null, null, Gravity.TOP, 0);
		CustomDialog.shows();
	}
	@Override
	public void updateClickListener() {
		versionUpdate();
	}
	@Override
	public void feedbackClickListener() {
		gotoActivity(this, FeedbackActivity.class, false);
	}
	@Override
	public void aboutClickListener() {
		gotoActivity(this, AboutActivity.class, false);
	}
	@Override
	public void setDialogOnOkClickListener(int what) {
		// The dialog is closed first, whatever the code.
		CustomDialog.dimss();
		switch (what) {
		case 0:
			FileUtil.getInstance().clearCache(this);
			// The label is set to 0KB directly instead of measuring the cache again.
			mtvCache.setText("0KB");
			break;
		case 1:
			// The progress dialog has to exist before the download starts, because the start,
			// progress, error, finish and cancel callbacks all use it.
			updateAppDialog();//进度条progressBar
			mNoHttpManage.downloadRequest(AppConfig.getInstance().mAppInfo.getApk(), RequestMethod.GET, AppConfig.getInstance().mApkPath, AppConfig.getInstance().mAppName, false, true,6);
			break;
		case 2:
			// The action string names the system screen for one app's details, and the package URI
			// points it at this app.
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
			break;
		}
	}
	
	private void updateAppDialog() {
		// A new dialog is built on each call, and it replaces the view fields from any earlier
		// one.
		mUpdateAppProgressDialog = new Dialog(this,R.style.dialog_style);
		View view =View.inflate(this,R.layout.layout_progressdialog,null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_update);
		mtvProgressBar = (TextView) view.findViewById(R.id.tv_updateProgress);
		mtvCancelProgressBar = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		
		mtvCancelProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is known only after onDownloadStart has stored it, so a tap before
				// that does nothing.
				if(mDownloadRequest != null){
					mDownloadRequest.cancel();
				}
			}
		});
		// Takes 80% of the screen width, multiplying before dividing so that integer division
		// truncates only once. A width of 1085 gives 8680/10 = 868, where dividing first would
		// give 108*8 = 864.
		int screenWidth = AppConfig.getInstance().getScreenWidth(this)*8/10;
		mUpdateAppProgressDialog.setContentView(view, new ViewGroup.LayoutParams(screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// A tap outside the dialog does not close it.
		mUpdateAppProgressDialog.setCanceledOnTouchOutside(false);
		mUpdateAppProgressDialog.show();
	}

	@Override
	public void setDialogOnCancelClickListener(int what) {
		// Cancel only closes the dialog, for every code.
		CustomDialog.dimss();
		
	}
	@Override
	public void versionUpdate() {
		// Runtime permission requests exist only from API 23. Below that, the permission comes
		// with the install, so the update dialog opens at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检测权限
			AndPermission.with(this)// 请求时&回调时要用，Activity实例。
					.requestCode(WRITE_EXTERNAL_STORAGE)
					// 申请的权限，可以一个一个的传，也可以使用数组。
					.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.send();
		} else {
			// Code 1 makes OK start the download.
			CustomDialog.initDialog(this, this, "版本更新", AppConfig.getInstance().mAppInfo.getDesc(),
					null, null, Gravity.TOP, 1);
			CustomDialog.shows();

		}
	}
	/**
	 * 成功回调的方法，用注解即可，里面的参数跟权限请求一样。
	 */
	@PermissionYes(WRITE_EXTERNAL_STORAGE)
	private void getMultiYes() {
		// createFile runs only on this path; the branch for versions before 6.0 shows the dialog
		// without it.
		AppConfig.getInstance().createFile();
		CustomDialog.initDialog(this, this, "版本更新", AppConfig.getInstance().mAppInfo.getDesc(),
				null, null, Gravity.TOP, 1);
		CustomDialog.shows();

	}

	/**
	 * 失败回调的方法，用注解即可，里面的参数跟权限请求一样。
	 */
	@PermissionNo(WRITE_EXTERNAL_STORAGE)
	private void getMultiNo() {
		// On denial only a toast is shown, and no update dialog opens.
		Toast.makeText(this, "获取手机存储权限失败", Toast.LENGTH_SHORT).show();

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// AndPermission matches the request code and calls the annotated yes or no method above.
		AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	//-------------------Download NoHttp----------------------------------
		@Override
		public void onDownloadCancel(int what) {
			if(mDownloadRequest != null ){
				mDownloadRequest.cancel();
			}
			// Resetting the value stops a later download from showing the old percentage when its
			// start event has a total of 0.
			mProgress = 0;
			mUpdateAppProgressDialog.dismiss();
		}

		@Override
		public void onDownloadFinish(int what, String filePath) {
			mUpdateAppProgressDialog.dismiss();
			// The app's cache directory is cleaned before the installer opens.
			DataCleanUtl.cleanApplicationData(getApplicationContext(), getApplicationContext().getCacheDir().getAbsolutePath());
			File apkfile = new File(filePath);
			// 安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the installer run in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A file URI with the APK MIME type makes the package installer handle the downloaded
			// file.
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
			"application/vnd.android.package-archive");
			startActivity(intent);
		}

		@Override
		public void onDownloadError(int what, Exception exception) {
			mUpdateAppProgressDialog.dismiss();
			// Exactly one message is picked: the first matching type wins, and any unlisted type
			// gets the unknown-error text.
			String errorMessage = "";
			if(exception instanceof ServerError){
				errorMessage = errorMessage + "服务器数据错误";
			}else if(exception instanceof NetworkError){
				errorMessage = errorMessage +"网络不可用，请检查网络";
			}else if(exception instanceof StorageReadWriteError){
				errorMessage = errorMessage + "存储卡错误，请检查存储卡";
			}else if(exception instanceof StorageSpaceNotEnoughError){
				errorMessage = errorMessage +"存储卡空间不足";
			}else if(exception instanceof TimeoutError){
				errorMessage = errorMessage +"下载超时";
			}else if(exception instanceof UnKnownHostError){
				errorMessage = errorMessage +"找不到服务器";
			}else if(exception instanceof URLError){
				errorMessage = errorMessage + "URL地址错误";
			}else if(exception instanceof ArgumentError){
				errorMessage = errorMessage +"下载参数错误";
			}else{
				errorMessage =errorMessage +"未知错误";
			}
			showToast(errorMessage);
			
		}

		@Override
		public void onDownloadProgress(int what, int progress, long fileCount) {
			// The progress value is already a percentage, so 45 shows as 已完成: 45%.
			mProgressBar.setProgress(progress);
			mtvProgressBar.setText("已完成: "+progress+"%");
			
		}

		@Override
		public void onDownloadStart(DownloadRequest downloadRequest, int what,
				boolean isResume, long rangeSize, Headers responseHeaders,
				long allCount) {
			// The request is kept so that the cancel button and onDownloadCancel can stop it.
			mDownloadRequest = downloadRequest;
			// This step is skipped when the total is 0, to avoid dividing by zero, and the label
			// then shows the previous mProgress. On a resume with 2,000,000 of 8,000,000 bytes,
			// 100*2,000,000/8,000,000 = 25; multiplying first, in long, stops small fractions from
			// rounding to 0.
			if(allCount != 0){
				mProgress = (int) (100*rangeSize/allCount);
				mProgressBar.setProgress(mProgress);
			}
			mtvProgressBar.setText("已完成: "+mProgress+"%");
		}
		@Override
		public void onResume() {
			super.onResume();
			// Umeng session tracking; each onResume call here is paired with the onPause call
			// below.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
	
}
