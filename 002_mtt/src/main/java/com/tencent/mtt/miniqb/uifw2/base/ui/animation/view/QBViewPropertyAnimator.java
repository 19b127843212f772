package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.support.v4.util.AnimationsFpsDebugger;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Per-view animator facade. The static factory picks an implementation by API level and caches one
 * instance per view, so options and pending actions set between calls carry over.
 */
public abstract class QBViewPropertyAnimator {

	/**
	 * Weak keys let a cached entry go once its view is otherwise unreachable. An entry whose value
	 * strongly refers back to its view is never cleared. WeakHashMap is unsynchronized, so animate
	 * must be called from one thread.
	 */
	private static final WeakHashMap<View, QBViewPropertyAnimator> ANIMATORS =
			new WeakHashMap<View, QBViewPropertyAnimator>(0);

	/**
	 * Created when an animation starts with mEnableFps set, and dropped when that animation ends.
	 */
	protected AnimationsFpsDebugger mAnimationsFpsDebugger;
	/**
	 * Applies to the next animation only. The KK variant resets this flag and mFpsTag when that
	 * animation ends.
	 */
	protected boolean mEnableFps = false;
	protected String mFpsTag;

	/**
	 * Start and end actions keyed by the animator of the start() call that took them. An action
	 * can then fire only for the animation it was given to, even if start() is called again before
	 * it ends.
	 */
	protected HashMap<QBAnimator, Runnable> mAnimatorOnEndMap;
	protected HashMap<QBAnimator, Runnable> mAnimatorOnStartMap;
	/**
	 * Held until start() moves them into the maps above and clears them. Each action therefore
	 * belongs to exactly one start().
	 */
	protected Runnable mPendingOnEndAction;
	protected Runnable mPendingOnStartAction;

