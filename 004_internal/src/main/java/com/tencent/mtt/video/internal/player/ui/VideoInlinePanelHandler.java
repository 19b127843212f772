/*
 * Main-looper handler for VideoInlinePanel; it takes no action on any message, including the
 * delayed message 1 that clicks post.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class VideoInlinePanelHandler extends Handler {
	final VideoInlinePanel panel;

	VideoInlinePanelHandler(VideoInlinePanel panel, Looper looper) {
		super(looper);
		this.panel = panel;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			default:
		}
	}
}
