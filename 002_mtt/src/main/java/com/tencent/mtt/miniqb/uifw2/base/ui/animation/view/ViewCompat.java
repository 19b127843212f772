package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * View property access for the QB widgets, over the support library's ViewCompat.
 */
public class ViewCompat {

    public static float getAlpha(View view) {
        return android.support.v4.view.ViewCompat.getAlpha(view);
    }

    public static void setAlpha(View view, float alpha) {
        android.support.v4.view.ViewCompat.setAlpha(view, alpha);
    }

    public static float getTranslationX(View view) {
        return android.support.v4.view.ViewCompat.getTranslationX(view);
    }

    public static void setTranslationX(View view, float translationX) {
        android.support.v4.view.ViewCompat.setTranslationX(view, translationX);
    }

    public static float getTranslationY(View view) {
        return android.support.v4.view.ViewCompat.getTranslationY(view);
    }

    public static void setTranslationY(View view, float translationY) {
        android.support.v4.view.ViewCompat.setTranslationY(view, translationY);
    }

    public static int getLayoutDirection(View view) {
        return android.support.v4.view.ViewCompat.getLayoutDirection(view);
    }

    /**
     * The QB widgets lay out left to right whatever the locale's direction, so a view made by
     * them does not mirror in right-to-left languages.
     */
    public static void setDefaultLayotuDirection(View view) {
        android.support.v4.view.ViewCompat.setLayoutDirection(view,
                android.support.v4.view.ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    public static void postOnAnimation(View view, Runnable action) {
        android.support.v4.view.ViewCompat.postOnAnimation(view, action);
    }
}
