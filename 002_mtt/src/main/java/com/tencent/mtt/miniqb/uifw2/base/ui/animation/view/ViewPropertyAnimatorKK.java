/*
 * Runs animations through the platform ViewPropertyAnimator returned by mNative.get() and bridges
 * its callbacks to this class's listener, one-shot start and end actions and optional FPS
 * recording. start() moves the pending start and end actions into maps keyed by a new animator
 * object. It then installs a platform listener that looks up and removes those entries when the
 * animation begins, ends or is cancelled. When mNative yields null, the actions are still moved
 * into the maps but no listener is set and nothing starts.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.tencent.mtt.miniqb.uifw2.apicompat.ApiCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.miniqb.uifw2.support.v4.util.AnimationsFpsDebugger;

public class ViewPropertyAnimatorKK extends ViewPropertyAnimatorJB {

	ViewPropertyAnimatorKK(View view) {
		super(view);
	}

	@Override
	public QBViewPropertyAnimator setUpdateListener(UpdateListener listener) {
		// The listener is stored only while the native animator is still reachable; otherwise the
		// call has no effect and just returns this.
		ViewPropertyAnimator view = mNative.get();
		if (view != null) {
			mUpdateListener = listener;
		}
		return this;
	}

	@Override
	public void start() {
		System.currentTimeMillis();
		// Serves only as the key for the pending start/end actions
		final QBValueAnimator animator = QBValueAnimator.ofFloat(1f);
		ViewPropertyAnimator view = mNative.get();
		// Moving the action into the map and clearing the pending field ties it to this start
		// only, so a later start() won't run it again.
		if (mPendingOnStartAction != null) {
			mAnimatorOnStartMap.put(animator, mPendingOnStartAction);
			mPendingOnStartAction = null;
		}
		if (mPendingOnEndAction != null) {
			mAnimatorOnEndMap.put(animator, mPendingOnEndAction);
			mPendingOnEndAction = null;
		}
		if (view != null)
		view.setListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				if (mListener != null) {
					// Null is passed because no QBAnimator corresponds to the platform animation.
					mListener.onAnimationStart(null);
				}
				if (mAnimatorOnStartMap != null) {
					Runnable r = mAnimatorOnStartMap.get(animator);
					if (r != null)
						r.run();
					mAnimatorOnStartMap.remove(animator);
				}

				// Recording starts here, and the end callback clears mEnableFps and mFpsTag, so
				// withFps must be called again before each animation that should be measured.
				if (mEnableFps) {
					mAnimationsFpsDebugger = new AnimationsFpsDebugger(mFpsTag);
					mAnimationsFpsDebugger.startRecordingFps();
				}
			}

			public void onAnimationRepeat(Animator animation) {
				if (mListener != null) {
					mListener.onAnimationRepeat(null);
				}
			}

			public void onAnimationEnd(Animator animation) {
				// Clears the layer request so the next animation gets a hardware layer only if
				// withLayer is called again.
				mWithLayer = false;
				if (mListener != null) {
					mListener.onAnimationEnd(null);
				}
				if (mAnimatorOnEndMap != null) {
					Runnable r = mAnimatorOnEndMap.get(animator);
					if (r != null) {
						r.run();
					}
					mAnimatorOnEndMap.remove(animator);
				}
				if (mEnableFps && mAnimationsFpsDebugger != null) {
					mEnableFps = false;
					mFpsTag = null;
					mAnimationsFpsDebugger.stopRecordingFps(System.currentTimeMillis());
					mAnimationsFpsDebugger = null;
				}
			}

			public void onAnimationCancel(Animator animation) {
				if (mListener != null) {
					mListener.onAnimationCancel(null);
				}
				if (mAnimatorOnEndMap != null) {
					// On cancel the end action is dropped without running, as withEndAction
					// describes.
					mAnimatorOnEndMap.remove(animator);
				}
			}
		});
		if (view != null) {
			if (mWithLayer) {
				view.withLayer();
			}
			if (mUpdateListener != null) {

				// Each frame passes the platform animator's animated value to the caller's
				// UpdateListener.
				ApiCompat.setUpdateListener(view, new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						mUpdateListener.onUpdate(value);
					}
				});
			}
			view.start();
		}
	}

}
