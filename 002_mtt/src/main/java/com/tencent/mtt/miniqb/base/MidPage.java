/*
 * Static entry point for the mini browser. init must run first: it records the install location,
 * loads resources from miniqbres.apk inside it, binds the host context and class loader to the
 * controller singleton, hands the context to the network and shell helpers, and starts a
 * multi-request through SmttService. Most other methods forward straight to the controller saved
 * by init, so calling them earlier dereferences null; only canOpenFile and closeFileReader check
 * for that. WUP callbacks, shortcuts and version or UA queries go to static helpers instead of the
 * controller.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.miniqb.basemodule.baseinfo.TempShell;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.intent.ShortcutInstaller;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Map;

public class MidPage {
	public static final String MINIQB_FILE_RES_APK = "miniqbres.apk";
	private static final String TAG="MidPage";
	private static MidPageController mMidpageController = null;
	private static MidPage mMidPage = null;
	private static String mTesInstallLocation=null;

	public static MidPage init(Context hostContext, DexClassLoader dex,
			String tesInstallLocation) {
		mTesInstallLocation = tesInstallLocation;

		// The resource APK is expected directly under the install location; for example, an
		// install directory "tes" gives the absolute path of "tes/miniqbres.apk".
		String resPath = new File(mTesInstallLocation, MINIQB_FILE_RES_APK)
				.getAbsolutePath();

		TESResources.init(hostContext, resPath);
		mMidpageController = MidPageController.getInstance();
		mMidpageController.setHolder(hostContext, dex);

		Apn.setApplicationContext(hostContext);
		TempShell.setCallerContext(hostContext);
		
		// Issued after the controller and both context holders above have been set.
		SmttService.getInstance().doMultiWuprequest();

		return mMidPage;
	}

	public static void closeMiniQB() {
		mMidpageController.closeMiddlePage();
	}	
	
	public static void closeMiniQB(String key) {
		mMidpageController.closeMiddlePage(key);
	}
	
	public static int startQBWeb(Context fromContext, String url) {
		return mMidpageController.startQBWeb(fromContext, url);
	}

	public static void useQBWebLoadUrl(String url) {
		mMidpageController.useQBWebLoadUrl(url);
	}

	public static int startQBWeb(Context fromContext, String url, String key, int fromID) {
		return mMidpageController.startQBWeb(fromContext, url, key, fromID);
	}
	
	public static int startQBWebWithNightFullscreenMode(Context fromContext, String url, int fromID) {	
		return mMidpageController.startQBWebWithNightFullscreenMode(fromContext, url,fromID);
	}
	
	
	public static void startDownloadFromWebPage(Context v, int fromID, String url,
			String bar_installing, String bar_installed, Bundle data) {
		mMidpageController.startDownloadFromWebPage(v, fromID, url, bar_installing, bar_installed, data); 
	}
	/**
	 * Forwards to the controller's startQBWeb overload that takes a statistics key and a parameter
	 * map, so "MiniQB" and "QBWeb" reach the same controller method family.
	 */
	public static int startMiniQB(Context fromContext, String url, String statKey, Map<String, String> params) {
		return mMidpageController.startQBWeb(fromContext, url, statKey, params);
	}
	
	public static void handleAdsUrl(Context ctx, Object sgsf, String url, boolean show_progress) {
		mMidpageController.handleAdsUrl(ctx, sgsf, url, show_progress);
	}
	
	public static void handleAdsUrl(Context ctx, Object sgsf, String url, boolean show_progress, String key, int from) {
		mMidpageController.handleAdsUrl(ctx, sgsf, url, show_progress, key, from);
	}
	
	public static void handleWupCallback(Object webview, Object task,byte[] wupBuf, boolean succ) {
		WUPTaskProxy.handleWUPCallback(webview, task, wupBuf, succ);
	}
	
	public static void createMiniQBShortCut(Context fromContext, String url, String name, Bitmap bmp) {
		// Note the argument order: the helper takes name before url, the reverse of this method's
		// parameters.
		ShortcutInstaller.createMiniQBShortCut(fromContext, name, url.toString(), bmp);
	}
	
	public static boolean isMiniQBShortCutExist(Context fromContext, String url, String name ) {
		StringBuilder sb = new StringBuilder();
		sb.append("mttbrowser://miniqb/ch=icon?").append("url=").append(url);
		return ShortcutInstaller.isMiniQBShortCutExist(fromContext,sb.toString() );
	}
	
	public static void onDownloadStart(Context context, String url, String method, byte[] postData,
			String userAgent, String contentDisposition, String mimetype, long contentLength,
			String referUrl, String urlBeforeRedirect) {
		mMidpageController.onDownloadStart(context, url, method, postData, userAgent,
				contentDisposition, mimetype, contentLength,
				referUrl, urlBeforeRedirect);
	}
	
	public static String getMiniQBVC() {
		return MiniQbInfoUtils.getWholeMiniQbVersion();
	}

	public static String getMiniQBUA(){
		return MiniQbInfoUtils.getMiniQBUA();
	}

	/**
	 * 判断当前版本是否支持打开某一类文件
	 */
	public static boolean canOpenFile(Context context, String filePath)
	{
		// Returns false rather than throwing when init has not run yet.
		return (mMidpageController != null) ? mMidpageController.canOpenFile(context, filePath) : false;
	}

	/**
	 * 关闭miniqb文件阅读器
	 */
	public static void closeFileReader() {
		// Does nothing when init has not run, unlike the other forwarding methods.
		if (mMidpageController != null) {
			mMidpageController.closeFileReaderView();
		}
	}
}
