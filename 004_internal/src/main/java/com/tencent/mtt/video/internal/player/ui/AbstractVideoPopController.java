/*
 * Base class for controllers that each own one floating panel over the video player; subclasses
 * supply the panel's name, type, event handling and close handling. Stopping, pausing and
 * destroying all take the panel down, and each path that dismisses or releases it makes the media
 * controller's controls visible again. The destroyed flag, once set, is read by PausePopHandler to
 * drop late messages.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatElement;

public abstract class AbstractVideoPopController {
	protected FloatElement floatingPanel;
	/**
	 * Set only by destroy and never cleared.
	 */
	protected boolean destroyed = false;
	protected VideoMediaController mediaController;

	public AbstractVideoPopController(VideoMediaController controller) {
		mediaController = controller;
	}

	public void destroy() {
		destroyed = true;
		releaseView();
	}

	abstract public String getPanelName();

	abstract public void onPanelEvent(String url, int event, Bundle args);

	abstract public void onCloseClicked();

	abstract public int getPanelType();

	public void hideIfShowing() {
		if (floatingPanel != null && floatingPanel.isShowing()) {
			floatingPanel.dismiss();
			mediaController.setControlsVisible(true);
		}
	}

	public void onStop() {
		hideIfShowing();
	}

	public void onPause() {
		hideIfShowing();
	}

	protected void releaseView() {
		// A showing panel is only dismissed; only a panel that is not showing has its web view
		// proxy destroyed here.
		if (floatingPanel != null){
			if(floatingPanel.isShowing()){
				floatingPanel.dismiss();
			}else{
				
				IVideoWebViewProxy proxy = floatingPanel.getWebViewProxy();
				if(proxy!=null){
					proxy.destroy();
				}
			}
			
			mediaController.setControlsVisible(true);
			// Nulling the field makes isShowing, refresh and refreshState no-ops until a subclass
			// sets a new panel.
			floatingPanel = null;
		}
	}

	public boolean isShowing() {
		return floatingPanel != null && floatingPanel.isShowing();
	}

	/** The showing panel is laid out again (after the screen changed). */
	public void refresh() {
		if (isShowing()) {
			floatingPanel.updateLayout();
		}
	}

	/** A download of the panel's page changed state: the panel stays over the controls. */
	public void refreshState() {
		if (isShowing()) {
			floatingPanel.bringToFront();
		}
	}
}
