/*
 * Coordinates four ad and recommendation handlers around video playback: the float bar provider,
 * the player-stop element, the page-stop pop bar and the pause pop. Player and activity events are
 * forwarded to those handlers. Once the video is showing on a non-local, non-live player that is
 * not fullscreen-locked, a single WUP request fetches recommendation data. Its success callback
 * enables handlers by player type, may replace recomUrl, and posts a RecomRefreshTask to the main
 * looper. While play state 2 is reported, a main-looper runnable ticks the handlers every second,
 * and web views built for float elements report readiness through shouldOverrideUrlLoading.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.internal.utils.AppUtils;
import com.tencent.mtt.video.internal.utils.SdkUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.floatelement.AdFloatElement;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatElement;
import com.tencent.mtt.video.internal.player.ui.floatelement.PlayerStopFloatElement;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoFrameFloatElement;
import com.tencent.tbs.common.MTT.PlayerRecomData;
import com.tencent.tbs.common.MTT.PlayerRecomDataReq;
import com.tencent.tbs.common.MTT.PlayerRecommDataRsp;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrecoController extends VideoMediaAbilityControllerBase implements
		IWUPRequestCallBack, IVideoWebViewClient
{

	/**
	 * Set by requestRecom before the request is sent and cleared only by resetState, so at most
	 * one request goes out between resets, even if it fails.
	 */
	private boolean recomRequested;
	/**
	 * Base to which buildPrecoUrl appends the encoded parameters; a non-empty sVideoRecomUrl from
	 * the server replaces it, and isMediaProxyEnabled compares it with this default.
	 */
	private String recomUrl = "http://recom.video.example/#p=preco&param=";
	/**
	 * Set by onVideoStartShowing and required by tryRequestRecom, so no request goes out before
	 * the video is on screen.
	 */
	private boolean videoShowing = false;

	/**
	 * Same object handed to super as mMediaController, kept with the VideoMediaController type for
	 * its extra methods.
	 */
	private VideoMediaController playerController = null;

	public PrecoController(Context context, VideoMediaController videoController)
	{
		super(context, videoController);

		playerController = videoController;

		// The handler fields declared further down with "= null" initializers are initialised
		// right after super returns and before these assignments, so the handlers built here are
		// not overwritten.
		floatAdvHandler = new VideoFloatAdvProvider(playerController, context,
				PrecoController.this);

		webPageHandler = new PlayerStopElement(playerController, context,
				PrecoController.this);
		precoBarHandler = new PageStopPopController(playerController, context,
				this);
		productHandler = new PausePopController(playerController, context, this);
	}

	public static boolean isPrecoReadyUrl(String url)
	{
		return "mttvideo://".equals(UrlUtils.getSchema(url))
				&& "video".equals(UrlUtils.getHost(url))
				&& ("precoReady".equals(UrlUtils.getPath(url)) || "precoBarReady"
						.equals(UrlUtils.getPath(url)));

	}

	private void resetState()
	{
		// Restores the default base URL and clears both flags so the next playback can request
		// again, then returns each handler to its idle state.
		recomUrl = "http://recom.video.example/#p=preco&param=";
		videoShowing = false;
		recomRequested = false;
		floatAdvHandler.reset();
		webPageHandler.onPlaybackStopped();
		precoBarHandler.onPlaybackStopped();
		productHandler.reset();
	}

	private void tryRequestRecom()
	{
		// Called from onSizeChanged, onVideoStartShowing and both requestAd overloads, so a
		// request blocked here, for example by a fullscreen lock, can still go out on a later size
		// change.
		if (videoShowing && !mMediaController.isLocalVideo()
				&& !playerController.isFullscreenLocked()
				&& !mMediaController.isLiveStreaming())
		{
			requestRecom();
		}
	}

	// Requests the recommendation data at most once per playback.
	private void requestRecom()
	{
		if (!playerController.isPlayerAlive() || recomRequested)
		{
			return;
		}

		recomRequested = true;
		PlayerRecomDataReq req = new PlayerRecomDataReq();

		req.lTotalTime = mMediaController.getDuration();
		req.lVideoId = ((VideoMediaController) mMediaController).getVideoId();
		req.sTitle = mMediaController.getVideoTitle();
		req.sWebUrl = mMediaController.getWebUrl();
		req.sPackageName = AppUtils.getHostPackageName();
		WUPRequest wup = new WUPRequest("videorecom", "getPlayerRecomData");
		wup.setRequestCallBack(this);
		// Type 1 is what onWUPTaskSuccess checks before reading the response; changing it here
		// makes the response ignored.
		wup.setType((byte) 1);
		wup.put("req", req);
		WUPTaskProxy.send(wup);

	}

	/**
	 * Returns null when the controller has no web view proxy, and then nothing is registered. The
	 * mttadrvideo interface is added only when enableAdAPI is set, and the download interface only
	 * when the public setting allows it.
	 */
	IVideoWebViewProxy setupWebViewProxy(boolean enableAdAPI,
			IVideoWebViewClient client, AbstractVideoPopController controller)
	{
		IVideoWebViewProxy proxy = ((VideoMediaController)mMediaController)
				.getWebViewProxy();

		if (proxy != null)
		{
			proxy.setVideoWebViewClient(client);
			if (enableAdAPI)
			{
				proxy.addJavascriptInterface(
						new VideoProductOperationObject(
								(VideoMediaController) mMediaController,
								controller), "mttadrvideo");
			}
			PublicSettingManager settings = PublicSettingManager.getInstance(mContext);
      if(settings.getVideoProductJsApi()){
        VideoProductDownloadObject downloadObj = new VideoProductDownloadObject(
            (VideoMediaController) mMediaController, proxy, false);
        downloadObj.setVideoOpController(controller);
        proxy.addJavascriptInterface(downloadObj, "mttadrvideodownload");
      }


			// Consumes every long press so the web view's own long-press handling never runs on ad
			// pages.
			proxy.getView().setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{

					return true;
				}

			});
		}
		return proxy;
	}


	/**
	 * Returns null when webId is non-empty and differs from the current video URL, when showType
	 * is unrecognised, or for PLAYER_PAUSE without an activity context. In the matching-webId case
	 * the proxy is set up before showType is checked, so a null result can still leave the client
	 * and interfaces attached.
	 */
	FloatElement createFloatElement(
            String webUrl, String webId, String showType,
            View.OnClickListener listener, AbstractVideoPopController controller
	) {
        IVideoWebViewProxy webViewProxy = null;
        FloatElement floatElement =null;

		if (TextUtils.isEmpty(webId)||webId.equals(mMediaController.getVideoUrl()))
		{
			webViewProxy = setupWebViewProxy(true, PrecoController.this, controller);
			String precoUrl = buildPrecoUrl(showType, webUrl, false);
			if (TextUtils.equals(showType, "PLAYER_STOP_IN_PAGE"))
			{
				// The stop types fall back to the application context, while PLAYER_PAUSE below is
				// created only with an activity context.
				Context context = mMediaController.getActivityContext();
				if (context == null)
				{
					context = mMediaController.getApplicationContext();
				}

				floatElement = new PlayerStopFloatElement(playerController,
						PrecoController.this, context, webViewProxy,
						precoUrl);

			}
			else if(TextUtils.equals(showType, "PLAYER_STOP"))
			{
				Context context = mMediaController.getActivityContext();
				if (context == null)
				{
					context = mMediaController.getApplicationContext();
				}

				floatElement = new AdFloatElement(playerController,
						PrecoController.this, context, webViewProxy,
						precoUrl);

			}
			else if (TextUtils.equals(showType, "PLAYER_PAUSE"))
			{
				Context context = mMediaController.getActivityContext();
				if (context != null)
				{

					floatElement = new VideoFrameFloatElement(playerController,
							PrecoController.this, context, webViewProxy,
							precoUrl);

				}
			}
			if (floatElement != null)
			{
				floatElement.setOnClickListener(listener);
			}

		}
		return floatElement;
	}

	// Falls back to the default page URL if the parameters cannot be built or encoded.
	public String buildPrecoUrl(String showType, String webUrl, boolean isCacheUrl)
	{

		JSONObject json = new JSONObject();
		String param = "error";
		try
		{
			// Only a JSONException while filling the object turns param back to "error"; this
			// value is just the marker that the JSON step succeeded.
			param = "http://recom.video.example/#p=preco&param=";
			String qua = null;
			qua = TbsInfoUtils.getQUA2();
			json.put("qua", qua);
			json.put("guid", GUIDFactory.getInstance().getStrGuid());
			json.put("webUrl", webUrl);
			json.put("packageName", AppUtils.getHostPackageName());
			json.put("type", showType);
			json.put("time", mMediaController.getCurrentPosition());
			json.put("title", mMediaController.getVideoTitle());
			// Example: isCacheUrl true gives "showType":"PRELOAD", false gives "SHOW"; the
			// separate "type" key carries the caller's showType, such as "PLAYER_STOP".
			if (isCacheUrl) {
                json.put("showType", "PRELOAD");
            } else {
                json.put("showType", "SHOW");
            }

		}
		catch (JSONException e)
		{
			param = "error";
		}
		if (!param.equals("error"))
		{

			try
			{
				param = URLEncoder.encode(json.toString(), "utf-8");
				// Appended to recomUrl rather than the default prefix, so after a server-supplied
				// URL arrives, built links use the server's base.
				param = recomUrl + param;
			}
			catch (UnsupportedEncodingException e)
			{
				param = "error";
			}
		}


		if (param.equals("error"))
		{
			param = "http://recom.video.example/#p=preco&param=";
		}
		return param;

	}

    void refreshProductView()
	{

		productHandler.onVideoStopped();

	}

	/**
	 * secs is unused. progressTick calls this once a second during playback, and each handler gets
	 * its per-tick hook.
	 */
	public void onProgressChanged(int secs)
	{
		webPageHandler.onTimeUpdate();
		precoBarHandler.onTimeUpdate();
		floatAdvHandler.scheduleShowCheck();
		productHandler.onTick();

	}

	public void onSizeChanged(int oldSizeMode, int newSizeMode)
	{
		// Retried on every size change because leaving a locked or other blocked state may now
		// allow the request.
		tryRequestRecom();


		productHandler.onScreenModeChanged(oldSizeMode, newSizeMode);
		webPageHandler.onSizeChanged(oldSizeMode, newSizeMode);
		precoBarHandler.onSizeChanged(oldSizeMode, newSizeMode);
		floatAdvHandler.onFullscreenChanged();

	}

	/**
	 * Package-private because RecomRefreshTask reaches into them directly.
	 */
	VideoFloatAdvProvider floatAdvHandler = null;
	PlayerStopElement webPageHandler = null;
	PageStopPopController precoBarHandler = null;
	PausePopController productHandler = null;


	public void setFloatAdvListener(FloatAdvContainer avListener)
	{
		floatAdvHandler.setFloatAdvController(avListener);
	}

	/**
	 * For an http or https URL on a third-party host, the URL goes to the app with package
	 * com.tencent.mtt only when it is installed, the setting is on and param is 0. Otherwise the
	 * mini browser is tried, exiting playback on success, and the player's inner page is the last
	 * choice. If openUrlInQb returns false, nothing else is tried. Non-third-party hosts open the
	 * URL through the video host, then exit playback and reset.
	 */
	public void openAdUrl(String url, int param, Bundle bundle, int opentype)
	{
		if(mContext!=null){
			if (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url))
			{
				if (((VideoMediaController) mMediaController).isThirdPartyHost())
				{

					if (AppUtils.getPackageInfo(
							"com.tencent.mtt", mContext, PackageManager.GET_META_DATA) != null
							&& mContext != null
							&& PublicSettingManager.getInstance(mContext).getVideoProductOpenQb()
							&& param == 0)
					{
						if (AppUtils.openUrlInQb(
								mContext, url, "videoProduct", bundle))
						{

							// Only opentype 4, 6, 5 and 8 record a statistic, each with its own
							// key; openRecomHome passes -1, so it records none.
							if (opentype == 4)
							{

								TBSStatManager.getInstance().userBehaviorStatistics(
										"ADNT37");
							}
							else if (opentype == 6)
							{

								TBSStatManager.getInstance().userBehaviorStatistics(
										"ADNT38");
							}
							else if (opentype == 5)
							{

								TBSStatManager.getInstance().userBehaviorStatistics(
										"ADNT41");
							}
							else if (opentype == 8)
							{

								TBSStatManager.getInstance().userBehaviorStatistics(
										"ADNT46");
							}
						}
					}
					else if (VideoManager.getInstance().oPenUrlByMiniQb(
							mMediaController.getActivityContext(), url))
					{
						mMediaController.doExitPlay(false);
					}
					else {
                        ((VideoMediaController)mMediaController).openInnerUrl(url);
                    }
				}
				else
				{
					VideoManager.getInstance().getVideoHost().openUrl(url,
							false);
					mMediaController.doExitPlay(false);
					reset();

				}
			}
			else
			{
				try
				{

					// Any non-http URL, including intent: URIs, is parsed as an intent.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// Only let the intent resolve implicitly
					intent.setComponent(null);
					// The selector is cleared as well, because it could otherwise name an explicit
					// target; setSelector exists only from API 15.
					if (SdkUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					{
						intent.setSelector(null);
					}

					mContext.startActivity(intent);
				}
				catch (Throwable e)
				{
				}
			}
		}
	}

	void onPageEvent(String type, String event)
	{

		productHandler.onPageEvent(type, event);
	}

	void onSourceChanged(String sid, String url, int type)
	{
		// Live and local videos get no ads, matching the checks in tryRequestRecom.
		if (mMediaController.isLiveStreaming()||mMediaController.isLocalVideo())
		{
			return;
		}

			if(playerController.isFullscreen())
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT17");

			}
            // Callers in this class pass the web URL, video URL and duration in the sid, url and
            // type positions.
            webPageHandler.onVideoStarted(sid,url, type);
			precoBarHandler.onVideoStarted(sid,url, type);
			floatAdvHandler.onVideoPlaying(sid,url, type);
	}

	public IBinder asBinder()
	{
		return null;
	}

	public void reset()
	{
		resetState();

	}

	public boolean isBlocking()
	{
		return false;
	}

	@Override
	public void cancel()
	{
		productHandler.hideIfShowing();
	}

	public void release()
	{
		reset();
	}

	@Override
	public void destory()
	{
		// The tick is stopped first so progressTick cannot call handlers after they are destroyed.
		if (tickHandler != null)
			tickHandler.removeCallbacks(progressTick);
		floatAdvHandler.destroy();
		webPageHandler.destroy();
		precoBarHandler.destroy();
		productHandler.destroy();
		reset();
	}

	public String getRecomUrl()
	{
		return recomUrl;
	}

	// Shows the panel only in portrait fullscreen.
	void updatePanelVisibility()
	{
		// Equal height and width count as landscape, so the panel is hidden then.
		int size = VideoManager.getInstance().getHeight()> VideoManager.getInstance().getWidth()?1:0;
		if (mMediaController.isFullscreen()&&size==1)
		{

			mMediaController.showPanel();
		}
		else
		{

			mMediaController.hidePanel();
		}
	}

	public void showFloatAdv()
	{
		floatAdvHandler.resumeFromUserHide();
	}

	public void hideFloatAdv()
	{
		floatAdvHandler.suspendByUser();
	}


	public void dismissAll()
	{
		floatAdvHandler.hideBar(false);
		webPageHandler.hideIfShowing();
		precoBarHandler.hideIfShowing();
		productHandler.hideIfShowing();
	}

	public void pauseFloatAdv()
	{

		floatAdvHandler.suspendByUser();

	}

	public void openRecomHome()
	{

		openAdUrl("http://home.video.example", 0, null,
				-1);
	}

	public void refreshAll()
	{
		webPageHandler.refresh();
		precoBarHandler.refresh();
		productHandler.refresh();
	}

	public void showProduct()
	{

		productHandler.show();
	}

	public void hideProduct()
	{
		productHandler.hideIfShowing();

	}

	public void resumeFloatAdv()
	{
		floatAdvHandler.resumeFromUserHide();

	}

	public void onPageFinished(String url)
	{


	}

	public void onPageStarted(String url, Bitmap favicon)
	{

	}

	public void onReceivedError(int errorCode, String description, String failingUrl)
	{
		// The failing URL goes to all three page handlers so they can react to a page that did not
		// load.
		webPageHandler.onRedirectUrl(failingUrl);

		precoBarHandler.onRedirectUrl(failingUrl);

		productHandler.onLoadError(failingUrl);
		TBSStatManager.getInstance().userBehaviorStatistics("ZZNV2");
		return;
	}

	public void onVideoStartShowing()
	{
		videoShowing = true;

		tryRequestRecom();
	}

	public void onWUPTaskFail(WUPRequestBase wubRequest)
	{
	}

	public void onWUPTaskSuccess(WUPRequestBase wubRequest,
			WUPResponseBase wubResponse)
	{



		// A null return code counts as success; type 1 limits handling to requests built by
		// requestRecom.
		if (wubRequest != null
				&& wubResponse != null
				&& (wubResponse.getReturnCode() == null || wubResponse
						.getReturnCode() == 0)
				&& wubRequest.getType() == 1)
		{

			PlayerRecommDataRsp rsp = null;
			Object rsp_obj = wubResponse.get("rsp");

			if (rsp_obj != null && rsp_obj instanceof PlayerRecommDataRsp)
			{
				rsp = (PlayerRecommDataRsp) rsp_obj;
			}

			if (rsp != null)
			{
				ArrayList<PlayerRecomData> recomDataList = rsp.vPlayerRecomData;
				String url = rsp.sVideoRecomUrl;
				if (!TextUtils.isEmpty(url))
				{
					recomUrl = url;
				}
				if (recomDataList != null)
				{
					for (PlayerRecomData data : recomDataList)
					{
						if (data != null)
						{
							// Player type 0 enables the pause pop, capped at nShowTimes; 1 enables
							// both stop handlers; 4 enables the float bar; other types are
							// ignored. Entries only enable handlers, and only resetState brings
							// them back to idle.
							switch (data.ePlayerType)
							{
								case 0 :
								{

									productHandler.setEnabled(true);

									productHandler.setMaxAttempts(data.nShowTimes);
									break;
								}
								case 1 :
								{
									webPageHandler.setAdvEnabled(true);
									precoBarHandler.setAdvEnabled(true);
									break;
								}
								case 4 :
								{
									floatAdvHandler.setAdEnabled(true);
									break;
								}
								default :
									break;
							}
						}
					}
				}

				// Posted to the main looper so the handlers refresh on the UI thread, whatever
				// thread delivers this callback.
				new Handler(Looper.getMainLooper()).post(new RecomRefreshTask(PrecoController.this));
			}
		}
	}

	public boolean isPrecoBarShowing()
	{

		return precoBarHandler.isShowing();
	}

	@Override
	public void request(Object param)
	{

	}

	public boolean shouldOverrideUrlLoading(IVideoWebViewProxy webViewProxy, String url)
	{
		boolean mtturl = false;
		// Returns true only for ready URLs, consuming them.
		if (isPrecoReadyUrl(url))

		{
			// The float bar is told only during active, not yet completed playback, while the
			// other three handlers are always told.
			if (!playerController.isPaused() && !mMediaController.getIsCompletioned())
			{
				floatAdvHandler.onWebViewLoaded(webViewProxy, url);
			}
            productHandler.onPageLoaded(webViewProxy, url);
			webPageHandler.onWebViewLoaded(webViewProxy, url);
            precoBarHandler.onWebViewLoaded(webViewProxy, url);
            mtturl = true;

		}
		return mtturl;
	}

	private Handler tickHandler;
	/**
	 * Reposts itself every 1000 ms and stops for good once the player is no longer alive; the
	 * position is divided by 1000 before being passed as secs.
	 */
	private final Runnable progressTick = new Runnable()
	{
		@Override
		public void run()
		{
			if (!playerController.isPlayerAlive())
				return;
			onProgressChanged(mMediaController.getCurrentPosition() / 1000);
			tickHandler.postDelayed(this, 1000);
		}
	};

	/** The player's play state: while it plays (2) the ad handlers get a tick every second. */
	public void onPlayStateChanged(int state)
	{
		if (tickHandler == null)
			tickHandler = new Handler(Looper.getMainLooper());
		// Removing first keeps repeated state-2 reports from starting parallel tick chains; any
		// state other than 2 simply stops the tick.
		tickHandler.removeCallbacks(progressTick);
		if (state == 2)
		{
			hideProduct();
			tickHandler.post(progressTick);
		}
	}

	/** Asks the recommendation service for this playback's ads (once per playback). */
	public void requestAd()
	{
		tryRequestRecom();
	}

	/** The video at videoUrl of the page webUrl is there: the ads follow it, then are asked for. */
	public void requestAd(String webUrl, String videoUrl)
	{
		onSourceChanged(webUrl, videoUrl, mMediaController.getDuration());
		tryRequestRecom();
	}

	/** The user retries a failed playback: the ads start over. */
	public void retry()
	{
		resetState();
	}

	public void onMediaPlayerReady()
	{
		onSourceChanged(mMediaController.getWebUrl(), mMediaController.getVideoUrl(), mMediaController.getDuration());
	}

	/** The pause ad's frame follows the control panel (updatePanelVisibility would flip the panel itself). */
	public void onControlPanelShow()
	{
		productHandler.setPanelVisibility(View.VISIBLE);
	}

	public void onControlPanelHide()
	{
		productHandler.setPanelVisibility(View.INVISIBLE);
	}

	/** Paused: the pause ad may show and the float bar waits. */
	public void onPause()
	{
		if (tickHandler != null)
			tickHandler.removeCallbacks(progressTick);
		pauseFloatAdv();
		showProduct();
	}

	public void onResume()
	{
		hideProduct();
		resumeFloatAdv();
	}

	public void onActivityStart()
	{
		resumeFloatAdv();
	}

	public void onActivityStop()
	{
		if (tickHandler != null)
			tickHandler.removeCallbacks(progressTick);
		dismissAll();
	}

	/** The recommendation service answered for this playback (its pages may be reported). */
	public boolean isMediaProxyEnabled()
	{
		// Example: a request that was sent but whose response had an empty sVideoRecomUrl leaves
		// the default URL, so this returns false.
		return recomRequested && !TextUtils.equals(recomUrl, "http://recom.video.example/#p=preco&param=");
	}
}
