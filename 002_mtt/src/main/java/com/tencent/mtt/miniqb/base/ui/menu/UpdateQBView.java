/*
 * Builds a full-screen upgrade page, shown in a dialog, whose action button launches, installs or
 * downloads the com.tencent.mtt package and mirrors the shared QBDownloadManager state. The
 * constructor lays out the views, seeds the button's progress from the manager and creates a
 * download listener. show() wraps this view in a DialogBase, registers that listener and switches
 * the button to install mode when the package is already downloaded. Download callbacks are posted
 * to a main-looper Handler before they touch views, and dismiss() or the dialog's dismiss listener
 * unregisters them. initListener must be called to give the action button any click behaviour, and
 * the bottom switch stores the Wi-Fi auto-download preference.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSCheckBoxDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * 主套件程序更新到QB
 */
public class UpdateQBView extends LinearLayout implements QBSwitch.OnSwitchListener {

    public static final int MSG_UPDATE_DOWNLOAD_DATA = 10;
    public static final int MSG_NOTIFY_DATA_CHANGE = 11;
    public static final int MSG_EXIT_EDIT_MODE = 12;
    /**
     * Bound to the main looper, so every runnable posted by the download listener runs on the UI
     * thread whatever thread delivered the callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Created anew by each show(); the back button and dismiss() act on whichever dialog was
     * created last.
     */
    private DialogBase mDialog;
    /**
     * Built once in the constructor by initDownloadListener and set to null by dismiss(), so it is
     * only registered while a dialog from show() is up.
     */
    QBDownloadListener mQbDownloadListener = null;
    /**
     * Night-mode overlay, created lazily on the first night-mode draw and reused after that.
     */
    Drawable mMask;

    // UI 相关
    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mWifiTv;
    public QBStyledButtonView mTvArcBtn;
    public QBSwitch mSwitchBtn;

    /**
     * Kept so dismiss() can compare its application context with the view's own before it tears
     * anything down.
     */
    private Context mContext = null;

    /**
     * Order matters: initUI must run first because initProgress calls setProgress, which
     * dereferences mTvArcBtn.
     */
    public UpdateQBView(Context context) {
        super(context);
        mContext = context;
        initUI();
        initProgress();
        initDownloadListener();
    }

