/*
 * Animates a view's bounds by running a float animator from 0 to 1 and, on each frame, measuring
 * and laying out the view at the rectangle interpolated between a start and an end rectangle.
 * Callers chain animate(view), setAnimationSize, setDuration, setInterpolator and the optional
 * listener and layoutWhenFinished runnable, then call startAnimation, which reads the duration and
 * interpolator at that moment. Lifecycle callbacks are forwarded to the optional listener, and on
 * end the layout runnable runs before the listener is told.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;
import android.view.animation.Interpolator;

import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;

public class QBSizeAnimator implements QBValueAnimator.AnimatorUpdateListener, QBAnimator.QBAnimatorListener {
	private long mDuration;
	private Interpolator mInterPolator;
	private View mView;
	private QBValueAnimator mAnimator;

	protected float mStartLeft;
	protected float mStartTop;
	protected float mStartRight;
	protected float mStartBottom;

	protected float mEndLeft;
	protected float mEndTop;
	protected float mEndRight;
	protected float mEndBottom;

	protected float mCurrLeft;
	protected float mCurrTop;
	protected float mCurrRight;
	protected float mCurrBottom;

	/**
	 * Per-edge distance (end minus start), set by setAnimationSize and scaled by the animated
	 * fraction on every frame.
	 */
	private float mLeftTotal;
	private float mTopTotal;
	private float mRightTotal;
	private float mBottomTotal;

	private QBAnimator.QBAnimatorListener mListener;
	private Runnable mLayoutOnFinished;

	public QBSizeAnimator setListener(QBAnimator.QBAnimatorListener listener) {
		this.mListener = listener;
		return this;
	}

	private QBSizeAnimator(View view) {
		mView = view;
	}

	public static QBSizeAnimator animate(View view) {
		return new QBSizeAnimator(view);
	}

	public QBSizeAnimator setAnimationSize(float startLeft, float startTop, float startRight, float startBottom,
			float endLeft, float endTop, float endRight, float endBottom) {
		mStartLeft = startLeft;
		mEndLeft = endLeft;
		// For example, startLeft 10 and endLeft 110 give a total of 100.
		mLeftTotal = mEndLeft - mStartLeft;
		mStartTop = startTop;
		mEndTop = endTop;
		mTopTotal = mEndTop - mStartTop;
		mStartRight = startRight;
		mEndRight = endRight;
		mRightTotal = mEndRight - mStartRight;
		mStartBottom = startBottom;
		mEndBottom = endBottom;
		mBottomTotal = mEndBottom - mStartBottom;

		return this;
	}

	public void startAnimation() {
		// The animation only starts while the view has a parent; otherwise no animator is created,
		// no callbacks reach the listener and the layout runnable never runs.
		if (mView.getParent() != null) {
			// A new 0-to-1 animator is built on each call, and onAnimationUpdate maps its fraction
			// onto the four edges.
			mAnimator = QBValueAnimator.ofFloat(0f, 1f);
			mAnimator.setDuration(mDuration);
			mAnimator.setInterpolator(mInterPolator);
			mAnimator.addUpdateListener(this);
			mAnimator.addListener(this);
			mAnimator.start();
		}
	}

	public QBSizeAnimator setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}

	public QBSizeAnimator setInterpolator(Interpolator interpolator) {
		this.mInterPolator = interpolator;
		return this;
	}

	public QBSizeAnimator layoutWhenFinished(Runnable runnable) {
		this.mLayoutOnFinished = runnable;
		return this;
	}

	@Override
	public void onAnimationUpdate(QBValueAnimator animation) {
		float percent = (Float) animation.getAnimatedValue();
		int currLeft, currRight, currTop, currBottom;
		// Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: total
		// 100, start 10 and fraction 0.337 give 33.7 + 10 + 0.5 = 44.2, so 44.
		currLeft = (int) (mLeftTotal * percent + mStartLeft + 0.5f);
		currRight = (int) (mRightTotal * percent + mStartRight + 0.5f);
		currTop = (int) (mTopTotal * percent + mStartTop + 0.5f);
		currBottom = (int) (mBottomTotal * percent + mStartBottom + 0.5f);

		if (mView != null) {
			int width = currRight - currLeft;
			int height = currBottom - currTop;
			// EXACTLY specs force the measured size to equal the interpolated width and height, so
			// the view and its children are measured against the animated size before layout
			// places them.
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			mView.layout(currLeft, currTop, currRight, currBottom);
			mView.invalidate();
		}
	}

	@Override
	public void onAnimationStart(QBAnimator animation) {
		if (mListener != null) {
			mListener.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(QBAnimator animation) {
		// Runs only from onAnimationEnd, ahead of the listener's end callback; onAnimationCancel
		// does not call it.
		if (mLayoutOnFinished != null) {
			mLayoutOnFinished.run();
		}

		if (mListener != null) {
			mListener.onAnimationEnd(animation);
		}
	}

	@Override
	public void onAnimationCancel(QBAnimator animation) {
		if (mListener != null) {
			mListener.onAnimationCancel(animation);
		}
	}

	@Override
	public void onAnimationRepeat(QBAnimator animation) {
		if (mListener != null) {
			mListener.onAnimationRepeat(animation);
		}
	}
}
