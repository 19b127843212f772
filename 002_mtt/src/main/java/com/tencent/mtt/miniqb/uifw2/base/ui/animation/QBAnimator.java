/*
 * Wraps a platform Animator so callers deal only in QB types. The constructor attaches one
 * platform listener for the animator's whole life, which passes each of the four events on to the
 * QB listeners with this QB animator as the source. start() first runs the prepareStart hook and
 * then starts the platform animator. Subclasses use the hook to set themselves up:
 * QBObjectAnimator reads start values, and QBAnimatorSet forwards the call to its items. Duration
 * and interpolator go straight to the platform animator.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Base of the QB animators: runs a platform animator and tells its listeners with the QB animator
 * as the source.
 */
public abstract class QBAnimator {

    public interface QBAnimatorListener {
        void onAnimationStart(QBAnimator animation);

        void onAnimationEnd(QBAnimator animation);

        void onAnimationCancel(QBAnimator animation);

        void onAnimationRepeat(QBAnimator animation);
    }

    /**
     * The platform animator that does the timing; QBAnimatorSet reads its items' mNative to build
     * the platform set.
     */
    protected final Animator mNative;

    /**
     * Created on the first addListener; copyListeners treats null and empty the same.
     */
    private ArrayList<QBAnimatorListener> mListeners = null;

    protected QBAnimator(Animator nativeAnimator) {
        mNative = nativeAnimator;
        // Registered once here, so every event reaches the current QB listeners without
        // re-registering on each start.
        mNative.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Iterates over a snapshot, so a listener that adds or removes listeners inside
                // its callback only affects later events.
                ArrayList<QBAnimatorListener> listeners = copyListeners();
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onAnimationStart(QBAnimator.this);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ArrayList<QBAnimatorListener> listeners = copyListeners();
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onAnimationEnd(QBAnimator.this);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ArrayList<QBAnimatorListener> listeners = copyListeners();
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onAnimationCancel(QBAnimator.this);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                ArrayList<QBAnimatorListener> listeners = copyListeners();
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onAnimationRepeat(QBAnimator.this);
                    }
                }
            }
        });
    }

    /**
     * Returns null rather than an empty list when nothing is registered, so dispatch allocates
     * nothing.
     */
    private ArrayList<QBAnimatorListener> copyListeners() {
        if (mListeners == null || mListeners.isEmpty()) {
            return null;
        }
        return new ArrayList<QBAnimatorListener>(mListeners);
    }

    /**
     * Duplicates are kept: a listener added twice gets each event twice.
     */
    public void addListener(QBAnimatorListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<QBAnimatorListener>();
        }
        mListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first occurrence of a listener added more than once.
     */
    public void removeListener(QBAnimatorListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Returns this for chaining; QBValueAnimator overrides it to return its own type.
     */
    public QBAnimator setDuration(long duration) {
        mNative.setDuration(duration);
        return this;
    }

    public void setInterpolator(Interpolator interpolator) {
        mNative.setInterpolator(interpolator);
    }

    /** Gets the animator ready just before it starts. */
    void prepareStart() {
    }

    /**
     * The hook runs before the platform start, so values filled in by a subclass are in place when
     * the platform animator begins.
     */
    public void start() {
        prepareStart();
        mNative.start();
    }

    public void cancel() {
        mNative.cancel();
    }

    public boolean isRunning() {
        return mNative.isRunning();
    }
}