    private void initUI() {
        this.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        this.setOrientation(VERTICAL);

        FrameLayout titleLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams titleParmas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        this.addView(titleLayout, titleParmas);
        titleLayout.setBackgroundColor(Color.WHITE);

        // The back button calls mDialog.dismiss() directly, not dismiss(), so the listener is
        // released only through the dialog's dismiss listener set in show().
        mBackIv = new ImageView(getContext());
        Drawable d = UIUtils.addStateDrawable("x5_midpage_update_qb_back_normal",
                "x5_midpage_update_qb_back_pressed", "x5_midpage_update_qb_back_pressed");
        mBackIv.setImageDrawable(d);
        mBackIv.setScaleType(ScaleType.CENTER);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                MidPageUtils.dp2px(32), LinearLayout.LayoutParams.MATCH_PARENT);
        backParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backParams.leftMargin = MidPageUtils.dp2px(24);
        titleLayout.addView(mBackIv, backParams);
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mTitleTv = new TextView(getContext());
        mTitleTv.setText("升级");
        mTitleTv.setTextColor(Color.parseColor("#ff242424"));
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(20));
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        titleLayout.addView(mTitleTv, titleLp);

        LinearLayout contentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(VERTICAL);
        this.addView(contentLayout, contentLp);

        ImageView logIv = new ImageView(getContext());
        logIv.setScaleType(ScaleType.CENTER);
        logIv.setBackground(TESResources.getDrawable("x5_midpage_update_qb_log"));
        LinearLayout.LayoutParams logLp = new LinearLayout.LayoutParams(
                MidPageUtils.dp2px(152), MidPageUtils.dp2px(152));
        logLp.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(logIv, logLp);

        TextView logTitleTv = new TextView(getContext());
        logTitleTv.setText("QQ浏览器最新版");
        logTitleTv.setTextColor(Color.parseColor("#ff242424"));
        logTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));
        LinearLayout.LayoutParams logTitleLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logTitleLp.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(logTitleTv, logTitleLp);

        TextView logDes1Tv = new TextView(getContext());
        logDes1Tv.setText("上网提速60%，资讯、视频、");
        logDes1Tv.setTextColor(Color.parseColor("#ff666666"));
        logDes1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(14));
        LinearLayout.LayoutParams logDes1Lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logDes1Lp.gravity = Gravity.CENTER_HORIZONTAL;
        logDes1Lp.topMargin = MidPageUtils.dp2px(11);
        contentLayout.addView(logDes1Tv, logDes1Lp);

        TextView logDes2Tv = new TextView(getContext());
        logDes2Tv.setText("小说、游戏精彩享不停。");
        logDes2Tv.setTextColor(Color.parseColor("#ff666666"));
        logDes2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(14));
        LinearLayout.LayoutParams logDes2Lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logDes2Lp.gravity = Gravity.CENTER_HORIZONTAL;
        logDes2Lp.topMargin = MidPageUtils.dp2px(5);
        contentLayout.addView(logDes2Tv, logDes2Lp);

        //升级按钮
        mTvArcBtn = new QBStyledButtonView(getContext(), 7);
        LinearLayout.LayoutParams tvActBtnLP = new LinearLayout.LayoutParams(
                MidPageUtils.dp2px(200), MidPageUtils.dp2px(34));
        tvActBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
        tvActBtnLP.topMargin = MidPageUtils.dp2px(27);
        tvActBtnLP.bottomMargin = MidPageUtils.dp2px(27);
        mTvArcBtn.setLayoutParams(tvActBtnLP);
        mTvArcBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(14));
        mTvArcBtn.setText("下载");
        contentLayout.addView(mTvArcBtn);

        LinearLayout line = new LinearLayout(getContext());
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
        line.setBackgroundColor(0xffd5d5d5);
        this.addView(line, lineLp);

        //底部控制项
        LinearLayout line1 = new LinearLayout(getContext());
        line1.setBackgroundColor(0xffd5d5d5);
        LinearLayout.LayoutParams line1Lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
        line1Lp.setMargins(0, MidPageUtils.dp2px(16), 0, 0);
        this.addView(line1, line1Lp);

        LinearLayout toolbarLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        toolbarLayout.setOrientation(HORIZONTAL);
        toolbarLayout.setBackgroundColor(Color.WHITE);
        this.addView(toolbarLayout, toolbarLp);

        //wifi下自动更新
        mWifiTv = new TextView(getContext());
        // Weight 1 lets the label take all width the switch does not need, which pushes the switch
        // to the right edge.
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        clearParams.gravity = Gravity.CENTER_VERTICAL;
        ColorStateList colors;
        colors = UIUtils.createColorStateList(0xff333333, 0xff4c9afa, 0xff4c9afa, 0x80333333);
        mWifiTv.setTextColor(colors);
        mWifiTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));
        mWifiTv.setText("Wi-Fi下自动下载升级安装包");
        mWifiTv.setPadding(UIUtils.dp2px(24, getContext()), 0, MidPageUtils.dp2px(24), 0);
        toolbarLayout.addView(mWifiTv, clearParams);

        mSwitchBtn = new QBSwitch(getContext());
        LinearLayout.LayoutParams switchLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        switchLp.gravity = Gravity.CENTER_VERTICAL;
        switchLp.rightMargin = MidPageUtils.dp2px(24);
        mSwitchBtn.setLayoutParams(switchLp);
        toolbarLayout.addView(mSwitchBtn);
        // The switch reuses this view's id, so listeners that key on view ids see the same id for
        // both.
        mSwitchBtn.setId(UpdateQBView.this.getId());
        mSwitchBtn.setOnSwitchListener(this);

        // The switch shows the stored preference at creation; onSwitched writes it back on every
        // toggle.
        boolean status = SharePreferenceUtils.getUpdateQbWifiControlStatus(mContext);
        mSwitchBtn.initButton(status);

        LinearLayout line2 = new LinearLayout(getContext());
        LinearLayout.LayoutParams line2Lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
        line2.setBackgroundColor(0xffd5d5d5);
        this.addView(line2, line2Lp);
    }

    /**
     * Builds the parameter bundle: the current position id from the mid-page window manager,
     * turned into a string, plus fixed feature and function ids. Callers can pass it to
     * initListener, which forwards it to install and download.
     */
    public static Bundle createLaunchQBBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("param_key_positionid",
                Integer.toString(MidPageController.getInstance().getWindowManager().getCurrentPositionId()));
        bundle.putString("param_key_featureid", "MiniQB");
        bundle.putString("param_key_functionid", "0101");
        return bundle;
    }

    /**
     * Picks the action at click time, not when it is set. If the package is installed, the page
     * closes and the app is launched. If it is downloaded but not installed, the page closes and
     * the file is installed. Otherwise a download starts, subject to network checks.
     */
    public void initListener(final Bundle bundle) {
        setActClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageInfo info = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", MidPageController
                        .sContext, 0);
                // A non-null PackageInfo means getInstalledPKGInfo found the package installed on
                // the device.
                if (info != null) { //QB已安装则启动
                    UpdateQBView.this.dismiss();
                    MidPageController.getInstance().callQBActivity(MidPageController.sContext);
                } else { //QB已下载则安装; QB未下载则去下载安装
                    if (QBDownloadManager.getInstance().isQBDownloaded()) {
                        UpdateQBView.this.dismiss();
                        QBDownloadManager.getInstance().installDownloadFile(MidPageController.sContext, "AWTQB07",
                                "AWTQB08", MidPageController.mMidPage.getMyDialog(), bundle);
                    } else {
                        // Resets the label, since show() may have set "立即安装" when a downloaded
                        // file was found earlier.
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setText("下载");
                        }
                        // Three cases: no network only shows a toast; Wi-Fi starts downloading at
                        // once; any other connection asks for confirmation before using mobile
                        // data.
                        if (!Apn.isNetworkConnected()) {
                            MttToaster.show("网络已断开", Toast.LENGTH_SHORT);
                        } else if (Apn.isWifiMode()) {
                            QBDownloadManager.getInstance().startDownload(MidPageController.sContext, "AWTQB07",
                                    "AWTQB08", null, null, MidPageController.mMidPage.getMyDialog(), bundle);
                        } else {
                            // The confirmation dialog follows the global day/night mode and cannot
                            // be closed by touching outside, so the user must choose cancel or
                            // download.
                            final TBSCheckBoxDialog dialog = new TBSCheckBoxDialog(getContext(), TESResources
                                    .getResourceContext(), false);
                            dialog.setTitle("当前处于移动数据网络，确定下载？");
                            dialog.setLeftButtonText("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setRightButtonText("下载", 0xFFF44837, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBDownloadManager.getInstance().startDownload(MidPageController.sContext,
                                            "AWTQB07", "AWTQB08",
                                            null, null, MidPageController.mMidPage.getMyDialog(), bundle);
                                    // The button is disabled only if the network is still up right
                                    // after the download starts; onDownloadPause and later
                                    // callbacks re-enable or keep it disabled.
                                    if (mTvArcBtn != null) {
                                        if (Apn.isNetworkConnected()) {
                                            mTvArcBtn.setEnabled(false);
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setIsDayMode(BaseUiManager.getInstance().isDayMode());
                            dialog.show();
                        }
                    }
                }
            }
        });
    }

    public void show() {

        // Wraps the view's context with the "x5_dialogTheme" theme from TESResources, so the
        // dialog uses that style instead of the host app's theme.
        Context context = TESResources.getThemeContextWrapper(getContext(), "x5_dialogTheme");
        // The onKeyUp override only delegates to the superclass, so key handling is unchanged from
        // DialogBase.
        mDialog = new DialogBase(context) {
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                return super.onKeyUp(keyCode, event);
            }
        };
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background plus MATCH_PARENT attributes below make the dialog cover
        // the whole screen with only this view visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // fitsSystemWindows needs API 14 or later; the background is set again here so the padded
        // system-window area keeps the page's grey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setFitsSystemWindows(true);
            this.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        }
        mDialog.getWindow().setContentView(this);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);
        // Covers every way the dialog can close, including back-button and outside dismissals that
        // never reach dismiss().
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mQbDownloadListener != null) {
                    QBDownloadManager.getInstance().unregisterQBDownloadListener(mQbDownloadListener);
                }
            }
        });
        // The cancel listener does nothing; on cancel, cleanup runs only through the dismiss
        // listener above.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mDialog.show();
        // Registered on every show(). It is unregistered by dismiss() and whenever the dialog is
        // dismissed.
        QBDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
        // Checked after registering the listener; the label becomes "立即安装", but the 100 progress
        // shows only if the button is already in style 11.
        if (QBDownloadManager.getInstance().isQBDownloaded()) {
            setProgress(100);
            mTvArcBtn.setText("立即安装");
        }
    }

    /**
     * Unregisters the listener and closes the dialog only when mContext and the view's context
     * share one application context. The listener reference is cleared in every case, so download
     * callbacks stop reaching this view once dismiss() has run.
     */
    public void dismiss() {
        if (mContext != null && getContext() != null) {
            if (mContext.getApplicationContext() == getContext().getApplicationContext()) {
                if (mQbDownloadListener != null) {
                    QBDownloadManager.getInstance().unregisterQBDownloadListener(mQbDownloadListener);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }
        mQbDownloadListener = null;
    }

    /**
     * 初始化监听
     */
    public void setActClickListener(OnClickListener clickListener) {
        // If no button exists, the listener is dropped silently.
        if (mTvArcBtn != null) {
            mTvArcBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * Progress applies only in the button's progress style, 11; in style 7, the initial style,
     * calls are ignored, so the constructor's initProgress has no visible effect until the style
     * changes.
     */
    public void setProgress(int progress) {
        if (mTvArcBtn.getStyle() == 11) {
            mTvArcBtn.setProgress(progress);
        }
    }

    /**
     * Skipped while a silent download runs, so background progress is not shown; otherwise the
     * value is 100 if the file is already downloaded, or the manager's current progress.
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
            public void onDownloadStart(final boolean isSlient) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(false);
                        }
                    }
                });
            }


            @Override
            public void onDownloadProgress(final boolean isSlient, final int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only visible downloads with progress in 1..100 update the button: 0, or
                        // any silent update, is ignored; 40 switches to style 11 and shows 40; 100
                        // shows full progress and then closes the page.
                        if (!isSlient && progress > 0 && progress <= 100) {
                            if (getArcBtnType() != 11) {
                                setArcBtnType(11);
                            }
                            setProgress(progress);
                            if (progress == 100) {
                                dismiss();
                            }
                        }
                    }
                });
            }

            // Re-enables the button so a paused download can be restarted by tapping again.
            @Override
            public void onDownloadPause(final boolean isSlient, int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(true);
                        }
                    }
                });
            }

            // Resuming disables the button again, as onDownloadStart does.
            @Override
            public void onDownloadResume(final boolean isSlient, int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(false);
                        }
                    }
                });
            }


            // A failed download just closes the page, which also unregisters this listener, so the
            // user must reopen it to retry.
            @Override
            public void onDownloadFailed(final boolean isSlient, Bundle params) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            // Fills the progress before closing, so a button already in style 11 shows completion;
            // dismiss() then unregisters this listener.
            @Override
            public void onDownloadSucess(final boolean isSlient, String fileUrl, Bundle params) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(100);
                        dismiss();
                    }
                });
            }

        };
    }

    /**
     * Returns style 1 when no button exists; the progress callback compares this with 11 to decide
     * whether to switch styles.
     */
    public int getArcBtnType() {
        if (null == mTvArcBtn) {
            return 1;
        } else {
            return mTvArcBtn.getStyle();
        }
    }

    public void setArcBtnType(int type) {
        if (mTvArcBtn != null) {
            mTvArcBtn.setStyle(type);
        }
    }

    /**
     * The mask is drawn after the children so it covers them; 0x80000000 is black at about half
     * alpha, which dims the whole page in night mode.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!BaseUiManager.getInstance().isDayMode()) { //夜间模式下加一个蒙层
            if (mMask == null) {
                mMask = new ColorDrawable(0x80000000);
            }
            // Bounds are reset on every draw, so the mask follows size changes without being
            // recreated.
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    /**
     * Saves the new state first, then calls initButton so the switch's look matches the value just
     * stored.
     */
    @Override
    public void onSwitched(View switchBtn, boolean isSwitchOn) {
        SharePreferenceUtils.putUpdateQbWifiControlStatus(mContext, isSwitchOn);
        if (isSwitchOn) {
            mSwitchBtn.initButton(true);
        } else {
            mSwitchBtn.initButton(false);
        }
    }
}
