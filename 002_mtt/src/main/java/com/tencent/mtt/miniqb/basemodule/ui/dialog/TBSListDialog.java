package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * A dialog with a title, an optional description and a fixed number of buttons stacked one per
 * row under it. A button without its own listener closes the dialog.
 */
public class TBSListDialog extends TBSBaseDialog {

    private TextView mTvDesc;
    private TextView[] mButtons;

    public TBSListDialog(Context context, int buttonCount) {
        super(context);
        initUI(buttonCount < 0 ? 0 : buttonCount);
    }

    private void initUI(int buttonCount) {
        initRootAndTitle(18.0f);

        int horPadding = UIUtils.dp2px(24.0f, mContext);

        mTvDesc = new TextView(mContext);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descLp.bottomMargin = UIUtils.dp2px(20.0f, mContext);
        mTvDesc.setLayoutParams(descLp);
        mTvDesc.setPadding(horPadding, 0, horPadding, 0);
        mTvDesc.setGravity(Gravity.CENTER);
        mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(14.0f, mContext));
        mTvDesc.setTextColor(0xFF777777);
        mRootView.addView(mTvDesc);

        mButtons = new TextView[buttonCount];
        int buttonHeight = UIUtils.dp2px(48.0f, mContext);
        for (int i = 0; i < buttonCount; i++) {
            addDivider(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            TextView button = createButton();
            button.setPadding(horPadding, 0, horPadding, 0);
            mRootView.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
            mButtons[i] = button;
        }
    }

    public void setDescEnable(boolean enable) {
        mTvDesc.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * The button at index gets the text, its colour and the listener (a null listener closes the
     * dialog). Indexes outside the button count are ignored.
     */
    public void setButtonText(int index, String text, int color, View.OnClickListener listener) {
        if (index < 0 || index >= mButtons.length) {
            return;
        }
        setButton(mButtons[index], text, color, listener);
    }

    /**
     * The button at index gets the text in the default colour and closes the dialog.
     */
    public void setButtonText(int index, String text) {
        setButtonText(index, text, DEFAULT_BUTTON_COLOR, null);
    }
}
