/*
 * Builds and runs a bottom-sheet download prompt. At the top are the file name, the size, an
 * optional note shown when not on Wi-Fi, and a safety badge. Below them is a column of buttons:
 * one hands the file to a separate browser app and one starts a plain download. The caller creates
 * the sheet, sets a DownloadInfo, a name and a size, picks the file type with
 * refreshDownloadFileType, then calls show, which can start an asynchronous security check whose
 * result restyles the badge on the main thread. The browser entry either forwards the download at
 * once or first fetches or installs that browser, using two shared inner listener objects.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.CookieManager;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttClickableToast;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBBottomSheet;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSLoadingDialog;
import com.tencent.mtt.miniqb.basemodule.utils.IntentUtils;
import com.tencent.mtt.miniqb.basemodule.utils.MttLoader;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * The sheet is both its own dialog's dismiss listener and the security manager's callback target.
 * Most methods read the DownloadInfo stored by setDownloadInfo, so it must be set before show,
 * before setFileName with an empty name, before either button is tapped and before the dialog is
 * dismissed.
 */
public class QBDownloadSheet implements OnDismissListener, MttSecurityManager.SecurityCheckListener {
    
    public static final int DOWNLOAD_TYPE_UNKOWN = 0;
    public static final int DOWNLOAD_TYPE_CAN_EARN_MONEY = 1;
    
    /**
     * Position id and stat key travel with the hand-off in sendDownloadToQB, together with the
     * caller's package name as channel id.
     */
    private static final String POS_ID_OPEN_QB_VIA_DOWNLOAD = "9";
    private static final String STAT_KEY_DOWNLOAD_WITH_QB = "APTX1";
    public static final String PCHECKTAG = "DownloadBussiness";
    
    private Context mContext;
    private LinearLayout mContainer;
    /**
     * Holds mContainer as its content and has this sheet as its dismiss listener, so every close
     * of the dialog, from a button or from outside, reaches onDismiss.
     */
    QBBottomSheet mDialog;
    
    private QBStyledButtonView mDownloadQBBtn;
    private QBTextView mDownloadQBDesBtn;
    private QBTextView mFileNameInput;
    private QBTextView mFileSize;
    private QBTextView mNote;
    private QBStyledButtonView mNormalDownloadBtn;
    /**
     * Whole pressable row of the browser entry; refreshDownloadFileType shows or hides it together
     * with mDownloadQBBtn and mDownloadQBBtnDivider.
     */
    private FrameLayout mDownloadQBContainer;
    private LinearLayout mDownloadBtnFrame;
    private QBImageView mDownloadQBBtnDivider;
    /**
     * Shared input for show, setFileName, both click handlers and onDismiss; handleDownload and
     * sendDownloadToQB write fields back into this same object.
     */
    DownloadInfo mDownloadInfo;
    /**
     * Created only on the path in handleDownloadQB that downloads the browser; the download
     * listener closes it and feeds it progress, so those callbacks rely on that path having run.
     */
    private TBSLoadingDialog mLoadingDialog;
    private LinearLayout mDownloadInfoFrame;
    /**
     * Safety badge; it starts with style 8 and the "unknown" text and is restyled only by
     * onSecurityCheckCompleted.
     */
    private QBStyledButtonView mIvSafeIcon;
    /**
     * Decides whether the browser entry is visible, whether the normal button logs the extra
     * document stat, and whether sendDownloadToQB sends anything.
     */
    private int mDownloadFileType = DOWNLOAD_FILE_TYPE_OTHER;
    
    public static final int DOWNLOAD_FILE_TYPE_OTHER = 0;
    public static final int DOWNLOAD_FILE_TYPE_APK = 1;
    public static final int DOWNLOAD_FILE_TYPE_DOCUMENT = 2;
    
    /**
     * Set to true by either button before the sheet closes, under this object's monitor, so a
     * thread that also synchronizes on the sheet can tell a button close from any other close;
     * nothing here resets it.
     */
    public boolean mIsDialogButtonClicked = false;
    
