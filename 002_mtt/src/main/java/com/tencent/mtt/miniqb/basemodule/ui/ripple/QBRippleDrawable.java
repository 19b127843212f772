/*
 * Draws a filled, centred circle as the host view's background and animates it on touch.
 * attachToView installs the drawable as both background and touch listener. onTouch starts the
 * press animation on ACTION_DOWN, and on ACTION_UP or ACTION_CANCEL it posts a message that starts
 * the release animation 50 ms later. The inner AnimationImpl is the object the animators drive
 * through the "radius" and "alpha" properties; it writes mRadius and the shared mPaint alpha, and
 * each radius change invalidates the drawable. mVisible gates drawing: press and release set it,
 * and the end of the release animation clears it.
 */
package com.tencent.mtt.miniqb.basemodule.ui.ripple;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimatorSet;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;

public class QBRippleDrawable extends Drawable implements View.OnTouchListener, Handler.Callback
{
	private final AnimationImpl mAnimationImpl = new AnimationImpl();
	private View mHost = null;
	private Paint mPaint = new Paint();
	public boolean mVisible = false;
	private int mColor;
	private int mRadius;
	/**
	 * True once the host's parent has had clipChildren turned off; if the view had no parent at
	 * attach time, the first ACTION_DOWN does it instead.
	 */
	private boolean mHasSetbg = false;

	public QBRippleDrawable(int color)
	{
		setColor(color);
	}
	
	public void attachToView(View v, boolean isPermitOverlap)
	{
		// Only above API 10 (GINGERBREAD_MR1); on older SDKs nothing is attached and no ripple
		// appears.
		if(DeviceUtils.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			//为了硬件加速的时候波纹溢到外面
			if(v.getParent() != null )
			{
				((ViewGroup)v.getParent()).setClipChildren(false);
				mHasSetbg = true;
			}
			else
			{
				mHasSetbg = false;
			}
			
			v.setBackgroundDrawable(this);
			v.setOnTouchListener(this);
			setHost(v);
			mVisible = false;
		}
	}

	public void setHost(View host)
	{
		mHost = host;
	}

