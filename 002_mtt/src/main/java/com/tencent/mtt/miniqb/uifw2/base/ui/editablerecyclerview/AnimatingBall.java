package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

/**
 * One of the three balls of the refresh header: it grows as the header is pulled down and pulses,
 * a little after the ball before it, while the refresh runs.
 */
public class AnimatingBall {
	public static int BALL_SIZE = UIResourceDimen.dip2px(8);

	static final long PULSE_DURATION = 600;
	static final long PULSE_STAGGER = 150;

	final InvalidateCallback mCallback;
	final int mIndex;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	ValueAnimator mAnimator;
	boolean mAnimating = false;
	float mScale = 1f;

	public AnimatingBall(InvalidateCallback callback, int index) {
		mCallback = callback;
		mIndex = index;
	}

	public void setInitialColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * offsetY: the list's offset, minus the height pulled down; maxY: lowest centre allowed;
	 * startX: centre of the first ball, the others follow at BALL_SIZE + BALL_MARGIN_H.
	 */
	public void draw(Canvas canvas, int offsetY, int maxY, int startX) {
		int pulled = -offsetY;
		if (pulled <= 0) {
			return;
		}
		float scale = mAnimating ? mScale : Math.min(1f, pulled / (float) QBRefreshHeader.CONTENT_HEIGHT);
		float radius = BALL_SIZE / 2f * scale;
		float cx = startX + mIndex * (BALL_SIZE + QBRefreshHeader.BALL_MARGIN_H);
		float cy = pulled < 2 * QBRefreshHeader.BALL_MARING_V ? pulled / 2f : pulled - QBRefreshHeader.BALL_MARING_V;
		cy = Math.min(cy, maxY);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	public void animateRefresh() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(PULSE_DURATION);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setStartDelay(mIndex * PULSE_STAGGER);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				mScale = 1f - 0.5f * (float) Math.sin(Math.PI * fraction);
				mCallback.postInvalidate();
			}
		});
		mAnimating = true;
		mScale = 1f;
		mAnimator.start();
	}

	public void stopAllAnimators() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mAnimating = false;
		mScale = 1f;
		mCallback.postInvalidate();
	}
}
