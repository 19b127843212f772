/*
 * Stops danmu through the DanmuManager singleton when the download dialog is cancelled without a
 * button, which is what the negative button also does.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.DialogInterface;

import com.tencent.mtt.video.internal.engine.DanmuManager;

class AdvCancelListener implements DialogInterface.OnCancelListener {

	final BottomBarAdvPresenter presenter;

	AdvCancelListener(BottomBarAdvPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		DanmuManager.getInstance().stopDanmu();
	}
}
