/*
 * Builds and holds the text ColorStateList from resource names for normal, pressed (also used for
 * selected) and disabled states, on top of the background handling inherited from
 * QBViewResourceManager. setTextColorNormalPressDisableIds stores the names and rebuilds at once.
 * Colors are resolved through TESResources, and the list is pushed to the attached view when it is
 * a QBTextView. getTextColor and withAlpha reuse the last built list.
 */
package com.tencent.mtt.miniqb.basemodule.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.ArrayList;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

/**
 * QBTextViewResourceManager 在背景管理之外，集中管理 TextView 的文字颜色，
 * 负责在正常态、按压态、不可用态之间切换文字颜色。
 */

public class QBTextViewResourceManager extends QBViewResourceManager {
    // 正常态颜色ID
    private String mTextColorNormalId = UNDEFINED;
    // 按压态颜色ID
    private String mTextColorPressId = UNDEFINED;
    // 不可用态颜色ID
    private String mTextColorDisableId = UNDEFINED;
    // 不可用态时的透明度
    private int mTextColorDisableAlpha = 255;
    private boolean isNineOldAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    private ColorStateList mTextColorStateList;
    private String mHeightLightTextColorId = UNDEFINED;
    private String mHeightLightTextPressColorId = UNDEFINED;
    // 正常态
    private int[] mTextViewNormalState = mNormalState;

    public QBTextViewResourceManager(View attatchedView) {
        super(attatchedView);
    }

    /**
     * 设置字体颜色，成为 ColorSteateList 传入 TextView.
     * @param textcolorNormalId 正常状态 ID
     * @param textcolorPresslId 按压状态 ID
     * @param textcolorDisableId 不可用状态 ID
     * @param textcolorDisableAlpha 不可用状态的透明度
     */
    public void setTextColorNormalPressDisableIds(String textcolorNormalId,
                                                  String textcolorPresslId, String textcolorDisableId,
                                                  int textcolorDisableAlpha) {
        // Each call replaces all four values and rebuilds immediately, so states the caller leaves
        // UNDEFINED lose their colors.
        mTextColorNormalId = textcolorNormalId;
        mTextColorPressId = textcolorPresslId;
        mTextColorDisableId = textcolorDisableId;
        mTextColorDisableAlpha = textcolorDisableAlpha;
        buildTextColorStateList();
    }

    /**
     * 构建文字颜色的 ColorStateList，并设置给所附着的 QBTextView。
     */
    public void buildTextColorStateList()
    {
        ArrayList<int[]> states = new ArrayList<int[]>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // ColorStateList picks the first entry whose state set matches, so the pressed and
        // selected entries are checked before the disabled one; the pressed color serves both.
        if (!mTextColorPressId.equals(UNDEFINED))
        {
            states.add(mPressState);
            colors.add(TESResources.getColor(mTextColorPressId));
            states.add(mSelectedState);
            colors.add(TESResources.getColor(mTextColorPressId));
        }
        // Example: normal color 0xFF3366CC with alpha 128 gives 0x803366CC. With no normal id the
        // base color is 0, giving 0x80000000.
        if(mTextColorDisableAlpha != 255) {// 非255的alpha优先半透效果
            if (mTextColorDisableAlpha != 255) {
                states.add(mDisableState);
                int color = 0;
                if(!mTextColorNormalId.equals(UNDEFINED)) {
                    color = TESResources.getColor(mTextColorNormalId);
                }
                colors.add(Color.argb(mTextColorDisableAlpha, Color.red(color), Color.green(color), Color.blue(color)));
            }
        } else if (!mTextColorDisableId.equals(UNDEFINED) || mTextColorDisableAlpha != 255) {
            // Reached only with alpha 255, so a defined disabled id supplies the disabled color
            // directly.
            if (!mTextColorDisableId.equals(UNDEFINED)) {
                states.add(mDisableState);
                colors.add(TESResources.getColor(mTextColorDisableId));
            } else if (mTextColorDisableAlpha != 255) {
                states.add(mDisableState);
                int color = TESResources.getColor(mTextColorNormalId);
                colors.add(Color.argb(mTextColorDisableAlpha, Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
        // 正常态放在最后，作为其余状态都不匹配时的默认颜色
        if(!mTextColorNormalId.equals(UNDEFINED)) {
            states.add(mTextViewNormalState);
            colors.add(TESResources.getColor(mTextColorNormalId));
        }

        // ColorStateList needs plain arrays, so both lists are copied over in order.
        int[][] s = new int[states.size()][];
        for(int j = 0; j < states.size(); j++)
        {
            s[j] = states.get(j);
        }
        int[] c = new int[colors.size()];
        for(int j = 0; j < states.size(); j++)
        {
            c[j] = colors.get(j);
        }
        mTextColorStateList = new ColorStateList(s, c);
        // The list is kept for getTextColor even when the attached view is not a QBTextView.
        if (mAttatchedView instanceof QBTextView) {
            ((QBTextView)(mAttatchedView)).setTextColor(mTextColorStateList);
        }
    }

    /**
     * 返回字体的  textcolor state list 色调列表
     * @return textcolor state list
     */
    public ColorStateList getTextColor() {
        return mTextColorStateList;
    }

    /**
     * 是否赋过值？
     * @return true: assigned, false not.
     */
    public boolean hasStandardImage() {
        return mTextColorNormalId != UNDEFINED || mTextColorPressId != UNDEFINED
                || mTextColorDisableId != UNDEFINED || mTextColorDisableAlpha != 255;
    }

    /**
     * 加入透明
     * @param alpha : 0-255
     */
    public void withAlpha(int alpha) {
        // ColorStateList.withAlpha returns a new list, so the stored list keeps its colors and the
        // next rebuild drops this alpha.
        if(mTextColorStateList != null && mAttatchedView instanceof QBTextView) {
            ((QBTextView)(mAttatchedView)).setTextColor(mTextColorStateList.withAlpha(alpha));
        }
    }
}
