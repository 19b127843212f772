/*
 * Draws and drives a custom seek bar holding values from 0 to max. onDraw places a track between
 * the side paddings, inset by half the thumb, and paints the background, secondary and played
 * layers of a LayerDrawable, then the thumb. Touches map an x to a value on the same track. While
 * dragging, outside setProgress calls are ignored so player updates don't fight the finger, and
 * the listener hears start, each changed value and end. setSeekState(0) ends an active drag and
 * hides the thumb.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * The player's seek bar: played part, buffered part (secondary progress) and a thumb the user
 * drags. While seek state is 0 the bar does not react to touches.
 */
public class VideoSeekBar extends View {

	public interface SeekListener {
		void onSeekStart(VideoSeekBar seekBar);

		void onSeekProgress(VideoSeekBar seekBar, int progress, boolean fromUser);

		void onSeekEnd(VideoSeekBar seekBar);
	}

	private SeekListener listener;
	/**
	 * Kept at least 1 by setMax, so the divisions by max in drawing and touch mapping never divide
	 * by zero.
	 */
	private int max = 100;
	private int progress;
	private int secondaryProgress;
	private int strokeWidth = 4;
	private int sidePadding;
	private Drawable thumb;
	private int thumbSize;
	private LayerDrawable progressDrawable;
	/**
	 * 1 by default, so the bar can be dragged until set to 0.
	 */
	private int seekState = 1;
	/**
	 * True from ACTION_DOWN until UP, CANCEL or setSeekState(0).
	 */
	private boolean dragging;
	private int barVisibility = VISIBLE;

	public VideoSeekBar(Context context) {
		super(context);
	}

	public void setSeekListener(SeekListener listener) {
		this.listener = listener;
	}

	public void setStrokeWidth(int width) {
		this.strokeWidth = width;
		invalidate();
	}

	/**
	 * Not View.setPadding: an extra inset at both ends of the track, added to the view's own
	 * padding.
	 */
	public void setPadding(int padding) {
		this.sidePadding = padding;
		invalidate();
	}

	public void setMax(int max) {
		// Values below 1 become 1; progress already set is not clamped again.
		this.max = Math.max(1, max);
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		invalidate();
	}

	public void setThumbSize(int size) {
		this.thumbSize = size;
		invalidate();
	}

	public void setProgressDrawable(LayerDrawable drawable) {
		this.progressDrawable = drawable;
		invalidate();
	}

	public void setProgress(int progress) {
		// Ignores outside updates during a drag so the thumb stays under the finger.
		if (dragging)
			return;
		this.progress = clamp(progress);
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setSecondaryProgress(int progress) {
		this.secondaryProgress = clamp(progress);
		invalidate();
	}

	public int getSecondaryProgress() {
		return secondaryProgress;
	}

	/** 0 the bar can't be dragged (live streams, before the duration is known), otherwise it can. */
	public void setSeekState(int state) {
		this.seekState = state;
		// Turning seeking off mid-drag ends the drag and tells the listener, since the bar no
		// longer handles the up that would end it.
		if (state == 0 && dragging) {
			dragging = false;
			if (listener != null)
				listener.onSeekEnd(this);
		}
		invalidate();
	}

	/** Hides only the bar; the view keeps its place and still takes touches. */
	public void setBarVisibility(int visibility) {
		this.barVisibility = visibility;
		invalidate();
	}

	int clamp(int value) {
		return Math.max(0, Math.min(max, value));
	}

	int trackLeft() {
		// The track starts half a thumb inside the padding, so the thumb centered at value 0 is
		// not clipped.
		return getPaddingLeft() + sidePadding + thumbSize / 2;
	}

	int trackRight() {
		return getWidth() - getPaddingRight() - sidePadding - thumbSize / 2;
	}

	int positionToProgress(float x) {
		int w = trackRight() - trackLeft();
		if (w <= 0)
			return 0;
		// Linear map on the track: a width of 1000 px, x 250 px past the left end and max 1000
		// give 250; touches beyond either end clamp to 0 or max, and a track of no width gives 0.
		return clamp((int) ((x - trackLeft()) * max / w));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With seeking off or the view disabled the touch is not consumed, so it goes on to the
		// parents.
		if (seekState == 0 || !isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			if (listener != null)
				listener.onSeekStart(this);
			// The down already moves the thumb to the touched spot.
			updateFromTouch(event.getX());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging)
				updateFromTouch(event.getX());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// The final value is applied before onSeekEnd, so the listener reads the released
				// position through getProgress.
				updateFromTouch(event.getX());
				dragging = false;
				if (listener != null)
					listener.onSeekEnd(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	void updateFromTouch(float x) {
		int p = positionToProgress(x);
		// The listener hears only real changes, so moves within the same value send nothing.
		if (p != progress) {
			progress = p;
			invalidate();
			if (listener != null)
				listener.onSeekProgress(this, p, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (barVisibility != VISIBLE)
			return;
		int left = trackLeft();
		int right = trackRight();
		// When paddings and thumb leave no room for a track, nothing is drawn.
		if (right <= left)
			return;
		int cy = getHeight() / 2;
		int top = cy - strokeWidth / 2;
		int bottom = top + strokeWidth;
		int w = right - left;
		if (progressDrawable != null) {
			Drawable bg = progressDrawable.findDrawableByLayerId(android.R.id.background);
			Drawable second = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
			Drawable played = progressDrawable.findDrawableByLayerId(android.R.id.progress);
			drawPart(canvas, bg, left, top, right, bottom);
			// All layers share the track's height; secondary and played widths scale with
			// value/max and are drawn in this order, so played covers buffered.
			drawPart(canvas, second, left, top, left + w * secondaryProgress / max, bottom);
			drawPart(canvas, played, left, top, left + w * progress / max, bottom);
		}
		// The thumb is hidden while seeking is off; its size falls back to the drawable's
		// intrinsic width.
		if (thumb != null && seekState != 0) {
			int size = thumbSize > 0 ? thumbSize : thumb.getIntrinsicWidth();
			int cx = left + w * progress / max;
			thumb.setBounds(new Rect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2));
			thumb.draw(canvas);
		}
	}

	static void drawPart(Canvas canvas, Drawable d, int l, int t, int r, int b) {
		// Empty widths, such as progress 0, are skipped.
		if (d == null || r <= l)
			return;
		d.setBounds(l, t, r, b);
		d.draw(canvas);
	}
}
