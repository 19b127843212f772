package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

/**
 * App downloads offered over a full-screen video: a small panel with the product and its
 * download and open buttons, and the download tasks, which go to the host through
 * DownloadTaskHelper.
 */
public class FloatElementManager {

	static final int ID_PANEL = 65;

	private static FloatElementManager sInstance;
	private VideoMediaController attached;

	public static synchronized FloatElementManager getInstance() {
		if (sInstance == null)
			sInstance = new FloatElementManager();
		return sInstance;
	}

	/** The player (its controls) the panel may be shown in. */
	public void attach(VideoMediaController controller) {
		this.attached = controller;
	}

	public boolean isAvailable(VideoMediaController controller) {
		return controller != null && controller == attached && controller.isFullscreen();
	}

	/**
	 * Shows productName with a download button (downloadUrl, with the channel id when given) and,
	 * when openUrl is given, an open button.
	 */
	public void showFloatElement(final VideoMediaController controller, final String downloadUrl,
			final String productName, String channelId, final int advType, final String openUrl) {
		if (controller == null || TextUtils.isEmpty(downloadUrl))
			return;
		String url = downloadUrl;
		if (!TextUtils.isEmpty(channelId) && Uri.parse(url).getQueryParameter("appid") == null)
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + "appid=" + Uri.encode(channelId);
		final String taskUrl = url;
		final LinearLayout panel = new LinearLayout(controller.getApplicationContext());
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setGravity(Gravity.CENTER_VERTICAL);
		panel.setBackgroundColor(0xCC000000);
		int pad = TESResources.getDimensionPixelSize("video_dp_8");
		panel.setPadding(pad, pad, pad, pad);
		TextView name = new TextView(controller.getApplicationContext());
		name.setTextColor(Color.WHITE);
		name.setText(productName);
		panel.addView(name);
		TextView download = new TextView(controller.getApplicationContext());
		download.setTextColor(Color.WHITE);
		download.setPadding(pad, 0, pad, 0);
		download.setText(TESResources.getText("video_download_btn_text"));
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDownloadTask(controller, taskUrl, productName, null, advType, openUrl);
				controller.dismissAbsoluteView(panel);
			}
		});
		panel.addView(download);
		if (!TextUtils.isEmpty(openUrl)) {
			TextView open = new TextView(controller.getApplicationContext());
			open.setTextColor(Color.WHITE);
			open.setText(TESResources.getText("video_ok"));
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.openInnerUrl(openUrl);
					controller.dismissAbsoluteView(panel);
				}
			});
			panel.addView(open);
		}
		controller.showAbsoluteView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL), ID_PANEL);
	}

	/** A download address without its own app id gets the default one. */
	public boolean shouldUseDefaultAppId(String url) {
		return !TextUtils.isEmpty(url) && Uri.parse(url).getQueryParameter("appid") == null;
	}

	static Long toLong(Object o) {
		if (o instanceof Number)
			return Long.valueOf(((Number) o).longValue());
		if (o instanceof String) {
			try {
				return Long.valueOf(Long.parseLong((String) o));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/** The host's id of the new download, or null when it took none. */
	public Long addDownloadTask(VideoMediaController controller, String url, String name, String appId,
			int panelType, String clickPageUrl) {
		return toLong(DownloadTaskHelper.addDownloadTask(controller, url, name, appId));
	}

	public void installDownloadTask(VideoMediaController controller, long id, int panelType) {
		DownloadTaskHelper.installDownloadTask(controller, id);
	}

	public Boolean cancelDownloadTask(VideoMediaController controller, long id) {
		Object o = DownloadTaskHelper.cancelDownloadTask(controller, id);
		return o instanceof Boolean ? (Boolean) o : Boolean.valueOf(o != null);
	}

	/** The host's state of the download, or null when it does not know it. */
	public Integer queryDownloadTask(VideoMediaController controller, long id) {
		Long l = toLong(DownloadTaskHelper.queryDownloadTask(controller, id));
		return l == null ? null : Integer.valueOf(l.intValue());
	}
}
