/*
 * Shows an ad page tagged PLAYER_STOP_IN_PAGE through VideoAdvBase while no ad plays, the player
 * is in screen mode 101, ads are allowed and the page URL is not blocked. It allows hiding only
 * after playback completes, the base class's checks are suppressed and the same mode holds. Close,
 * hide and release each record a statistic; hide and release record only on a normal page.
 * Play-state changes are passed on to the panel, and player events reset the checks once an ad is
 * loaded.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.utils.AppUtils;
import com.tencent.mtt.video.internal.utils.UrlUtils2;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class PageStopPopController extends VideoAdvBase implements
		View.OnClickListener {

	public PageStopPopController(VideoMediaController controller,
			Context context, PrecoController proxyFactory) {
		super(controller, context, proxyFactory);
	}

	@Override
	public void onPlayStateChanged(int state) {
		if (floatingPanel != null) {
			floatingPanel.updateState(state);
		}
	}

	private boolean isFloatingPageMode() {
		return !mediaController.isAdPlaying() && mediaController.getPlayerScreenMode() == 101;
	}

	@Override
	public void onPlayerEvent(int eventId, int errorId) {
		if (hasLoadedAdv()) {
			// Any player event clears the checks, but only after an ad has loaded.
			resetChecks();
		}
	}

	@Override
	protected boolean canShowAdv() {
		return isFloatingPageMode()
				&& mediaController.isAdvAllowed() && !UrlUtils2.isAdvBlocked(mediaController.getWebUrl());
	}

	@Override
	protected boolean canHideAdv() {
		return enabled && mediaController.getIsCompletioned() && checkSuppressed
				&& isFloatingPageMode();
	}

	@Override
	public void onCloseClicked() {
		TBSStatManager.getInstance().userBehaviorStatistics("ADNT45");
	}

	@Override
	public int getPanelType() {
		return 8;
	}

	@Override
	protected String getAdvPageTag() {
		return "PLAYER_STOP_IN_PAGE";
	}

	@Override
	protected void onAdvHidden() {
		if (mediaController.isNormalPage()) {
			// The hide statistic has separate keys for Wi-Fi and for other connections.
			if (AppUtils.isWifiActive(context)) {
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT42");
			} else {
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT44");
			}
		}
	}

	@Override
	protected void releaseAdv() {
		if (mediaController.isNormalPage()) {
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT43");
		}
	}
}