    /**
     * One instance of each, so the unregister calls posted later remove the same objects that were
     * handed to startDownload and installDownloadFile.
     */
    private DownloadSheetQBDownloadListener mDownloadSheetQBDownloadListener = new DownloadSheetQBDownloadListener();
    private DownloadSheetQBInstallListener mDownloadSheetQBInstallListener = new DownloadSheetQBInstallListener();

    /**
     * 构造函数<BR>
     */
    public QBDownloadSheet(Context context, String checkBoxTips) {
        mContext = context;
        mContainer = new LinearLayout(context);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mContainer.setBackgroundColor(TESResources
                .getColor("x5_midpage_theme_common_color_c7"));
        // The dialog must exist before the two init calls, because they add their views into
        // mContainer, which the dialog already holds as content.
        mDialog = new QBBottomSheet(mContext);
	    mDialog.setOnDismissListener(this);
	    mDialog.addContent(mContainer);
	    mContainer.setOrientation(LinearLayout.VERTICAL);
	    // The info rows are added first so that, in the vertical container, the file details sit
	    // above the buttons.
	    initDownloadInfoUI();
	    initDownloadDlgBtn();
    }
    
    /**
     * Values other than the three DOWNLOAD_FILE_TYPE constants leave both the type and the views
     * unchanged. Only the document type shows the browser entry and its divider.
     */
    public void refreshDownloadFileType(int downloadFileType) {
        // OTHER and APK give the same layout, with the browser row, its button and its divider all
        // hidden. They differ only in the stored type, which the normal button's click handler and
        // sendDownloadToQB check.
        switch (downloadFileType) {
            case DOWNLOAD_FILE_TYPE_OTHER : {
                mDownloadFileType = DOWNLOAD_FILE_TYPE_OTHER;
                mDownloadQBBtn.setVisibility(View.GONE);
                mDownloadQBContainer.setVisibility(View.GONE);
                mDownloadQBBtnDivider.setVisibility(View.GONE);
                break;
            }
            case DOWNLOAD_FILE_TYPE_APK : {
                mDownloadFileType = DOWNLOAD_FILE_TYPE_APK;
                mDownloadQBBtn.setVisibility(View.GONE);
                mDownloadQBContainer.setVisibility(View.GONE);
                mDownloadQBBtnDivider.setVisibility(View.GONE);
                break;
            }
            case DOWNLOAD_FILE_TYPE_DOCUMENT : {
                mDownloadFileType = DOWNLOAD_FILE_TYPE_DOCUMENT;
                mDownloadQBBtn.setVisibility(View.VISIBLE);
                mDownloadQBContainer.setVisibility(View.VISIBLE);
                mDownloadQBBtnDivider.setVisibility(View.VISIBLE);
                // Documents can be handed to the full browser, under the "open" label.
                mDownloadQBBtn.setText(TESResources
                        .getString("x5_midpage_download_open", "string"));
                break;
            }
        }
        
    }

    /**
     * 初始化下载按钮UI<BR>
     */
    @SuppressWarnings("deprecation")
    private void initDownloadDlgBtn() {
        // Builds, top to bottom: the browser entry row (a title over a description), a 2-pixel
        // divider, the plain download button and a closing divider. Both button rows are 56dp
        // tall.
        mDownloadBtnFrame = new LinearLayout(mContext);
        mDownloadBtnFrame.setOrientation(LinearLayout.VERTICAL);
        int btnItemHeight = UIUtils.dp2px(56f, mContext);
        int btnLineCount = 0;

        mDownloadQBContainer = new FrameLayout(mContext);
        // Only the pressed-and-enabled state gets a color; in every other state no item matches,
        // so the row shows no fill unless it is pressed.
        StateListDrawable backgroundStateListDrawable = new StateListDrawable();
        ColorDrawable press = new ColorDrawable(TESResources.getColor("x5_midpage_theme_dialog_btn_pressed"));
        backgroundStateListDrawable.addState(new int[] {android.R.attr.state_pressed,
                android.R.attr.state_enabled}, press);
        
        mDownloadQBContainer.setBackgroundDrawable(backgroundStateListDrawable);
        android.widget.LinearLayout.LayoutParams downloadQBContainerParams =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, btnItemHeight);
        mDownloadQBContainer.setLayoutParams(downloadQBContainerParams);
        
