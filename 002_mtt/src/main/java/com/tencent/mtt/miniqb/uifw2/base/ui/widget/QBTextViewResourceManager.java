package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.ArrayList;

/**
 * Beside the background, manages the text colours of a QBTextView by colour resource name: one
 * colour for the normal, pressed (and selected) and disabled states, and the colours of the
 * highlighted part of the text.
 */
public class QBTextViewResourceManager extends QBViewResourceManager {
    private String mTextColorNormalId = UNDEFINED;
    private String mTextColorPressId = UNDEFINED;
    private String mTextColorDisableId = UNDEFINED;
    /** Alpha of the disabled text; other than 255 it makes the disabled colour from the normal one. */
    private int mTextColorDisableAlpha = 255;
    private ColorStateList mTextColorStateList;
    private String mHeightLightTextColorId = UNDEFINED;
    private String mHeightLightTextPressColorId = UNDEFINED;
    private int[] mTextViewNormalState = mNormalState;

    public QBTextViewResourceManager(View attatchedView) {
        super(attatchedView);
    }

    public QBTextViewResourceManager(View attatchedView, boolean supportSkin) {
        super(attatchedView, supportSkin);
    }

    /**
     * Sets the text colours by name and applies them at once; UNDEFINED leaves a state without a
     * colour of its own.
     */
    public void setTextColorNormalPressDisableIds(String textcolorNormalId, String textcolorPresslId,
            String textcolorDisableId, int textcolorDisableAlpha) {
        mTextColorNormalId = textcolorNormalId;
        mTextColorPressId = textcolorPresslId;
        mTextColorDisableId = textcolorDisableId;
        mTextColorDisableAlpha = textcolorDisableAlpha;
        buildTextColorStateList();
    }

    /**
     * Builds the text ColorStateList from the colour names for the current skin and gives it to
     * the attached QBTextView. Pressed and selected come first, then disabled, then normal as the
     * colour for every other state.
     */
    public void buildTextColorStateList() {
        ArrayList<int[]> states = new ArrayList<int[]>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        if (!mTextColorPressId.equals(UNDEFINED)) {
            states.add(mPressState);
            colors.add(TESResources.getColor(mTextColorPressId));
            states.add(mSelectedState);
            colors.add(TESResources.getColor(mTextColorPressId));
        }
        if (mTextColorDisableAlpha != 255) {
            states.add(mDisableState);
            int color = 0;
            if (!mTextColorNormalId.equals(UNDEFINED)) {
                color = TESResources.getColor(mTextColorNormalId);
            }
            colors.add(Color.argb(mTextColorDisableAlpha, Color.red(color), Color.green(color), Color.blue(color)));
        } else if (!mTextColorDisableId.equals(UNDEFINED)) {
            states.add(mDisableState);
            colors.add(TESResources.getColor(mTextColorDisableId));
        }
        if (!mTextColorNormalId.equals(UNDEFINED)) {
            states.add(mTextViewNormalState);
            colors.add(TESResources.getColor(mTextColorNormalId));
        }

        int[][] s = new int[states.size()][];
        int[] c = new int[colors.size()];
        for (int j = 0; j < states.size(); j++) {
            s[j] = states.get(j);
            c[j] = colors.get(j);
        }
        mTextColorStateList = new ColorStateList(s, c);
        if (mAttatchedView instanceof QBTextView) {
            ((QBTextView) mAttatchedView).setTextColor(mTextColorStateList);
        }
    }

    public ColorStateList getTextColor() {
        return mTextColorStateList;
    }

    /** Whether text colours were given (the ids are compared with UNDEFINED itself). */
    public boolean hasStandardImage() {
        return mTextColorNormalId != UNDEFINED || mTextColorPressId != UNDEFINED
                || mTextColorDisableId != UNDEFINED || mTextColorDisableAlpha != 255;
    }

    /** Shows the text colours at the given alpha (0-255). */
    public void withAlpha(int alpha) {
        if (mTextColorStateList != null && mAttatchedView instanceof QBTextView) {
            ((QBTextView) mAttatchedView).setTextColor(mTextColorStateList.withAlpha(alpha));
        }
    }

    /** Sets by name the colours of the highlighted text, normal and pressed, and applies them. */
    public void setHeightLightTextColorId(String normalColorId, String pressColorId) {
        mHeightLightTextColorId = normalColorId;
        mHeightLightTextPressColorId = pressColorId;
        buildHeightLightTextColor();
    }

    /** Resolves the highlight colours for the current skin and gives them to the QBTextView. */
    public void buildHeightLightTextColor() {
        if (!(mAttatchedView instanceof QBTextView)) {
            return;
        }
        int normal = mHeightLightTextColorId.equals(UNDEFINED) ? 0 : TESResources.getColor(mHeightLightTextColorId);
        int press = mHeightLightTextPressColorId.equals(UNDEFINED) ? normal
                : TESResources.getColor(mHeightLightTextPressColorId);
        ((QBTextView) mAttatchedView).setHeightLightTextColor(normal, press);
    }
}
