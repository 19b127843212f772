package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * A confirm dialog: a title, a check box with its description under it, and a left (cancel)
 * and a right (confirm) button. The check box row shows once a description is set, unless the
 * dialog was made without a check box. The left button closes the dialog unless it gets its own
 * listener.
 */
public class TBSCheckBoxDialog extends DialogBase {

    private static final String x5_midpage_block_dlg_bg = "x5_midpage_block_dlg_bg";
    private static final int DEFAULT_BUTTON_COLOR = 0xFF333333;
    private static final int DIVIDER_COLOR = 0xFFE5E5E5;
    private static final int BUTTON_PRESSED_COLOR = 0x1A000000;

    public final int NIGHTMODE_MASK_COLOR = 0x80000000;

    private Context mContext;
    private boolean mHasCheckBox;
    private int mDlgWidth;
    private LinearLayout mRootView;
    private TextView mTvTitle;
    private CheckBox mCheckBox;
    private TextView mLeftButton;
    private TextView mRightButton;
    private Drawable mMask;
    private boolean mIsDayMode = true;

    public TBSCheckBoxDialog(Context context, Context resContext) {
        this(context, resContext, true);
    }

    /**
     * Resources are looked up by name through TESResources, which holds resContext.
     */
    public TBSCheckBoxDialog(Context context, Context resContext, boolean hasCheckBox) {
        super(context);
        mContext = context;
        mHasCheckBox = hasCheckBox;
        Context appContext = mContext.getApplicationContext();
        int minEdgePx = Math.min(GdiMeasureImpl.getScreenWidth(appContext), GdiMeasureImpl.getScreenHeight(appContext));
        mDlgWidth = (int) (minEdgePx * 0.84f);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initUI();
    }

    private void initUI() {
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
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(17.0f, mContext));
        mTvTitle.setTextColor(0xFF333333);
        mRootView.addView(mTvTitle);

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

        View divider = new View(mContext);
        divider.setBackgroundColor(DIVIDER_COLOR);
        mRootView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(48.0f, mContext)));

        mLeftButton = createButton();
        mLeftButton.setOnClickListener(new DismissListener());
        buttons.addView(mLeftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        View buttonDivider = new View(mContext);
        buttonDivider.setBackgroundColor(DIVIDER_COLOR);
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        mRightButton = createButton();
        mRightButton.setOnClickListener(new DismissListener());
        buttons.addView(mRightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    private TextView createButton() {
        TextView button = new TextView(mContext);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(16.0f, mContext));
        button.setTextColor(DEFAULT_BUTTON_COLOR);
        button.setBackgroundDrawable(UIUtils.addStateColorDrawable(Color.TRANSPARENT, BUTTON_PRESSED_COLOR,
                BUTTON_PRESSED_COLOR));
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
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
        mRightButton.setText(text);
        mRightButton.setTextColor(color);
        mRightButton.setOnClickListener(listener != null ? listener : new DismissListener());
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
