/*
 * Hosts a content view in a separate window added through the WindowManager: setContentView fills
 * a root FrameLayout, show adds it with the params built in the constructor, and dismiss removes
 * it, after the exit animation when one is set. The window takes no focus and watches outside
 * touches, and the root dismisses on such a touch. The showing flag guards show and dismiss
 * against repeated calls and is checked again when the exit animation ends. createView is a
 * separate static helper that builds a player icon button.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;

/**
 * A small popup window over the player (menus, clarity list): its content goes into a window of
 * its own; a touch outside dismisses it. createView makes the player's small buttons.
 */
public class VideoBaseViewFactory implements DialogInterface {

	/** Button ids for createView. */
	public static final int VIEW_CLOSE = 1;

	protected final IH5VideoMediaController controller;
	protected final Context context;
	private final FrameLayout root;
	private final WindowManager.LayoutParams params;
	private Animation enterAnimation;
	private Animation exitAnimation;
	private View animationTarget;
	private boolean showing;
	private DialogInterface.OnDismissListener dismissListener;

	public VideoBaseViewFactory(IH5VideoMediaController controller, Context context) {
		this.controller = controller;
		this.context = context;
		this.root = new FrameLayout(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Outside touches arrive through FLAG_WATCH_OUTSIDE_TOUCH; a down that reaches the
				// root itself because no child consumed it also dismisses.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_DOWN) {
					dismiss();
					return true;
				}
				return super.onTouchEvent(event);
			}
		};
		this.params = new WindowManager.LayoutParams();
		// An application window when the context is an Activity; otherwise an overlay type, which
		// from Android O must be TYPE_APPLICATION_OVERLAY.
		params.type = context instanceof Activity ? WindowManager.LayoutParams.TYPE_APPLICATION
				: (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE);
		params.format = PixelFormat.TRANSLUCENT;
		// Not focusable and not touch modal, so outside touches go to the windows behind while
		// this one still receives ACTION_OUTSIDE.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
	}

	public static VideoBaseView createView(Context context, View.OnClickListener listener, int id) {
		VideoBaseView view = new VideoBaseView(context);
		view.setId(id);
		// Only VIEW_CLOSE gets an icon here; other ids give a button without one.
		if (id == VIEW_CLOSE)
			view.setIconName("video_frame_adv_close");
		view.setOnClickListener(listener);
		// The button goes into a FrameLayout, whose params its holder adjusts (VideoBottomBar).
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void setContentView(View content, ViewGroup.LayoutParams lp) {
		root.removeAllViews();
		root.addView(content, lp);
	}

	public void setAnimations(Animation enter, Animation exit) {
		this.enterAnimation = enter;
		this.exitAnimation = exit;
	}

	public void setAnimationTarget(View target) {
		this.animationTarget = target;
	}

	public WindowManager.LayoutParams getWindowParams() {
		return params;
	}

	WindowManager getWindowManager() {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void show() {
		if (showing)
			return;
		// Stops any running animation on the target before the window is added again.
		if (animationTarget != null)
			animationTarget.clearAnimation();
		try {
			getWindowManager().addView(root, params);
			showing = true;
		} catch (RuntimeException e) {
			showing = false;
			return;
		}
		if (enterAnimation != null && animationTarget != null)
			animationTarget.startAnimation(enterAnimation);
	}

	public boolean isShowing() {
		return showing;
	}

	public void dismiss() {
		if (!showing)
			return;
		// Cleared first so calls made from the dismiss listener or from further touches return
		// early.
		showing = false;
		if (exitAnimation != null && animationTarget != null) {
			exitAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The window is removed only if nothing set showing again while the animation
					// ran.
					if (!showing)
						removeRoot();
				}
			});
			animationTarget.startAnimation(exitAnimation);
		} else {
			removeRoot();
		}
		// Called right away, before an exit animation has ended and the window is gone.
		if (dismissListener != null)
			dismissListener.onDismiss(this);
	}

	private void removeRoot() {
		try {
			// removeViewImmediate throws when the root is not attached; that failure is ignored.
			getWindowManager().removeViewImmediate(root);
		} catch (RuntimeException e) {
		}
	}

	@Override
	public void cancel() {
		dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Reads a named dimension from the resources in pixels.
	 */
	protected int dp(String name) {
		return TESResources.getDimensionPixelSize(name);
	}
}
