/*
 * Tracks the player's screen state and turns each change into view and window work. setState
 * accepts a new state only if it differs from the current one and the context allows it. When a
 * rotation moves out of 103 into a full-screen state that the user did not ask for, it may only
 * mark the change pending. dispatchState picks a path by player style: style 1 uses the surface or
 * surfaceless handling, styles 2 and 3 go straight to the PlayerWindow, and style 4 lets the proxy
 * attach the view. Most window calls forward to the PlayerWindow built in the constructor, and
 * several act only in state 103.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.player.ui.PlayerContainer;
import com.tencent.mtt.video.internal.player.ui.PlayerViewCallback;

/**
 * 主要用来处理播放器界面状态，根据播放逻辑更新界面状态，更新播放窗口，负责播放器控制的View的加载
 */
public class PlayerStateHandler implements PlayerEventListener {

	/**
	 * Starts at 0. The values 101 and 103, and the states accepted by
	 * H5VideoPlayer.isFullscreenScreenMode, decide which views get attached.
	 */
	int mCurrentState = 0;
	/**
	 * Built in the constructor; every window method below forwards to it.
	 */
	PlayerWindow mWindow = null;
	PlayerContext mPlayerContext;
	private IH5VideoProxy mProxy;
	private PlayerContainer mView;
	/**
	 * Set when a rotation puts off a switch to full screen; isPending and needRestoreScreen read
	 * it, and setPending, resetOrientation and reset change it.
	 */
	private boolean mPending;
	/**
	 * True while a rotation must leave the view structure alone; any change that setState carries
	 * out clears it.
	 */
	private boolean mRotating;

	/**
	 * 
	 * @param proxy 调用方
	 * @param context 播放环境
	 */
	public PlayerStateHandler(IH5VideoProxy proxy, PlayerContext context)
	{
		mPlayerContext = context;
		mProxy = proxy;
		mWindow = new PlayerWindow(mPlayerContext);
	}
	
	/**
	 * 切换模式下的101状态
	 * @param pState
	 * @return
	 */
	private boolean isSwitchModeState(int pState){
		return mPlayerContext.isSwitchMode() && pState == 101;
	}

	@Override
	public int getState() {
		return mCurrentState;
	}
	
	@Override
	public void setWindowBounds(int pWidth, int pHeigth, int x, int y) {
		mWindow.setBounds(pWidth, pHeigth, x, y);
	}
	
	@Override
	public void setState(int newState, boolean pByUser) {
		// An equal state, or one the context refuses, is ignored and no callbacks run.
		if(newState != getState() && mPlayerContext.canSwitchScreen(newState))
		{
			if(mCurrentState == 103 
				&& mPlayerContext.isOrientationChanging() 
				&& H5VideoPlayer.isFullscreenScreenMode(newState) && !pByUser)
			{
				// If the context wants the view switched on rotation, mRotating stays false and
				// the change goes ahead, still marked pending; otherwise mCurrentState stays 103.
				mRotating = !mPlayerContext.shouldSwitchViewOnRotate();
				mPending = true;
				/**旋转中只记录状态，不改View结构*/
				if(mRotating)
					return;
			}
			mRotating = false;
			int oldState = mCurrentState;
			mCurrentState = newState;
			
			// The context hears onStateChanging before the views move and onScreenModeChanged
			// after.
			mPlayerContext.onStateChanging(oldState, newState);
	
			// A move between two full-screen states skips dispatchState, so only the context
			// callbacks run; any change with a non-full-screen side rebuilds the views.
			if(!H5VideoPlayer.isFullscreenScreenMode(newState) 
					|| !H5VideoPlayer.isFullscreenScreenMode(oldState))
			{
				dispatchState(newState, oldState);
			}
			mPlayerContext.onScreenModeChanged(oldState, newState);
		}
	}

	@Override
	public void setViewCallback(PlayerViewCallback callback) {
		mWindow.mViewCallback = callback;
	}

	@Override
	public void setPlayerView(PlayerContainer view) {
		this.mView = view;
		mWindow.setPlayerView(view);
	}

	@Override
	public void setPending(boolean pending) {
		mPending = pending;
	}

	@Override
	public void startWindowAnimation(boolean enter, int startX, int startY) {
		mWindow.startAnimation(enter, startX, startY);
	}

	@Override
	public boolean resizeWindow(int width, int height) {
		return mWindow.resize(width, height);
	}

	@Override
	public boolean showWindow(int startX, int startY, boolean scaleAnim) {
		return mWindow.show(startX, startY, scaleAnim);
	}

	@Override
	public boolean canShowWindow(Context context) {
		return mWindow.canShow(context);
	}

	@Override
	public void moveWindowTo(int startX, int startY) {
		mWindow.moveTo(startX, startY);
	}