	public void setColor(int color)
	{
		mColor = color;
		mPaint.setColor(color);
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs this drawable, so
	 * handleMessage runs there.
	 */
	private Handler mHandler = new Handler(this);
	private static final int MSG_ENTER_RELEASE_ANIMATION = 1;

	/**
	 * Square of side 2*mRadius centred in the host, e.g. host 200x100 with mRadius 70 gives
	 * Rect(30,-20,170,120).
	 */
	private Rect getDrawableBounds()
	{
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = mHost.getWidth();
		rect.bottom = mHost.getHeight();
		return adjustRadius(rect, mRadius);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// getRadius of that square gives back mRadius: centerX 100 minus left 30 is 70.
		if (mVisible)
		{
			canvas.drawCircle(getDrawableBounds().centerX(),
					getDrawableBounds().centerY(),
					getRadius(getDrawableBounds()), mPaint);
		}
	}

	/**
	 * Target of the property animators; its setters write the outer drawable's mRadius and mPaint.
	 */
	private class AnimationImpl
	{
		public int getRadius()
		{
			return mRadius;
		}

		public void setRadius(int radius)
		{
			mRadius = radius;
			invalidateSelf();
		}

		public void setAlpha(int alpha)
		{
			mPaint.setAlpha(alpha);
		}

		public int getAlpha()
		{
			return mPaint.getAlpha();
		}

		private QBAnimatorSet mAnimatorSet;

		/**
		 * 按下事件发生时，“波纹”会快速铺满imageView
		 */

		@SuppressWarnings(
		{ "ResultOfMethodCallIgnored", "UnusedDeclaration", "SuspiciousNameCombination" })
		public void enterPressAnimation()
		{
			assert (mHost != null);
			// Stops any running set first so two sets never write radius and alpha at once.
			cancel();
			mVisible = true;

			// Host 200x100: the radius jumps to 200, then animates from 70 to 80 over 100 ms. The
			// alpha animator holds the colour's own alpha, restoring a paint alpha that an earlier
			// release faded to 0.
			setRadius(Math.max(mHost.getWidth(), mHost.getHeight()));
			QBObjectAnimator alphaAnimator = QBObjectAnimator.ofInt(this,
					"alpha", Color.alpha(mColor), Color.alpha(mColor));// 透明度不变
			int radius = Math.max(mHost.getWidth(), mHost.getHeight()) / 2;
			QBObjectAnimator scaleAnimator = QBObjectAnimator.ofInt(this,
					"radius", (int) (radius * 0.7f),
					(int) (radius * 0.8f));// 变化范围更小
			mAnimatorSet = new QBAnimatorSet();
			mAnimatorSet.playTogether(alphaAnimator, scaleAnimator);
			mAnimatorSet.setDuration(100);
			mAnimatorSet.setInterpolator(new AccelerateInterpolator());
			mAnimatorSet.start();
		}

		/**
		 * 松开事件发生时，“波纹”会慢慢变透明并同时慢慢变大
		 */
		@SuppressWarnings(
		{ "ResultOfMethodCallIgnored", "UnusedDeclaration", "SuspiciousNameCombination" })
		public void enterReleaseAnimation()
		{
			// A NullPointerException while building or starting the set is swallowed, and no
			// release animation runs.
			try
			{
				assert (mHost != null);
				cancel();
				mVisible = true;
				// Host 200x100: fades from the colour's alpha to 0 while the radius grows from 80
				// to 160 over 300 ms.
				QBObjectAnimator alphaAnimator = QBObjectAnimator.ofInt(this,
						"alpha", Color.alpha(mColor), 0);
				int radius = Math.max(mHost.getWidth(), mHost.getHeight()) / 2;
				QBObjectAnimator scaleAnimator = QBObjectAnimator.ofInt(this,
						"radius", (int) (radius * 0.8f), (int) (radius * 1.6f));
				mAnimatorSet = new QBAnimatorSet();
				mAnimatorSet.playTogether(alphaAnimator, scaleAnimator);
				mAnimatorSet.setDuration(300);
				mAnimatorSet.setInterpolator(new DecelerateInterpolator());
				mAnimatorSet.addListener(new QBAnimator.QBAnimatorListener() {

					@Override
					public void onAnimationStart(QBAnimator animation)
					{
					}

					@Override
					public void onAnimationRepeat(QBAnimator animation)
					{
					}

					@Override
					public void onAnimationEnd(QBAnimator animation)
					{
						// Hides the circle once the fade ends and redraws without it.
						mVisible = false;
						invalidateSelf();
					}

					@Override
					public void onAnimationCancel(QBAnimator animation)
					{
					}

				});
				mAnimatorSet.start();
			}
			catch (NullPointerException e)
			{
			}
		}

		private void cancel()
		{
			if (mAnimatorSet != null && mAnimatorSet.isRunning())
			{
				mAnimatorSet.cancel();
			}
		}
		public AnimationImpl()
		{
		}
	}

	/**
	 * Shares mPaint with AnimationImpl, so a running animation overwrites this value.
	 */
	@Override
	public void setAlpha(int alpha)
	{
		mPaint.setAlpha(alpha);
	}

	@Override
	public int getAlpha()
	{
		return mPaint.getAlpha();
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			if (!mHasSetbg)
			{
				//为了硬件加速的时候波纹溢到外面
				((ViewGroup) mHost.getParent()).setClipChildren(false);
				mHasSetbg = true;
			}
			// Drops a pending release from an earlier touch so it cannot start after this new
			// press.
			mHandler.removeMessages(MSG_ENTER_RELEASE_ANIMATION);
			mAnimationImpl.enterPressAnimation();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Delays the release by 50 ms, letting part of the 100 ms press animation show on a
			// quick tap.
			mHandler.sendEmptyMessageDelayed(MSG_ENTER_RELEASE_ANIMATION,50);
			break;
		}
		// Returning false leaves the event to the view's own handling, so clicks still work.
		return false;

	}

	/**
	 * Square with the given centre and half-side radius.
	 */
	public static Rect of(int centerX, int centerY, int radius)
	{
		return new Rect(centerX - radius, centerY - radius, centerX + radius,
				centerY + radius);
	}

	/**
	 * Half the width, measured from the left edge to the centre; for a square built by of this is
	 * its radius.
	 */
	public static int getRadius(Rect square)
	{
		return square.centerX() - square.left;
	}

	/**
	 * Keeps the rect's radius and recentres it on the given point.
	 */
	public static Rect adjustCenter(Rect rect,int centerX,int centerY)
	{
		return of(centerX, centerY, getRadius(rect));
	}
	
	public static Rect adjustRadius(Rect rect,int radius)
	{
		return of(rect.centerX(), rect.centerY(), radius);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_ENTER_RELEASE_ANIMATION:
			mAnimationImpl.enterReleaseAnimation();
			break;
		}
		return false;
	}

}
