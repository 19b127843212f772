package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * What the screen-state handler asks of the player it serves while it moves the player's view
 * between the page, full screen and the floating window.
 */
public interface PlayerContext {

	boolean canSwitchScreen(int newScreen);

	boolean isOrientationChanging();

	boolean shouldSwitchViewOnRotate();

	void onStateChanging(int oldState, int newState);

	void onScreenModeChanged(int oldMode, int newMode);

	/** The video draws into the page's own surface (hardware-accelerated page) while in the page. */
	boolean isSwitchMode();

	void exitSwitchMode();

	View getControllerView();

	/** 1 the player switches its views itself, 2 and 3 the window only, 4 the proxy gets the raw states. */
	int getPlayerStyle();

	boolean isHardwareAccelerated();

	boolean canAttachToWebView();

	void setStyleApplied(boolean applied);

	Activity getActivity();

	/* The rest of the player as its handlers, tasks and controls see it. */

	boolean isLiveStreaming();

	void rebuildPlayer();

	void postError(int what, int extra);

	void switchEpisode(H5VideoEpisodeInfo episode, boolean saveProgress);

	int getPageVideoCount();

	H5VideoInfo getVideoInfo();

	boolean isCompleted();

	boolean moveTaskForeground();

	int getProxyType();

	void pauseIfPlaying();

	boolean isReleased();

	void enterLiteWnd();

	boolean isMttVideoEnv();

	boolean isStandardFullScreen();

	int getDefinition();

	String getTitle();

	void updateTitle();

	void notifyState();

	ViewGroup getDecorGroup();

	boolean hasPlaylist();

	void onReleaseUi();

	void onPlayerReady();

	void onScreenModeChangeBefore(int newMode, int startTime);

	void onSniffFailed(String hint);

	void onHardwareStateChanged(boolean hardware);

	boolean canResumeFromCache();

	boolean isCrossed();

	boolean isAppBackground();
}
