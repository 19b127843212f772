package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * A confirm dialog: a title, a check box with its description under it, and a left (cancel)
 * and a right (confirm) button. The check box row shows once a description is set, unless the
 * dialog was made without a check box. The left button closes the dialog unless it gets its own
 * listener.
 */
public class TBSCheckBoxDialog extends TBSBaseDialog {

    private boolean mHasCheckBox;
    private CheckBox mCheckBox;
    private TextView mLeftButton;
    private TextView mRightButton;

    public TBSCheckBoxDialog(Context context, Context resContext) {
        this(context, resContext, true);
    }

    /**
     * Resources are looked up by name through TESResources, which holds resContext.
     */
    public TBSCheckBoxDialog(Context context, Context resContext, boolean hasCheckBox) {
        super(context);
        mHasCheckBox = hasCheckBox;
        initUI();
    }

    private void initUI() {
        initRootAndTitle(17.0f);

        mCheckBox = new CheckBox(mContext);
        LinearLayout.LayoutParams boxLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        boxLp.gravity = Gravity.CENTER_HORIZONTAL;
        boxLp.bottomMargin = UIUtils.dp2px(16.0f, mContext);
        mCheckBox.setLayoutParams(boxLp);
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(14.0f, mContext));
        mCheckBox.setTextColor(0xFF777777);
        mCheckBox.setChecked(false);
        mCheckBox.setVisibility(View.GONE);
        mRootView.addView(mCheckBox);

        addDivider(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(48.0f, mContext)));

        mLeftButton = createButton();
        buttons.addView(mLeftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        addDivider(buttons, 1, ViewGroup.LayoutParams.MATCH_PARENT);

        mRightButton = createButton();
        buttons.addView(mRightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * The text beside the check box; the check box shows with it.
     */
    public void setBoxDesc(String boxDesc) {
        mCheckBox.setText(boxDesc);
        mCheckBox.setVisibility(mHasCheckBox && !TextUtils.isEmpty(boxDesc) ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the user ticked the shown check box.
     */
    public boolean isChecked() {
        return mCheckBox.getVisibility() == View.VISIBLE && mCheckBox.isChecked();
    }

    public void setLeftButtonText(String text) {
        setLeftButtonText(text, null);
    }

    /**
     * A null listener closes the dialog.
     */
    public void setLeftButtonText(String text, View.OnClickListener listener) {
        mLeftButton.setText(text);
        mLeftButton.setOnClickListener(listener != null ? listener : new DismissListener());
    }

    public void setRightButtonText(String text, int color, View.OnClickListener listener) {
        setButton(mRightButton, text, color, listener);
    }
}
