/*
 * Feeds each touch on the player's video view to a GestureDetector and acts on what it reports:
 * taps toggle the control panel, double taps toggle play and pause, and in full screen a drag
 * picks a mode on its first move and keeps it. onTouch ends a gesture on up or cancel and sends
 * the seek chosen during a horizontal drag. The constructor registers the callback with the player
 * and as the video view's touch listener, which is skipped if the video view is still null.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.floatelement.ToastView;

/**
 * Gestures on the video: a tap shows or hides the controls, a double tap plays or pauses; in full
 * screen a horizontal drag seeks and a vertical drag changes the brightness (left half) or the
 * volume (right half).
 */
public class PlayerViewCallback implements View.OnTouchListener {

	final Context context;
	final H5VideoPlayer player;
	final VideoMediaController controller;
	final ToastView toast;
	private final GestureDetector detector;
	private boolean abPanelShown;
	private boolean playing;
	/**
	 * 0 none yet, 1 seek, 2 brightness, 3 volume; reset on each down, on up or cancel, and on
	 * rotation.
	 */
	private int dragMode;
	private int seekStartPosition;
	/**
	 * -1 means no target; onTouch seeks only when it is 0 or more.
	 */
	private int seekTarget = -1;
	/**
	 * -1 until the first brightness drag reads the window's value.
	 */
	private float brightness = -1f;
	private float volumeAccum;

	public PlayerViewCallback(Context context, H5VideoPlayer player, VideoMediaController controller, ToastView toast) {
		this.context = context;
		this.player = player;
		this.controller = controller;
		this.toast = toast;
		this.detector = new GestureDetector(context, new Listener());
		player.setViewCallback(this);
		View video = player.getVideoView();
		if (video != null)
			video.setOnTouchListener(this);
	}

	class Listener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			dragMode = 0;
			seekTarget = -1;
			volumeAccum = 0;
			// Returning true from onDown lets the detector go on to report scrolls and taps for
			// this gesture.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (controller.isPanelShown())
				controller.hidePanel();
			else
				controller.showPanel();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (player.isPlaying())
				player.dispatchPause(1);
			else
				player.dispatchPlay(1);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			if (!player.isFullscreen() || abPanelShown || e1 == null)
				return false;
			float totalX = e2.getX() - e1.getX();
			float totalY = e2.getY() - e1.getY();
			// The first scroll decides the mode: more horizontal than vertical seeks; otherwise
			// the side where the finger went down picks brightness (left) or volume (right).
			if (dragMode == 0) {
				if (Math.abs(totalX) > Math.abs(totalY))
					dragMode = 1;
				else
					dragMode = e1.getX() < player.getVideoView().getWidth() / 2 ? 2 : 3;
				// The target is computed from the total drag distance added to this start
				// position, not step by step.
				seekStartPosition = player.getCurrentPosition();
			}
			if (dragMode == 1)
				onSeekDrag(totalX);
			else if (dragMode == 2)
				onBrightnessDrag(dy);
			else
				onVolumeDrag(dy);
			return true;
		}
	}

	void onSeekDrag(float totalX) {
		int duration = player.getDuration();
		View v = player.getVideoView();
		if (duration <= 0 || v == null || v.getWidth() <= 0 || player.isLiveStreaming())
			return;
		// A drag over the whole width moves by a third of the video, at most 5 minutes.
		int range = Math.min(duration / 3, 300000);
		// Example: a 60-minute video gives range min(1200000, 300000) = 300000 ms, and dragging
		// half of a 1000 px width adds 150000 ms, clamped to 0..duration.
		seekTarget = Math.max(0, Math.min(duration, seekStartPosition + (int) (totalX * range / v.getWidth())));
		toast.show(ToastView.TYPE_SEEK, VideoStatusController.formatTime(seekTarget) + "/"
				+ VideoStatusController.formatTime(duration), true);
	}

	void onBrightnessDrag(float dy) {
		Activity act = player.getActivity();
		View v = player.getVideoView();
		if (act == null || v == null || v.getHeight() <= 0)
			return;
		if (brightness < 0) {
			WindowManager.LayoutParams lp = act.getWindow().getAttributes();
			// A negative window brightness means it follows the system setting, so 0.5 is used as
			// the start.
			brightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
		}
		// dy is the last scroll step, positive when the finger moves up. Dragging the full height
		// changes brightness by 1.0, and it never goes below 0.01.
		brightness = Math.max(0.01f, Math.min(1f, brightness + dy / v.getHeight()));
		RotateManager.setBrightness(act.getWindow(), brightness);
		toast.show(ToastView.TYPE_TEXT, (int) (brightness * 100) + "%", false);
	}

	void onVolumeDrag(float dy) {
		View v = player.getVideoView();
		if (v == null || v.getHeight() <= 0)
			return;
		// One volume step for every tenth of the height dragged.
		volumeAccum += dy;
		float step = v.getHeight() / 10f;
		// Leftover distance carries over: with a 1000 px height (step 100), a 250 px drag gives
		// two steps and keeps 50 px.
		while (Math.abs(volumeAccum) >= step) {
			toast.showVolume(volumeAccum > 0);
			volumeAccum += volumeAccum > 0 ? -step : step;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = detector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// The seek is sent once, on release, so only the final position is requested.
			if (dragMode == 1 && seekTarget >= 0) {
				player.requestSeek(seekTarget, false);
				toast.dismissDelayed(200);
			}
			dragMode = 0;
			seekTarget = -1;
		}
		return handled;
	}

	/** The container drew a frame: nothing is due while the controls handle their own drawing. */
	public void onContainerDraw(PlayerContainer container) {
		// The black background is cleared on a draw while both this callback and the player report
		// playing.
		if (playing && container.blackBackground && player.isPlaying())
			container.clearBackground();
	}

	/** The screen turned: a drag in progress is given up. */
	public void onScreenConfigurationChanged() {
		// Dropping the mode keeps a drag begun in the old orientation from seeking after the turn.
		dragMode = 0;
		seekTarget = -1;
		toast.onLayoutChanged();
	}

	public void setAbPanelShown(boolean shown) {
		this.abPanelShown = shown;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
