/*
 * Adapts MidPageUtils for callers holding drawable names, raw colours or an explicit Context.
 * Names are resolved to drawables and colours are wrapped in ColorDrawables before delegating, and
 * dp conversion uses the Context's density when it has resources.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * MidPageUtils' helpers taking resource names and a Context.
 */
public class UIUtils {

    /**
     * Uses the given context's display density; without a context the system's.
     */
    public static int dp2px(float dp, Context context) {
        // A null context, or one without resources, falls back to MidPageUtils' own conversion
        // instead of throwing.
        if (context == null || context.getResources() == null) {
            return MidPageUtils.dp2px(dp);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds non-negative results to the nearest pixel,
        // e.g. 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * The drawables are looked up by name through TESResources.
     */
    public static Drawable addStateDrawable(String normalName, String pressedName, String selectedName) {
        return MidPageUtils.addStateDrawable(TESResources.getDrawable(normalName),
                TESResources.getDrawable(pressedName), TESResources.getDrawable(selectedName));
    }

    public static Drawable addStateColorDrawable(int normal, int pressed, int selected) {
        return MidPageUtils.addStateDrawable(new ColorDrawable(normal), new ColorDrawable(pressed),
                new ColorDrawable(selected));
    }

    public static ColorStateList createColorStateList(int normal, int pressed, int selected, int disabled) {
        return MidPageUtils.createColorStateList(normal, pressed, selected, disabled);
    }
}
