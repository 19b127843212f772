/*
 * Watches a view's layout passes to tell whether the soft keyboard is up, by comparing the view's
 * height with the window's visible frame. Each show or hide change is reported to the listener on
 * the main thread through a handler. The constructor registers for layout events, registers again
 * on each attach and unregisters on detach.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 输入法监听器，动态监听输入法是否弹起
 * 
 *
 */
public class GameInputMethodMonitor
	implements
		ViewTreeObserver.OnGlobalLayoutListener,
		Handler.Callback
{

	public interface IGameInputMethodListener
	{
		void onInputMethodHide();

		void onInputMethodShow();
	}

	private View view = null;

	private Handler handler = null;

	private IGameInputMethodListener listener = null;

	// 记录整个可用于绘制的区域
	private Rect visibleFrame = new Rect();

	private int viewWidth = 0;

	private int bottomGap = 0;

	// 软键盘高度阈值
	private int keyboardThreshold = 200;

	private int frameWidth = -1;

	private int lastFrameHeight = -1;

	// 软键盘是否已显示
	private boolean inputMethodShown = false;

	public GameInputMethodMonitor(View view, IGameInputMethodListener listener)
	{
		super();
		this.view = view;
		this.handler = new Handler(Looper.getMainLooper(), this);
		this.listener = listener;
		this.view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
				ViewTreeObserver observer = v.getViewTreeObserver();
				// Removing before adding keeps a single registration when the constructor has
				// already added one.
				observer.removeGlobalOnLayoutListener(GameInputMethodMonitor.this);
				observer.addOnGlobalLayoutListener(GameInputMethodMonitor.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v)
			{
				v.getViewTreeObserver().removeGlobalOnLayoutListener(GameInputMethodMonitor.this);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == MSG_INPUT_DISMISS)
		{
			if (listener != null)
			{
				listener.onInputMethodHide();
			}
		}
		else if (msg.what == MSG_INPUT_SHOW)
		{
			if (listener != null)
			{
				listener.onInputMethodShow();
			}
			return false;
		}
		else
		{
			return false;
		}
		return true;
	}

	private static final int MSG_INPUT_DISMISS = 2;

	private static final int MSG_INPUT_SHOW = 1;
	
	@Override
	public void onGlobalLayout()
	{
		int newHeight = -1;
		try
		{
			this.view.getWindowVisibleDisplayFrame(this.visibleFrame);
		}
		catch (SecurityException e)
		{
		}
		newHeight = visibleFrame.bottom - visibleFrame.top;
		// Skips a negative height and any pass whose visible height matches the last handled one;
		// if reading the frame threw, the previous frame values are reused.
		if (newHeight < 0 || this.lastFrameHeight == newHeight)
		{
			return;
		}
		int viewHeight = view.getHeight();
		if (viewHeight > 0)
		{
			// A gap above 200 px counts as a shown keyboard: a 1920 px view with an 1100 px frame
			// leaves 820 (shown), while 1900 leaves 20 (hidden).
			if (viewHeight - newHeight > keyboardThreshold)
			{
				// 键盘弹起
				if (!inputMethodShown)
				{
					inputMethodShown = true;
					// The inputMethodShown flag means only changes send messages, and removal
					// drops any duplicate still pending.
					handler.removeMessages(MSG_INPUT_SHOW);
					handler.sendEmptyMessage(MSG_INPUT_SHOW);
				}
			}
			else
			{
				// 键盘收起
				if (inputMethodShown)
				{
					inputMethodShown = false;
					handler.removeMessages(MSG_INPUT_DISMISS);
					handler.sendEmptyMessage(MSG_INPUT_DISMISS);
				}
			}
			this.frameWidth = visibleFrame.right - visibleFrame.left;
			// Updated only when the view has a positive height, so a pass before the view is laid
			// out is checked again on the next layout.
			this.lastFrameHeight = newHeight;
			this.viewWidth = view.getWidth();
			this.bottomGap = viewHeight - visibleFrame.bottom;
		}
	}
}