        mDownloadQBContainer.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The flag is written before the hand-off and the close, so it already reads true
                // when onDismiss runs.
                synchronized (QBDownloadSheet.this) {
                    mIsDialogButtonClicked = true;                        
                }
                TBSStatManager.getInstance().userBehaviorStatistics(
                        DownloadBussinesController.AWTQB63);
                
                // The hand-off is started before dismiss; its loading dialog or browser launch is
                // independent of this sheet, which then closes.
                handleDownloadQB(QBDownloadSheet.this);
                dismiss();
            }
        });
        
        // Title and description stack vertically, and the stack is centered in the 56dp row.
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        container.setLayoutParams(containerParams);
        
        mDownloadQBBtn = new QBStyledButtonView(mContext, 1);
        mDownloadQBBtn.setSingleLine(true);
        FrameLayout.LayoutParams downloadQBBtnParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDownloadQBBtn.setLayoutParams(downloadQBBtnParams);
        mDownloadQBBtn.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_20"));
        mDownloadQBBtn.setText(TESResources.getString("x5_midpage_download_high_download", "string"));
        
        mDownloadQBDesBtn = new QBTextView(mContext);
        mDownloadQBDesBtn.setGravity(Gravity.CENTER);
        mDownloadQBDesBtn.setTextColor(0xFF000000);
        mDownloadQBDesBtn.setSingleLine(true);
        FrameLayout.LayoutParams downloadQBDesBtnParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDownloadQBDesBtn.setLayoutParams(downloadQBDesBtnParams);
        mDownloadQBDesBtn.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
        mDownloadQBDesBtn.setText(TESResources.getString("x5_midpage_download_high_des_download", "string"));
        
        container.addView(mDownloadQBBtn);
        container.addView(mDownloadQBDesBtn);

        mDownloadQBContainer.addView(container);
        
        btnLineCount++;
        
        mDownloadBtnFrame.addView(mDownloadQBContainer);
        
        mDownloadQBBtnDivider = new QBImageView(mContext);
        android.widget.LinearLayout.LayoutParams downloadQBBtnDividerParams =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        2);
        mDownloadQBBtnDivider.setLayoutParams(downloadQBBtnDividerParams);
        mDownloadQBBtnDivider.setBackgroundColor(TESResources
                .getColor("x5_midpage_theme_common_color_c8"));
        mDownloadBtnFrame.addView(mDownloadQBBtnDivider);

        // btnLineCount was raised to 1 just above, so the normal button is always built with style
        // 3 here.
        mNormalDownloadBtn = new QBStyledButtonView(mContext,
                btnLineCount == 0 ? 1 : 3);
        mNormalDownloadBtn.setSingleLine(true);
        // TruncateAt.valueOf("END") resolves to TruncateAt.END, so a long label ends in an
        // ellipsis.
        mNormalDownloadBtn.setEllipsize(TruncateAt.valueOf("END"));
        mNormalDownloadBtn.setFocusable(true);
        android.widget.LinearLayout.LayoutParams normalDownloadBtnParams =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, btnItemHeight);
        mNormalDownloadBtn.setLayoutParams(normalDownloadBtnParams);
        mNormalDownloadBtn.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_20"));
        mNormalDownloadBtn.setText(TESResources.getString("x5_midpage_download_original_download",
                "string"));
        mNormalDownloadBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB02");
                
                synchronized (QBDownloadSheet.this) {
                    mIsDialogButtonClicked = true;
                }
                // The extra stat fires only when the sheet was set to the document type; the
                // download itself is the same for every type.
                if (mDownloadFileType == DOWNLOAD_FILE_TYPE_DOCUMENT) {
                    //file type report
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            DownloadBussinesController.AWTQB67);
                }
                // The download starts while the sheet is still open, and dismiss follows, which in
                // turn triggers onDismiss.
                handleDownload();
                dismiss();
            }
        });
        mDownloadBtnFrame.addView(mNormalDownloadBtn);
        
        QBImageView normalDownloadBtnDivider = new QBImageView(mContext);
        android.widget.LinearLayout.LayoutParams normalDownloadBtnDividerParams =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 2);
        normalDownloadBtnDivider.setLayoutParams(normalDownloadBtnDividerParams);
        normalDownloadBtnDivider.setBackgroundColor(TESResources
                .getColor("x5_midpage_theme_common_color_c8"));
        mDownloadBtnFrame.addView(normalDownloadBtnDivider);

        android.widget.LinearLayout.LayoutParams downloadBtnFrameParams =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        mDownloadBtnFrame.setLayoutParams(downloadBtnFrameParams);
        mContainer.addView(mDownloadBtnFrame);
    }
    
    /**
     * 初始化下载相关信息UI<BR>
     */
    private void initDownloadInfoUI() {
        /*
         * 下载文件名称输入框
         */

        mDownloadInfoFrame = new LinearLayout(mContext);
        mDownloadInfoFrame.setOrientation(LinearLayout.VERTICAL);
        final android.widget.LinearLayout.LayoutParams infoFrameParams =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        mDownloadInfoFrame.setLayoutParams(infoFrameParams);

        // The first row holds only the file name. It takes all the width through weight 1.0 and is
        // shortened in the middle, so both the start of the name and its extension stay visible.
        LinearLayout firstLine = new LinearLayout(mContext);
        firstLine.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.LinearLayout.LayoutParams firstLineParams =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        TESResources
                                .getDimensionPixelSize("x5_midpage_dl_input_box_height"));
        firstLineParams.setMargins(TESResources
                .getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"), TESResources
                .getDimensionPixelSize("x5_midpage_dl_height_margin"), TESResources
                .getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"), TESResources
                .getDimensionPixelSize("x5_midpage_dl_checkbox_bottom_height"));
        firstLine.setLayoutParams(firstLineParams);

        mFileNameInput = new QBTextView(mContext);
        android.widget.LinearLayout.LayoutParams fileNameInputParams =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 1.0f);
        fileNameInputParams.setMargins(0, 0, 0, 0);
        mFileNameInput.setLayoutParams(fileNameInputParams);
        mFileNameInput.setTextColor(TESResources
                .getColor("x5_midpage_theme_common_color_c1"));
        mFileNameInput.setTextSize(TESResources
                .getDimensionPixelSize("x5_midpage_textsize_20"));
        mFileNameInput.setSingleLine(true);
        mFileNameInput.setEllipsize(TruncateAt.MIDDLE);
        mFileNameInput.setGravity(Gravity.CENTER_VERTICAL);
        firstLine.addView(mFileNameInput);

        mDownloadInfoFrame.addView(firstLine);

        // The second row holds, left to right, the size, the optional not-on-Wi-Fi note and the
        // safety badge.
        LinearLayout secondLine = new LinearLayout(mContext);
        secondLine.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.LinearLayout.LayoutParams secondLineParams =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        secondLineParams.setMargins(TESResources
                .getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"), 0,
                TESResources
                        .getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"),
                TESResources.getDimensionPixelSize("x5_midpage_dl_height_margin"));
        secondLine.setLayoutParams(secondLineParams);

        mFileSize = new QBTextView(mContext);

        android.widget.LinearLayout.LayoutParams fileSizeParams =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        fileSizeParams.setMargins(0, 0, 0, 0);
        mFileSize.setLayoutParams(fileSizeParams);

        mFileSize.setTextColor(TESResources
                .getColor("x5_midpage_theme_common_color_c2"));
        mFileSize.setTextSize(TESResources
                .getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
        mFileSize.setSingleLine(true);
        
        secondLine.addView(mFileSize);
        
        // not on wifi: show a note
        if (!Apn.isWifiMode()) {
            // The Wi-Fi state is read once, at construction. If the device was on Wi-Fi then,
            // mNote stays null, and the note is never added or removed later.
            mNote = new QBTextView(mContext);
            mNote.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
            mNote.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_b2"));
            android.widget.LinearLayout.LayoutParams warnIconParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            warnIconParams.setMargins(UIUtils.dp2px(4f, mContext), 0, 0, 0);
            warnIconParams.gravity = Gravity.CENTER_VERTICAL;
            mNote.setLayoutParams(warnIconParams);
            mNote.setText(TESResources.getString("x5_midpage_download_not_wifi_in_dialog", "string"));
            secondLine.addView(mNote);
        }
        
        // Same look as onSecurityCheckCompleted uses for safeTypeID 0 and unmatched ids. A sheet
        // shown without a check, or whose check fails, keeps it.
        mIvSafeIcon = new QBStyledButtonView(mContext);
        mIvSafeIcon.setStyle(8);
        mIvSafeIcon.setText("未知");
        mIvSafeIcon.setPadding(UIUtils.dp2px(4f, mContext), 0, UIUtils.dp2px(4f, mContext), 0);
        android.widget.LinearLayout.LayoutParams ivSafeIconParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ivSafeIconParams.setMargins(UIUtils.dp2px(8f, mContext), 0, 8, 0);
        ivSafeIconParams.gravity = Gravity.CENTER_VERTICAL;
        mIvSafeIcon.setLayoutParams(ivSafeIconParams);
        mIvSafeIcon.setTextSize(UIUtils.dp2px(10f, mContext));
        secondLine.addView(mIvSafeIcon);
        mDownloadInfoFrame.addView(secondLine);
        
        android.widget.LinearLayout.LayoutParams downloadInfoFrameParams =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        mDownloadInfoFrame.setLayoutParams(downloadInfoFrameParams);
        android.widget.LinearLayout.LayoutParams dividerParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        // The height is overridden to 2 raw pixels, not dp, giving a thin line under the info
        // rows.
        dividerParams.height = 2;
        QBImageView dividerInfo = new QBImageView(mContext);
        dividerInfo.setLayoutParams(dividerParams);
        dividerInfo.setBackgroundColor(TESResources.getColor("x5_midpage_theme_common_color_c8"));
        mDownloadInfoFrame.addView(dividerInfo);
        mContainer.addView(mDownloadInfoFrame);
    }

    /**
     * 消失对话框<BR>
     */
    public void dismiss() {
        // Closing the dialog triggers onDismiss through the listener set in the constructor.
        mDialog.dismiss();
    }

    /**
     * 显示对话框<BR>
     * 
     * @param needCheckSecurity 是否进行安全检查
     */
    public void show(boolean needCheckSecurity) {

        // Night mode is on unless a midpage view exists and reports day mode, so a missing view
        // gives the night style.
        if (BaseUiManager.getInstance().getMidpageView() != null
                && BaseUiManager.getInstance().getMidpageView().isDayMode()) {
            mDialog.setNightMode(false);
        } else {
            mDialog.setNightMode(true);
        }
        
        mDialog.show();
        
        // Logged on every show, whether or not a security check follows.
        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB01");
        if (needCheckSecurity) {
            // Module is 2 for names DLFileUtils treats as an APK and 1 for all others. This reads
            // mDownloadInfo, which must already be set.
            int module = 1;
            if (DLFileUtils.isApkType(mDownloadInfo.fileName)) {
                module = 2;
            }
            // Nothing waits here; the result arrives later through onSecurityCheckCompleted or
            // onSecurityCheckFail on this sheet.
            MttSecurityManager.getInstance().securityFileCheck(mDownloadInfo.url,
                    mDownloadInfo.referer, mDownloadInfo.fileName, module,
                    this, false);
        }
    }
    
    /**
     * 设置下载信息结构对象<BR>
     * 
     * @param downloadInfo 下载信息
     */
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        // Stores the reference itself, so changes made later through mDownloadInfo, such as the
        // cookie or a replaced referer, are visible to the caller's object.
        mDownloadInfo = downloadInfo;
    }

    /**
     * 设置文件名<BR>
     * 
     * @param fileName 文件名
     */
    public void setFileName(String fileName) {
        // A null or empty name falls back to one guessed from the download URL, which requires
        // mDownloadInfo to be set.
        if (TextUtils.isEmpty(fileName)) {
            fileName = UrlUtils.guessFileName(mDownloadInfo.url, null, null);
        }
        if (mFileNameInput != null) {
            mFileNameInput.setText(fileName);
        }
    }

    /**
     * 设置文件大小<BR>
     * 
     * @param fileSize 文件大小
     */
    public void setFileSize(String fileSize) {
        if (mFileSize != null) {
            // The text is shown exactly as given; no size formatting happens here.
            mFileSize.setText(fileSize);
        }
    }
    
    private void handleDownloadQB(QBDownloadSheet downloadSheet) {
        // The direct path needs both the named browser package installed (queried with flags 0)
        // and MttLoader reporting download-referer support. Otherwise the browser is fetched or
        // installed first, and the file is forwarded from onInstallFinished.
        PackageInfo mttPkg = PackageUtils.getInstalledPKGInfo("com.tencent.mtt",
                mContext, 0);
        if (mttPkg != null && MttLoader.isSupportingDownloadRefer(mContext)) {
            sendDownloadToQB();
        } else {
            Bundle stat = new Bundle();
            // Position id falls back to -1 when there is no window manager. The three entries form
            // the stat bundle passed to both the download and the install call.
            int positionId = -1;
            WindowManager windowManager = MidPageController.getInstance().getWindowManager();
            if (windowManager != null) {
                positionId = windowManager.getCurrentPositionId();
            }
            stat.putString("param_key_positionid",
                    Integer.toString(positionId));
            stat.putString("param_key_featureid", "MiniQB");
            stat.putString("param_key_functionid", "0205");

            // If the browser package has not been downloaded yet, a loading dialog with progress
            // is shown and the download starts. Otherwise the stored file is installed straight
            // away.
            if (!QBDownloadManager.getInstance().isQBDownloaded()) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        DownloadBussinesController.AWTQB64);

                mLoadingDialog = new TBSLoadingDialog(mContext);

                mLoadingDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Removal is posted, not run inline, because this dismissal can be fired
                        // from inside the listener's own onDownloadSucess or onDownloadFailed; the
                        // removal then runs after that callback returns. new Handler() binds to
                        // the calling thread's Looper.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                QBDownloadManager.getInstance().unregisterQBDownloadListener(
                                        mDownloadSheetQBDownloadListener);
                            }
                        });

                    }
                });
                mLoadingDialog.setBoxDesc("正在升级最新版QQ浏览器\n接入文件打开通道");
                mLoadingDialog.show();
                // The install listener is passed here too, and its onInstallFinished is what
                // finally forwards the file to the browser.
                QBDownloadManager.getInstance().startDownload(mContext,
                        "AWTQB14",
                        "AWTQB15", "",
                        mDownloadSheetQBDownloadListener, mDownloadSheetQBInstallListener, stat);
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        DownloadBussinesController.AWTQB65);
                // Only the install listener is passed, so no loading dialog is created on this
                // path and mLoadingDialog keeps whatever value it had.
                QBDownloadManager.getInstance().installDownloadFile(mContext,
                        "AWTQB14",
                        "AWTQB15",
                        mDownloadSheetQBInstallListener, stat);
            }
        }
    }
    
    private void sendDownloadToQB() {
        // Acts only for the document type. For APK and other types no case matches and nothing is
        // sent, including after the browser has been installed.
        switch (mDownloadFileType) {
            case DOWNLOAD_FILE_TYPE_DOCUMENT : {
                String callerAppName = mContext.getApplicationInfo().packageName;
                String channelId = callerAppName;
                String cookie = "";

                // An empty or null referer is replaced inside the shared DownloadInfo itself, so
                // later readers of mDownloadInfo see the placeholder too.
                if (TextUtils.isEmpty(mDownloadInfo.referer)) {
                    mDownloadInfo.referer = "qb://home";
                }
                // The cookie is sent as an empty string here, unlike handleDownload, which
                // attaches the CookieManager cookie for the URL.
                IntentUtils.openUrlAndDownloadInQQBrowserWithReport(mContext, false,
                        mDownloadInfo.referer, mDownloadInfo.url, cookie, mDownloadInfo.fileName,
                        mDownloadInfo.mimeType, STAT_KEY_DOWNLOAD_WITH_QB, channelId,
                        POS_ID_OPEN_QB_VIA_DOWNLOAD);
                break;
            }

        }
    }
    
    /**
     * 处理下载请求<BR>
     */
    private void handleDownload() {
        // The toast appears only when both a toast view and a root view exist; otherwise the
        // download still starts, just without feedback.
        View toastView = MidPageView.getDownloadToastView(mContext);
        if (toastView != null && BaseUiManager.getInstance().getRootView() != null) {
            MttClickableToast toast = new MttClickableToast(BaseUiManager.getInstance()
                    .getRootView(), toastView);
            toast.show(Toast.LENGTH_SHORT);
        }
        // The cookie is looked up at click time and stored on the shared DownloadInfo before the
        // task starts, so the task carries what CookieManager holds for that URL at that moment.
        mDownloadInfo.mCookie = CookieManager.getInstance().getCookie(mDownloadInfo.url);
        DownloadManager.getInstance().startDownloadTask(mDownloadInfo);
    }
    
    /**
     * Returns 1 only when bit 0 of mPkgSwitch is clear, safeUrl is non-empty and mApkType is one
     * of 1, 10001, 10002 or 10003; null input gives 0. Example: mPkgSwitch 3 has bit 0 set and
     * returns 0 at once, while mPkgSwitch 2 with a safeUrl and mApkType 10002 returns 1. The
     * method is static, so its parameter, not the field of the same name, is read.
     */
    public final static int P1Check(DownloadInfo mDownloadInfo) {
        // 检查地址开关
        if (mDownloadInfo != null && (mDownloadInfo.mPkgSwitch & 0x01) != 0) {
            return 0;
        }

        if (mDownloadInfo == null || TextUtils.isEmpty(mDownloadInfo.safeUrl)) {
            return 0;
        }
        // 检查安全地址 验证回来
        if (mDownloadInfo.mApkType != 1
                && mDownloadInfo.mApkType != 10001
                && mDownloadInfo.mApkType != 10002
                && mDownloadInfo.mApkType != 10003) {
            return 0;
        }
        return 1;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every close, by button or otherwise, drops the package-name detection task keyed by this
        // download's URL; mDownloadInfo must be non-null here.
        ApkPkgNameDetector.getInstance().removeDetectorTask(mDownloadInfo.url);
    }

    @Override
    public void onSecurityCheckCompleted(final MttSecurityManager.SecurityLevel level, boolean isDirectx) {
        // Posted to the main looper so the badge is changed on the UI thread, whichever thread
        // delivers the result. The level's description is the key for the stored analysis info.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            
            @Override
            public void run() {
                
                final SoftAnalyseInfo securityInfo = MttSecurityManager.getInstance().getFileCheckInfo(level.description);
                // Null info or a negative safeTypeID leaves the badge unchanged. Otherwise 0 and
                // any id above 3 give style 8 "unknown", 1 and 2 give style 10 "safe", and 3 gives
                // style 12 "high risk". Only 0 and 3 also log a stat. For example, safeTypeID 2
                // shows the safe style.
                if (securityInfo != null && securityInfo.safeTypeID >= 0) {
                    switch (securityInfo.safeTypeID) {
                        case 0 :
                            TBSStatManager.getInstance().userBehaviorStatistics(
                                                    DownloadBussinesController.AWTQB61);
                            mIvSafeIcon.setStyle(8);
                            mIvSafeIcon.setText("未知");
                            mIvSafeIcon.setPadding(UIUtils.dp2px(4f, mContext), 0, UIUtils.dp2px(4f, mContext), 0);
                            break;
                        case 1 :
                            mIvSafeIcon.setStyle(10);
                            mIvSafeIcon.setText("安全");
                            mIvSafeIcon.setPadding(UIUtils.dp2px(4f, mContext), 0, UIUtils.dp2px(4f, mContext), 0);
                            break;
                        case 2 :
                            mIvSafeIcon.setStyle(10);
                            mIvSafeIcon.setText("安全");
                            mIvSafeIcon.setPadding(UIUtils.dp2px(4f, mContext), 0, UIUtils.dp2px(4f, mContext), 0);
                            break;
                        case 3 :
                            TBSStatManager.getInstance().userBehaviorStatistics(
                                    DownloadBussinesController.AWTQB60);
                            mIvSafeIcon.setStyle(12);
                            mIvSafeIcon.setText("高风险");
                            mIvSafeIcon.setPadding(UIUtils.dp2px(4f, mContext), 0, UIUtils.dp2px(4f, mContext), 0);
                            break;
                        default :
                            mIvSafeIcon.setStyle(8);
                            mIvSafeIcon.setText("未知");
                            mIvSafeIcon.setPadding(UIUtils.dp2px(4f, mContext), 0, UIUtils.dp2px(4f, mContext), 0);
                            break;
                    }
                }
            }
        });
    }

    /**
     * A failed check leaves the badge showing whatever it already had.
     */
    @Override
    public void onSecurityCheckFail() {
    }
    
    /**
     * Bound to mLoadingDialog: success and failure close it, and progress updates it, while pause,
     * resume and start are ignored. Closing the dialog triggers the unregistration posted in
     * handleDownloadQB.
     */
    private class DownloadSheetQBDownloadListener implements QBDownloadListener {

        @Override
        public void onDownloadFailed(boolean isQBDownload, Bundle state) {
            mLoadingDialog.dismiss();
        }

        @Override
        public void onDownloadPause(boolean isQBDownload, int progress) {
        }

        @Override
        public void onDownloadProgress(boolean isQBDownload, final int progress) {
            // The progress value is captured as final and applied on the main looper, since it
            // updates a dialog view.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    mLoadingDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadResume(boolean isQBDownload, int progress) {
        }

        @Override
        public void onDownloadStart(boolean isQBDownload) {
        }

        @Override
        public void onDownloadSucess(boolean isQBDownload, String path, Bundle state) {
            // Closing the dialog fires its dismiss listener, which posts this listener's own
            // unregistration.
            mLoadingDialog.dismiss();
        }
    }
    
    /**
     * Only onInstallFinished does any work and returns true; the uninstall and installing
     * callbacks return false.
     */
    private class DownloadSheetQBInstallListener implements QBInstallListener {

        @Override
        public boolean onUninstallFinished() {
            return false;
        }

        @Override
        public boolean onInstalling() {
            return false;
        }

        @Override
        public boolean onInstallFinished() {
            // After the browser is installed, the pending file is forwarded, which only does
            // something for the document type, and then this listener is removed.
            TBSStatManager.getInstance().userBehaviorStatistics(
                    DownloadBussinesController.AWTQB66);
            sendDownloadToQB();

            // Removal is posted so it runs after this callback returns; new Handler() needs the
            // calling thread to have a Looper.
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    QBDownloadManager.getInstance().unregisterQBInstallListener(
                            mDownloadSheetQBInstallListener);
                }
            });

            return true;
        }
    }
}