	@Override
	public boolean isWindowShowing() {
		return mWindow.isShowing();
	}

	@Override
	public void removeWindowView() {
		mWindow.removeView();
	}

	@Override
	public void setWindowSize(int width, int height) {
		mWindow.setSize(width, height);
	}

	@Override
	public void closeWindow() {
		mWindow.mClosing = true;
		mWindow.close();
	}
	
	public void dispatchState(int state, int oldState) {
		// prepareStateChange always runs first. Style 1 uses surface handling only with hardware
		// acceleration and a WebView that can take the view. There, 101 and full-screen states
		// rebuild the surface layout. 103 attaches the view and switches the window only when
		// coming from 101. Only style 1 marks the style as applied.
		mWindow.prepareStateChange();
		switch (mPlayerContext.getPlayerStyle()) 
		{
		case 1:
			if(mPlayerContext.isHardwareAccelerated())
			{
				if(mPlayerContext.canAttachToWebView())
				{
					if(H5VideoPlayer.isFullscreenScreenMode(state) || state == 101)
					{
						handleSurfaceState(state, oldState);
					}
					else if (state == 103)
					{
						attachView(state, oldState);
						if (oldState == 101) {
							mWindow.switchState(oldState, state);
						}
					}
				}
				else
				{
					handleStateWithoutSurface(state, oldState);
				}
			}
			else
			{
				handleStateWithoutSurface(state, oldState);
			}
			mPlayerContext.setStyleApplied(true);
			break;
		case 2:
		case 3:
			mWindow.switchState(oldState, state);
			break;
		case 4:
			mProxy.onAttachVideoView(mView, state, oldState);
			break;
		}
	}
	
	@Override
	public void restoreWindow() {
		if(mView != null && getState() == 103) {
			// Restores only when a view is set and the state is 103.
			mWindow.restore();
		}
	}
	
	/**
	 * 处理没有Surface界面下的状态切换
	 * @param state
	 * @param oldState
	 */
	public void handleStateWithoutSurface(int state, int oldState) {
		// Example: from 101 to a full-screen state, the view is attached (reported as 102) and
		// then the window switches; from 103 or any other state, the window switches without
		// attaching.
		if(state == 101) {
			handleSurfaceState(state, oldState);
		}
		else if(state == 103) {
			attachView(state, oldState);
			mWindow.switchState(oldState, state);
		}						
		
		else if(H5VideoPlayer.isFullscreenScreenMode(state)) {
			if(oldState == 103) {
				mWindow.switchState(oldState, state);
			}
			else if(oldState == 101) {
				attachView(state, oldState);
				mWindow.switchState(oldState, state);
			}
			else {
				mWindow.switchState(oldState, state);
			}
		}
	}
	
	@Override
	public void hideWindow() {
		if(getState() == 103) {
			mWindow.hide();
		}
	}
	
	/**
	 * 播放嵌入模式的视图
	 * @param state
	 * @param oldState
	 */
	public void attachView(int state, int oldState) {
		/**从切换模式转换时需要退出切换模式*/
		if(oldState == 101
				&& mPlayerContext.isSwitchMode()) 
		{
			mPlayerContext.exitSwitchMode();
		}
		/**展开状态对外按102通知*/
		int s = H5VideoPlayer.isFullscreenScreenMode(state) ? 102 : state;
		mProxy.onAttachVideoView(mView, s, oldState);
	}
	
	/**
	 * 装载Surface视图，管理视图层级
	 * @param state
	 * @param oldState
	 */
	public void handleSurfaceState(int state, int oldState) {
		/**从切换模式转换时需要退出切换模式*/
		if(state == 101
				&& mPlayerContext.isSwitchMode()){
			mPlayerContext.exitSwitchMode();
		}
		if (mView != null) {
			// Overlay mode is first set from the old state (103) or switch mode before the window
			// view is removed; the non-switch branch sets it again from the new state.
			mView.setOverlayMode(oldState == 103 || isSwitchModeState(state));
		}
		/**先移除视图，重新组织结构再加载*/
		removeWindowView();
		if(isSwitchModeState(state))
		{
			// In switch mode the controller view, not mView, is attached, and the proxy then
			// creates a SurfaceTexture.
			mProxy.onAttachVideoView(mPlayerContext.getControllerView(), state, oldState);
			mProxy.createSurfaceTexture();
		}
		else {
			if(mView != null) {
				mView.setOverlayMode(state == 103);
			}
			mProxy.onAttachVideoView(mView, state, oldState);
		}
	}
	
	@Override
	public boolean isPending() {
		return mPending;
	}
	
	@Override
	public void bringWindowToFront() {
		if(getState() == 103) {
			mWindow.bringToFront();
		}
	}
	
	@Override
	public void reattachWindow() {
		mWindow.reattach();
	}

