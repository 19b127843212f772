/*
 * Wraps a Drawable and applies a color filter from either a fixed tint color or a ColorStateList
 * chosen by drawable state. With a fixed tint, clearing or nulling the filter puts the tint back,
 * and a new SRC_ATOP color is blended over the tint rather than replacing it. With a state list,
 * setState picks the color for the new state and applies it through setColorFilter.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

class TintDrawableWrapper extends DrawableWrapper {
    private final ColorStateList mTintStateList;
    private final PorterDuff.Mode mTintMode;
    /**
     * Last color taken from the state list; starts at 0, which equals Color.TRANSPARENT.
     */
    private int mCurrentColor;
    /**
     * Fixed tint color; 0 means none, and only the int constructor sets it.
     */
    private int mTint;

    public TintDrawableWrapper(Drawable drawable, ColorStateList tintStateList) {
        this(drawable, tintStateList, PorterDuff.Mode.SRC_ATOP);
    }

    public TintDrawableWrapper(Drawable drawable, int color) {
        super(drawable);
        mTint = color;
        mTintStateList = null;
        mTintMode = PorterDuff.Mode.SRC_ATOP;
        // Goes to super because this class's own override would blend mTint over itself.
        super.setColorFilter(mTint, mTintMode);
    }

    /**
     * Create a new wrapper around `drawable` and with the provided
     * `tintStateList` and `tintMode`.
     */
    public TintDrawableWrapper(Drawable drawable, ColorStateList tintStateList,
            PorterDuff.Mode tintMode) {
        super(drawable);
        mTintStateList = tintStateList;
        mTintMode = tintMode;
    }

    @Override
    public boolean isStateful() {
        return (mTintStateList != null && mTintStateList.isStateful()) || super.isStateful();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // With a fixed tint, a null filter restores the tint instead of clearing it.
        if (cf == null && mTint != 0) {
            super.setColorFilter(mTint, mTintMode);
           return;
        }
        super.setColorFilter(cf);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        // blend the new color over the fixed tint
        int oldColor = mTint;
        // Alpha is 1 - (1 - oldA)(1 - newA) and each channel is new + old × (1 - newA), capped at
        // 255; e.g. tint 0x80FF0000 with 0x400000FF gives alpha ≈ 159, red ≈ 191, blue 255.
        if (oldColor != 0 && mode == PorterDuff.Mode.SRC_ATOP) {
           float newAlpha = 1 - (1 - Color.alpha(oldColor) / (float)255) *
                (1 - Color.alpha(color) / (float)255);
            
           int newBaseRed =  (int)(Color.red(color) 
                  + Color.red(oldColor) * (1 - Color.alpha(color) / (float)255));
           int newBaseGreen = (int)(Color.green(color) 
                  + Color.green(oldColor) * (1 - Color.alpha(color) / (float)255));
           int newBaseBlue = (int)(Color.blue(color) 
                  + Color.blue(oldColor) * (1 - Color.alpha(color) / (float)255));
          
           color = Color.argb((int)(newAlpha * 255), Math.min(255, newBaseRed),
                   Math.min(255, newBaseGreen), Math.min(255, newBaseBlue));
       } 
       super.setColorFilter(color, mode);
    }

    @Override
    public void clearColorFilter() {
        if (mTint != 0) super.setColorFilter(mTint, mTintMode);
        else super.clearColorFilter();
    }

    @Override
    public boolean setState(final int[] stateSet) {
        // updateTint is the left operand of ||, so it always runs, after the wrapped drawable has
        // taken the state.
        final boolean superResult = super.setState(stateSet);
        return updateTint(stateSet) || superResult;
    }

    /**
     * Update the current tint color based on the current widget state.
     *
     * @return true if the color has changed or a fixed tint is set
     */
    private boolean updateTint(int[] state) {
        // Without a state list, a fixed tint makes this report true on every state change.
        if (mTintStateList == null) {
            if (mTint == 0)
                return false;
            
            return true;
        }

        // mCurrentColor is the fallback when no state in the list matches.
        final int color = mTintStateList.getColorForState(state, mCurrentColor);
        if (color != mCurrentColor) {
            // A transparent color clears the filter, which with a fixed tint reapplies mTint.
            if (color != Color.TRANSPARENT) {
                setColorFilter(color, mTintMode);
            } else {
                clearColorFilter();
            }
            mCurrentColor = color;
            return true;
        } else {
            return mTint != 0;
        }
    }
}
