/*
 * Lays out a horizontal tip bar in code: the text takes the width that is left, followed by a
 * wrap-content action button and a fixed-size close icon. bindTip sets the texts and listeners and
 * can be called again to rebind the same view.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * A tip bar: a line of text, an action button and a close button.
 */
public class PushTipView extends LinearLayout {
	TextView mTipText;
	TextView mButton;
	ImageView mCloseButton;

	public PushTipView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xfff5f5f5);
		// One 12dp unit drives the spacing: full padding on the left, half elsewhere, a third
		// above and below the button, half for the margins.
		int padding = UIUtils.dp2px(12, context);
		setPadding(padding, padding / 2, padding / 2, padding / 2);

		mTipText = new TextView(context);
		mTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTipText.setTextColor(0xff333333);
		mTipText.setSingleLine(false);
		// Zero width with weight 1 gives the text whatever the button and close icon leave, and it
		// wraps onto more lines because single-line mode is off.
		addView(mTipText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mButton = new TextView(context);
		mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mButton.setTextColor(Color.WHITE);
		mButton.setBackgroundColor(0xff2f8cf9);
		mButton.setGravity(Gravity.CENTER);
		mButton.setPadding(padding, padding / 3, padding, padding / 3);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.leftMargin = padding / 2;
		addView(mButton, buttonParams);

		mCloseButton = new ImageView(context);
		mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		int closeSize = UIUtils.dp2px(32, context);
		LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
		closeParams.leftMargin = padding / 2;
		addView(mCloseButton, closeParams);
	}

	public void bindTip(String text, String buttonText, OnClickListener onButton, OnClickListener onClose) {
		mTipText.setText(text);
		mButton.setText(buttonText);
		// Null or empty button text hides the button with GONE, so the text also takes its space.
		mButton.setVisibility(TextUtils.isEmpty(buttonText) ? GONE : VISIBLE);
		mButton.setOnClickListener(onButton);
		mCloseButton.setOnClickListener(onClose);
	}
}
