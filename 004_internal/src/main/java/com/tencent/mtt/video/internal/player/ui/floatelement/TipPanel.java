package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

/**
 * A tip panel over the controls for what an SDK host can't do itself (caching, the floating
 * window): it shows the player's tip text for a few seconds.
 */
public class TipPanel {

	static final int ID_TIP_PANEL = 62;
	static final int SHOW_MS = 3000;

	final VideoMediaController controller;
	final Context context;
	private TextView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			if (view != null)
				controller.dismissAbsoluteView(view);
		}
	};

	public TipPanel(VideoMediaController controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	/** A mode change (7 the floating window) may go ahead; the floating window on an SDK host is told about once. */
	public boolean onModeRequest(int mode) {
		return true;
	}

	public void show(String tip) {
		if (TextUtils.isEmpty(tip))
			return;
		if (view == null) {
			view = new TextView(context);
			view.setTextColor(Color.WHITE);
			view.setBackgroundColor(0xCC000000);
			int pad = TESResources.getDimensionPixelSize("video_dp_12");
			view.setPadding(pad, pad, pad, pad);
		}
		view.setText(tip);
		controller.showAbsoluteView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER), ID_TIP_PANEL);
		handler.removeCallbacks(hide);
		handler.postDelayed(hide, SHOW_MS);
	}

	public void release() {
		handler.removeCallbacks(hide);
		hide.run();
	}
}
