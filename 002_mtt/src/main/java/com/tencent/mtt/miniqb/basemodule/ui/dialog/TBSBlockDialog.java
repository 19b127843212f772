/*
 * Shows a fixed-width, non-cancelable dialog that the code builds entirely by hand: a banner with
 * a close icon, a title, a description, an action button and an optional footer, stacked
 * vertically. The constructor sizes the window, builds the views, seeds the button's progress from
 * QBDownloadManager and creates a download listener. show() registers that listener and dismiss()
 * unregisters it. The listener's callbacks post to a main-thread Handler, which drives the
 * button's progress and closes the dialog when the download reaches 100, succeeds or fails. In
 * night mode a translucent overlay is drawn over all child views.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class TBSBlockDialog extends DialogBase {

    /**
     * A LinearLayout subclass created in initUI that draws the night-mode mask after its children;
     * it is the dialog's whole content view.
     */
    public LinearLayout rootView;
    /**
     * Kept so dismiss() can compare its application context with the one the dialog currently
     * reports.
     */
    private Context mContext;
    private TextView mTvTitle;
    private TextView mTvDesc;
    public QBStyledButtonView mTvArcBtn;
    private TextView mTvFooter;
    private ImageView mIvBanner, mIvClose;
    private FrameLayout mBannerContain;
    /**
     * These are still null when initUI copies them into the views, so the text only appears once
     * the setters assign them.
     */
    private String mTitle, mDesc, mFooter, mAct;
    /**
     * Computed once in the constructor and applied to the window in show().
     */
    private int mDlgWidth;
    /**
     * Created on the first night-mode draw and reused on every later draw.
     */
    private Drawable mMask;

    /**
     * Resource names that TESResources and UIUtils resolve into drawables for the background, the
     * action button and the close icon.
     */
    private final String x5_midpage_block_dlg_act_normal = "x5_midpage_block_dlg_act_normal";
    private final String x5_midpage_block_dlg_act_pressed = "x5_midpage_block_dlg_act_pressed";
    private final String x5_midpage_block_dlg_bg = "x5_midpage_block_dlg_bg";
    private final String x5_midpage_block_dlg_close_normal = "x5_midpage_close_normal";
    private final String x5_midpage_block_dlg_close_pressed = "x5_midpage_close_press";

    /**
     * ARGB black with alpha 0x80, so the overlay dims the content by about half.
     */
    public final int NIGHTMODE_MASK_COLOR = 0x80000000;

    /**
     * Read only in dispatchDraw; setIsDayMode does not force a redraw, so a change appears on the
     * next draw pass.
     */
    private boolean mIsDayMode = true;

    private View.OnClickListener mDefCloseClickListener;

    /**
     * Created in the constructor, registered in show() and unregistered and cleared in dismiss().
     */
    QBDownloadListener mQbDownloadListener = null;
    /**
     * Bound to the main looper so download callbacks from any thread reach the views on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mResContext;


    /**
     * Example: on a 1080x1920 screen the shorter edge is 1080, so mDlgWidth = (int)(1080 * 0.84) =
     * 907 px.
     */
    public TBSBlockDialog(Context with, Context resContext) {
        super(with);
        mContext = with;
        mResContext = resContext;

        Context appContext = mContext.getApplicationContext();
        int minEdgePx = Math.min(GdiMeasureImpl.getScreenWidth(appContext), GdiMeasureImpl
                .getScreenHeight(appContext));
        mDlgWidth = (int) (minEdgePx * 0.84f);
        // Android requires window features to be requested before content is set, and initUI calls
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the rootView's own background drawable define the
        // visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // This turns off the framework's back-key cancel, but onBackPressed is overridden below to
        // dismiss anyway.
        setCancelable(false);
        // initUI must run before initProgress, because setProgress reads mTvArcBtn.
        initUI();
        initProgress();
        initDownloadListener();
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is written into the window attributes before super.show() so the first layout
        // already uses it.
        params.width = mDlgWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        super.show();

        // Registering only on show means no progress callbacks are handled before the dialog is
        // visible.
        QBDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
    }

    @Override
    public void dismiss() {
        // only dismiss when the dialog still belongs to the same application context
        if (mContext != null && getContext() != null && mContext.getApplicationContext() == getContext().getApplicationContext()) {
            if (mQbDownloadListener != null) {
                QBDownloadManager.getInstance().unregisterQBDownloadListener(mQbDownloadListener);
            }
            super.dismiss();
        }
        // This runs even when the context check fails, so in that case the listener stays
        // registered while the reference to it is lost.
        mQbDownloadListener = null;
    }

    /**
     * No progress is shown while a silent download runs. A finished download shows 100; otherwise
     * the manager's current progress is shown.
     */
    private void initProgress() {
        if (!QBDownloadManager.getInstance().isSilentDownloading()) {
            if (QBDownloadManager.getInstance().isQBDownloaded()) {
                setProgress(100);
            } else {
                setProgress(QBDownloadManager.getInstance().getQBDownloadProgress());
            }
        }
    }

    private void initDownloadListener() {
        mQbDownloadListener = new QBDownloadListener() {

            @Override
            public void onDownloadStart(boolean isSlient) {

            }

            @Override
            public void onDownloadProgress(final boolean isSlient, final int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Silent downloads must not move the visible progress.
                        if (isSlient) {
                            return;
                        }
                        // Values outside 1..100 are ignored. The style is switched to 11 first
                        // because setProgress forwards only when the style is 11. For example,
                        // progress 100 sets the style, fills the button and then closes the
                        // dialog.
                        if (progress > 0 && progress <= 100) {
                            if (getArcBtnType() != 11) {
                                setArcBtnType(11);
                            }
                            setProgress(progress);

                            if (progress == 100) {
                                TBSBlockDialog.this.dismiss();
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadPause(boolean isSlient, int progress) {

            }

            @Override
            public void onDownloadResume(boolean isSlient, int progress) {
            }

            // A failure closes the dialog whether or not the download was silent.
            @Override
            public void onDownloadFailed(boolean isSlient, Bundle param) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TBSBlockDialog.this.dismiss();
                    }
                });
            }

            @Override
            public void onDownloadSucess(boolean isSlient, String filePath, Bundle param) {
                // Success fills the button to 100 before dismissing, and the silent flag is not
                // checked here.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(100);
                        TBSBlockDialog.this.dismiss();
                    }
                });
            }

        };
    }

    private void initUI() {
        rootView = new LinearLayout(mContext) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // The children are drawn first so the mask is painted over them, not under them.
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
        rootView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setBackgroundDrawable(TESResources.getDrawable(x5_midpage_block_dlg_bg));
        setContentView(rootView);

        UIUtils.dp2px(296.0f, mContext);
        // The banner row is 144dp high with weight 1.0 inside the vertical root layout; the close
        // icon is 24dp square.
        int iconH = UIUtils.dp2px(144.0f, mContext);
        int iconLen = UIUtils.dp2px(24.0f, mContext);

        // 1.banner
        mBannerContain = new FrameLayout(mContext);
        LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconH, 1.0f);
        contentlp.gravity = Gravity.TOP;
        rootView.addView(mBannerContain, contentlp);

        mIvBanner = new ImageView(mContext);
        // The banner fills its FrameLayout and is cropped to fit. It stays GONE until setBanner
        // supplies an image.
        FrameLayout.LayoutParams ivBannerLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mIvBanner.setLayoutParams(ivBannerLP);
        mIvBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setCloseClickListener(null);
        mIvBanner.setVisibility(View.GONE);
        mBannerContain.addView(mIvBanner);

        mIvClose = new ImageView(mContext);
        FrameLayout.LayoutParams ivCloseLP = new FrameLayout.LayoutParams(iconLen, iconLen);
        ivCloseLP.setMargins(0, UIUtils.dp2px(8.0f, mContext), UIUtils.dp2px(8.0f, mContext), 0);
        // Pinned to the top-right corner of the banner container with 8dp insets, drawn above the
        // banner because it is added later.
        ivCloseLP.gravity = Gravity.TOP | Gravity.RIGHT;
        mIvClose.setLayoutParams(ivCloseLP);
        mIvClose.setImageDrawable(UIUtils.addStateDrawable(x5_midpage_block_dlg_close_normal, x5_midpage_block_dlg_close_pressed, x5_midpage_block_dlg_close_pressed));
        // mIvClose exists at this point, so this call installs the default listener that dismisses
        // the dialog.
        setCloseClickListener(null);
        mBannerContain.addView(mIvClose);

        int horPadding = UIUtils.dp2px(24.0f, mContext);
        // 2.title
        mTvTitle = new TextView(mContext);
        LinearLayout.LayoutParams tvTitleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitleLP.topMargin = UIUtils.dp2px(24.0f, mContext);
        mTvTitle.setLayoutParams(tvTitleLP);
        mTvTitle.setPadding(horPadding, 0, horPadding, 0);
        mTvTitle.setGravity(Gravity.CENTER);
        // The dp size is converted to pixels and passed as COMPLEX_UNIT_PX, so the text does not
        // scale a second time.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(18.0f, mContext));
        mTvTitle.setTextColor(0xFF333333);
        mTvTitle.setText(mTitle);
        mTvTitle.setIncludeFontPadding(false);
        mTvTitle.setLineSpacing(UIUtils.dp2px(7.0f, getContext()), 1.0f);
        rootView.addView(mTvTitle);
        // 3.desc
        mTvDesc = new TextView(mContext);
        LinearLayout.LayoutParams tvDescLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        tvDescLP.topMargin = UIUtils.dp2px(16.0f, mContext);
        mTvDesc.setLayoutParams(tvDescLP);
        mTvDesc.setPadding(horPadding, 0, horPadding, 0);
        mTvDesc.setGravity(Gravity.CENTER);
        mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(14.0f, mContext));
        mTvDesc.setTextColor(0xFF777777);
        mTvDesc.setText(mDesc);
        mTvDesc.setLineSpacing(UIUtils.dp2px(6.0f, getContext()), 1.0f);
        rootView.addView(mTvDesc);
        // 4.act btn
        mTvArcBtn = new QBStyledButtonView(mContext, 7);
        // The button has a fixed 248x32dp size, centered, with 24dp above and below.
        LinearLayout.LayoutParams tvActBtnLP = new LinearLayout.LayoutParams(UIUtils.dp2px(248.0f, mContext), UIUtils.dp2px(32.0f, mContext));
        tvActBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
        tvActBtnLP.topMargin = UIUtils.dp2px(24.0f, mContext);
        tvActBtnLP.bottomMargin = UIUtils.dp2px(24.0f, mContext);
        mTvArcBtn.setLayoutParams(tvActBtnLP);
        mTvArcBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(14.0f, mContext));
        mTvArcBtn.setText(mAct);
        rootView.addView(mTvArcBtn);
        // 5.footer
        mTvFooter = new TextView(mContext);
        LinearLayout.LayoutParams tvFooterLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        tvFooterLP.bottomMargin = UIUtils.dp2px(16.0f, mContext);
        tvFooterLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mTvFooter.setLayoutParams(tvFooterLP);
        mTvFooter.setGravity(Gravity.CENTER);
        mTvFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(8.0f, mContext));
        mTvFooter.setTextColor(0xFFFF0000);
        mTvFooter.setText(mFooter);
        // The footer stays hidden until setFooter receives non-empty text.
        mTvFooter.setVisibility(View.GONE);
        rootView.addView(mTvFooter);
    }

    /**
     * The first call makes the banner visible; there is no call that hides it again.
     */
    public void setBanner(Drawable id) {
        mIvBanner.setImageDrawable(id);
        if (mIvBanner.getVisibility() != View.VISIBLE) {
            mIvBanner.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title, int alignType) {
        mTitle = title;
        mTvTitle.setText(mTitle);
        // alignType is passed straight to TextView.setGravity, so it takes Gravity constants.
        mTvTitle.setGravity(alignType);
    }

    public void setTitle(String title) {
        setTitle(title, Gravity.CENTER);
    }

    public void setDesc(String desc, int alignType) {
        // Non-empty text shows the description, but empty text does not hide it;
        // setDescEnable(false) does that.
        if (!TextUtils.isEmpty(desc)) {
            setDescEnable(true);
        }
        mDesc = desc;
        mTvDesc.setText(mDesc);
        mTvDesc.setGravity(alignType);
    }

    public void setDesc(String desc) {
        setDesc(desc, Gravity.CENTER);
    }


    /**
     * Null or empty text leaves the footer unchanged. Otherwise the footer is shown and the banner
     * container is set back to 144dp high.
     */
    public void setFooter(String footer) {
        if (!TextUtils.isEmpty(footer)) {
            mFooter = footer;
            mTvFooter.setText(mFooter);
            if (mTvFooter.getVisibility() != View.VISIBLE) {
                mTvFooter.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBannerContain.getLayoutParams();
            lp.height = UIUtils.dp2px(144.0f, mContext);
            mBannerContain.setLayoutParams(lp);
        }
    }

    public void setAct(String act) {
        mAct = act;
        mTvArcBtn.setText(mAct);
    }

    public void setDescEnable(boolean enable) {
        if (enable) {
            mTvDesc.setVisibility(View.VISIBLE);
        } else {
            mTvDesc.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null listener replaces the default and drops it. Null restores the default dismiss
     * listener, creating it if needed. Nothing happens while mIvClose does not yet exist.
     */
    public void setCloseClickListener(View.OnClickListener clickListener) {
        if (mIvClose != null) {
            if (clickListener != null) {
                mIvClose.setOnClickListener(clickListener);
                mDefCloseClickListener = null;
            } else {
                if (mDefCloseClickListener == null) {
                    mDefCloseClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    };
                }
                mIvClose.setOnClickListener(mDefCloseClickListener);
            }
        }
    }

    /**
     * Passing null removes any click handler from the action button.
     */
    public void setActClickListener(View.OnClickListener clickListener) {
        if (mTvArcBtn != null) {
            mTvArcBtn.setOnClickListener(clickListener);
        }
    }

    public void setIsDayMode(boolean isDayMode) {
        mIsDayMode = isDayMode;
    }

    /**
     * The call does nothing unless the button's style is 11, so callers switch the style first.
     */
    public void setProgress(int progress) {
        if (mTvArcBtn.getStyle() == 11) {
            mTvArcBtn.setProgress(progress);
        }
    }

    public int getArcBtnType() {
        // Returns 1 when the button has not been created yet.
        return mTvArcBtn == null ? 1 : mTvArcBtn.getStyle();
    }

    public void setArcBtnType(int type) {
        if (mTvArcBtn != null) {
            mTvArcBtn.setStyle(type);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
