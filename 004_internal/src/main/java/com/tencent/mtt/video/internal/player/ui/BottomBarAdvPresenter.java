/*
 * Decides what the player's bottom bar and banner show and what a click on the bar does. When
 * playback starts on an ad page, it requests template data over WUP once. The first item of the
 * response becomes the bottom-bar ad, and the second is bound to the banner through
 * AdvBannerController. Other pages get benefit text instead. advShown records which kind of
 * content is on the bar, and onAdvOnClick branches on it to open the ad link or to offer a
 * download through a float element or dialog. setBottomBarAdvController must be called before
 * anything is shown.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.video.browser.export.player.ui.IBottomBarAdvController;
import com.tencent.mtt.video.browser.export.player.ui.IBottomBarAdvProvider;
import com.tencent.mtt.video.internal.utils.AppUtils;
import com.tencent.mtt.video.internal.utils.UrlUtils2;
import com.tencent.mtt.video.internal.engine.BroadcastListener;
import com.tencent.mtt.video.internal.engine.ReceiverRegistry;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatElementManager;
import com.tencent.tbs.common.MTT.PWItemData;
import com.tencent.tbs.common.MTT.PWTemplateReq;
import com.tencent.tbs.common.MTT.PWTemplateRsp;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.common.ui.dialog.TBSDefaultDialogBuilder;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomBarAdvPresenter implements IWUPRequestCallBack,
		IBottomBarAdvProvider, BroadcastListener {

	/**
	 * Set once a template response arrives, and cleared by reset so that the next playing state
	 * requests again.
	 */
	private boolean templateLoaded = false;
	/**
	 * Set by onPause and cleared only by reset. A later playing state uses it to schedule the
	 * banner's auto-hide.
	 */
	private boolean paused = false;
	private boolean playing = false;
	/**
	 * Link from the first template item, opened by onAdvOnClick while advShown is true.
	 */
	private String advHref = "";
	/**
	 * True while the bar holds a template ad rather than benefit text. It picks the branch in
	 * onAdvOnClick and blocks the package-added refresh.
	 */
	private boolean advShown = false;
	private IBottomBarAdvController bottomBarAdvController;
	private AdvBannerController advCallback;
	VideoMediaController player;
	
	public BottomBarAdvPresenter(VideoMediaController player) {
		this.player = player;
	}

	public static SpannableString highlightText(String text, String highlight,
			int color) {
		
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		
		SpannableString s = new SpannableString(text);
		
		// Without a highlight present in the text, the whole text keeps its default color.
		if (TextUtils.isEmpty(highlight) || !text.contains(highlight)) {
			return s;
		}
		
		// Only the first occurrence is colored and the rest turns gray. For "Get 5 GB free" with
		// highlight "5 GB", start is 4 and end is 8, so 4 to 8 gets the color while 0 to 4 and 8
		// to 13 turn gray.
		int highlightStart = text.indexOf(highlight);
		int highlightEnd = highlightStart + highlight.length();
		
		s.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int gray = Color.parseColor("#ff777777");
		
		s.setSpan(new ForegroundColorSpan(gray), 0, highlightStart,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		s.setSpan(new ForegroundColorSpan(gray), highlightEnd, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return s;
	}

	/**
	 * The message ends with one of two button texts plus a full-width question mark, chosen by
	 * appAvailable.
	 */
	private String buildDialogMessage(int advType, boolean appAvailable) {
		
		StringBuilder builder = new StringBuilder();
		builder.append(String.valueOf(TESResources.getText("video_ability_load_adv_text")));
		if (appAvailable) {
			String openQb = String.valueOf(TESResources
					.getText("video_install_btn_text"))
					+ "？";
			builder.append(openQb);
		} else {
			String benefit = String.valueOf(TESResources
					.getText("video_download_btn_text"))
					+ "？";
			builder.append(benefit);
		}

		return builder.toString();
	}

	private void handleRequestFailure(WUPRequestBase request) {
	}

	private void handleTemplateResponse(WUPResponseBase response) {
		// The payload must sit under the key "rsp" as a PWTemplateRsp. Anything else is ignored
		// and templateLoaded stays false, so the next playing state asks again.
		Object obj = response.get("rsp");

		if (obj == null || !(obj instanceof PWTemplateRsp)) {
			return;
		}

		PWTemplateRsp rsp = (PWTemplateRsp) obj;
		// The template counts as loaded even when its item list is empty, which stops further
		// requests until reset.
		templateLoaded = true;

		if (rsp.vItemListData != null && rsp.vItemListData.size() > 0) {
			// Only items 0 and 1 are acted on; later items are passed over.
			for (int index = 0; index < rsp.vItemListData.size(); index++) {
				if (index == 0) {
					String data = rsp.vItemListData.get(0).sData;
					parseSingleAdv(data);
				}

				if (index == 1) {
					PWItemData itemData = rsp.vItemListData
							.get(1);
					handleTemplateData(itemData.sData, (int) itemData.iUiId);
				}
			}

		}
	}

	private void parseSingleAdv(String data) {

		if (TextUtils.isEmpty(data)) {
			return;
		}

		// Expects JSON with title, href and a picUrl array whose first element is used. Parse
		// errors are swallowed. Because advHref is assigned before picUrl is read, a missing
		// picUrl still replaces the link while no ad gets shown.
		try {
			JSONObject advData = new JSONObject(data);
			String title = advData.getString("title");
			advHref = advData.getString("href");
			JSONArray arr = advData.getJSONArray("picUrl");
			String picUrl = (String) arr.get(0);
			showAdv(title, picUrl);
		} catch (Exception e) {
		}

	}

	private void handleTemplateData(String data, int uiId) {

		if (TextUtils.isEmpty(data)) {
			return;
		}

		try {
			JSONObject advData = new JSONObject(data);
			String title = advData.getString("title");
			String href = advData.getString("href");
			JSONArray arr = advData.getJSONArray("picUrl");
			String picUrl = (String) arr.get(0);
			if (advCallback != null) {
				// uiId 123 binds with type 1 and uiId 3 with type 0. Other ids, or a null
				// advCallback, leave the banner untouched.
				if (uiId == 123) {
					advCallback.bind(title, picUrl, href, 1);
				}else if (uiId == 3) {
					advCallback.bind(title, picUrl, href, 0);
				}
			}
		} catch (Exception e) {
		}

	}

	private void requestTemplate() {
		PWTemplateReq req = new PWTemplateReq();
		req.iTemplateId = 5934L;
		req.sChannelId = "001830";
		req.sQua = TbsInfoUtils.getQUA2();
		req.sGuid = GUIDFactory.getInstance().getStrGuid();
		// The result returns through onWUPTaskSuccess or onWUPTaskFail on this object.
		WUPRequest request = new WUPRequest("PushWeb", "getTemplateData");
		request.setRequestCallBack(this);
		// onWUPTaskSuccess routes type 1 to handleTemplateResponse, so these two values must
		// match.
		request.setType((byte) 1);
		request.put("req", req);
		WUPTaskProxy.send(request);
	}

	/**
	 * Both benefit texts share one highlight string and color and differ only in the body
	 * resource.
	 */
	private SpannableString buildInstallBenefit() {
		String benefit = TESResources.getString("video_install_qb_benefit");
		String highlight = TESResources.getString("video_download_qb_hint");
		int color = TESResources.getColor("video_qb_highlight_color");
		return highlightText(benefit, highlight, color);
	}

	private SpannableString buildOpenBenefit() {
		String openBenefit = TESResources.getString("video_open_qb_benefit");
		String highlight = TESResources.getString("video_download_qb_hint");
		int color = TESResources.getColor("video_qb_highlight_color");
		return highlightText(openBenefit, highlight, color);
	}

	private void showBenefitText() {
		// Uses the open text when AppUtils.isQbInstalled reports the app present, and the install
		// text otherwise.
		if (AppUtils.isQbInstalled(VideoManager.getInstance().getApplicationContext())) {
			showBottomBarAdv(buildOpenBenefit());
		} else {
			showBottomBarAdv(buildInstallBenefit());
		}
	}

	private boolean isMiniQbAvailable() {
		return FloatElementManager.getInstance().isAvailable(player);
	}

	public void onDetach() {
		ReceiverRegistry.getInstance().unregister(this);
	}

	public void showBottomBarAdv(SpannableString text) {
		// Text is only shown off bottom-bar ad pages, where an ad takes the bar instead. advShown
		// is cleared so that clicks take the non-ad branch.
		if (!UrlUtils2.isBottomBarAdvUrl(player.getWebUrl())) {
			advShown = false;
			bottomBarAdvController.setBottomBarAdv(text);
		}
	}

	public void setAdvCallback(AdvBannerController cb) {
		this.advCallback = cb;
	}
	
	public void showAdv(String title, String picUrl) {
		// On bottom-bar ad pages the controller stores the title and downloads the picture.
		// Elsewhere, benefit text replaces the ad.
		if (UrlUtils2.isBottomBarAdvUrl(player.getWebUrl())) {
			advShown = true;
			bottomBarAdvController.setBottomBarAdv(title, picUrl);
		} else {
			showBenefitText();
		}
	}

	public void reportAdv(String title, String picUrl, String href, int advtype) {
		// Only banner ad pages pass the data to the banner.
		if (UrlUtils2.isBannerAdvUrl(player.getWebUrl())) {
			advCallback.bind(title, picUrl, href, advtype);
		}
	}
	
	public IBinder asBinder() {
		return null;
	}

	/**
	 * Pausing during playback schedules the banner's auto-hide when the duration is above 60000.
	 * Shorter videos leave the banner as it is.
	 */
	public void onPause() {
		paused = true;
		if (playing) {
			if (player != null && player.getDuration() > 60000) {
				advCallback.scheduleAutoHide();
			}
		}
	}

	/**
	 * Clears the template state. If still playing, the banner is dismissed and a fresh template is
	 * requested at once; otherwise the next playing state requests it.
	 */
	public void reset() {
		templateLoaded = false;
		paused = false;
		advShown = false;
		if (playing) {
			if (advCallback != null) {
				advCallback.dismiss();
			}
			requestTemplate();
		}
	}

	public void exitPlayer() {
		player.doExitPlay(false);
	}
	
	public void onAdvOnClick() {
		if (advShown) {
			
			// Open the advertised link on click.
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT52");
			if (AppUtils.isQbInstalled(VideoManager.getInstance()
					.getApplicationContext())) {
				// When the link opens in the installed app, a stat is counted and reset fetches a
				// new ad while playing.
				boolean succ = AppUtils.openUrlInQb(advHref,
						VideoManager.getInstance().getApplicationContext(),
						"3002");
				if (succ) {
					TBSStatManager.getInstance().userBehaviorStatistics(
							"ADNT54");
					reset();
				}
			} else {
				// Without the app, the link goes through openAdvUrlByMiniQb. On success the player
				// exits before reset; on failure a download dialog with type 10 and the link is
				// shown.
				boolean succ = VideoManager.getInstance()
						.openAdvUrlByMiniQb(player.getActivityContext(), advHref);
				
				if (succ) {
					exitPlayer();
					reset();
					TBSStatManager.getInstance().userBehaviorStatistics(
							"ADNT53");
				} else {
					showDownloadDialog(10, advHref);
				}
			}

		} else {
			// Open the video site in qb on click, or offer to download qb.
			if (AppUtils.isQbInstalled(VideoManager.getInstance()
					.getApplicationContext())) {
				boolean succ = AppUtils.openUrlInQb("http://video.example",
						VideoManager.getInstance().getApplicationContext(),
						"3002");
				if (succ) {
					TBSStatManager.getInstance().userBehaviorStatistics(
							"ADNT51");
				}
			} else {
				String downloadUrl = "http://download.example/d/directdown.jsp?channel_id=10972";
				String productName = "" + String.valueOf(TESResources
						.getText("video_download_qb_hint"));
				String openUrl = "http://video.example";
				// The float element offers the download with type 9. The broadcast registration
				// lets onBroadcastReceived switch the bar to the open text once the package is
				// installed, and onDetach removes it.
				FloatElementManager.getInstance().showFloatElement(player,
						downloadUrl, productName, "", 9, openUrl);
				ReceiverRegistry.getInstance().register(this);
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT49");
			}
		}
	}

	void showDownloadDialog(int advType, final String openUrl) {
		// The dialog needs an Activity context; with any other context nothing is shown.
		Context context = player.getActivityContext();
		if (context instanceof Activity) {
			boolean appAvailable = isMiniQbAvailable();
			TBSDefaultDialogBuilder builder = new TBSDefaultDialogBuilder(
					context);
			builder.setOnCancelListener(new AdvCancelListener(this));
			builder.setMessage(buildDialogMessage(advType, appAvailable));
			builder.setNegativeButton(
					"" + String.valueOf(TESResources.getText("video_cancel")),
					new AdvNegativeListener(this));
			builder.setPositiveButton(
					"" + String.valueOf(TESResources.getText("video_ok")),
					new AdvPositiveListener(this, advType, openUrl));
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	public void onPlayStateChanged (int playType, int state) {
		// Only playing states act here. Any other state clears playing, so onPause and reset stop
		// scheduling or requesting.
		if (H5VideoPlayer.isPlayingState(state)) {
			playing = true;
			if (UrlUtils2.isBottomBarAdvUrl(player.getWebUrl())
					|| UrlUtils2.isBannerAdvUrl(player.getWebUrl())) {
				// templateLoaded keeps repeated play events from sending more requests.
				if (!templateLoaded) {
					requestTemplate();
				}

				// Resuming after a pause reschedules the banner's auto-hide for videos with a
				// duration above 60000.
				if (paused && player != null && player.getDuration() > 60000) {
					advCallback.scheduleAutoHide();
				}
			} else {
				showBenefitText();
			}
		} else {
			playing = false;
		}
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		// A package install whose data string contains the checked package name refreshes the
		// benefit text, unless an ad holds the bar.
		if (TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_ADDED")) {
			String data = intent.getDataString();
			if (!TextUtils.isEmpty(data) && data.contains("com.tencent.mtt") && !advShown) {
				showBenefitText();
			}
		}
	}

	public void onWUPTaskFail(WUPRequestBase request) {

		if (request == null)
			return;

		handleRequestFailure(request);
	}

	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {

		if (request == null || response == null)
			return;

		// A response without a return code is handled as a failure.
		if (response.getReturnCode() == null) {
			handleRequestFailure(request);
			return;
		}

		switch (request.getType()) {
		case 1: {
			handleTemplateResponse(response);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void setBottomBarAdvController(IBottomBarAdvController controller) {
		bottomBarAdvController = controller;
	}

	/** Out of full screen the banner's pending show is dropped. */
	public void onScreenModeChanged(int fromMode, int toMode) {
		if (!H5VideoPlayer.isFullscreenScreenMode(toMode) && advCallback != null) {
			advCallback.dismiss();
		}
	}
}
