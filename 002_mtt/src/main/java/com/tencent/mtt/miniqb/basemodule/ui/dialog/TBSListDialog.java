package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * A dialog with a title, an optional description and a fixed number of buttons stacked one per
 * row under it. A button without its own listener closes the dialog.
 */
public class TBSListDialog extends DialogBase {

    private static final String x5_midpage_block_dlg_bg = "x5_midpage_block_dlg_bg";
    private static final int DEFAULT_BUTTON_COLOR = 0xFF333333;
    private static final int DIVIDER_COLOR = 0xFFE5E5E5;
    private static final int BUTTON_PRESSED_COLOR = 0x1A000000;

    public final int NIGHTMODE_MASK_COLOR = 0x80000000;

    private Context mContext;
    private int mDlgWidth;
    private LinearLayout mRootView;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView[] mButtons;
    private Drawable mMask;
    private boolean mIsDayMode = true;

    public TBSListDialog(Context context, int buttonCount) {
        super(context);
        mContext = context;
        Context appContext = mContext.getApplicationContext();
        int minEdgePx = Math.min(GdiMeasureImpl.getScreenWidth(appContext), GdiMeasureImpl.getScreenHeight(appContext));
        // 84% of the shorter screen edge, as the other dialogs of the module
        mDlgWidth = (int) (minEdgePx * 0.84f);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initUI(buttonCount < 0 ? 0 : buttonCount);
    }

    private void initUI(int buttonCount) {
        mRootView = new LinearLayout(mContext) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (!mIsDayMode) {
                    if (mMask == null) {
                        mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);
                    }
                    mMask.setBounds(0, 0, getWidth(), getHeight());
                    mMask.draw(canvas);
                }
            }
        };
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundDrawable(TESResources.getDrawable(x5_midpage_block_dlg_bg));
        setContentView(mRootView);

        int horPadding = UIUtils.dp2px(24.0f, mContext);

        mTvTitle = new TextView(mContext);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = UIUtils.dp2px(24.0f, mContext);
        titleLp.bottomMargin = UIUtils.dp2px(20.0f, mContext);
        mTvTitle.setLayoutParams(titleLp);
        mTvTitle.setPadding(horPadding, 0, horPadding, 0);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(18.0f, mContext));
        mTvTitle.setTextColor(0xFF333333);
        mRootView.addView(mTvTitle);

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
            View divider = new View(mContext);
            divider.setBackgroundColor(DIVIDER_COLOR);
            mRootView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            TextView button = new TextView(mContext);
            button.setGravity(Gravity.CENTER);
            button.setSingleLine(true);
            button.setPadding(horPadding, 0, horPadding, 0);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(16.0f, mContext));
            button.setTextColor(DEFAULT_BUTTON_COLOR);
            button.setBackgroundDrawable(UIUtils.addStateColorDrawable(Color.TRANSPARENT, BUTTON_PRESSED_COLOR,
                    BUTTON_PRESSED_COLOR));
            button.setOnClickListener(new DismissListener());
            mRootView.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
            mButtons[i] = button;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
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
        TextView button = mButtons[index];
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(listener != null ? listener : new DismissListener());
    }

    /**
     * The button at index gets the text in the default colour and closes the dialog.
     */
    public void setButtonText(int index, String text) {
        setButtonText(index, text, DEFAULT_BUTTON_COLOR, null);
    }

    public void setIsDayMode(boolean isDayMode) {
        mIsDayMode = isDayMode;
        mRootView.invalidate();
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = mDlgWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        super.show();
    }

    private class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
