/*
 * Turns player state into what the overlay shows. onPlayerEvent records the last event, picks
 * loading, error or a progress refresh, and then forwards the event to the control view's
 * extensions. Loading and error share one centered status view, built on first use. errorType
 * stays nonzero after showError, so hideLoading, setBufferingProgress and setLoadingHint leave the
 * error text up until showLoading, onVideoUrlSet or retry clears it. Progress reaches the control
 * bar as a 0..1000 position with time text, either from a 500 ms task that reposts itself on the
 * main looper or from the seek calls, which set seeking and so stop regular updates until
 * onSeekCommitted.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.NetworkStatus;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.controlbar.ControlView;
import com.tencent.mtt.video.internal.player.ui.controlbar.ProgressInfo;

/**
 * What the player is doing, shown over the video: a loading spinner with its hint and buffering
 * percent, the error text, the seek position while the user drags, and the time and progress of
 * the control bar, refreshed twice a second while the video plays.
 */
public class VideoStatusController {

	/**
	 * Ids under which the status and tip views sit in the control view's absolute layer;
	 * showAbsoluteView removes any other view already holding the same id.
	 */
	static final int ID_STATUS = 55;
	static final int ID_TIP = 56;
	/**
	 * Delay of refreshTask, giving about two progress updates per second.
	 */
	static final int REFRESH_MS = 500;

