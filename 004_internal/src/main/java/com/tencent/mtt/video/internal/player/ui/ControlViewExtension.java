package com.tencent.mtt.video.internal.player.ui;


/**
 * A part added to the control view (the ad banner) that follows the player: its events and its
 * pause state reach it through the control view.
 */
public interface ControlViewExtension extends PlayerStateListener {

	void onPlayerEvent(int eventType, int state);
}
