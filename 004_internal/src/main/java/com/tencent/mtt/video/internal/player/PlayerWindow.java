/*
 * Moves the player container into a black FrameLayout and adds that frame to the WindowManager,
 * either as a full-screen window or as a small floating one; it takes the frame out again when the
 * player goes back to the page. switchState picks the mode, attach builds fresh layout params and
 * adds the frame, and detach and reattach remove it and add it back with the same params.
 * mAttached tracks whether the frame is currently added. The floating bounds are remembered so
 * that a later floating attach uses them.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.player.ui.PlayerContainer;
import com.tencent.mtt.video.internal.player.ui.PlayerViewCallback;

/**
 * The window that shows the player's view outside the page: full screen for the expanded states
 * (102, 104, 105) and a small floating window for 103. It is a window of the player's activity
 * (or an overlay window when there is none), holding the player container.
 */
public class PlayerWindow {

	/**
	 * Floating size used until setBounds, setSize or resize sets another; 480 by 270 is a 16:9
	 * shape.
	 */
	static final int DEFAULT_LITE_WIDTH = 480;
	static final int DEFAULT_LITE_HEIGHT = 270;

	final PlayerContext mContext;
	boolean mClosing;
	/**
	 * Params of the current or last window, null until the first attach. The floating setters
	 * write into it only while not full screen, so full-screen params are never shrunk.
	 */
	WindowManager.LayoutParams mLayoutParams;
	PlayerViewCallback mViewCallback;
	private PlayerContainer mPlayerView;
	private FrameLayout mContentView;
	private WindowManager mWindowManager;
	/**
	 * Set only by a successful addView and cleared by detach; updateLayout, detach and
	 * bringToFront do nothing while it is false.
	 */
	private boolean mAttached;
	private boolean mFullscreen;
	private int mLiteX, mLiteY;
	private int mLiteWidth = DEFAULT_LITE_WIDTH, mLiteHeight = DEFAULT_LITE_HEIGHT;

	public PlayerWindow(PlayerContext context) {
		this.mContext = context;
	}

	/**
	 * The activity comes first, so the window belongs to it; without one the player view's context
	 * is used, and null means no window can be built.
	 */
	Context getContext() {
		Activity act = mContext.getActivity();
		if (act != null)
			return act;
		return mPlayerView != null ? mPlayerView.getContext() : null;
	}

