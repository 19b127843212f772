/*
 * Keeps the web views behind the mid page: one home view held in the home frame, plus an ordered
 * list of page windows, one of which is current and attached to the web frame. init must run
 * first: it stores the settings and frames, builds the home view, then opens the first home
 * window. The open, switch and delete methods keep mCurrentWebView, the list and the web frame in
 * step, and tell the static MidPageController.mMidPage so its address bar and home state follow.
 * Web view callbacks arrive through the proxy interface and are mostly handled only for the
 * current non-home window. Static flags shared with the nested runnable let a page finish schedule
 * the install dialog once.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageWebViewFrame;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.intent.IntentManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowManager implements IWindowManagerProxy, DownloadListener
{
	private static final String TAG = "WindowManager";
	private Context mContext;
	private int mMiniQBSourcePosID;
	/**
	 * Created by init and kept out of mMidPageWebViewList, so window counts, switching and
	 * deletion never touch it.
	 */
	private MidPageWebView mHomePage = null;
	/**
	 * Set by init; the first URL the home view asks to override is loaded in the home view itself,
	 * and this is then cleared so later ones open in the current window.
	 */
	private boolean mAdsUrlLoadingLater = false;
	private IX5WebSettings mInitWetSettings = null;
	private IntentManager mIntentManager = null;
	/**
	 * Latches after the first finished page that is neither the home view nor the home URL, so the
	 * silent download on Wi-Fi starts at most once per instance.
	 */
	private boolean mFirstLoadNormalPageFinished = false;
	private MidPageWebViewFrame mWebFrame = null;
	private MidPageWebViewFrame mHomeFrame = null;
	/**
	 * Incremented before each view is built, so ids start at 101: after init the home view has 101
	 * and the first window 102.
	 */
	private volatile int mCurrentMaxWebId = 100;

	/**
	 * These statics are shared by every instance and read by TBSInstDialogRunnable when it runs.
	 */
	public static boolean mCanPopInstDlg = true;
	public static boolean mIsDownloadQB = false;
	/**
	 * Built on first use and reused, so every later schedule posts the same runnable with the
	 * context of the first caller.
	 */
	private static Runnable mInstDlgRunnable;
	public static boolean mCanPopInstDlgOnPagefinished = true;
	/**
	 * True from init until the home URL first finishes loading; while true, that load neither
	 * switches the page nor logs the finish statistic.
	 */
	private boolean mFirstLoadHome = false;
	private MidPageWebView mCurrentWebView;
	/**
	 * Window order: new windows go right after the current one unless appended, and deleting a
	 * window makes the last entry current.
	 */
	private List<MidPageWebView> mMidPageWebViewList = new ArrayList<MidPageWebView>();
	/*
	 * 保存显示小q首页的webview对象的webid,可能有多个
	 */
	private Set<Integer> mWebIdWithHomeSet;

	public WindowManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Destroys every window and the home view. The window list is left null afterwards, so no
	 * open, switch or delete may run after this call.
	 */
	public void releaseMemory()
	{
		if (mMidPageWebViewList != null) {
			int size = mMidPageWebViewList.size();
			for (int i = 0; i < size; i++) {
				MidPageWebView currWebView = mMidPageWebViewList.get(i);
				if (currWebView != null) {
					currWebView.destroy();
				}
			}
			mMidPageWebViewList.clear();
			mMidPageWebViewList = null;
		}
		if (mHomePage != null) {
			mHomePage.destroy();
			mHomePage = null ;
		}
		
	}

	/**
	 * Needs mHomeFrame, so it is called only from init, after the frames are stored.
	 */
	private void initHomePage(Context context)
	{
		mHomePage = initWebView(context);
		mHomeFrame.addWebView(mHomePage);
	}

	public MidPageWebView getCurrentWebView()
	{
		return mCurrentWebView;
	}

	public MidPageWebView getHomeView()
	{
		return mHomePage;
	}

	/**
	 * 外部获取当前所有webwiew对象逻辑
	 */
	public List<MidPageWebView> getAllWindows() {	
		return mMidPageWebViewList;
	}

	/**
	 * Built lazily so callers never get null; it holds the ids of windows showing the home page.
	 */
	public Set<Integer> getWebIdWithHomeSet() {
		if(mWebIdWithHomeSet == null){
			mWebIdWithHomeSet = new HashSet<Integer>();
		}
		return mWebIdWithHomeSet;
	}

	/**
	 * Does nothing when the set was never built or the id is absent.
	 */
	public void updateWebIdWithHomeSet(int webId2Del){
		if(mWebIdWithHomeSet != null && mWebIdWithHomeSet.contains(webId2Del)){
			mWebIdWithHomeSet.remove(webId2Del);
		}
	}
	
	/**
	 * Each call takes the next id and registers this manager as proxy and download listener, so
	 * every callback below can compare the calling view with mHomePage and mCurrentWebView.
	 */
	public MidPageWebView initWebView(Context context)
	{
		MidPageWebView webView;
		mCurrentMaxWebId++;
		webView = new MidPageWebView(context,mInitWetSettings, mCurrentMaxWebId);
		webView.setWindowManagerProxy(this);
		webView.setDownloadListener(this);
		return webView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig,
			MidPageWebView webview)
	{
		// Both arguments are ignored; the change is only forwarded when a mid page exists.
		if(MidPageController.mMidPage != null){
			MidPageController.mMidPage.onConfigurationChanged();
		}
	}

	@Override
	public void onTouchDown(MidPageWebView webview)
	{
		// A touch while in full screen re-enters full screen and shows the hover button again.
		if (MidPageController.mMidPage != null
				&& MidPageController.mMidPage.isFullScreen()) {
			MidPageController.mMidPage.enterFullScreen();
			MidPageController.mMidPage.showFullScreenHoverButton();
		}
	}

	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength)
	{

	}

	/**
	 * Forwards the full download request to the controller, with the host activity as context.
	 */
	public void onDownloadStart(String url, String user, byte[] bt,
			String agent, String disposition, String mimetype, long length,
			String urlOriginal, String urlRedirected)
	{
		MidPageController.getInstance()
				.onDownloadStart(
						BaseUiManager.getInstance().getHostActivity(), url,
						user, bt, agent, disposition, mimetype, length,
						urlOriginal, urlRedirected);
	}

	public void onDownloadVideo(String url, long videoSize, int progress)
	{
	}

	@Override
	public void onMidPageNewHistoryItem(IX5WebHistoryItem newHistory,
			MidPageWebView webview)
	{
		// 只处理非主页的当前窗口的新history
		if (webview != mHomePage
				&& webview == mCurrentWebView) {
			// The open methods set this flag to false right after queuing the home URL, so that
			// one history item is absorbed without a page switch and the flag is reset for the
			// next.
			if (!webview.getNeedSwitchPage()) {
				webview.resetNeedSwitchPage();
			} else {
				boolean isSwitchHome = true;
				String url = newHistory != null ? newHistory.getUrl() : null;
				// 第一次加载小q首页时不切换页面
				if(newHistory != null && !TextUtils.isEmpty(url) && url.equals("miniqb://home") && mFirstLoadHome){
					isSwitchHome = false;
				}
				if (MidPageController.mMidPage != null && isSwitchHome) {
					MidPageController.mMidPage.switchPage(newHistory);
				}
			}
		}
	}

	/*
	 * 非主页的当前窗口,在remove history的时候需要更新地址栏
	 */
	@Override
	public void onMidPageRemoveHistoryItem(IX5WebHistoryItem removeHistory,
			MidPageWebView webview)
	{
		if (webview != mHomePage
				&& webview == mCurrentWebView) {
			// Unlike the other callbacks, this one does not check MidPageController.mMidPage for
			// null before using it.
			MidPageController.mMidPage.switchPage(removeHistory);
		}
	}

	@Override
	public void onMidPageIndexChanged(IX5WebHistoryItem currentHistory,
			int oldIndex, MidPageWebView webview)
	{
		if (webview != mHomePage
				&& webview == mCurrentWebView) {
			MidPageController.mMidPage.switchPageForStat(currentHistory);
		}
	}

	@Override
	public void onMidPageProgressChanged(IX5WebViewBase webView, int percent,
			MidPageWebView webview)
	{
		if (webview != mHomePage
				&& webview == mCurrentWebView
				&& MidPageController.mMidPage != null) {
			// 地址可能为null,需要判断
			String url = webView != null ? webView.getUrl() : null;
			// The engine view's URL may be null. Progress is ignored for the home URL and for the
			// simple page that the home view loads after its first home load.
			if (url != null && !url.equalsIgnoreCase("miniqb://home")
					&& !webview.getUrl().equalsIgnoreCase("http://res.example/pages/simple_page.html")) {
				MidPageController.mMidPage.linkAddressBarSource(webview);
				// A real percentage moves the progress calculator from status 0 to status 2; a
				// percent of -1 never changes it.
				if (-1 != percent
						&& MidPageController.mMidPage.getProgressCalulator() != null
						&& MidPageController.mMidPage.getProgressCalulator().getCurStatus() == 0) {
					MidPageController.mMidPage.getProgressCalulator().enterStatus(
							(byte) 2);
				}
			}
		}
	}

	@Override
	public void onMidPageReceivedTitle(IX5WebViewBase view, String title,
			MidPageWebView webview)
	{
		if (webview == mCurrentWebView && MidPageController.mMidPage != null) {
			MidPageController.mMidPage.updateAddressTitle(title);
		}
	}

	@Override
	public Object onMiscCallBack(String method, Bundle args,
			MidPageWebView webview)
	{
		// Only the "openBrowserList" call from the current non-home window is handled; every call
		// returns null.
		if (webview != mHomePage
				&& webview == mCurrentWebView && "openBrowserList".equals(method)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			String urlstring = args.getString("url");
			// Without a URL the intent carries no data and matches only by action and category.
			if (!TextUtils.isEmpty(urlstring)) {
				intent.setData(Uri.parse(urlstring));
			}
			try {
				// NEW_TASK lets the start work from a context that is not an activity; any failure
				// to start is swallowed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				webview.getContext().startActivity(intent);
			} catch (Throwable t) {
			}

			// After the launch, a hidden folder named from a dot and the package name is made in
			// the public downloads directory if absent; errors are ignored.
			File d = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			{
				try {
					File f = new File(d, "."
							+ webview.getContext().getPackageName());
					if (!f.exists()) {
						f.mkdir();
					}
				} catch (Throwable t) {
				}
			}
		}
		return null;
	}

	@Override
	public boolean midPageShouldOverrideUrlLoading(IX5WebViewBase webView,
			String url, MidPageWebView midPageWebView)
	{
		// Returning true tells the engine the URL was handled here; false lets the view load it
		// itself.
		boolean ret = true;

		// Every URL from the home view is taken over: the first after init loads in the home view,
		// later ones load in the current window.
		if (midPageWebView == mHomePage) {
			if (mAdsUrlLoadingLater) {
				mHomePage.loadUrl(url);
				mAdsUrlLoadingLater = false;
			} else {
				openUrlInCurrentWindow(url, mContext);
			}
		} else if (!TextUtils.isEmpty(url)) {
			// For other views only tel, wtai, mail with a parsable address and sms URLs are taken
			// over; an empty URL is left to the view.
			ret = lunchCustomUrl(url);
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * 当前窗口或主页加载完成时更新前进按钮和统计
	 * 当小q首页首次加载完成时,主页加载简单页
	 */
	@Override
	public void onMidPagePageFinished(IX5WebViewBase webView, String url,
			MidPageWebView midPageWebView)
	{
		// only normal page
		if (!mFirstLoadNormalPageFinished && midPageWebView != mHomePage
				&& !"miniqb://home".equals(url)) {
			mFirstLoadNormalPageFinished = true;
			if(Apn.isWifiMode()){
				QBDownloadManager.getInstance().startSilentDownload(mContext);
			}
		}
		// Finishes in background windows do nothing past this point.
		if (midPageWebView == mCurrentWebView || midPageWebView == mHomePage) {
			if (MidPageController.mMidPage != null) {
				MidPageController.mMidPage.changGoForwardButton(true);
			}
			
			// The statistic is checked before mFirstLoadHome is cleared below, so only the first
			// home finish goes unlogged.
			if(!(mFirstLoadHome && "miniqb://home".equals(url))){
			TBSStatManager
					.getInstance()
					.userBehaviorStatistics(
							"AATQB67");
			}
			
			// Runs once per init: the home view switches to the simple page and the flag is
			// cleared.
			if (mFirstLoadHome && "miniqb://home".equals(url)) {
				mHomePage.loadUrl("http://res.example/pages/simple_page.html");
				mFirstLoadHome = false;
			}
			if (MidPageController.mMidPage != null) {
				if (MidPageController.mMidPage.getProgressCalulator() != null) {
					MidPageController.mMidPage.getProgressCalulator()
							.enterStatus((byte) 1);
				}
			}

			// The static flag is cleared before posting, so at most one dialog is scheduled across
			// all instances; it runs 8000 ms later on the finishing view's handler.
			if (mCanPopInstDlgOnPagefinished && mCanPopInstDlg && (PreferenceManager
					.getInstance(mContext).isMidPageInstBlockDialogEnabled())) {
				mCanPopInstDlgOnPagefinished = false;
				if (null == mInstDlgRunnable) {
					mInstDlgRunnable = new TBSInstDialogRunnable(mContext);
				}
				midPageWebView.getView().postDelayed(mInstDlgRunnable, 8000);
			}
		}
	}

	@Override
	public void onMidPagePageStarted(IX5WebViewBase webView, String url,
			Bitmap favicon, MidPageWebView midPageWebView)
	{
		if (midPageWebView == mCurrentWebView && MidPageController.mMidPage != null) {
			MidPageController.mMidPage.linkAddressBarSource(midPageWebView);

			// A new load resets the calculator to status 0 only when its loading state is not
			// already 0.
			if ((null != MidPageController.mMidPage.getProgressCalulator()) && (0 != MidPageController.mMidPage
					.getProgressCalulator().getLoadingState()))
				MidPageController.mMidPage.getProgressCalulator().enterStatus(
						(byte) 0);
		}
	}

	/**
	 * The order matters: settings and frames must be stored before initHomePage, which uses both,
	 * and addHomePageHistory then finds the list empty and opens the first home window.
	 */
	public void init(IX5WebSettings settings, int sourceId,
			MidPageWebViewFrame webFrame, MidPageWebViewFrame homeFrame, String indexUrl)
	{
		mInitWetSettings = settings;
		mMiniQBSourcePosID = sourceId;
		mWebFrame = webFrame;
		mHomeFrame = homeFrame;
		mFirstLoadHome = true;
		mAdsUrlLoadingLater = true;
		mIntentManager = new IntentManager(mContext);
		initHomePage(mContext);
		addHomePageHistory();
	}

	public int getCurrentPositionId() {
		return mMiniQBSourcePosID;
	}

	/**
	 * 删除当前窗口历史记录中的小q首页
	 * 先判断历史记录是否存在,避免删除为null的History
	 */
	public void delHomePageHistory()
	{
		if (mCurrentWebView != null) {
			// If the item at offset -2 is the home URL, history item 1 is removed twice;
			// otherwise, if the item at offset -1 is the home URL, it is removed once.
			if(mCurrentWebView.getHistoryItem(-2) != null && mCurrentWebView.getHistoryItem(-2).getUrl() != null && mCurrentWebView.getHistoryItem(-2).getUrl().equals("miniqb://home")){
				mCurrentWebView.removeHistoryItem(1);
				mCurrentWebView.removeHistoryItem(1);
			}else if(mCurrentWebView.getHistoryItem(-1) != null && mCurrentWebView.getHistoryItem(-1).getUrl() != null && mCurrentWebView.getHistoryItem(-1).getUrl().equals("miniqb://home")){
				mCurrentWebView.removeHistoryItem(1);
			}
		}
	}

	public void addHomePageHistory()
	{
		// With no windows a new home window is opened; otherwise the current window loads the home
		// URL, and with neither nothing happens.
		if (mMidPageWebViewList.size() == 0) {
			openNewHomeWindow(mContext);
		} else if (mCurrentWebView != null) {
			mCurrentWebView.loadUrl("miniqb://home");
		}
	}

	/*
	 * 打开小q首页
	 */
	public void openHomeUrlInCurrentWindow()
	{
		if(MidPageController.mMidPage != null){
			MidPageController.mMidPage.enterHomePage(true);
		}
	}

	/**
	 * 直接打开url
	 * 首先判断了当前打开窗口数量是否达到 5 个
	 * 如果达到 5 个,则提示需要升级多窗口的旧版本
	 * 当current为null时创建新窗口,
	 * 打开当前传入的url,并更新History
	 */
	public void openUrl(String url, Context context, boolean fromHome)
	{
		// The limit check tests for exactly 5 windows; at that count the upgrade dialog shows and
		// nothing loads.
		if (mMidPageWebViewList.size()==5){
			showMultiWndPromoteDialog();
			return;
		}

		try {
			// With no current window one is built, sized to fill the frame, attached and made
			// current before loading.
			if(mCurrentWebView == null){
				MidPageWebView webView = initWebView(context);
				webView.getView().setLayoutParams(
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT));
				webView.setMiniQBSourcePosID(mMiniQBSourcePosID);

				FontSettingManager.getInstance().refreshFontSize(webView);
				mWebFrame.addWebView(webView);
				mMidPageWebViewList.add(webView);
				mCurrentWebView = webView;
			}
			// Opening from home puts the home URL into history before the target, with page
			// switching off so that entry does not move the mid page.
			if (!"miniqb://home".equals(url) &&  fromHome) {
				mCurrentWebView.loadUrl("miniqb://home");
				mCurrentWebView.setNeedSwitchPage(false);
			}
	
			// When the source position id is 7 a non-home URL is loaded with the extra header
			// X-Q-ICON set to 1.
			if(!url.equalsIgnoreCase("miniqb://home") && mMiniQBSourcePosID == 7){
				Map<String,String> header = new HashMap<String,String>();
				header.put("X-Q-ICON", "1");
				mCurrentWebView.loadUrl(url,header);
			}else{
				mCurrentWebView.loadUrl(url);
			}
	
			// Loading the home URL while the mid page is in home state drops this window's id from
			// the home set; any other load links the address bar to the window.
			if (null != MidPageController.mMidPage) {
				if ("miniqb://home".equals(url) && MidPageController.mMidPage.isHomePage()) {
					int webId = mCurrentWebView.getWebId();
					getWebIdWithHomeSet().remove(webId);
				} else {
					MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 在当前显示的窗口中加载url,没有窗口时打开新的首页窗口
	 */
	public void openUrlInCurrentWindow(String url, Context context)
	{
		if (context == null && mHomePage != null) {
			context = mHomePage.getContext();
		}
		if (context == null) {
			return;
		}

		try {
			// With no windows the URL argument is ignored and a new home window opens instead.
			if(mMidPageWebViewList.size() == 0){
				openNewHomeWindow(context);
			} else if(mCurrentWebView != null) {
				// The current window is made visible and active before loading, in case an earlier
				// switch or delete left it hidden.
				mCurrentWebView.getView().setVisibility(View.VISIBLE);
				mCurrentWebView.active();
				mCurrentWebView.loadUrl(url);
				if (null != MidPageController.mMidPage) {
					if ("miniqb://home".equals(url) && MidPageController.mMidPage.isHomePage()) {
						int webId = mCurrentWebView.getWebId();
						getWebIdWithHomeSet().remove(webId);
					} else {
						MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 在后台打开窗口,并不直接展现在前台
	 *
	 */
	public void openUrlInNewWindowBg(String url, Context context)
	{
		// Same five-window limit as openUrl.
		if(mMidPageWebViewList.size() == 5){
			showMultiWndPromoteDialog();
			return;
		}
		
		try {
			MidPageWebView webView = initWebView(context);
			webView.getView().setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
			webView.setMiniQBSourcePosID(mMiniQBSourcePosID);
			FontSettingManager.getInstance().refreshFontSize(webView);
			// The view is activated and attached only while it starts loading, then deactivated,
			// detached and left invisible; mCurrentWebView is unchanged.
			webView.active();
			mWebFrame.addWebView(webView);
			webView.getView().setVisibility(View.INVISIBLE);
			if (mCurrentWebView != null) {
				int index = mMidPageWebViewList.indexOf(mCurrentWebView);
				if (index >= 0) {
					mMidPageWebViewList.add(index + 1, webView);
				} else {
					mMidPageWebViewList.add(webView);
				}
			} else {
				mMidPageWebViewList.add(webView);
			}
	
			// No page-switch flag is set here because history callbacks act only on the current
			// window.
			if (!"miniqb://home".equals(url)) {
				webView.loadUrl("miniqb://home");
			}
			webView.loadUrl(url);
			webView.deactive();
			mWebFrame.removeWebView(webView);
		} catch (Exception e) {
		}

	}

	public void openUrlInNewWindow(String url, Context context,
			boolean lastPos)
	{
		// Same five-window limit; the previous window is captured so it can be hidden once the new
		// one is current.
		if(mMidPageWebViewList.size() == 5){
			showMultiWndPromoteDialog();
			return;
		}

		MidPageWebView formerWebView = mCurrentWebView;
		try {
			MidPageWebView webView = initWebView(context);
			webView.getView().setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
			webView.setMiniQBSourcePosID(mMiniQBSourcePosID);
			FontSettingManager.getInstance().refreshFontSize(webView);
			mWebFrame.addWebView(webView);
	
			// Appended when lastPos is set or there was no current window; otherwise inserted
			// right after the previous current window, or appended if it is not in the list.
			if (lastPos || formerWebView == null) {
				mMidPageWebViewList.add(webView);
			} else {
				int index = mMidPageWebViewList.indexOf(formerWebView);
				if (index >= 0) {
					mMidPageWebViewList.add(index + 1, webView);
				} else {
					mMidPageWebViewList.add(webView);
				}
			}
	
			mCurrentWebView = webView;
			if (!"miniqb://home".equals(url)) {
				mCurrentWebView.loadUrl("miniqb://home");
				mCurrentWebView.setNeedSwitchPage(false);
			}
	
			mCurrentWebView.loadUrl(url);
			// The previous window is hidden, deactivated and detached only after the new one has
			// started loading.
			if (formerWebView != null) {
				formerWebView.getView().setVisibility(View.INVISIBLE);
				formerWebView.deactive();
				mWebFrame.removeWebView(formerWebView);
			}
	
			if (null != MidPageController.mMidPage) {
				if ("miniqb://home".equals(url) && MidPageController.mMidPage.isHomePage()) {
					int webId = mCurrentWebView.getWebId();
					getWebIdWithHomeSet().remove(webId);
				} else {
					MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
				}
			}
		} catch (Exception e) {
		}

	}

	public void openNewHomeWindow(Context context)
	{
		// Always appended at the end of the window list.
		openUrlInNewWindow("miniqb://home", context, true);
	}

	private void showMultiWndPromoteDialog(){
		Bundle extras = new Bundle();
		// The position id is read through the controller's window manager rather than this
		// instance's field.
		extras.putString("param_key_positionid", Integer.toString(MidPageController.getInstance().getWindowManager().getCurrentPositionId()));
		extras.putString("param_key_featureid","MiniQB");
		extras.putString("param_key_functionid","0106");

		String title="\u5347\u7ea7\u6700\u65b0\u7248QQ\u6d4f\u89c8\u5668";
		String msg="1\u3001\u652f\u6301\u65b0\u5efa\u66f4\u591a\u7a97\u53e3\uff1b\n"
				+ "2\u3001\u652f\u6301\u591a\u79cd\u624b\u52bf\u64cd\u4f5c\uff1b\n"
				+ "3\u3001\u7a97\u53e3\u5207\u6362\u901f\u5ea6\u66f4\u5feb\uff0c\u66f4\u6d41\u7545\u3002";
		String btnText = "\u7acb\u5373\u5347\u7ea7";


		// The two statistic keys are handed to the dialog, and a third is logged once it is
		// requested.
		DownloadManager.getInstance().updateQBInMidpage(
				mContext,
				title,
				msg,
				btnText,
				TESResources.getDrawable("x5_midpage_update_dlg_banner"),
				false,
				"AATQB72",
				"AATQB73",null,extras);
		TBSStatManager.getInstance().userBehaviorStatistics("AATQB71");
	}


	public boolean canGoBack()
	{
		// With no current window there is no history to move through.
		if (mCurrentWebView == null) {
			return false;
		} else {
			return mCurrentWebView.canGoBack();
		}
	}

	public boolean canGoForward()
	{
		if (mCurrentWebView == null) {
			return false;
		} else {
			return mCurrentWebView.canGoForward();
		}
	}

	/**
	 * 根据传入的 windowId,切换窗口
	 */
	public void switchWindow(int windowId)
	{
		/*
		 * 将其他webView隐藏并从frame中移除，将目标webView加入当前frame中显示。
		 */
		List<MidPageWebView> webList = getAllWindows();
		// Every non-matching window is hidden, deactivated and detached. The target is set up only
		// if it is not already current, so switching to the current id changes nothing for it.
		Iterator<MidPageWebView> iterator = webList.iterator();
		while(iterator.hasNext()){
			MidPageWebView midPageWebView = iterator.next();
			if(midPageWebView != null){
				if (midPageWebView.getWebId() != windowId) {
					midPageWebView.getView().setVisibility(View.INVISIBLE);
					midPageWebView.deactive();
					mWebFrame.removeWebView(midPageWebView);
				} else {
					if (midPageWebView != mCurrentWebView) {	
						midPageWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT));
						midPageWebView.getView().setVisibility(View.VISIBLE);
						midPageWebView.active();
						mWebFrame.addWebView(midPageWebView);
						mCurrentWebView = midPageWebView;
						/*
						 * 切换window后需要更新首页状态或调用linkAddressBarSource方法
						 */
						if (MidPageController.mMidPage != null) {
							// 同步webview夜间模式
							MidPageController.mMidPage.syncCurrentWebNightMode();
	        				// The home set decides whether the mid page enters home state or
	        				// leaves it and relinks the address bar.
	        				if(getWebIdWithHomeSet().contains(mCurrentWebView.getWebId())){
	        					MidPageController.mMidPage.enterHomePage(false);
	        				}else{
								MidPageController.mMidPage.exitHomePage(false);
								MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
							}
						}
						// Visibility and activation are applied again after the mid page calls
						// above.
						midPageWebView.getView().setVisibility(View.VISIBLE);
	                    midPageWebView.active();
					}
				}
			}
		}
	}

	/**
	 * 根据传入的 windowId 删除对应的窗口
	 * 删除后若没有窗口则打开新的首页窗口,否则将最后一个窗口设为当前窗口并更新UI。
	 */
	public void deleteWindow(int windowId)
	{
		// Only the first window with this id is removed: it is detached before being destroyed,
		// and its id leaves the home set.
		Iterator<MidPageWebView> iterator = mMidPageWebViewList.iterator();
		while(iterator.hasNext()){
			MidPageWebView midPageWebView = iterator.next();
			if (midPageWebView != null && midPageWebView.getWebId() == windowId) {
				mWebFrame.removeWebView(midPageWebView);
				iterator.remove();
				midPageWebView.destroy();
				updateWebIdWithHomeSet(windowId);
				break;
			}
		}

		// An empty list gets a new home window; otherwise the last window becomes current,
		// wherever the deleted one stood.
		if (mMidPageWebViewList.size() == 0){
			openNewHomeWindow(mContext);
		} else {
			mCurrentWebView = mMidPageWebViewList.get(mMidPageWebViewList.size()
					- 1);
			if (MidPageController.mMidPage != null) {
				// A window in the home set only switches the mid page to home state; other windows
				// are reattached and shown before the address bar is relinked.
				if(getWebIdWithHomeSet().contains(mCurrentWebView.getWebId())){
					MidPageController.mMidPage.enterHomePage(false);
				}else{
					if(mCurrentWebView != null){
						mCurrentWebView.getView().setVisibility(View.VISIBLE);
						mCurrentWebView.active();
						mWebFrame.addWebView(mCurrentWebView);
					}
					
					MidPageController.mMidPage.exitHomePage(false);
					MidPageController.mMidPage.linkAddressBarSource(mCurrentWebView);
				}
			}
		}
	}

	/**
	 *  自定义url lunch
	 */
	private boolean lunchCustomUrl(String url)
	{
		// Returns true only when an intent was sent: tel or wtai dials, mail with a parsable
		// address composes a message, and sms sends. Anything else, including mail without an
		// address, returns false.
		boolean result = true;
		if (UrlUtils.isTelUrl(url) || UrlUtils.isWtaiUrl(url)) {
			mIntentManager.doDial(url);
		} else if (UrlUtils.isMailUrl(url)) {
			String emailAddr = UrlUtils.getMailUrl(url);
			if (emailAddr != null) {
				mIntentManager.doMailTo(emailAddr);
			} else {
				result = false;
			}
		} else if (UrlUtils.isSmsUrl(url)) {
			mIntentManager.doSendSms(url);
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Static so the single shared runnable holds no reference to a WindowManager; it reads only
	 * the static flags and its own context.
	 */
	static public class TBSInstDialogRunnable implements Runnable
	{
		private Context mContext;

		public TBSInstDialogRunnable(Context context)
		{
			mContext = context;
		}

		@Override
		public void run()
		{
			// While dialogs are still allowed, a missing download sets mIsDownloadQB instead of
			// showing anything; otherwise the install dialog shows only when a mid page exists and
			// isDialogShow returns true.
			if (mCanPopInstDlg) {
				if (!QBDownloadManager.getInstance().isQBDownloaded()) {
					mIsDownloadQB = true;
				}else {
					if (MidPageController.mMidPage != null && MidPageController.mMidPage.isDialogShow()) {
						MidPageController.mMidPage.showInstallBlockDialog(mContext);
					}
				}
			}
		}

	}
}
