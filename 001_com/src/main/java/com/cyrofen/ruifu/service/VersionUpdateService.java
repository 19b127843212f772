/*
 * Downloads an APK from the url in the start intent, shows its progress in a custom notification
 * and, when done, starts the system installer for the saved file. Tapping the notification sends
 * the UPDATEACTION broadcast, which the receiver registered in onCreate turns into cancelling the
 * download and the notification. onStartCommand must set mContext and mNotification before
 * downFile runs, since the builder and the progress updates use them. Progress is also saved in
 * AppConfig under the UPDATEACTION key so a resumed download restores its bar.
 */
package com.cyrofen.ruifu.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.http.IDownLoad;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.DataCleanUtl;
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

public class VersionUpdateService extends Service implements IDownLoad {

	Context mContext;
	Notification mNotification;
	/** 任务消息ID **/
	final int NOTIFY_ID = 0;
	/** 取消下载的广播消息的IntentFilter识别标记 **/
	final String UPDATEACTION = Application.class.getName() + ".MyUpdateVersion";
	/** 通知管理器 **/
	NotificationManager mNotificationManager;
	/**
	 * Set by downFile; the cancel receiver calls cancel on it.
	 */
	DownloadRequest downloadRequest;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		registerReceiver();

	}

	private Notification getNotification() {
		Notification.Builder builder = new Notification.Builder(mContext);
		// 取消任务的intent,发送广播
		Intent cintent = new Intent();
		cintent.setAction(UPDATEACTION);
		// The content intent fires this cancel broadcast rather than opening a screen.
		PendingIntent cencalintent = PendingIntent.getBroadcast(mContext, 0, cintent, 0);

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
		builder.setSmallIcon(R.mipmap.ic_launcher).setTicker("后台更新中").setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContent(remoteViews).setContentIntent(cencalintent);
		Notification notification = builder.getNotification();
		// Assigning flags replaces whatever the builder set, so only FLAG_NO_CLEAR remains and the
		// user cannot clear the notification; it goes away only through the cancel calls.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// Keeping the RemoteViews on the notification lets downFile and onDownloadProgress change
		// its text and bar and then re-post it under NOTIFY_ID.
		notification.contentView = remoteViews;
		return notification;
	}

	private void registerReceiver() {
		// 注册广播接收器,用于接收点击通知发出的取消广播,收到后正在下载的任务将会被取消
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATEACTION);
		registerReceiver(MyCancelBroadcast, filter);

	}

	private void unRegisterReceiver() {
		// 解注册广播接收器
		try {
			// An exception from unregistering, such as the receiver not being registered, is
			// printed and ignored so onDestroy can finish.
			unregisterReceiver(MyCancelBroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		// A null intent carries no url, so no notification is shown and nothing is downloaded.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		mNotification = getNotification();
		mNotificationManager.notify(NOTIFY_ID, mNotification);
		String url = intent.getStringExtra("url");

		downFile(url);

		return super.onStartCommand(intent, flags, startId);

	}

	private void downFile(String urls) {
		// 调用NoHttpManage的downLoadRequest方法
		NoHttpManage managecontext = new NoHttpManage(this);
		// The manager is built with this service, which implements IDownLoad; the file goes to
		// AppConfig's APK path and name.
		downloadRequest = managecontext.downloadRequest(urls, // 下载地址
				RequestMethod.GET, // 下载请求方式
				AppConfig.getInstance().mApkPath, // 文件保存路径
				AppConfig.getInstance().mAppName, // 文件保存名
				true, // 断点下载
				true, // 是否删除同名文件
				0
		);

		RemoteViews contentview = mNotification.contentView;

		// For a restart the bar starts at 0%; for a resume it shows the saved progress, e.g. a
		// saved 42 shows "已完成42%" with the bar at 42 of 100. Other statuses leave the view as
		// built.
		switch (downloadRequest.checkBeforeStatus()) {
		case DownloadRequest.STATUS_RESTART:
			contentview.setTextViewText(R.id.tv_updateProgress, "已完成" + 0 + "%");
			contentview.setProgressBar(R.id.pb_update, 100, 0, false);

			break;
		case DownloadRequest.STATUS_RESUME:
			int progress = AppConfig.getInstance().getInt(UPDATEACTION, 0);
			contentview.setTextViewText(R.id.tv_updateProgress, "已完成" + progress + "%");
			contentview.setProgressBar(R.id.pb_update, 100, progress, false);
			break;
		default:
			break;
		}
		mNotificationManager.notify(NOTIFY_ID, mNotification);

	}

	// 安装下载好的apk

	private void installApk(String path) {
		// The cache directory path is passed to DataCleanUtl before the installer is launched.
		DataCleanUtl.cleanApplicationData(mContext, mContext.getApplicationContext().getCacheDir().getAbsolutePath());
		File apkfile = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the progress notification and the cancel receiver registered in onCreate.
		mNotificationManager.cancel(NOTIFY_ID);
		unRegisterReceiver();
	}

	/** 监听取消下载的广播 **/
	private BroadcastReceiver MyCancelBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收取消下载的消息
			if (intent.getAction().equals(UPDATEACTION)) {
				// 取消下载
				downloadRequest.cancel();

				mNotificationManager.cancel(NOTIFY_ID);
			}
		}
	};

	@Override
	public void onDownloadError(int what, Exception exception) {
		mNotificationManager.cancel(NOTIFY_ID);
		String message = "";
		// Maps the error type to a message; any type not listed gets the unknown-error text.
		if (exception instanceof ServerError) {
			message += "服务器数据错误";
		} else if (exception instanceof NetworkError) {
			message += "网络不可用，请检查网络";
		} else if (exception instanceof StorageReadWriteError) {
			message += "存储卡错误，请检查存储卡";
		} else if (exception instanceof StorageSpaceNotEnoughError) {
			message += "存储卡空间不足";
		} else if (exception instanceof TimeoutError) {
			message += "下载超时";
		} else if (exception instanceof UnKnownHostError) {
			message += "找不到服务器";
		} else if (exception instanceof URLError) {
			message += "URL地址错误";
		} else if (exception instanceof ArgumentError) {
			message += "下载参数错误";
		} else {
			message += "未知错误";
		}
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		stopSelf();

	}

	@Override
	public void onDownloadStart(DownloadRequest downloadRequest, int what, boolean isResume, long rangeSize,
			Headers responseHeaders, long allCount) {

	}

	@Override
	public void onDownloadFinish(int what, String filePath) {
		// stopSelf only asks for the service to stop, so installApk still runs with this service
		// as mContext.
		stopSelf();
		installApk(filePath);

	}

	@Override
	public void onDownloadProgress(int what, int progress, long fileCount) {

		RemoteViews contentview = mNotification.contentView;

		contentview.setTextViewText(R.id.tv_updateProgress, "已完成" + progress + "%");
		contentview.setProgressBar(R.id.pb_update, 100, progress, false);
		mNotificationManager.notify(NOTIFY_ID, mNotification);

		// Saved after each update so a later STATUS_RESUME in downFile can restore the same
		// percentage.
		AppConfig.getInstance().putInt(UPDATEACTION, progress);

	}

	@Override
	public void onDownloadCancel(int what) {
		mNotificationManager.cancel(NOTIFY_ID);
		stopSelf();

	}
}
