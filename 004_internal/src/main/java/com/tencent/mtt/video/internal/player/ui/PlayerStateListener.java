package com.tencent.mtt.video.internal.player.ui;

/** A part of the controls that follows the player's pause state. */
public interface PlayerStateListener {
	void onPauseChanged(boolean paused);
}