	/**
	 * Fetched lazily and cached; it stays null while no context exists, which makes attach and
	 * reattach give up.
	 */
	WindowManager getWindowManager() {
		if (mWindowManager == null) {
			Context ctx = getContext();
			if (ctx != null)
				mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * Created once and reused for every later attach; returns null when there is no context.
	 */
	FrameLayout ensureContentView() {
		if (mContentView == null) {
			Context ctx = getContext();
			if (ctx == null)
				return null;
			mContentView = new FrameLayout(ctx);
			mContentView.setBackgroundColor(0xFF000000);
		}
		return mContentView;
	}

	WindowManager.LayoutParams buildParams(boolean fullscreen) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		boolean hasActivity = mContext.getActivity() != null;
		// Without an activity the window must be an overlay: TYPE_APPLICATION_OVERLAY from Android
		// O on, TYPE_PHONE before it. canShow checks the permission for that case.
		lp.type = hasActivity ? WindowManager.LayoutParams.TYPE_APPLICATION
				: (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE);
		lp.format = PixelFormat.RGBA_8888;
		// Top-left gravity makes lp.x and lp.y offsets from the screen's top-left corner, which
		// moveTo relies on.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		if (fullscreen) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		} else {
			lp.width = mLiteWidth;
			lp.height = mLiteHeight;
			lp.x = mLiteX;
			lp.y = mLiteY;
			// Touches outside the floating window pass to what lies behind it, and the window
			// never takes key focus.
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		return lp;
	}

	/** Remembers the floating window's bounds; sizes of 0 keep the current size. */
	public void setBounds(int width, int height, int x, int y) {
		// Example: setBounds(0, 0, 10, 20) only moves the window to (10, 20) and keeps its size.
		if (width > 0 && height > 0) {
			mLiteWidth = width;
			mLiteHeight = height;
		}
		mLiteX = x;
		mLiteY = y;
		if (mLayoutParams != null && !mFullscreen) {
			mLayoutParams.x = x;
			mLayoutParams.y = y;
			mLayoutParams.width = mLiteWidth;
			mLayoutParams.height = mLiteHeight;
			updateLayout();
		}
	}

	public void setPlayerView(PlayerContainer view) {
		this.mPlayerView = view;
	}

	public void startAnimation(boolean enter, int startX, int startY) {
		if (mContentView == null)
			return;
		ScaleAnimation anim = enter ? new ScaleAnimation(0.5f, 1f, 0.5f, 1f, startX, startY)
				: new ScaleAnimation(1f, 0.5f, 1f, 0.5f, startX, startY);
		anim.setDuration(200);
		mContentView.startAnimation(anim);
	}

	public boolean resize(int width, int height) {
		// Returns false for a non-positive or unchanged size. For example, resize(480, 270) on a
		// fresh window returns false and changes nothing.
		if (width <= 0 || height <= 0 || (width == mLiteWidth && height == mLiteHeight))
			return false;
		setSize(width, height);
		return true;
	}

	/** Shows the floating window at (x, y). */
	public boolean show(int x, int y, boolean scaleAnim) {
		// The position is stored before attaching, so the params that attach builds pick it up.
		moveTo(x, y);
		if (!attach(false))
			return false;
		if (scaleAnim)
			startAnimation(true, 0, 0);
		return true;
	}

	public boolean canShow(Context context) {
		// An activity window needs no permission; an overlay needs canDrawOverlays from Android M
		// on.
		if (context instanceof Activity || mContext.getActivity() != null)
			return true;
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	public void moveTo(int x, int y) {
		mLiteX = x;
		mLiteY = y;
		if (mLayoutParams != null && !mFullscreen) {
			mLayoutParams.x = x;
			mLayoutParams.y = y;
			updateLayout();
		}
	}

	public boolean isShowing() {
		// hide() leaves the frame added but invisible, so showing also requires VISIBLE.
		return mAttached && mContentView != null && mContentView.getVisibility() == View.VISIBLE;
	}

	/** Takes the player view out of the window and closes the window. */
	public void removeView() {
		// The view is removed only while this frame is its parent, so a view already moved
		// elsewhere is left alone.
		if (mContentView != null && mPlayerView != null && mPlayerView.getParent() == mContentView)
			mContentView.removeView(mPlayerView);
		detach();
	}

	public void setSize(int width, int height) {
		mLiteWidth = width;
		mLiteHeight = height;
		if (mLayoutParams != null && !mFullscreen) {
			mLayoutParams.width = width;
			mLayoutParams.height = height;
			updateLayout();
		}
	}

	public void close() {
		removeView();
		mClosing = false;
	}

	public void prepareStateChange() {
		if (mContentView != null)
			mContentView.clearAnimation();
	}

	/** Puts the player view where newState wants it: full screen, floating, or back to the page. */
	public void switchState(int oldState, int newState) {
		// 103 gets the floating window, and the full-screen modes and 106 get the full-screen
		// window. Any other state, such as 101 in the page, takes the view out.
		if (newState == 103) {
			attach(false);
		} else if (H5VideoPlayer.isFullscreenScreenMode(newState) || newState == 106) {
			attach(true);
		} else {
			removeView();
		}
	}

	boolean attach(boolean fullscreen) {
		FrameLayout content = ensureContentView();
		WindowManager wm = getWindowManager();
		if (content == null || wm == null)
			return false;
		// The container is first taken from its current parent, because Android refuses to add a
		// view that already has one.
		if (mPlayerView != null && mPlayerView.getParent() != content) {
			ViewParent parent = mPlayerView.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(mPlayerView);
			content.addView(mPlayerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Visibility is reset because hide() may have left the frame invisible.
		content.setVisibility(View.VISIBLE);
		// If the frame is already added in this mode, nothing is rebuilt. A mode change removes
		// the frame and adds it again with params built for the new mode.
		if (mAttached && mFullscreen == fullscreen)
			return true;
		if (mAttached)
			detach();
		mFullscreen = fullscreen;
		mLayoutParams = buildParams(fullscreen);
		try {
			wm.addView(content, mLayoutParams);
			mAttached = true;
		} catch (RuntimeException e) {
			mAttached = false;
		}
		return mAttached;
	}

	public void restore() {
		if (mContentView != null)
			mContentView.setVisibility(View.VISIBLE);
		reattach();
	}

	public void hide() {
		if (mContentView != null)
			mContentView.setVisibility(View.INVISIBLE);
	}

	public void bringToFront() {
		if (!mAttached)
			return;
		// The frame is removed and added again with the same params.
		detach();
		reattach();
	}

	public void reattach() {
		// This needs params from an earlier attach, and it does nothing while the frame is already
		// added.
		if (mAttached || mContentView == null || mLayoutParams == null)
			return;
		WindowManager wm = getWindowManager();
		if (wm == null)
			return;
		try {
			wm.addView(mContentView, mLayoutParams);
			mAttached = true;
		} catch (RuntimeException e) {
			mAttached = false;
		}
	}

	public void detach() {
		if (!mAttached || mContentView == null)
			return;
		try {
			// removeViewImmediate takes the frame off at once, so a following addView of the same
			// frame does not find it still attached. Failures are ignored and the flag is cleared
			// anyway.
			getWindowManager().removeViewImmediate(mContentView);
		} catch (RuntimeException e) {
		}
		mAttached = false;
	}

	public void updateLayout() {
		if (!mAttached || mContentView == null || mLayoutParams == null)
			return;
		try {
			getWindowManager().updateViewLayout(mContentView, mLayoutParams);
		} catch (RuntimeException e) {
		}
	}

	public void release() {
		removeView();
		// Dropping the frame makes the next attach build a new one; the window manager stays
		// cached.
		mContentView = null;
		mPlayerView = null;
		mViewCallback = null;
	}

	public View getContentView() {
		return mContentView;
	}

	public boolean isAttached() {
		return mAttached;
	}
}
