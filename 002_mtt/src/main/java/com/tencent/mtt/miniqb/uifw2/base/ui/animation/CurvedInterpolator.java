package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Cubic easing curves by type: 1 eases in and out (moves within the screen), 2 decelerates (things
 * coming in), 3 accelerates (things going out). Another type runs linearly.
 */
public class CurvedInterpolator implements Interpolator {
    public static final int CURVE_EASE_IN_OUT = 1;
    public static final int CURVE_DECELERATE = 2;
    public static final int CURVE_ACCELERATE = 3;

    private final Interpolator mCurve;

    public CurvedInterpolator(int curveType) {
        switch (curveType) {
            case CURVE_EASE_IN_OUT:
                mCurve = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);
                break;
            case CURVE_DECELERATE:
                mCurve = PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f);
                break;
            case CURVE_ACCELERATE:
                mCurve = PathInterpolatorCompat.create(0.4f, 0f, 1f, 1f);
                break;
            default:
                mCurve = null;
                break;
        }
    }

    @Override
    public float getInterpolation(float input) {
        return mCurve != null ? mCurve.getInterpolation(input) : input;
    }
}
