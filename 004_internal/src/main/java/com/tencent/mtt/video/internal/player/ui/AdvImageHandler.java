/*
 * Receives message 100 from the image task observer on the looper of the thread that created the
 * controller, then puts the ad text and picture on the bar.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class AdvImageHandler extends Handler {

	final BottomBarAdvController owner;

	AdvImageHandler(BottomBarAdvController bottombaradvcontroller) {
		super();
		this.owner = bottombaradvcontroller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100: {
			// The update is skipped when the title is empty or decoding produced no bitmap.
			if (!TextUtils.isEmpty(owner.advText) && owner.advImage != null) {
				owner.panel.setBottomBarAdvWithImage(owner.advText, owner.advImage);
			}
		}
			break;

		default:
			break;
		}
	}
}
