/*
 * Builds its check mark once, at construction, as a StateListDrawable of the skin's checked and
 * unchecked images. It decides right then whether to darken the mark with the night mask, so only
 * the skin setting at construction time counts. Each time the drawable state changes, the mark's
 * alpha is reset from whether the box is enabled.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDefine;

/**
 * The check box of the list rows in edit mode. Its mark is the skin's image for checked or
 * unchecked; it is faint while disabled, and a skinnable box is darkened while the night skin is
 * on.
 */
public class QBCheckBox extends CompoundButton {
    /**
     * This is 77 of 255, about 30% opaque.
     */
    private static final int DISABLED_ALPHA = 0x4D;

    private final boolean mSupportSkin;
    private StateListDrawable mButtonDrawable;

    public QBCheckBox(Context context, boolean supportSkin) {
        super(context);
        mSupportSkin = supportSkin;
        setGravity(Gravity.CENTER_VERTICAL);
        buildButtonDrawable();
    }

    private void buildButtonDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        Drawable on = TESResources.getDrawable(UIResourceDefine.drawable.uifw_theme_checkbox_on_fg_normal);
        Drawable off = TESResources.getDrawable(UIResourceDefine.drawable.uifw_theme_checkbox_off_fg_normal);
        // A StateListDrawable uses the first entry whose state set matches. The empty set added
        // below matches every state, so the checked entry has to be added before it. When an image
        // is missing, its entry is simply left out.
        if (on != null) {
            drawable.addState(new int[] { android.R.attr.state_checked }, on);
        }
        if (off != null) {
            drawable.addState(new int[] {}, off);
        }
        // This check is made only while the drawable is being built.
        if (mSupportSkin && !QBUIAppEngine.sIsDayMode) {
            drawable.setColorFilter(QBViewResourceManager.NIGHT_MODE_MASK_COLOR, PorterDuff.Mode.SRC_ATOP);
        }
        mButtonDrawable = drawable;
        setButtonDrawable(drawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mButtonDrawable != null) {
            // Running on every state change keeps the alpha in step with setEnabled calls: fully
            // opaque while enabled, DISABLED_ALPHA while disabled.
            mButtonDrawable.setAlpha(isEnabled() ? 255 : DISABLED_ALPHA);
        }
    }
}
