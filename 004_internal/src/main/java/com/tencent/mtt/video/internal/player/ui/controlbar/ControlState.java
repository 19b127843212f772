package com.tencent.mtt.video.internal.player.ui.controlbar;

/**
 * The state of the control buttons. The media controller sets the flags (play 1000/1001, media
 * type 10000 landscape / 10001 portrait, full screen, clarity, episodes ...); the control bar
 * reads the button states, which toBarState derives from the flags.
 */
public class ControlState {

	public static final int BUTTON_CACHE = 30;

	public int mediaTypeFlag = 10001;
	public int audioFlag;
	public int clarityFlag;
	public int compactFlag;
	public int danmuFlag;
	public int episodeFlag;
	public int nextEpisodeFlag;
	public int playFlag = 1000;
	public int qualityFlag;
	public int fullscreenFlag;

	public int cacheState;
	public int playState = 1000;
	public int seekState = 1;
	public int rotateState = 10001;
	public int fullScreenState;

	/** Status of a button by its id (the cache button 30 feeds cacheState). */
	public void setButtonStatus(int button, int status) {
		if (button == BUTTON_CACHE)
			cacheState = status;
	}

	/** Fills the bar's button states from the flags. */
	public ControlState toBarState() {
		playState = playFlag;
		rotateState = mediaTypeFlag;
		fullScreenState = fullscreenFlag;
		seekState = playFlag == 2 ? 0 : 1;
		return this;
	}
}
