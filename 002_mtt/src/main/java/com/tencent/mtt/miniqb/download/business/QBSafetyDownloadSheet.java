/*
 * Shows a bottom-sheet prompt that offers two ways to download an APK: an install button that
 * switches the task to the DownloadInfo's safeUrl, and a tappable "original file" row that
 * downloads the original url with mApkType reset to 0. The caller constructs the sheet with an
 * icon URL, which builds the whole view tree at once. It then calls setDownloadInfo, fills the
 * name and size rows with setFileName and setFileSize, and finally calls show(). Either download
 * choice sets mDismissWithDownload before dismissing, so the overridden dismiss skips the
 * no-download statistic. Every dismissal reaches onDismiss, which removes the package-name
 * detector task keyed on the DownloadInfo's url at that moment.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.tencent.mtt.miniqb.base.CookieManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.widget.QBWebImageView;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttClickableToast;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBBottomSheet;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * 安全下载的包下载弹窗
 */
public class QBSafetyDownloadSheet implements DialogInterface.OnDismissListener {
    private Context mContext;
    /**
     * Its dismiss() is overridden to record AWTQB53 only while mDismissWithDownload is false, then
     * it calls the normal dismissal, which fires onDismiss.
     */
    QBBottomSheet mDialog;

    private LinearLayout mContainer;

    private QBStyledButtonView mHighSpeedDownloadBtn;
    private QBImageView mHighSpeedDownloadBtnDivider;
    private QBTextView mQbCheckBoxTips;
    /**
     * This row is built in initDownloadInfoUI but is attached to the first line, next to the tips
     * text, not as a row of its own.
     */
    private LinearLayout mThirdLine;
    private LinearLayout mDownloadBtnFrame;

    private QBTextView mFileSize;


    public static final String PCHECKTAG = "DownloadBussiness";

    private QBWebImageView mIconView;
    String mIconUrl;
    /**
     * Starts empty; setFileName replaces it with the given name, or with a name guessed from the
     * url when the given one is empty.
     */
    String mFileName = "";

    QBTextView mFileNameInput;

    /**
     * Both click handlers set this to true before calling dismiss(). Nothing resets it to false,
     * so once a download is chosen, no later dismissal of this instance records AWTQB53.
     */
    private boolean mDismissWithDownload = false;

    /**
     * Set through setDownloadInfo and passed unchanged in identity to DownloadManager. The install
     * path overwrites its url field with safeUrl, so every later read of url, including the one in
     * onDismiss, sees the new value.
     */
    DownloadInfo mDownloadInfo;

    /**
     * Builds all the views right away, so the icon URL starts loading here, before show() is
     * called.
     */
    public QBSafetyDownloadSheet(Context context, String iconUrl) {
        mContext = context;
        mIconUrl = iconUrl;

        mContainer = new LinearLayout(context);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mContainer.setBackgroundColor(TESResources.getColor("x5_midpage_theme_common_color_c7"));


        mDialog = new QBBottomSheet(mContext) {
            @Override
            public void dismiss() {
            	if (!mDismissWithDownload) {
                    TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB53);
				}
                super.dismiss();
            }
        };
        // This listener makes every dismissal, from either button or from the overridden dismiss,
        // go through onDismiss and its detector cleanup.
        mDialog.setOnDismissListener(this);

        mDialog.addContent(mContainer);

        mContainer.setOrientation(LinearLayout.VERTICAL);

        // The order of addView calls puts the info section above the button frame.
        mContainer.addView(initDownloadInfoUI());

