/*
 * Extends TextView so that backgrounds and text colors follow normal, pressed, selected and
 * disabled states through an attached QBTextViewResourceManager. It can also shorten file-name
 * text while keeping the extension visible. The background and text-color setters fill missing
 * arguments with UNDEFINED and alpha 255 and forward to the manager, and setEnabled, setPressed
 * and setSelected pass their state to it. For shortening, setText remembers the caller's text,
 * onSizeChanged marks the text for re-truncation, and onLayout swaps in getTruncateString. During
 * that swap a flag stops the internal setText from overwriting the remembered original.
 */
package com.tencent.mtt.miniqb.basemodule.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

/**
 * 在 TextView 基础上增加背景、文字颜色的多状态资源管理，以及文件名样式的截断显示。
 */

public class QBTextView extends TextView implements QBViewInterface {
    /**
     * Off by default; onLayout shortens text only when this is enabled.
     */
    private boolean mTruncateAtStyleFileName = false;
    /**
     * Line count recorded by setMaxLines; while it is 0, getTruncateString returns the original
     * text.
     */
    private int mQBMaxLines;
    /**
     * Caller-supplied text, kept as the source so each shortening starts from the full string and
     * never from an already shortened one.
     */
    private CharSequence mOrininalString;
    /**
     * Raised after a size change so the next layout shortens again, even if the shown text is
     * already shortened.
     */
    private boolean mForceSetText = false;
    /**
     * True only during the setText issued by onLayout, so that call leaves mOrininalString alone.
     */
    private boolean mSetTextFromLayout = false;

    /** 实例化QBViewResourceManager, 将其交给QBTextView. */
    public QBTextViewResourceManager mQBTextViewResourceManager;

    public QBTextView(Context context) {
        super(context);
        // The manager keeps this view and pushes each built text color list back into it via
        // setTextColor.
        mQBTextViewResourceManager = new QBTextViewResourceManager(this);
    }