	/**
	 * Repeated calls for the same view return the same instance. The implementation is chosen on
	 * the first call only.
	 */
	public static QBViewPropertyAnimator animate(View view) {
		QBViewPropertyAnimator viewPropertyAnimator = ANIMATORS.get(view);
		if (viewPropertyAnimator == null) {
			// Build.VERSION.SDK is a string; Integer.valueOf throws NumberFormatException if it is
			// not numeric. Levels are tested from newest to oldest so each device gets the newest
			// variant it supports: API 19 gives KK, and API 18 gives JB.
			if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
				viewPropertyAnimator = new ViewPropertyAnimatorKK(view);
			} else if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
				viewPropertyAnimator = new ViewPropertyAnimatorJB(view);
			} else if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				viewPropertyAnimator = new ViewPropertyAnimatorHC(view);
			} else {
				viewPropertyAnimator = new ViewPropertyAnimatorPreHC(view);
			}
			ANIMATORS.put(view, viewPropertyAnimator);
		}
		return viewPropertyAnimator;
	}

	/**
	 * Records frame rate under fpsTag for the next animation only.
	 */
	public QBViewPropertyAnimator withFps(String fpsTag) {
		mEnableFps = true;
		mFpsTag = fpsTag;
		return this;
	}

	/**
	 * Receives the animated value on every frame of the animation.
	 */
	public interface UpdateListener {
		void onUpdate(float value);
	}

	protected UpdateListener mUpdateListener;

	/**
	 * TargetApi only silences lint for this method. Subclasses may ignore the listener; the KK
	 * variant stores it only while its platform animator is still reachable.
	 */
	@TargetApi(11)
	public QBViewPropertyAnimator setUpdateListener(UpdateListener listener) {
		mUpdateListener = listener;
		return this;
	}

	/**
	 * This method will cause the View's <code>alpha</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 *
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator alpha(float value);

	/**
	 * This method will cause the View's <code>alpha</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator alphaBy(float value);

	/**
	 * This method will cause the View's <code>rotation</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator rotation(float value);

	/**
	 * This method will cause the View's <code>rotation</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator rotationBy(float value);

	/**
	 * This method will cause the View's <code>rotationX</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator rotationX(float value);

	/**
	 * This method will cause the View's <code>rotationX</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator rotationXBy(float value);

	/**
	 * This method will cause the View's <code>rotationY</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator rotationY(float value);

	/**
	 * This method will cause the View's <code>rotationY</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator rotationYBy(float value);

	/**
	 * This method will cause the View's <code>scaleX</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator scaleX(float value);

	/**
	 * This method will cause the View's <code>scaleX</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator scaleXBy(float value);

	/**
	 * This method will cause the View's <code>scaleY</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator scaleY(float value);

	/**
	 * This method will cause the View's <code>scaleY</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator scaleYBy(float value);

	/**
	 * This method will cause the View's <code>x</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator x(float value);

	/**
	 * This method will cause the View's <code>x</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount to be added to the current <code>x</code> value of the object,
	 * to be animated over time.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator xBy(float value);

	/**
	 * This method will cause the View's <code>y</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator y(float value);

	/**
	 * This method will cause the View's <code>y</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount to be added to the current <code>y</code> value of the object,
	 * to be animated over time.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator yBy(float value);

	/**
	 * This method will cause the View's <code>translationX</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator translationX(float value);

	/**
	 * This method will cause the View's <code>translationX</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator translationXBy(float value);

	/**
	 * This method will cause the View's <code>translationY</code> property to be animated to the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The value to which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator translationY(float value);

	/**
	 * This method will cause the View's <code>translationY</code> property to be animated by the
	 * specified value. Animations already running on the property will be canceled.
	 * 
	 * @param value The amount by which the View is to be animated.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator translationYBy(float value);

	/**
	 * The View associated with this ViewPropertyAnimator will have its
	 * LAYER_TYPE_HARDWARE layer type set for the duration of the next
	 * animation.
	 * 
	 * @return This object, allowing calls to methods in this class to be
	 *         chained.
	 */
	public abstract QBViewPropertyAnimator withLayer();

	/**
	 * Sets the duration for the underlying animator that animates the requested properties.
	 * @param duration The length of ensuing property animations, in milliseconds.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator setDuration(long duration);

	/**
	 * Returns the current duration of property animations.
	 */
	public abstract long getDuration();

	/**
	 * Sets the startDelay for the underlying animator that animates the requested properties.
	 * @param startDelay The delay of ensuing property animations, in milliseconds.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator setStartDelay(long startDelay);

	/**
	 * Returns the current startDelay of property animations.
	 * 
	 * @see #setStartDelay(long)
	 */
	public abstract long getStartDelay();

	/**
	 * Sets the interpolator for the underlying animator that animates the requested properties.
	 * 
	 * @param interpolator The Interpolator to be used for ensuing property animations.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator setInterpolator(Interpolator interpolator);

	/**
	 * Sets a listener for events in the underlying Animators that run the property
	 * animations.
	 * 
	 * @param listener The listener to be called with AnimatorListener events.
	 * @return This object, allowing calls to methods in this class to be chained.
	 */
	public abstract QBViewPropertyAnimator setListener(QBAnimator.QBAnimatorListener listener);

	/**
	 * Specifies an action to take place when the next animation ends. The action is only
	 * run if the animation ends normally; if the ViewPropertyAnimator is canceled during
	 * that animation, the runnable will not run.
	 * 
	 * @param runnable The runnable whose <code>run()</code> method will be called when
	 * the animations have ended normally
	 * @return This object, allowing calls to methods in this class to be chained.
	 * @see QBAnimator.QBAnimatorListener
	 */
	public abstract QBViewPropertyAnimator withEndAction(Runnable runnable);

	/**
	 * Specifies an action to take place when the next animation runs.
	 * 
	 * @param runnable The runnable whose <code>run()</code> method will be called when
	 * the animations begin
	 * @return This object, allowing calls to methods in this class to be chained.
	 * @see #withEndAction(Runnable)
	 */
	public abstract QBViewPropertyAnimator withStartAction(Runnable runnable);

	/**
	 * Starts the currently pending property animations.
	 */
	public abstract void start();

	/**
	 * Cancels all property animations that are currently running or pending.
	 */
	public abstract void cancel();

}
