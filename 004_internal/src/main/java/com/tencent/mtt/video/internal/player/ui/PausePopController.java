/*
 * Drives the panel shown while playback is paused. scheduleShow queues message 1 so the handler
 * builds a web proxy that loads a PLAYER_PAUSE URL. When that proxy's client sees a ready URL, it
 * sets loadFailed, queues message 3 to build the float element and destroys the proxy 500 ms
 * later. A page loaded in the panel's own proxy sets pendingHide and queues message 2, whose
 * retryShow shows the panel in fullscreen while not playing, up to maxAttempts times. Pause,
 * completion, stop, close, the close view and most screen-mode changes tear everything down
 * through resetState.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class PausePopController extends AbstractVideoPopController implements
		View.OnClickListener {
	private IVideoWebViewProxy webProxy = null;
	private Handler handler;
	private PrecoController proxyFactory;
	private boolean enabled;
	private boolean pendingHide;
	private boolean loadFailed;
	private int attemptCount = 0;
	/**
	 * Starts at 0, so retryShow shows nothing until setMaxAttempts gives a positive value; reset
	 * sets it back to 0.
	 */
	private int maxAttempts;

	public PausePopController(VideoMediaController controller, Context context,
			PrecoController proxyFactory) {
		super(controller);
		this.proxyFactory = proxyFactory;
		handler = new PausePopHandler(this,Looper.getMainLooper());
	}

	final void createWebProxy() {
		// loadFailed, once set by an intercepted ready URL, blocks new proxies until reset clears
		// it.
		if (!enabled || webProxy != null || loadFailed) {
			return;
		}
		String page = mediaController.getWebUrl();
		String url = proxyFactory.buildPrecoUrl("PLAYER_PAUSE", page, true);
		webProxy = proxyFactory.setupWebViewProxy(false,
				new PauseWebViewClient(), this);
		if (webProxy != null) {
			webProxy.loadUrl(url);
		}
	}

	private void resetState() {
		// releaseView clears only the panel's own proxy, and only when the panel is not showing,
		// so the controller's separate proxy is destroyed as well.
		releaseView();
		destroyWebProxy();
		pendingHide = false;
	}

	private void reportStopStat() {
		if (mediaController.isNormalPage()) {
			TBSStatManager.getInstance().userBehaviorStatistics("ABNP3");
		} else {
			TBSStatManager.getInstance().userBehaviorStatistics("ABHP3");
		}
	}

	final void destroyWebProxy() {
		if (webProxy != null) {
			webProxy.destroy();
			webProxy = null;
		}
	}

	protected void retryShow() {
		// Each show raises attemptCount. For example, with maxAttempts 2 the panel shows at most
		// twice between resets, because the third call finds 2 >= 2 and returns.
		if (!this.enabled || !this.pendingHide
				|| this.attemptCount >= this.maxAttempts
				|| this.floatingPanel == null
				|| !this.mediaController.isFullscreen()
				|| this.mediaController.isPlaying())
			return;
		this.floatingPanel.prepareShow();
		this.floatingPanel.show();
		this.attemptCount = (1 + this.attemptCount);
		if (this.mediaController.isNormalPage())
			TBSStatManager.getInstance().userBehaviorStatistics("ABNP1");
		else
			TBSStatManager.getInstance().userBehaviorStatistics("ABHP1");
	}

	public void setMaxAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public void onScreenModeChanged(int oldMode, int newMode) {
		// Only a change from one fullscreen mode to another keeps the panel; a change that leaves
		// or enters any other mode tears it down.
		if (!H5VideoPlayer.isFullscreenScreenMode(oldMode)
				|| !H5VideoPlayer.isFullscreenScreenMode(newMode)) {
			resetState();
		}
	}

	public void onPageLoaded(IVideoWebViewProxy view, String url) {
		// Pages loaded by any proxy other than the current panel's are ignored.
		if (floatingPanel == null || view != floatingPanel.getWebViewProxy()) {
			return;
		}
		setPendingHide(true);
		scheduleRetry();
	}

	public void onPlayUrlChanged(String url) {
		// A ready URL leaves the panel as it is. Any other URL hides the loading view (8 is
		// View.GONE) and shows the content (0 is View.VISIBLE).
		if (floatingPanel == null || PrecoController.isPrecoReadyUrl(url)) {
			return;
		}
		floatingPanel.setLoadingVisibility(8);
		floatingPanel.setContentVisibility(0);
	}

	@Override
	public void onPanelEvent(String actionURL, int panelType, Bundle params) {
		// That one URL is not counted as a stop statistic, but every event, including it, still
		// goes to openAdUrl with this controller's panel type.
		if (!"http://video.example".equalsIgnoreCase(actionURL)) {
			reportStopStat();
		}
		proxyFactory.openAdUrl(actionURL, panelType, params, getPanelType());
	}

	public void onPageEvent(String eventName, String eventData) {
		if (enabled) {
			show();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void show() {
		// Any earlier panel and proxy are released before the new float element replaces them.
		resetState();
		floatingPanel = proxyFactory.createFloatElement(
				mediaController.getWebUrl(), mediaController.getVideoUrl(),
				"PLAYER_PAUSE", this, this);
	}

	public void setPanelVisibility(int visibility) {
		if (floatingPanel == null || !mediaController.isFullscreen()) {
			return;
		}
		floatingPanel.updateState(visibility);
	}

	public void setPendingHide(boolean hide) {
		pendingHide = hide;
	}

	public void reset() {
		enabled = false;
		maxAttempts = 0;
		attemptCount = 0;
		loadFailed = false;
		// Only queued create-proxy messages (1) are removed here.
		handler.removeMessages(1);
		resetState();
	}

	public void scheduleRetry() {
		// Removing before sending leaves at most one retry message queued, however often this is
		// called.
		handler.removeMessages(2);
		handler.sendEmptyMessage(2);
	}

	public void scheduleShow() {
		if (enabled) {
			// As with retries, repeated requests collapse into one queued create-proxy message,
			// and none is queued while disabled.
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}

	public void onPlaybackPaused() {
		resetState();
	}

	public void onCompletion() {
		resetState();
	}

	public void onTick() {
	}

	public void onVideoStopped() {
		resetState();
	}

	@Override
	public void destroy() {
		super.destroy();
		// super.destroy releases only the panel, so the controller's own proxy is destroyed here
		// as well.
		destroyWebProxy();
	}

	@Override
	public String getPanelName() {
		return proxyFactory.getRecomUrl();
	}

	@Override
	public void onCloseClicked() {
		reportStopStat();
		resetState();
	}

	@Override
	public int getPanelType() {
		return 5;
	}

	@Override
	public void onClick(View view) {
		// Only the view with id 12 is handled: it tears the panel down and records a statistic
		// that differs for normal and other pages.
		if (view.getId() == 12) {
			resetState();
			if (mediaController.isNormalPage())
				TBSStatManager.getInstance().userBehaviorStatistics("ABNP2");
			else
				TBSStatManager.getInstance().userBehaviorStatistics("ABHP2");
		}
	}

	@Override
	public void hideIfShowing() {
		// Unlike the base version, this releases the panel whether or not it is showing, does not
		// depend on visibility, and also destroys the proxy.
		releaseView();
		destroyWebProxy();
	}

	class PauseWebViewClient implements IVideoWebViewClient {
		// outer controller, reached by ProxyTimeoutTask
		final PausePopController owner = PausePopController.this;

		private PauseWebViewClient() {

		}

		public void onPageStarted(String url, Bitmap favicon) {

		}

		public void onPageFinished(String url) {
			
		}

		public boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url) {
			if (PrecoController.isPrecoReadyUrl(url)) {
				// For a ready URL, three steps run in order: the proxy is destroyed 500 ms later,
				// loadFailed stops createWebProxy from making another, and message 3 builds the
				// panel on the main looper. Then true is returned; other URLs return false.
				handler.postDelayed(new ProxyTimeoutTask(this), 500L);
				loadFailed = true;
				handler.sendEmptyMessage(3);
				return true;
			}
			return false;
		}

		public void onReceivedError(int errorCode, String description, String failingUrl) {
			
		}
	}

	/** The panel's page could not load: the fallback line shows instead. */
	public void onLoadError(String url) {
		if (floatingPanel != null) {
			floatingPanel.setWebViewVisibility(View.GONE);
			floatingPanel.setFallbackVisibility(View.VISIBLE);
		}
	}
}
