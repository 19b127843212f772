package com.tencent.mtt.video.internal.player.ui.subpanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

/**
 * The in-page panel (play button, floating-window and full-screen buttons) shown over the video
 * while it is in the page.
 */
public class SubPanelController {

	final Context context;
	final VideoMediaController controller;
	private View panel;

	public SubPanelController(Context context, VideoMediaController controller) {
		this.context = context;
		this.controller = controller;
	}

	/** Puts the in-page panel over the video, hidden until show. */
	public void attach() {
		panel = controller.getInlinePanel();
		if (panel.getParent() == null)
			controller.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		panel.setVisibility(View.GONE);
	}

	public void show() {
		if (panel == null)
			attach();
		panel.setVisibility(View.VISIBLE);
		panel.bringToFront();
	}

	public void hide() {
		if (panel != null)
			panel.setVisibility(View.GONE);
	}
}