        mContainer.addView(initDownloadDlgBtn());


    }

	/**
	 * Builds the bottom part of the sheet: a full-width install button, sized by the
	 * dl_btn_item_height resource, with a divider below it, stacked vertically in
	 * mDownloadBtnFrame.
	 */
	private LinearLayout initDownloadDlgBtn() {
		mDownloadBtnFrame = new LinearLayout(mContext);
		mDownloadBtnFrame.setOrientation(LinearLayout.VERTICAL);

		int btnItemHeight = TESResources.getDimensionPixelSize("x5_midpage_dl_btn_item_height");
        mHighSpeedDownloadBtn = new QBStyledButtonView(mContext, 1);
        LinearLayout.LayoutParams highSpeedDownloadBtnParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            btnItemHeight
        );
        mHighSpeedDownloadBtn.setLayoutParams(highSpeedDownloadBtnParams);
        mHighSpeedDownloadBtn.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END, so a long label is cut at its end.
        mHighSpeedDownloadBtn.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        mHighSpeedDownloadBtn.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_20"));
        mHighSpeedDownloadBtn.setText(
            TESResources.getString("x5_midpage_download_safety_apk_btn_text_install",
            "string")
        );
        mHighSpeedDownloadBtn.setVisibility(View.VISIBLE);

        mDownloadBtnFrame.addView(mHighSpeedDownloadBtn);

        LinearLayout.LayoutParams dividerParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, 2);
        mHighSpeedDownloadBtnDivider = new QBImageView(mContext);
        mHighSpeedDownloadBtnDivider.setLayoutParams(dividerParams);
        mHighSpeedDownloadBtnDivider.setBackgroundColor(TESResources.getColor("x5_midpage_theme_common_color_c8"));

        mDownloadBtnFrame.addView(mHighSpeedDownloadBtnDivider);

        mHighSpeedDownloadBtnDivider.setVisibility(View.VISIBLE);
		mHighSpeedDownloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This must be set before dismiss() runs below; otherwise the overridden dismiss
				// would also record the cancel statistic AWTQB53.
				mDismissWithDownload = true;
                TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB51);

                //将真实的文件名设置给downloadItem
                if (!TextUtils.isEmpty(mDownloadInfo.mRealFileName)) {
                    // An empty or null mRealFileName leaves fileName as it was; otherwise the real
                    // name replaces the displayed one before the task starts.
                    mDownloadInfo.fileName = mDownloadInfo.mRealFileName;
                }
                // This runs before dismiss(). handleHighSpeedDownload removes the detector task of
                // the original url before it replaces url with safeUrl.
                handleHighSpeedDownload();
				dismiss();
			}
		});
        LinearLayout.LayoutParams downloadBtnFrameParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mDownloadBtnFrame.setLayoutParams(downloadBtnFrameParams);
        
        return mDownloadBtnFrame;
    }

    /**
     * Builds the top part of the sheet. It contains a first row (tips text plus the original-file
     * option), a divider, a second row (48dp icon, file name, size and an optional non-Wi-Fi
     * note), and a closing 2px divider. It also stores the name, size and row views in fields that
     * the setters update later.
     */
    private LinearLayout initDownloadInfoUI() {
        mDownloadInfoFrame = new LinearLayout(mContext);
        mDownloadInfoFrame.setOrientation(LinearLayout.VERTICAL);

        int lineHeight =  TESResources.getDimensionPixelSize("x5_midpage_dp_48");;
        //第一行
        LinearLayout firstLine = new LinearLayout(mContext);
        firstLine.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams firstLineParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
                lineHeight);
        firstLineParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_24"), 0,
        		TESResources.getDimensionPixelSize("x5_midpage_dp_24"), 0);
        firstLine.setLayoutParams(firstLineParams);
        
        QBTextView tipsLine = new QBTextView(mContext);
        LinearLayout.LayoutParams tipsLineParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tipsLineParams.setMargins(0, 0, 0, 0);
        tipsLine.setLayoutParams(tipsLineParams);
        tipsLine.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_c2"));
        tipsLine.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
        tipsLine.setSingleLine(true);
        tipsLine.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tipsLine.setGravity(Gravity.CENTER_VERTICAL);
        tipsLine.setText(
        	TESResources.getString("x5_midpage_download_safety_apk_download_tips", "string")
        );
        firstLine.addView(tipsLine);
        mDownloadInfoFrame.addView(firstLine);
        
        // 第一根分割线
        LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("x5_midpage_dp_1"));
        QBImageView divider1Info = new QBImageView(mContext);
        divider1Info.setLayoutParams(divider1Params);
        divider1Info.setBackgroundColor(TESResources.getColor("x5_midpage_theme_common_color_c8"));

        mDownloadInfoFrame.addView(divider1Info);

        //第二行
        LinearLayout secondline = new LinearLayout(mContext);
        secondline.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams secondLineParams = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		TESResources.getDimensionPixelSize("x5_midpage_dp_64"));
        secondLineParams.gravity = Gravity.CENTER_VERTICAL;
        secondline.setGravity(Gravity.CENTER_VERTICAL);

        secondLineParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_24"), 0, 0, 0);
        secondline.setLayoutParams(secondLineParams);

        mIconView = new QBWebImageView(mContext);
        // This APK icon shows until the URL image loads. setFileName later swaps it for the
        // generic download icon and reloads the same URL.
        mIconView.setDefaultBgId("x5_midpage_download_icon_apk");
        mIconView.setUrl(mIconUrl);

        FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(
                TESResources.getDimensionPixelSize("x5_midpage_dp_48"),
                TESResources.getDimensionPixelSize("x5_midpage_dp_48"));
        iconViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mIconView.setLayoutParams(iconViewLayoutParams);
        secondline.addView(mIconView);


        LinearLayout secondRightLine = new LinearLayout(mContext);
        secondRightLine.setOrientation(LinearLayout.VERTICAL);
        secondRightLine.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams secondRightLineParams = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        secondRightLineParams.gravity = Gravity.CENTER_VERTICAL;
        secondRightLineParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_8"), 0, 0, 0);
        secondRightLine.setLayoutParams(secondRightLineParams);

        mFileNameInput = new QBTextView(mContext);
        LinearLayout.LayoutParams fileNameInputParams = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        fileNameInputParams.gravity = Gravity.CENTER_VERTICAL;
        mFileNameInput.setLayoutParams(fileNameInputParams);
        mFileNameInput.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_c1"));
        mFileNameInput.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_16"));
        mFileNameInput.setSingleLine(true);
        mFileNameInput.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mFileNameInput.setGravity(Gravity.CENTER_VERTICAL);
        secondRightLine.addView(mFileNameInput, fileNameInputParams);

        LinearLayout secondRightBottonLine = new LinearLayout(mContext);
        secondRightBottonLine.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams secondRightBottonLineParams = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);

        secondRightLine.addView(secondRightBottonLine, secondRightBottonLineParams);


        mFileSize = new QBTextView(mContext);

        LinearLayout.LayoutParams fileSizeParams = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mFileSize.setLayoutParams(fileSizeParams);
        mFileSize.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_c3"));
        mFileSize.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_12"));
        mFileSize.setSingleLine(true);
        secondRightBottonLine.addView(mFileSize, fileSizeParams);

        // The network check runs once, while the views are built, so the note reflects the
        // connection at construction time and is not updated afterwards.
        if (!Apn.isWifiMode()) {
        	QBTextView mNote = new QBTextView(mContext);
        	mNote.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_textsize_12"));
        	mNote.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_b2"));
            LinearLayout.LayoutParams warnIconParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            warnIconParams.setMargins(UIUtils.dp2px(4.0F, mContext), 0, 0, 0);
            mNote.setLayoutParams(warnIconParams);
            mNote.setText(TESResources.getString("x5_midpage_download_not_wifi_in_dialog", "string"));
            secondRightBottonLine.addView(mNote);

		}

        secondline.addView(secondRightLine);

        mDownloadInfoFrame.addView(secondline);

        // 第三行:包类提示及包单独下载
        mThirdLine = new LinearLayout(mContext);
        mThirdLine.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams opLineParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        mThirdLine.setLayoutParams(opLineParams);

        // These params are created here but applied only after the click listener is set, just
        // before the closing divider is added.
        LinearLayout.LayoutParams downloadInfoFrameParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);


        QBImageView downloadIcon = new QBImageView(mContext);
        LinearLayout.LayoutParams downloadIconParam = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT,
               LinearLayout.LayoutParams.WRAP_CONTENT);
        downloadIconParam.gravity = Gravity.CENTER_VERTICAL;
        downloadIcon.setLayoutParams(downloadIconParam);
        downloadIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_qbsafety_download_icon"));
        mThirdLine.addView(downloadIcon);
        
        mQbCheckBoxTips = new QBTextView(mContext);
        LinearLayout.LayoutParams checkBoxTipsParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxTipsParams.setMargins(TESResources.getDimensionPixelSize("x5_midpage_dp_4"), 0, 0, 0);
        checkBoxTipsParams.gravity = Gravity.CENTER_VERTICAL;
        mQbCheckBoxTips.setLayoutParams(checkBoxTipsParams);
        mQbCheckBoxTips.setTextColor(TESResources.getColor("x5_midpage_theme_common_color_c2"));
        mQbCheckBoxTips.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
        // Unlike the other labels, this one may wrap to several lines, so its row grows in height
        // instead of cutting the text.
        mQbCheckBoxTips.setSingleLine(false);
        mQbCheckBoxTips.setText(
            TESResources.getString("x5_midpage_download_safety_apk_download_orginal_file",
            "string")
        );

        mThirdLine.addView(mQbCheckBoxTips);


        // Adding the option to firstLine puts it in the same 48dp row as the tips text, to its
        // right.
        firstLine.addView(mThirdLine);

        mThirdLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Resets mApkType to 0 so the original file is downloaded as a plain package
            	// rather than as the special type the sheet was opened for.
            	mDownloadInfo.mApkType = 0;
                mDismissWithDownload = true;
                TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB52);
                // The dismissal happens before the url changes or the task starts, so onDismiss
                // removes the detector task of the original url. The download then starts with
                // that same url.
                dismiss();
                View view = MidPageView.getDownloadToastView(mContext);
                if (view != null && BaseUiManager.getInstance().getRootView() != null) {
                    new MttClickableToast(BaseUiManager.getInstance().getRootView(), view).show(0);
                }

                // The cookie for the url is read at tap time and attached to the task, so the
                // download request carries the page's current cookies.
                mDownloadInfo.mCookie = CookieManager.getInstance().getCookie(mDownloadInfo.url);
                DownloadManager.getInstance().startDownloadTask(mDownloadInfo);
            }
        });
        mDownloadInfoFrame.setLayoutParams(downloadInfoFrameParams);
        
        // 第二根分割线
        LinearLayout.LayoutParams divider2InfoParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,  2);
        QBImageView divider2Info = new QBImageView(mContext);
        divider2Info.setLayoutParams(divider2InfoParams);
        divider2Info.setBackgroundColor(TESResources.getColor("x5_midpage_theme_common_color_c8"));

        mDownloadInfoFrame.addView(divider2Info);
        return mDownloadInfoFrame;
    }

    private LinearLayout mDownloadInfoFrame;

    /**
     * Goes through the overridden dismiss of mDialog, so both the statistic check and onDismiss
     * apply.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Records AWTQB50 on every call. Night mode is chosen unless a midpage view exists and reports
     * day mode, so a missing midpage view also gives night mode.
     */
    public void show() {
    	TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB50);
        if (BaseUiManager.getInstance().getMidpageView() != null &&
                BaseUiManager.getInstance().getMidpageView().isDayMode()) {

            mDialog.setNightMode(false);
        }
        else {
            mDialog.setNightMode(true);
        }
        mDialog.show();
    }

    /**
     * onDismiss and both click handlers read this object, and setFileName reads its url when the
     * given name is empty, so it has to be set before any of them run.
     */
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        mDownloadInfo = downloadInfo;
    }

    /**
     * Resets the icon's fallback to the generic download icon and loads mIconUrl again. For a null
     * or empty fileName, the shown name comes from UrlUtils.guessFileName applied to
     * mDownloadInfo.url.
     */
    public void setFileName(String fileName) {
    	mIconView.setDefaultBgId("x5_midpage_download_icon_default");
        mIconView.setUrl(mIconUrl);

        mFileName = fileName;

        // 文件名为空时从下载地址推断
        if (TextUtils.isEmpty(mFileName)) {
            mFileName = UrlUtils.guessFileName(mDownloadInfo.url, null, null);
        }

        mFileNameInput.setText(mFileName);
    }

    /**
     * Adds the new version after the size when one is known. For example, fileSize "12.5MB" with
     * mNewVersion "3.2" shows "12.5MB V3.2". A null mDownloadInfo or an empty version shows
     * fileSize alone.
     */
    public void setFileSize(String fileSize) {
        if (mDownloadInfo != null && !TextUtils.isEmpty(mDownloadInfo.mNewVersion)) {
            mFileSize.setText(fileSize + " V" + mDownloadInfo.mNewVersion);
        } else {
            mFileSize.setText(fileSize);
        }

        mFileSize.invalidate();
    }

    /**
     * Shows the download toast only when both the toast view and the root view exist, then
     * prepares and starts the task for the install button.
     */
    void handleHighSpeedDownload() {
        View view = MidPageView.getDownloadToastView(mContext);
        if (view != null && BaseUiManager.getInstance().getRootView() != null) {
            new MttClickableToast(BaseUiManager.getInstance().getRootView(), view).show(0);
        }
        
        // Clears isFileSizeReal before the task is started.
        mDownloadInfo.isFileSizeReal = false;
        mDownloadInfo.mIconUrl = mIconUrl;
        ApkPkgNameDetector.getInstance().removeDetectorTask(mDownloadInfo.url);
        // From here on, mDownloadInfo.url holds safeUrl, so the onDismiss triggered by the
        // handler's next dismiss() call removes the detector task keyed on safeUrl.
        mDownloadInfo.url = mDownloadInfo.safeUrl;
        DownloadManager.getInstance().startDownloadTask(mDownloadInfo);
    }


    /**
     * On cancel and on the original-file path, url is still the original address. After the
     * install button it is safeUrl, because handleHighSpeedDownload runs before dismiss().
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        ApkPkgNameDetector.getInstance().removeDetectorTask(mDownloadInfo.url);
    }
}
