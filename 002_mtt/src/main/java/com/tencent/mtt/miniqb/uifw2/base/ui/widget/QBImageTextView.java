package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of an image and a text (a menu item, a title): a QBImageView, shown once an image is set,
 * followed by a QBTextView. Both take the row's pressed, selected and disabled states, so the text
 * colours set by name follow them; skin switches reach both.
 */
public class QBImageTextView extends QBLinearLayout {
    public QBImageView mQBImageView;
    public QBTextView mQBTextView;

    public QBImageTextView(Context context) {
        this(context, true);
    }

    public QBImageTextView(Context context, boolean supportSkin) {
        super(context, supportSkin);
        setOrientation(LinearLayout.HORIZONTAL);

        mQBImageView = new QBImageView(context, supportSkin);
        mQBImageView.setDuplicateParentStateEnabled(true);
        mQBImageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        addView(mQBImageView, imageParams);

        mQBTextView = new QBTextView(context, supportSkin);
        mQBTextView.setDuplicateParentStateEnabled(true);
        mQBTextView.setSingleLine(true);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        addView(mQBTextView, textParams);
    }

    public void setText(String text) {
        mQBTextView.setText(text);
    }

    /** The text size in pixels. */
    public void setTextSize(int size) {
        mQBTextView.setTextSize(size);
    }

    /** A drawable shows the image before the text; null hides it. */
    public void setImageDrawable(Drawable drawable) {
        mQBImageView.setImageDrawable(drawable);
        mQBImageView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }

    public void setTextColorNormalIds(String textColorNormalId) {
        mQBTextView.setTextColorNormalIds(textColorNormalId);
    }

    public void setTextColorNormalPressDisableIds(String normalId, String pressId, String disableId, int disableAlpha) {
        mQBTextView.setTextColorNormalPressDisableIds(normalId, pressId, disableId, disableAlpha);
    }
}
