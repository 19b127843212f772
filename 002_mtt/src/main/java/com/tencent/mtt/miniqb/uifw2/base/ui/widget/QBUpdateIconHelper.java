package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDefine;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

/**
 * The "new" mark at the top right of a view: the skin's mark image as a dot, or stretched to a
 * pill with a short text in it (a count, "new") in the skin's mark text colour. Icon type 1 is the
 * plain mark, another type the mark with an edge (for busy backgrounds). Custom images by resource
 * name may stand for it, with one for the pressed view. With the night skin on, a skinnable mark is
 * darkened.
 *
 * Placement: the anchor is marginRight pixels left of the view's right edge and marginTop pixels
 * below its top (Integer.MAX_VALUE gives a small default inset). The position says how the mark
 * sits at the anchor: 0 centred on it, 1 to its right, 2 to its left and 3 to its right, the last
 * two centred on the view's height instead of at marginTop.
 */
public class QBUpdateIconHelper {
    public static final int POSITION_CENTER = 0;
    public static final int POSITION_RIGHT = 1;
    public static final int POSITION_CENTER_LEFT = 2;
    public static final int POSITION_CENTER_RIGHT = 3;

    private static final int INVALID_MARGIN = Integer.MAX_VALUE;
    private static final byte ICON_TYPE_PLAIN = 1;

    private final String mText;
    private final int mMarginTop;
    private final int mMarginRight;
    private final byte mIconType;
    private final boolean mSupportSkin;
    private int mPosition = POSITION_RIGHT;
    private boolean mPressed = false;

    private String mIconId;
    private String mPressIconId;
    private Drawable mMark;
    private Drawable mIcon;
    private Drawable mPressIcon;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mNight = false;

    public QBUpdateIconHelper(String text, int marginTop, int marginRight, byte iconType, boolean supportSkin) {
        mText = text;
        mMarginTop = marginTop;
        mMarginRight = marginRight;
        mIconType = iconType;
        mSupportSkin = supportSkin;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(UIResourceDimen.dimen.uifw_textsize_10);
        onSwitchSkin();
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /** Images by resource name to draw in place of the skin's mark, normal and pressed. */
    public void setTopRightIconWithText(String iconId, String pressIconId) {
        mIconId = iconId;
        mPressIconId = pressIconId;
        loadIcons();
    }

    public void setTopRightIconTextSize(int size) {
        mTextPaint.setTextSize(size);
    }

    public void onPressed(boolean pressed) {
        mPressed = pressed;
    }

    /** Takes up the current skin: reloads the images and the text colour. */
    public void onSwitchSkin() {
        mNight = mSupportSkin && !QBUIAppEngine.sIsDayMode;
        mTextPaint.setColor(TESResources.getColor(UIResourceDefine.color.uifw_new_icon_text_color));
        loadIcons();
    }

    private void loadIcons() {
        mMark = TESResources.getDrawable(mIconType == ICON_TYPE_PLAIN
                ? UIResourceDefine.drawable.uifw_theme_icon_new_bkg_normal
                : UIResourceDefine.drawable.uifw_theme_icon_new_bkg_normal_stroke);
        mIcon = TextUtils.isEmpty(mIconId) ? null : TESResources.getDrawable(mIconId);
        mPressIcon = TextUtils.isEmpty(mPressIconId) ? null : TESResources.getDrawable(mPressIconId);
    }

    public void draw(View view, Canvas canvas) {
        boolean hasText = !TextUtils.isEmpty(mText);
        int height = hasText ? UIResourceDimen.dimen.uifw_updateicon_size_withtext
                : UIResourceDimen.dimen.uifw_updateicon_size;
        int width = height;
        if (hasText) {
            width = Math.max(height, (int) Math.ceil(mTextPaint.measureText(mText)) + height / 2);
        }
        int inset = hasText ? UIResourceDimen.dimen.uifw_updateicon_text_margin
                : UIResourceDimen.dimen.uifw_updateicon_margin;
        int marginRight = mMarginRight == INVALID_MARGIN ? width + inset : mMarginRight;
        int marginTop = mMarginTop == INVALID_MARGIN ? inset : mMarginTop;

        int anchorX = view.getWidth() - marginRight;
        float left;
        float top;
        switch (mPosition) {
            case POSITION_CENTER:
                left = anchorX - width / 2f;
                top = marginTop;
                break;
            case POSITION_CENTER_LEFT:
                left = anchorX - width;
                top = (view.getHeight() - height) / 2f;
                break;
            case POSITION_CENTER_RIGHT:
                left = anchorX;
                top = (view.getHeight() - height) / 2f;
                break;
            case POSITION_RIGHT:
            default:
                left = anchorX;
                top = marginTop;
                break;
        }
        left += view.getScrollX();
        top += view.getScrollY();
        mRect.set(left, top, left + width, top + height);

        Drawable mark = mIcon != null ? (mPressed && mPressIcon != null ? mPressIcon : mIcon) : mMark;
        if (mark != null) {
            mark.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
            if (mNight) {
                mark.setColorFilter(QBViewResourceManager.NIGHT_MODE_MASK_COLOR, PorterDuff.Mode.SRC_ATOP);
            } else {
                mark.clearColorFilter();
            }
            mark.draw(canvas);
        }
        if (hasText) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mText, mRect.centerX(), baseline, mTextPaint);
        }
    }
}
