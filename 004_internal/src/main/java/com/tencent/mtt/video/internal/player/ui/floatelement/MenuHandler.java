package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Opens a sub-menu of the "more" menu after the current one is gone: message -64256 carries the
 * menu type (arg1), its anchor (obj) and the entry to select (arg2).
 */
class MenuHandler extends Handler {

	final MoreMenuController owner;

	MenuHandler(MoreMenuController owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == -64256 && msg.obj instanceof Point) {
			owner.showMenu(msg.arg1, new Point((Point) msg.obj), 0, msg.arg2);
		}
	}
}