	final VideoMediaController controller;
	final H5VideoPlayer player;
	final ControlView controlView;
	/**
	 * Bound to the main looper, so refreshTask and hideTipTask touch views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LinearLayout statusView;
	private TextView statusText;
	private ProgressBar spinner;
	private TextView tipView;
	private String loadingHint = "";
	/**
	 * 0 while no error is shown; set by showError and cleared by showLoading, onVideoUrlSet and
	 * retry.
	 */
	private int errorType;
	private int exitReason;
	private boolean panelLocked;
	private boolean seeking;
	/**
	 * -1 means no percent is known, so showLoading shows the hint alone; hideLoading resets it to
	 * -1.
	 */
	private int bufferingPercent = -1;
	/**
	 * -100 before any event, a value none of the codes tested on this field match.
	 */
	private int lastEvent = -100;
	/**
	 * True while refreshTask is posted and has not run yet, so scheduleRefresh never queues it
	 * twice.
	 */
	private boolean refreshing;

	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Cleared first so that the scheduleRefresh below can post the next run.
			refreshing = false;
			if (player.isReleased())
				return;
			updateVideoStatus(player.getCurrentPosition(), player.getDuration(), false);
			// The loop goes on while the last event was 3 or the player reports playing; otherwise
			// it stops until onPlayerEvent(3) or onPanelShow starts it again.
			if (lastEvent == 3 || player.isPlaying())
				scheduleRefresh();
		}
	};

	private final Runnable hideTipTask = new Runnable() {
		@Override
		public void run() {
			if (tipView != null)
				tipView.setVisibility(View.GONE);
		}
	};

	public VideoStatusController(VideoMediaController controller, H5VideoPlayer player, ControlView controlView) {
		this.controller = controller;
		this.player = player;
		this.controlView = controlView;
	}

	/**
	 * Calls made while a run is pending do nothing, so all callers share one 500 ms cycle.
	 */
	void scheduleRefresh() {
		if (!refreshing) {
			refreshing = true;
			handler.postDelayed(refreshTask, REFRESH_MS);
		}
	}

	/**
	 * Builds the status view lazily: a vertical column with the indeterminate spinner above the
	 * text, both centered.
	 */
	void ensureStatusView() {
		if (statusView != null)
			return;
		statusView = new LinearLayout(controlView.getContext());
		statusView.setOrientation(LinearLayout.VERTICAL);
		statusView.setGravity(Gravity.CENTER);
		spinner = new ProgressBar(controlView.getContext());
		spinner.setIndeterminate(true);
		statusText = new TextView(controlView.getContext());
		statusText.setTextColor(Color.WHITE);
		statusText.setGravity(Gravity.CENTER);
		statusView.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		statusView.addView(statusText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Later calls reuse the same view under ID_STATUS, so they only change spinner visibility and
	 * text; a null text shows as empty.
	 */
	void showStatus(boolean withSpinner, String text) {
		ensureStatusView();
		spinner.setVisibility(withSpinner ? View.VISIBLE : View.GONE);
		statusText.setText(text == null ? "" : text);
		controlView.showAbsoluteView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER), ID_STATUS);
	}

	void hideStatus() {
		if (statusView != null)
			controlView.removeAbsoluteView(statusView);
	}

	/**
	 * Clears any error. With a known percent the text is the hint, a space and the percent: hint
	 * "Loading" and 42 give "Loading 42%".
	 */
	public void showLoading() {
		errorType = 0;
		showStatus(true, bufferingPercent >= 0 ? loadingHint + " " + bufferingPercent + "%" : loadingHint);
	}

	/**
	 * The status view stays while an error is shown, so hiding loading never removes error text.
	 */
	public void hideLoading() {
		bufferingPercent = -1;
		if (errorType == 0)
			hideStatus();
	}

	public void setLoadingHint(String hint) {
		this.loadingHint = hint == null ? "" : hint;
		// Only refreshes the text while the status view is attached and no error shows; otherwise
		// the hint waits for the next showLoading.
		if (statusView != null && statusView.getParent() != null && errorType == 0)
			showLoading();
	}

	/** percent of the buffer filled while the player waits for data. */
	public void setBufferingProgress(int percent) {
		this.bufferingPercent = percent;
		// Loading is skipped only while playing (last event 3) with a full buffer; a shown error
		// is left alone.
		if (errorType == 0 && (lastEvent != 3 || percent < 100))
			showLoading();
	}

	/**
	 * The kind of the last error: 1 a local file that can't be played, 4 no network, 8 a stream
	 * that failed; 0 none.
	 */
	public int getErrorType() {
		return errorType;
	}

	void showError() {
		String url = player.getVideoUrl();
		// The URL is checked before the network: a path starting with "/" or "file:" gives 1 even
		// offline, no connection gives 4, anything else 8.
		if (!TextUtils.isEmpty(url) && (url.startsWith("/") || url.startsWith("file:")))
			errorType = 1;
		else if (!NetworkStatus.getInstance().isConnected())
			errorType = 4;
		else
			errorType = 8;
		// The error text shows without spinner and stays until something clears errorType.
		showStatus(false, TESResources.getString("video_error_adress"));
	}

	/** The player's state changed (its state codes: 1 buffering, 3 playing, 4 paused, 6 done, 8 error ...). */
	public void onPlayerEvent(int event) {
		// Stored before the switch, so refreshTask and setBufferingProgress see the new state.
		lastEvent = event;
		switch (event) {
		case 1:
		case 2:
		case 7:
		case 9:
			showLoading();
			break;
		// Playing hides loading and starts the progress loop.
		case 3:
			hideLoading();
			scheduleRefresh();
			break;
		case 8:
			showError();
			break;
		// Any other code hides loading and updates progress once, without starting the loop.
		default:
			hideLoading();
			updateVideoStatus(player.getCurrentPosition(), player.getDuration(), false);
			break;
		}
		// Every event, whatever branch ran, reaches the extensions with type 0.
		controlView.dispatchPlayerEvent(0, event);
	}

	public void onMediaPlayerReady(IMediaPlayer mp) {
		updateVideoStatus(mp.getCurrentPosition(), mp.getDuration(), false);
	}

	public void onVideoUrlSet(String url) {
		// A new URL starts clean: error and exit reason are cleared and loading shows; the URL
		// itself is not used.
		errorType = 0;
		exitReason = 0;
		showLoading();
	}

	static String formatTime(int ms) {
		// Negative input counts as 0. Example: 3725000 ms gives 3725 s, h 1, m 2, s 5, so
		// "1:02:05"; 65000 gives "01:05" because hours appear only from one hour on.
		if (ms < 0)
			ms = 0;
		int s = ms / 1000;
		int h = s / 3600;
		int m = (s % 3600) / 60;
		s = s % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}

	/** The control bar's progress and time for position current of total (ms). */
	public void updateVideoStatus(int current, int total, boolean sourceChanged) {
		// While the user drags, the seek calls own the bar and regular updates are dropped.
		if (seeking)
			return;
		// A position past a known duration is clamped to it.
		if (total > 0 && current > total)
			current = total;
		ProgressInfo info = new ProgressInfo();
		// Computed in long so large positions don't overflow: 90000 of 180000 ms gives 500; a
		// duration of 0 or less gives 0.
		info.position = total > 0 ? (int) ((long) current * 1000 / total) : 0;
		// Buffer percent scaled to the same 0..1000 range as the position.
		info.bufferProgress = player.getBufferPercent() * 10;
		// Without a known duration only the current time shows.
		info.text = total > 0 ? formatTime(current) + "/" + formatTime(total) : formatTime(current);
		controlView.updateProgress(info);
	}

	/** "position/duration" for a seek to position (ms); with a known first value, that is the duration. */
	public String getSeekTip(int duration, int position) {
		// A duration of 0 or less falls back to the player's, which is what setSeekTip's -1 asks
		// for.
		int total = duration > 0 ? duration : player.getDuration();
		return formatTime(position) + "/" + formatTime(total);
	}

	public void setSeekProgress(int position) {
		// Set before the update so refreshTask and other updateVideoStatus calls stop overwriting
		// the dragged position.
		seeking = true;
		ProgressInfo info = new ProgressInfo();
		int total = player.getDuration();
		info.position = total > 0 ? (int) ((long) position * 1000 / total) : 0;
		info.bufferProgress = player.getBufferPercent() * 10;
		info.text = getSeekTip(total, position);
		controlView.updateProgress(info);
	}

	public void setSeekTip(int position) {
		showTipText(getSeekTip(-1, position));
	}

	public void setSeekProgressTip(int position, int duration) {
		showTipText(getSeekTip(duration, position));
	}

	public void setProgressText(int position) {
		updateVideoStatus(position, player.getDuration(), false);
	}

	public void onSeekCommitted(int progress) {
		// Ends the seek so regular updates resume, and hides the tip one second later; progress is
		// not used.
		seeking = false;
		handler.postDelayed(hideTipTask, 1000);
	}

	public boolean isSeekPanelVisible() {
		return seeking;
	}

	public void showTipText(String text) {
		// The tip view is created once and reused for every tip.
		if (tipView == null) {
			tipView = new TextView(controlView.getContext());
			tipView.setTextColor(Color.WHITE);
			tipView.setBackgroundColor(0x99000000);
			int pad = TESResources.getDimensionPixelSize("video_dp_8");
			tipView.setPadding(pad, pad, pad, pad);
		}
		tipView.setText(text);
		controlView.showAbsoluteView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP), ID_TIP);
		// Removing the pending hide first keeps an older timer from hiding the new text early, so
		// a stream of seek tips stays visible until 2 s after the last.
		handler.removeCallbacks(hideTipTask);
		handler.postDelayed(hideTipTask, 2000);
	}

	public void onPanelShow() {
		// Progress is refreshed at once when the panel appears; the loop runs only while playing.
		updateVideoStatus(player.getCurrentPosition(), player.getDuration(), false);
		if (player.isPlaying())
			scheduleRefresh();
	}

	public void onPanelHide() {
		// Resetting refreshing along with removing the task lets the next scheduleRefresh post
		// again; without it the loop could never restart.
		handler.removeCallbacks(refreshTask);
		refreshing = false;
	}

	public void onPauseRequested() {
		controlView.dispatchPauseChanged(true);
	}

	public void onResumeRequested() {
		controlView.dispatchPauseChanged(false);
	}

	public void onScreenModeChanged(int from, int to) {
		updateVideoStatus(player.getCurrentPosition(), player.getDuration(), false);
	}

	/** Why the user leaves after an error or the end: 2 the error can't be retried, 3 leave for the page. */
	public void setExitReason(int reason) {
		this.exitReason = reason;
	}

	public boolean isExitRequested() {
		return exitReason != 0;
	}

	public boolean isPanelLocked() {
		return panelLocked;
	}

	public void setPanelLocked(boolean locked) {
		this.panelLocked = locked;
	}

	public void setControlEnabled(boolean enabled) {
		controlView.setEnabled(enabled);
	}

	public void refreshVipStatus() {
		// Redraws the loading text only while the status is attached and no error shows.
		if (errorType == 0 && statusView != null && statusView.getParent() != null)
			showLoading();
	}

	/** After an error the user asks again: the error goes and loading shows. */
	public void retry() {
		errorType = 0;
		exitReason = 0;
		showLoading();
	}

	public void release() {
		// Removes every pending refresh and tip-hide task of this handler before taking both
		// overlay views down.
		handler.removeCallbacksAndMessages(null);
		hideStatus();
		if (tipView != null)
			controlView.removeAbsoluteView(tipView);
	}
}
