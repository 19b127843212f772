/*
 * Confirm-button handler of the download dialog. It shows the download float element over the
 * presenter's player and passes along the ad type and link that the presenter gave it.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.DialogInterface;

import com.tencent.mtt.video.internal.utils.AppUtils;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatElementManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

class AdvPositiveListener implements DialogInterface.OnClickListener {

	final int advType;
	final String advUrl;
	final BottomBarAdvPresenter presenter;

	AdvPositiveListener(BottomBarAdvPresenter presenter,
			int advType, String url) {
		this.presenter = presenter;
		this.advType = advType;
		this.advUrl = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String channel_id = null;
		// A channel id is passed only when AppUtils.needsChannelId() is true; otherwise null goes
		// to the float element.
		if (AppUtils.needsChannelId())
			channel_id = "801097412";
		String downloadUrl = "http://download.example/d/directdown.jsp?channel_id=10972";
		// The product name reads the same hint resource that the presenter highlights in its
		// benefit texts.
		String productName = "" + String.valueOf(TESResources
				.getText("video_download_qb_hint"));
		FloatElementManager.getInstance().showFloatElement(presenter.player,
				downloadUrl, productName, channel_id, advType, advUrl);
	}
}