     public void setTruncateAtStyleFileName(boolean truncateAtStyleFileName) {
         mTruncateAtStyleFileName = truncateAtStyleFileName;
     }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mQBMaxLines = maxlines;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // Any exception from TextView.setText is caught and dropped; the text is still
            // recorded below.
            super.setText(text, type);
        } catch (Exception e) {
        }
        if (!mSetTextFromLayout) {
            mOrininalString = text;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mForceSetText = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Shortens when the feature is on and either the size changed or the shown text still
        // equals the original. After shortening, the two texts differ, so later layouts skip this
        // until a size change or new text.
        if (mTruncateAtStyleFileName && (mForceSetText || (!TextUtils.isEmpty(mOrininalString) && mOrininalString.equals(getText())))) {
            mSetTextFromLayout = true;
            // The manager flag is raised only for the length of this internal setText and cleared
            // right after.
            mQBTextViewResourceManager.mEateRequestLayout = true;
            setText(getTruncateString());
            mQBTextViewResourceManager.mEateRequestLayout = false;
            mSetTextFromLayout = false;
            mForceSetText = false;
        }
    }

    /**
     * Ellipsizes the text to the width available across mQBMaxLines lines. It then overwrites the
     * end of that result with an ellipsis plus the original's last extension-length-plus-one
     * characters, so the extension stays visible.
     */
    private CharSequence getTruncateString() {
        String result = "";
        if (mQBMaxLines > 0) {
            if(TextUtils.isEmpty(mOrininalString)) {
                return mOrininalString;
            }
            result = new String(mOrininalString.toString());
            TextPaint paint = getPaint();
            // Width budget example: view width 300, text size 20 and 2 max lines give (300 - 40) *
            // 2 = 520 px.
            String srcResult = (String) TextUtils.ellipsize(result, paint, (getWidth() - 2 * paint.getTextSize()) * mQBMaxLines, TextUtils.TruncateAt.END);
            // An empty result or one equal to the input means no shortening is needed, so the
            // original is returned.
            if (srcResult.length() > 0 && !srcResult.equals(result)) {
                String strExt = FileUtils.getFileExt(result);
                String strTail = "…";
                // With a 3-character extension, the original's last 4 characters follow the
                // ellipsis; with no usable extension, only its last character does.
                if (!TextUtils.isEmpty(strExt) && (strExt.length() + 1) < result.length()) {
                    strTail = result.substring(result.length() - (strExt.length() + 1));
                    strTail = "…" + strTail;
                } else if(result.length() > 1) {
                    strTail = "…" + result.substring(result.length() - 1);
                }
                // The tail overwrites the same number of characters at the end of the ellipsized
                // string. If the tail is as long as that string, the ellipsized string is kept
                // unchanged.
                if (srcResult.length() - strTail.length() > 0) {
                    result = srcResult.substring(0, srcResult.length() - strTail.length());
                    result += strTail;
                } else {
                    result = srcResult;
                }
            } else {
                return mOrininalString;
            }
        } else {
            return mOrininalString;
        }
        return result;
    }

    @Override
    public void setBackgroundNormalIds(String backgroundNormalId, String backgroundNormalColorId) {
        // Each background setter funnels into the six-argument form, filling unset states with
        // UNDEFINED and disabled alpha 255.
        setBackgroundNormalPressDisableIds(backgroundNormalId, backgroundNormalColorId,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressIds(String backgroundNormalId, String backgroundNormalColorId,
                                            String backgroundPressId, String backgroundPressColorId) {
        setBackgroundNormalPressDisableIds(backgroundNormalId, backgroundNormalColorId, backgroundPressId,
                backgroundPressColorId, QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressDisableIds(String backgroundNormalId, String backgroundNormalColorId,
                                                   String backgroundPressId, String backgroundPressColorId,
                                                   String backgroundDisableId, int backgroundDisableAlpha) {
        mQBTextViewResourceManager.setBackgroundNormalPressDisableIds(backgroundNormalId, backgroundNormalColorId,
                backgroundPressId, backgroundPressColorId, backgroundDisableId, backgroundDisableAlpha);
    }

    @Override
    public void setTextSize(float size) {
        // Sizes are read as pixels, not scaled sp, so callers pass values from
        // getDimensionPixelSize.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置字体颜色
     * @param textColorNormalId 正常状态
     */
    public void setTextColorNormalIds(String textColorNormalId) {
        // Pressed and disabled colors are reset to UNDEFINED, since the manager replaces all four
        // values on each call.
        setTextColorNormalPressDisableIds(textColorNormalId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, 255);
    }

    /**
     * 设置字体颜色
     * @param textColorNormalId 正常状态
     * @param textColorPressId  按压状态
     */
    public void setTextColorNormalPressIds(String textColorNormalId, String textColorPressId) {
        setTextColorNormalPressDisableIds(textColorNormalId, textColorPressId,
                QBViewResourceManager.UNDEFINED, 255);
    }

    /**
     * 设置字体颜色
     * @param textcolorNormalId   正常状态
     * @param textcolorPresslId   按压状态
     * @param textcolorDisableId  不可点击状态
     * @param textcolorDisableAlpha  不可点击状态的透明度
     */
    public void setTextColorNormalPressDisableIds(String textcolorNormalId, String textcolorPresslId,
                                                  String textcolorDisableId, int textcolorDisableAlpha) {
        mQBTextViewResourceManager.setTextColorNormalPressDisableIds(textcolorNormalId,
                textcolorPresslId, textcolorDisableId, textcolorDisableAlpha);
    }

    /**
     * 返回 QBViewResourceManager
     * @return QBViewResourceManager
     */
    @Override
    public QBViewResourceManager getQBViewResourceManager() {
        return mQBTextViewResourceManager;
    }

    //=============== 联动 QBViewResourceManager ================

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The view's own enabled state is set first, then the manager is told.
        mQBTextViewResourceManager.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressed and selected both go through the same manager call, made before the view's own
        // state changes.
        mQBTextViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        mQBTextViewResourceManager.setPressedAndSelected(selected);
        super.setSelected(selected);
    }
}
