/*
 * Decides which download sheet to show and when. Depending on its flag, startDownloadBussiness
 * shows the plain sheet at once, the safety sheet at once, or starts a race. In the race, an
 * ApkPkgNameDetector run with BussnessMd5Dextor as listener competes with a two-second main-looper
 * timeout. Whichever finishes first sets mIsDlgResultOut and calls checkCanShowBrowserDlg. On
 * timeout this shows the plain sheet; otherwise QBDownloadSheet.P1Check picks a sheet from the
 * detected data. Showing a sheet clears mPendingDownloadInfo, so the losing path returns early.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.FileOpenUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;

public class DownloadBussinesController {
    /**
     * Behaviour statistic keys for TBSStatManager. In this class only AWTQB62 is reported, when
     * the direct sheet opens for a video, reader, music or image file.
     */
    public static String AWTQB50 =  "AWTQB50";
    public static String AWTQB51 =  "AWTQB51";
    public static String AWTQB52 =  "AWTQB52";
    public static String AWTQB53 = "AWTQB53";

    public static String AWTQB60 =  "AWTQB60";
    public static String AWTQB61 =  "AWTQB61";
    public static String AWTQB62 =  "AWTQB62";
    public static String AWTQB63 =  "AWTQB63";


    public static String AWTQB64 = "AWTQB64";
    public static String AWTQB65 = "AWTQB65";
    public static String AWTQB66 = "AWTQB66";
    public static String AWTQB67 = "AWTQB67";
    public static String AWTQB68 = "AWTQB68";
    public static String AWTQB69 = "AWTQB69";
    public static String AWTQB70 = "AWTQB70";
    public static String AWTQB71 = "AWTQB71";
    public static String AWTQB72 = "AWTQB72";
    public static String AWTQB73 = "AWTQB73";

    /**
     * The download waiting for the detection-or-timeout decision. It becomes null once a sheet has
     * been shown, which stops the other path.
     */
    PendingDownloadInfo mPendingDownloadInfo;
    /**
     * Holds the start flag: 1 opens the plain sheet directly, 2 the safety sheet directly, and any
     * other value starts detection.
     */
    int mShowSafetyDialogRightNow;
    boolean mIsTimeout;
    /**
     * The plain sheet last shown by showDialog. While it is set, the detector listener skips the
     * decision.
     */
    QBDownloadSheet mTimeoutDlg = null;
    QBSafetyDownloadSheet mSafetyDlg = null;
    /**
     * The current call's DownloadInfo. The detector writes its results into this object, and both
     * sheets receive it.
     */
    public DownloadInfo setInfo = null;
    private Context  mContext = null;
    /**
     * Set once the timeout or the detector has chosen a sheet, so the other path shows nothing.
     * It is cleared when detection starts.
     */
    boolean mIsDlgResultOut = false;

    public static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";

    public void startDownloadBussiness(int dwBussinessType,int nShowTypeFlag,DownloadInfo qbInfo,String strfileSize)
    {
        mShowSafetyDialogRightNow = nShowTypeFlag;
        setInfo = qbInfo;
        if(mShowSafetyDialogRightNow == 1)
        {
            openDownloadDlgDirectly(strfileSize, qbInfo, strfileSize);
        }
        else
        {
            mPendingDownloadInfo = new PendingDownloadInfo();
            mPendingDownloadInfo.mDownloadInfo = qbInfo;
            mPendingDownloadInfo.mFileName = qbInfo.fileName;
            mPendingDownloadInfo.mFileSize = strfileSize;
            mPendingDownloadInfo.mDownloadBussinessType = dwBussinessType;
            // fromeWhere is false only when fromWhere is 5.
            mPendingDownloadInfo.fromeWhere = qbInfo.fromWhere ==5? false :true;

            if(mShowSafetyDialogRightNow == 2)
            {
                // Without a context no sheet appears, and the pending info stays set.
                if(mContext != null)
                {
                        QBSafetyDownloadSheet dlg = new QBSafetyDownloadSheet(mContext,setInfo.mIconUrl);
                        dlg.setDownloadInfo(setInfo);
                        dlg.setFileName(!TextUtils.isEmpty(mPendingDownloadInfo.mDownloadInfo.mRealFileName)?mPendingDownloadInfo.mDownloadInfo.mRealFileName:mPendingDownloadInfo.mFileName);
                        dlg.setFileSize(mPendingDownloadInfo.mFileSize);
                        dlg.show();
                }
            }
            else
            {
                // Resets state before arming the timer and detector, so a previous call's flag or
                // sheet cannot suppress this call's result.
                mIsTimeout = false;
                mTimeoutDlg = null;
                mIsDlgResultOut = false;
                setDealWithTimeOut();
                ApkPkgNameDetector.getInstance().addDetectorTask(qbInfo, new BussnessMd5Dextor());
            }
        }
    }

    public DownloadBussinesController(Context context){
        mContext = context;
    }

    private void openDownloadDlgDirectly(String strCheckBoxTips, DownloadInfo info,String strfileSize){
        QBDownloadSheet dwin = new QBDownloadSheet(mContext,strCheckBoxTips);
        // A missing file name is guessed from the URL. If that still gives nothing,
        // refreshDownloadFileType is not called.
        if(TextUtils.isEmpty(info.fileName)) {
            info.fileName = UrlUtils.guessFileName(info.url, null,null);
        }
        if(!TextUtils.isEmpty(info.fileName))
        {
            // The checks run in order and the first match wins. Video, reader, music and image
            // files get type 2 plus the AWTQB62 stat; any other named file gets type 0.
            if(FileOpenUtils.isVideo(info.fileName, info.mimeType))
            {
                TBSStatManager.getInstance().userBehaviorStatistics(AWTQB62);
                dwin.refreshDownloadFileType(2);
            } else if (FileOpenUtils.isReaderFileType(info.fileName,null,info.mimeType))
            {
                TBSStatManager.getInstance().userBehaviorStatistics(AWTQB62);
                dwin.refreshDownloadFileType(2);
            } else if (FileOpenUtils.isReaderMusicType(info.fileName))
            {
                //music
                TBSStatManager.getInstance().userBehaviorStatistics(AWTQB62);
                dwin.refreshDownloadFileType(2);
            }else if(FileOpenUtils.isOnlineImage(info.fileName,info.mimeType))
            {
                TBSStatManager.getInstance().userBehaviorStatistics(AWTQB62);
                dwin.refreshDownloadFileType(2);
            }
            else
            {
                //normal file
                dwin.refreshDownloadFileType(0);
            }
        }
        dwin.setDownloadInfo(info);
        dwin.setFileName(info.fileName);
        dwin.setFileSize(strfileSize);
        dwin.show(true);
    }
    private void setDealWithTimeOut() {
        final long DETECT_TIMEOUT_MS = 2000;

        // Fires on the main looper after 2000 ms. If the detector has already decided by then, it
        // does nothing.
        Handler theHandler = new Handler(Looper.getMainLooper());
        theHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mIsDlgResultOut)
                    checkCanShowBrowserDlg(setInfo,true);

            }
        }, DETECT_TIMEOUT_MS);

    }

    public class BussnessMd5Dextor implements ApkPkgNameDetector.DetectListener {

        @Override
        public void onResult(ApkPkgNameDetector.DetectStatus dec) {

            // Returns early if a sheet has already cleared the pending info or the timeout has
            // claimed the result.
            if(mPendingDownloadInfo == null)
                return;

            if(mIsDlgResultOut)
                return;

            DownloadInfo theSetDownloadInfo = setInfo;

            // A null result or a status of -1 leaves setInfo untouched, and the decision below
            // still runs on what it already holds.
            if (dec != null && dec.mStatus != -1) {


                theSetDownloadInfo.mDownloadPkgName = dec.mDetectResult.packageName;
                theSetDownloadInfo.mMarketPkgName = dec.mDetectResult.marketPkgName;
                theSetDownloadInfo.safeUrl = dec.mDetectResult.channelUrl;
                theSetDownloadInfo.mBackupApkUrl = dec.mDetectResult.backupUrl;
                theSetDownloadInfo.mSafeUrlFileSize = dec.mDetectResult.apkFileSize;
                theSetDownloadInfo.mApkType = dec.mDetectResult.apkType;
                theSetDownloadInfo.mPkgSwitch = dec.mDetectResult.apkSwitch;


                    theSetDownloadInfo.mIconUrl = dec.mDetectResult.apkIconUrl;

                    // A known new version is kept; the detected version name only fills an empty
                    // one.
                    if(TextUtils.isEmpty(theSetDownloadInfo.mNewVersion))
                    {
                        if(!TextUtils.isEmpty(dec.mDetectResult.appVersionName)) {
                            theSetDownloadInfo.mNewVersion = dec.mDetectResult.appVersionName;
                        }
                    }

                    theSetDownloadInfo.setRealFileName(dec.mDetectResult.appName);
            }

            if(mTimeoutDlg == null)
                checkCanShowBrowserDlg(setInfo,false);
        }
    }

    /**
     * Defers showDialog to a later main-looper message. The timeout path calls showDialog directly
     * because its Runnable already runs on the main looper.
     */
    private void postShowDialog(final boolean showSaftyDlg,final PendingDownloadInfo pendingDownloadInfo) {
        Handler  theHandler = new Handler(Looper.getMainLooper());
        theHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(showSaftyDlg,pendingDownloadInfo);
            }
        });
    }

    /**
     * The safety sheet shows the detected real file name when set, else the pending name. The
     * plain sheet gets type 1 and is kept in mTimeoutDlg. Either way, clearing
     * mPendingDownloadInfo ends the race. Nothing happens without a context.
     */
    private void showDialog(boolean showSaftyDlg,PendingDownloadInfo pendingDownloadInfo) {
        if (mContext != null && pendingDownloadInfo != null) {
            {
                if (showSaftyDlg) {
                        QBSafetyDownloadSheet dlg = new QBSafetyDownloadSheet(mContext, pendingDownloadInfo.mDownloadInfo.mIconUrl);
                        dlg.setDownloadInfo(setInfo);
                        dlg.setFileName(!TextUtils.isEmpty(pendingDownloadInfo.mDownloadInfo.mRealFileName) ? pendingDownloadInfo.mDownloadInfo.mRealFileName : pendingDownloadInfo.mFileName);
                        dlg.setFileSize(pendingDownloadInfo.mFileSize);
                        dlg.show();
                } else {
                    QBDownloadSheet dwin = new QBDownloadSheet(mContext, pendingDownloadInfo.strCheckBoxTips);
                    dwin.refreshDownloadFileType(1);
                    dwin.setDownloadInfo(setInfo);
                    dwin.setFileName(pendingDownloadInfo.mFileName);
                    dwin.setFileSize(pendingDownloadInfo.mFileSize);
                    dwin.show(true);
                    mTimeoutDlg = dwin;
                }

                    mPendingDownloadInfo = null;
            }
        }
    }

    public void checkCanShowBrowserDlg(DownloadInfo setInfo,boolean isTimeOut) {

        PendingDownloadInfo pendingDownloadInfo = mPendingDownloadInfo;

        if (pendingDownloadInfo == null) {
            return;
        }

          {
            int dwRet = 0;
            // A timeout always gives the plain sheet. Otherwise P1Check's result becomes the
            // business type: 1 gives the safety sheet, any other value the plain one.
            // mIsDlgResultOut is set before posting, so a timer firing before the posted message
            // runs does nothing.
            if(isTimeOut) {

                mIsDlgResultOut = true;
                showDialog(false,pendingDownloadInfo);
            } else {
                dwRet = QBDownloadSheet.P1Check(setInfo);
                pendingDownloadInfo.mDownloadBussinessType = dwRet;
                if(dwRet == 1)
                {
                    mIsDlgResultOut = true;
                    postShowDialog(true,pendingDownloadInfo);
                }
                else
                {
                    mIsDlgResultOut = true;
                    postShowDialog(false,pendingDownloadInfo);
                }
            }

        }
    }

    /**
     * Snapshot of a download waiting for the sheet decision. startDownloadBussiness fills it and
     * showDialog consumes it.
     */
    public class PendingDownloadInfo {

        public String mFileName;
        public String mFileSize;
        public boolean mCanOpenFile;
        public boolean mHasNotify;
        public boolean mHasNewVersionApk;
        public DownloadInfo mDownloadInfo;
        public int mDownloadBussinessType;
        public String strCheckBoxTips;
        public boolean fromeWhere;
    }
}
