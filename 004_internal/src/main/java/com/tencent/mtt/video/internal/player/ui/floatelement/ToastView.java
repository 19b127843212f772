package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

/**
 * A short text in the middle of the video (seek position, volume, hints) that goes away by itself.
 */
public class ToastView {

	static final int ID_TOAST = 58;
	static final int SHOW_MS = 1500;

	/** Types for show: 1 plain text, 2 volume, 3 seek position, 4 guide. */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_VOLUME = 2;
	public static final int TYPE_SEEK = 3;
	public static final int TYPE_GUIDE = 4;

	final VideoMediaController controller;
	final Context context;
	private TextView textView;
	private int type;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public ToastView(VideoMediaController controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	TextView ensureView() {
		if (textView == null) {
			textView = new TextView(context);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(0xB0000000);
			textView.setGravity(Gravity.CENTER);
			int pad = TESResources.getDimensionPixelSize("video_dp_12");
			textView.setPadding(pad, pad / 2, pad, pad / 2);
		}
		return textView;
	}

	/** Shows text of the given type; with stay it stays until dismissed, otherwise it goes after a while. */
	public void show(int type, String text, boolean stay) {
		this.type = type;
		TextView v = ensureView();
		v.setText(text);
		controller.showAbsoluteView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER), ID_TOAST);
		handler.removeCallbacks(dismissTask);
		if (!stay)
			handler.postDelayed(dismissTask, SHOW_MS);
	}

	public void showText(String text) {
		show(TYPE_TEXT, text, false);
	}

	/** Turns the music volume one step up or down and shows the new level. */
	public void showVolume(boolean up) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am == null)
			return;
		am.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
		int max = Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		int level = am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
		show(TYPE_VOLUME, level + "%", false);
	}

	/** The one-time hint that a horizontal drag seeks. */
	public void showSeekGuide() {
		show(TYPE_GUIDE, "\u2190 \u2192", false);
	}

	public void dismissDelayed(int ms) {
		handler.removeCallbacks(dismissTask);
		handler.postDelayed(dismissTask, ms);
	}

	public void dismiss() {
		handler.removeCallbacks(dismissTask);
		if (textView != null)
			controller.dismissAbsoluteView(textView);
	}

	public int getType() {
		return type;
	}

	/** The controls were laid out anew: a showing toast is placed again in the middle. */
	public void onLayoutChanged() {
		if (textView != null && textView.getParent() != null)
			controller.showAbsoluteView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER), ID_TOAST);
	}
}
