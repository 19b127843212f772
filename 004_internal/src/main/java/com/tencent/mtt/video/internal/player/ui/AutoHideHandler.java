/*
 * Carries out the auto-hide. After the base dispatch, message 0 makes the controller cancel every
 * registered controller and hide the panel.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;

class AutoHideHandler extends Handler {
	
	final AutoHideController owner;

	AutoHideHandler(AutoHideController autohidecontroller) {
		super();
		this.owner = autohidecontroller;
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);

		switch (msg.what) {
		case 0: {			
			owner.hideAll();
			break;
	    }
		default:
			break;
		}
	}
}
