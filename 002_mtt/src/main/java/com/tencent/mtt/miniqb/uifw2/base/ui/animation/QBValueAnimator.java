/*
 * Wraps a platform ValueAnimator. The constructor attaches one platform update listener that first
 * calls the onNativeUpdate hook and then passes the frame to a snapshot of the QB update
 * listeners. QBObjectAnimator overrides the hook to push values into its target. ofFloat and ofInt
 * build free-running animators, while the package-private setters are used by QBObjectAnimator.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Animates values over time on a platform ValueAnimator; update listeners get the QB animator.
 */
public class QBValueAnimator extends QBAnimator {

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(QBValueAnimator animation);
    }

    /**
     * Created on the first addUpdateListener and never removed from; the same listener added twice
     * is called twice each frame.
     */
    private ArrayList<AnimatorUpdateListener> mUpdateListeners = null;

    QBValueAnimator() {
        this(new ValueAnimator());
    }

    QBValueAnimator(ValueAnimator nativeAnimator) {
        super(nativeAnimator);
        nativeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The hook runs before the listeners, so an update listener already sees the
                // target's properties set for this frame.
                onNativeUpdate();
                if (mUpdateListeners == null || mUpdateListeners.isEmpty()) {
                    return;
                }
                // Iterates over a copy, so a listener can add listeners during a frame without
                // disturbing this pass.
                ArrayList<AnimatorUpdateListener> listeners = new ArrayList<AnimatorUpdateListener>(mUpdateListeners);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAnimationUpdate(QBValueAnimator.this);
                }
            }
        });
    }

    /** Called on every frame before the update listeners. */
    void onNativeUpdate() {
    }

    /**
     * For example, ofFloat(0f, 1f) makes getAnimatedValue run from 0 to 1 over the duration.
     */
    public static QBValueAnimator ofFloat(float... values) {
        QBValueAnimator anim = new QBValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }

    public static QBValueAnimator ofInt(int... values) {
        QBValueAnimator anim = new QBValueAnimator();
        anim.setIntValues(values);
        return anim;
    }

    protected ValueAnimator getNative() {
        // The cast always holds because both constructors pass a ValueAnimator to the superclass.
        return (ValueAnimator) mNative;
    }

    void setFloatValues(float... values) {
        getNative().setFloatValues(values);
    }

    void setIntValues(int... values) {
        getNative().setIntValues(values);
    }

    void setValues(PropertyValuesHolder... values) {
        getNative().setValues(values);
    }

    @Override
    public QBValueAnimator setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    @SuppressWarnings("rawtypes")
    public void setEvaluator(TypeEvaluator evaluator) {
        getNative().setEvaluator(evaluator);
    }

    public Object getAnimatedValue() {
        return getNative().getAnimatedValue();
    }

    /**
     * The value of one named holder; QBObjectAnimator uses it to feed each property's setter.
     */
    Object getAnimatedValue(String propertyName) {
        return getNative().getAnimatedValue(propertyName);
    }

    public void addUpdateListener(AnimatorUpdateListener listener) {
        if (mUpdateListeners == null) {
            mUpdateListeners = new ArrayList<AnimatorUpdateListener>();
        }
        mUpdateListeners.add(listener);
    }
}
