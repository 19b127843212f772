/*
 * Declares what the screen-state handling needs from the window that carries the player outside
 * the page: reading and setting the screen state, and placing, sizing, showing, hiding, animating
 * and releasing that window. Only signatures are given, so call order and effects belong to
 * whichever class implements it.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mtt.video.internal.player.ui.PlayerContainer;
import com.tencent.mtt.video.internal.player.ui.PlayerViewCallback;

/**
 * The screen state of a player (101 in the page, 102/104/105 full screen, 103 floating window)
 * and the window that shows it outside the page.
 */
public interface PlayerEventListener {

	int getState();

	void setState(int newState, boolean byUser);

	/**
	 * Width and height come before the position, the same order PlayerWindow.setBounds takes.
	 */
	void setWindowBounds(int width, int height, int x, int y);

	void setViewCallback(PlayerViewCallback callback);

	void setPlayerView(PlayerContainer view);

	void setPending(boolean pending);

	boolean isPending();

	void startWindowAnimation(boolean enter, int startX, int startY);

	boolean resizeWindow(int width, int height);

	boolean showWindow(int startX, int startY, boolean scaleAnim);

	boolean canShowWindow(Context context);

	void moveWindowTo(int x, int y);

	boolean isWindowShowing();

	void removeWindowView();

	void setWindowSize(int width, int height);

	void closeWindow();

	void restoreWindow();

	void hideWindow();

	void bringWindowToFront();

	void reattachWindow();

	WindowManager.LayoutParams getWindowLayoutParams();

	void detachWindow();

	void updateWindowLayout();

	void releaseWindow();

	void resetWindowState();

	View getWindowView();

	boolean isRotating();

	boolean isWindowAttached();
}
