/*
 * Cancel-button handler of the download dialog. It closes the dialog, then stops danmu, reaching
 * the same end state as the cancel listener.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.DialogInterface;

import com.tencent.mtt.video.internal.engine.DanmuManager;

class AdvNegativeListener implements DialogInterface.OnClickListener {
	
	final BottomBarAdvPresenter presenter;

	AdvNegativeListener(BottomBarAdvPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DanmuManager.getInstance().stopDanmu();
	}
}
