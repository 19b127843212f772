/*
 * Shows bottom-bar ads on a ControlView. Styled text goes straight to the panel, while a title
 * with a picture is stored and only shown after the image download finishes. The download runs as
 * a TaskManager task whose AdvImageTaskObserver decodes the bitmap and posts to imageHandler.
 * imageHandler then reads advText and advImage back from this object.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableString;

import com.tencent.mtt.video.browser.export.player.ui.IBottomBarAdvController;
import com.tencent.mtt.video.internal.engine.ImageDownloadTask;
import com.tencent.mtt.video.internal.player.ui.controlbar.ControlView;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;

public class BottomBarAdvController implements IBottomBarAdvController {

	Bitmap advImage;
	String advText;
	Handler imageHandler = new AdvImageHandler(this);
	ControlView panel = null;

	public BottomBarAdvController(ControlView panel) {
		super();
		this.panel = panel;
	}

	public void loadImage(String url) {
		ImageDownloadTask task = new ImageDownloadTask(url, new AdvImageTaskObserver(this));
		TaskManager.getInstance().addTask(task);
	}

	public void hideBottomBarAdv() {
		panel.clearBottomBarAdv();
	}

	@Override
	public void setBottomBarAdv(SpannableString text) {
		panel.setBottomBarAdv(text);
	}

	@Override
	public void setBottomBarAdv(String title, String picUrl) {
		this.advText = title;
		loadImage(picUrl);
	}
}