	@Override
	public WindowManager.LayoutParams getWindowLayoutParams() {
		return mWindow.mLayoutParams;
	}

	@Override
	public void detachWindow() {
		mWindow.detach();
	}

	@Override
	public void updateWindowLayout() {
		mWindow.updateLayout();
	}

	@Override
	public void releaseWindow() {
		mWindow.release();
	}
	
	@Override
	public void resetWindowState(){
		// Replays the window switch as if entering 103 from state 0; other states do nothing.
		if(mCurrentState == 103)
			mWindow.switchState(0, 103);
	}
	
	@Override
	public View getWindowView() {
		return mWindow.getContentView();
	}

	@Override
	public boolean isRotating() {
		return mRotating;
	}
	
	@Override
	public boolean isWindowAttached() {
		return mWindow.isAttached();
	}

	private boolean mMovedBackground;
	private boolean mThroughMode;

	/** The player runs in an activity of its own, apart from the page that holds its proxy. */
	public boolean isStandalone() {
		// False when there is no activity or the proxy has no context; true only when both exist
		// and differ.
		Activity act = mPlayerContext.getActivity();
		return act != null && mProxy.getContext() != null && mProxy.getContext() != act;
	}

	/** The player view is held by the page rather than by the player's own window. */
	public boolean isAttachedToPage() {
		// The view counts as held by the page only when the window is not attached and the view
		// has a parent.
		return !mWindow.isAttached() && mView != null && mView.getParent() != null;
	}

	public boolean isOwnContext(Context ctx) {
		// A null context is never the player's own; a match with either the activity or the view's
		// context is enough.
		return ctx != null && (ctx == mPlayerContext.getActivity() || (mView != null && ctx == mView.getContext()));
	}

	/** The task was brought to the front for the player and may be sent back when it leaves. */
	public boolean canMoveBackground() {
		return mMovedBackground;
	}

	public void setMovedBackground(boolean moved) {
		mMovedBackground = moved;
	}

	/** A switch to full screen was put off (during a rotation) and has not been made yet. */
	public boolean needRestoreScreen() {
		// Example: pending set while the state is still 103 gives true; once a full-screen state
		// is current it gives false.
		return mPending && !H5VideoPlayer.isFullscreenScreenMode(mCurrentState);
	}

	public void showOverlay() {
		setOverlayVisible(true);
	}

	public void hideOverlay() {
		setOverlayVisible(false);
	}

	public void toggleOverlay() {
		View v = mPlayerContext.getControllerView();
		// Shows the controls when they are hidden or gone and hides them when visible; with no
		// controller view nothing happens.
		setOverlayVisible(v != null && v.getVisibility() != View.VISIBLE);
	}

	private void setOverlayVisible(boolean visible) {
		View v = mPlayerContext.getControllerView();
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void resetOrientation() {
		// Clears the rotation and pending flags but keeps through mode; reset clears all three.
		mRotating = false;
		mPending = false;
	}

	public void reset() {
		mRotating = false;
		mPending = false;
		mThroughMode = false;
	}

	/** The host closed its full-screen custom view: the player goes back into the page. */
	public void onCustomViewHidden() {
		// Only a full-screen state goes back to 101, as a change the user did not make; setState
		// may still refuse it.
		if (H5VideoPlayer.isFullscreenScreenMode(mCurrentState))
			setState(101, false);
	}

	public void onVideoStartShowing() {
		// Restores the window in state 103 and in any full-screen state.
		if (mCurrentState == 103 || H5VideoPlayer.isFullscreenScreenMode(mCurrentState))
			mWindow.restore();
	}

	public Object getHostObject() {
		return mProxy;
	}

	/**
	 * Through mode: while the page is dragged the video is seen through the page's own surface;
	 * it is possible only when the player draws into the page (switch mode).
	 */
	public boolean enterThroughMode(int throughMode, int startTime) {
		// Allowed only in switch mode while in state 101; the result is kept for the start, update
		// and end calls.
		mThroughMode = mPlayerContext.isSwitchMode() && mCurrentState == 101;
		return mThroughMode;
	}

	public boolean startThroughMode(int throughMode, int startTime, boolean showSurface) {
		if (!mThroughMode)
			return false;
		if (mView != null)
			mView.setOverlayMode(!showSurface);
		return true;
	}

	public void updateThroughMode(boolean showSurface, int throughMode, int dragDuration) {
		if (mThroughMode && mView != null)
			mView.setOverlayMode(!showSurface);
	}

	public void endThroughMode(int throughMode, int dragDuration) {
		if (!mThroughMode)
			return;
		// Ending always leaves overlay mode off, whatever the last update set.
		mThroughMode = false;
		if (mView != null)
			mView.setOverlayMode(false);
	}
}
