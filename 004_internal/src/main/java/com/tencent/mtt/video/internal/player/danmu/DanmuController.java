/*
 * Keeps a transparent layer of comment TextViews, added as a float view of the controller, and
 * moves them left on a main-thread timer. addDanmu places a comment at the right edge and starts
 * the timer, and step shifts each comment and drops those that have left the screen. start posts
 * the next frame only while the video plays, the activity is started and comments remain. Playback
 * state, activity lifecycle and the reset and release calls decide when the timer runs.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.internal.engine.DanmuManager;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

import java.util.ArrayList;

/**
 * Bullet comments (danmu) over a full-screen video: comments the user writes (showInput) fly from
 * right to left across a transparent layer while the video plays. The switch is kept by
 * DanmuManager; getDanmuFlag tells the controls: 1 no danmu, 2 on, 3 off.
 */
public class DanmuController {

	/**
	 * A 40 ms frame with a 6 px step is 150 px per second, so a comment crosses a 1080 px layer in
	 * about 7.2 s plus its own width.
	 */
	static final int FRAME_MS = 40;
	static final int SPEED_PX = 6;

	final Context context;
	final VideoMediaController controller;
	private FrameLayout layer;
	private final ArrayList<TextView> items = new ArrayList<TextView>();
	private boolean playing;
	/**
	 * Starts true so comments can move before any onActivityStart call.
	 */
	private boolean activityStarted = true;
	private long position;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single runnable, so removeCallbacks(frame) always cancels the pending frame.
	 */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public DanmuController(Context context, VideoMediaController controller) {
		this.context = context;
		this.controller = controller;
	}

	public View getDanmuView() {
		return layer;
	}

	public boolean isEnabled() {
		return DanmuManager.getInstance().isDanmuOpen();
	}

	public int getDanmuFlag() {
		return isEnabled() ? 2 : 3;
	}

	FrameLayout ensureLayer() {
		if (layer == null) {
			layer = new FrameLayout(context);
			layer.setClickable(false);
		}
		// The layer is created once but re-added here whenever detach has taken it out of its
		// parent.
		if (layer.getParent() == null)
			controller.addFloatView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		return layer;
	}

	/** Adds a comment at the right edge on a free line. */
	public void addDanmu(String text) {
		if (text == null || text.length() == 0 || !isEnabled())
			return;
		FrameLayout l = ensureLayer();
		TextView t = new TextView(context);
		t.setText(text);
		t.setTextColor(Color.WHITE);
		t.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		t.setSingleLine(true);
		int lineHeight = TESResources.getDimensionPixelSize("video_dp_27");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Comments cycle over five lines by the count already on screen: with 5 live comments the
		// next gets 5 % 5 = 0, the top line. A lineHeight of 0 is clamped to 1 px.
		lp.topMargin = (items.size() % 5) * Math.max(lineHeight, 1);
		l.addView(t, lp);
		// Starts just past the right edge. Before layout the layer's width is 0, so the
		// controller's width is used instead.
		t.setTranslationX(l.getWidth() > 0 ? l.getWidth() : controller.getWidth());
		items.add(t);
		start();
	}

	void start() {
		// Cancelling first keeps repeated calls from stacking two frame chains.
		handler.removeCallbacks(frame);
		if (playing && activityStarted && !items.isEmpty())
			handler.postDelayed(frame, FRAME_MS);
	}

	void step() {
		// Walked backwards so that removing index i does not skip the next comment.
		for (int i = items.size() - 1; i >= 0; i--) {
			TextView t = items.get(i);
			t.setTranslationX(t.getTranslationX() - SPEED_PX);
			// Gone once its right edge passes the left edge; for example, a 200 px wide comment is
			// removed when its translation drops below -200.
			if (t.getTranslationX() + t.getWidth() < 0) {
				if (layer != null)
					layer.removeView(t);
				items.remove(i);
			}
		}
		start();
	}

	public void detach() {
		handler.removeCallbacks(frame);
		if (layer != null && layer.getParent() != null)
			((ViewGroup) layer.getParent()).removeView(layer);
	}

	public void release() {
		detach();
		// Clears the comments after posting has stopped; the null layer makes the next addDanmu
		// build a fresh one.
		reset();
		layer = null;
	}

	public void reset() {
		handler.removeCallbacks(frame);
		if (layer != null)
			layer.removeAllViews();
		items.clear();
	}

	public void onActivityStart() {
		activityStarted = true;
		start();
	}

	public void onActivityStop() {
		activityStarted = false;
		handler.removeCallbacks(frame);
	}

	public void onControlShow() {
	}

	public void onControlHide() {
	}

	public void onControlShowInPanel() {
	}

	public void onControlHideInPanel() {
	}

	/** The player's state: comments move only while it plays (state 2). */
	public void onPlayStateChanged(int state) {
		// Any state other than 2 stops movement, because start then skips the re-post.
		playing = state == 2;
		start();
	}

	public void onVideoStartShowing() {
		playing = true;
		if (isEnabled())
			ensureLayer();
		start();
	}

	public void onVideoUrlSet() {
		reset();
	}

	/** Asks the user for a comment and sends it flying. */
	public void showInput() {
		// Danmu is switched on first, otherwise addDanmu would drop the text.
		if (!isEnabled())
			DanmuManager.getInstance().setDanmuOpen(true);
		final EditText input = new EditText(context);
		try {
			new AlertDialog.Builder(context).setView(input)
					.setPositiveButton(TESResources.getString("video_ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addDanmu(input.getText().toString());
						}
					}).setNegativeButton(TESResources.getString("video_cancel"), null).show();
		} catch (RuntimeException e) {
			// Without an activity context no dialog can be shown.
		}
	}

	/** Turns danmu on or off. */
	public void showSettings() {
		boolean open = !isEnabled();
		DanmuManager.getInstance().setDanmuOpen(open);
		// Switching off clears the comments on screen. Switching on shows nothing until a new
		// comment is added.
		if (!open)
			reset();
	}

	public void syncPosition(long position) {
		this.position = position;
	}
}
