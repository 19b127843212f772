/*
 * Builds the shared frame for the dialogs. The constructor fixes the width at 84% of the shorter
 * screen edge and clears the window background. initRootAndTitle must run next, because setTitle,
 * setIsDayMode and subclass layout all use the mRootView and mTvTitle it creates. Subclasses then
 * append rows with addDivider and createButton, and fill the buttons in with setButton. show
 * applies the stored width to the window just before it appears.
 */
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
 * What TBSCheckBoxDialog and TBSListDialog share: a vertical root on the dialog background, 84%
 * of the shorter screen edge wide, with a night-mode mask, a title on top, dividers and buttons
 * that close the dialog unless they get their own listener.
 */
abstract class TBSBaseDialog extends DialogBase {

    private static final String x5_midpage_block_dlg_bg = "x5_midpage_block_dlg_bg";
    static final int DEFAULT_BUTTON_COLOR = 0xFF333333;
    static final int DIVIDER_COLOR = 0xFFE5E5E5;
    static final int BUTTON_PRESSED_COLOR = 0x1A000000;

    public final int NIGHTMODE_MASK_COLOR = 0x80000000;

    Context mContext;
    private int mDlgWidth;
    LinearLayout mRootView;
    TextView mTvTitle;
    private Drawable mMask;
    /**
     * Starts in day mode, so no mask is drawn until setIsDayMode(false) is called.
     */
    private boolean mIsDayMode = true;

    TBSBaseDialog(Context context) {
        super(context);
        mContext = context;
        Context appContext = mContext.getApplicationContext();
        // Example: on a 1080 x 1920 screen the shorter edge is 1080, and 1080 * 0.84 = 907.2,
        // which the int cast truncates to 907 px. The result is the same in either orientation.
        int minEdgePx = Math.min(GdiMeasureImpl.getScreenWidth(appContext), GdiMeasureImpl.getScreenHeight(appContext));
        mDlgWidth = (int) (minEdgePx * 0.84f);
        // Android requires this before any content is set; setContentView only runs later, in
        // initRootAndTitle.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the window transparent so only the root's own background drawable shows behind the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sets the root as the content view and puts the title in it, in a text of titleTextSizeDp.
     */
    void initRootAndTitle(float titleTextSizeDp) {
        mRootView = new LinearLayout(mContext) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // The mask is painted after the children so that it darkens them as well as the
                // background.
                super.dispatchDraw(canvas);
                if (!mIsDayMode) {
                    // The mask is created lazily on the first night-mode draw and reused
                    // afterwards.
                    if (mMask == null) {
                        mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);
                    }
                    // Bounds are reset on every draw because the root's size can change after the
                    // mask was created.
                    mMask.setBounds(0, 0, getWidth(), getHeight());
                    mMask.draw(canvas);
                }
            }
        };
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.setOrientation(LinearLayout.VERTICAL);
        // The background is looked up by name through TESResources rather than through this
        // context's resources.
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
        // The size is converted from dp to px here and passed as px, so the TextView does not
        // scale it a second time.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(titleTextSizeDp, mContext));
        mTvTitle.setTextColor(0xFF333333);
        mRootView.addView(mTvTitle);
    }

    /**
     * A divider line of the given size in the parent.
     */
    void addDivider(ViewGroup parent, int width, int height) {
        View divider = new View(mContext);
        divider.setBackgroundColor(DIVIDER_COLOR);
        parent.addView(divider, new LinearLayout.LayoutParams(width, height));
    }

    /**
     * A one-line button in the default colour that closes the dialog.
     */
    TextView createButton() {
        TextView button = new TextView(mContext);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(16.0f, mContext));
        button.setTextColor(DEFAULT_BUTTON_COLOR);
        button.setBackgroundDrawable(UIUtils.addStateColorDrawable(Color.TRANSPARENT, BUTTON_PRESSED_COLOR,
                BUTTON_PRESSED_COLOR));
        // Every new button closes the dialog until setButton gives it another listener.
        button.setOnClickListener(new DismissListener());
        return button;
    }

    /**
     * The button gets the text, its colour and the listener; a null listener closes the dialog.
     */
    void setButton(TextView button, String text, int color, View.OnClickListener listener) {
        button.setText(text);
        button.setTextColor(color);
        // Replaces whatever listener the button had before, including the default one.
        button.setOnClickListener(listener != null ? listener : new DismissListener());
    }

    @Override
    public void setTitle(CharSequence title) {
        // Needs initRootAndTitle to have run first, since mTvTitle is created there.
        mTvTitle.setText(title);
    }

    public void setIsDayMode(boolean isDayMode) {
        mIsDayMode = isDayMode;
        // The invalidate makes dispatchDraw run again, which adds or removes the mask right away.
        mRootView.invalidate();
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied on each show so the dialog is always mDlgWidth wide with a height that wraps its
        // content.
        params.width = mDlgWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        super.show();
    }

    class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
