/*
 * Opens, closes and tracks a mini browser page (MidPageView) over a host Context, and also shows a
 * file reader view and download prompts. The startQBWeb overloads and onDownloadStart normalise
 * the URL and then go through handleAdsUrl. handleAdsUrl closes any visible page, records the
 * host, builds the shared WindowManager on first use, creates a fresh MidPageView and loads either
 * the URL or the home page. State lives in static fields shared by every caller, and setHolder
 * must run first for status to reach the host. Closing ends in doCloseMiddlePage, which tears down
 * dialogs, notifies the host web view and sends a permission-restricted exit broadcast.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.base.ui.AppPollingManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageFrameParent;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.RotateScreenManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.AddressSearchController;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSListDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.TBSDialogManager;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.download.business.DownloadBussinesController;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.QBDownloadSheet;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * QB容器核心类
 */
@SuppressLint("NewApi")
public class MidPageController {
    /**
     * Application context, overwritten by setHolder and by every startQBWeb entry.
     * doCloseMiddlePage uses it to destroy dialogs and to match the download dialog's owner.
     */
    public static Context sContext = null;
    /**
     * Most recently created page, replaced on each successful handleAdsUrl and cleared only by
     * releaseMemory. A non-null value does not mean the page is visible; isMidPageExist also
     * checks isDialogShow.
     */
    public static MidPageView mMidPage = null;
    /**
     * Built once by setHolder. While it is null, miniQBStart and sendMiniQbStatus are skipped.
     */
    private static MidPageWebViewWrapper mMidPageWebViewWrapper = null;
    private static MidPageController mInstance = null;
    /**
     * Created with the first context passed to handleAdsUrl and reused for later pages until
     * releaseMemory clears it.
     */
    private static WindowManager mWindowManager = null;

    /**
     * Receivers must hold this permission to get the exit broadcast sent when a page closes.
     */
    private String MINIQB_EXIT_BROADCAST_PERMISSION_DESC = "com.tencent.qqsecure.INNER_BROCAST";
    private String MINIQB_EXIT_BROADCAST_ACTION_DESC = "qqpimsecure.action.miniqb.exit";

    /**
     * Stands in for the internal home scheme, the full home scheme and empty URLs. When
     * handleAdsUrl receives exactly this value, ignoring case, it opens the home window instead of
     * loading a URL.
     */
    public final static String HOME_PAGE = "http://res.imtt.qq.com/TES/simple_qb_page.html";
    public final static String QB_HOME_PAGE = "miniqb://home";
    public final static String MINIQB_HOME_PAGE = QB_HOME_PAGE;
    private final static String FULL_QB_HOME_URL = "qb://home";
    public static boolean hasStartDownload = false;

    public boolean mCanPopInstDlg = true;
    public boolean mIsDownloadQB = false;
    public boolean mCanPopInstDlgOnPagefinished = true;

    /**
     * Keys read from the argsMap of the four-argument startQBWeb: the entry id overrides the
     * position id, the stat key is reported as a behaviour, "local" sends the string to the file
     * reader, and the auto-destroy value is passed to AppPollingManager.
     */
    private final static String ENTRYID_KEY = "entryId";
    private final static String STAT_KEY = "StatKey";
    private final static String STAT_KEY_OPEN_MIDPAGE = "AATZ2";
    private final static String IS_LOCALFILE = "local";

    private final static String AUTO_DESTORY = "allowAutoDestroy";

    private final static boolean ENABLE_DEBUG = false;
    public final static String MENU_UPDATE = "0101";
    public final static String LONG_CLICK_SAVEWEB = "0102";
    public final static String LONG_CLICK_TOOLBOX = "0103";
    public final static String GLOABL_PUSH_TIPS = "0104";
    public final static String BLOCK_DIALOG = "0105";
    public final static String MULTI_WINDOW = "0106";
    public final static String MENU_EXIT_MINIQB = "0107";
    public final static String DOWNLOAD_OPEN_NOT_APK = "0201";
    public final static String DOWNLOAD_DOWNLOAD_NOT_APK = "0205";
    public final static String DOWNLOAD_MY_FILE = "0203";
    public final static String DOWNLOAD_DETAIL_TIPS = "0204";
    public final static String MTT_QB_PACKAGENAME = "com.tencent.mtt";
    public final static String MINIQB_FEATURE_ID = "MiniQB";


    private static final String logFile = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "tencent"
            + File.separator + "tbs/filereader.txt";

    /**
     * Values of the from argument of startDownloadFromWebPage, which choose the dialog title and
     * action label.
     */
    private static final int WEB_PAGE_FROM_ARTICLE = 1; //文章
    private static final int WEB_PAGE_FROM_VIDEO   = 2; //视频

    /**
     * 记录跳转miniqb的方式
     */
    public enum POSITION_ID_OPEN_MINIQB {
        /**
         * Callers pass only each constant's ordinal, as positionID, and handleAdsUrl compares
         * ordinals. Reordering these constants therefore changes entry statistics and those
         * checks; for example DOWNLOAD is 5 and SHORTICON is 6.
         */
        POSITION_ID_OPEN_MINIQB_NONE,
        POSITION_ID_OPEN_MINIQB_SEARCH,
        POSITION_ID_OPEN_MINIQB_TRANSLATE,
        POSITION_ID_OPEN_MINIQB_LONGCLICK,
        POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE,
        POSITION_ID_OPEN_MINIQB_DOWNLOAD,
        POSITION_ID_OPEN_MINIQB_SHORTICON,
        POSITION_ID_OPEN_MINIQB_QBLOG,
        POSITION_ID_OPEN_MINIQB_LOADURL,
        POSITION_ID_OPEN_MINIQB_SPLICE, // 拼接黄页广告
        POSITION_ID_OPEN_MINIQB_BUBBLE, // 泡泡icon
        POSITION_ID_OPEN_MINIQB_HEADSUP,
        POSITION_ID_OPEN_MINIQB_LONGCLICK_URL,
        POSITION_ID_OPEN_MINIQB_91DESK_HOTWORD,
        POSITION_ID_OPEN_MINIQB_91DESK_SEARCH,
        POSITION_ID_OPEN_MINIQB_91DESK_SECOND_PAGE
    }

    /**
     * Results of showFileReaderView, where 0 means success or that a reader is already open: -4
     * means a null context or empty path, -5 an unsupported extension, and -7 that the stored
     * preference forbids the file reader.
     */
    private int OPEN_FILEREADER_ERRORCODE_PARAMES_ERROR = -4;
    private int OPEN_FILEREADER_ERRORCODE_CAN_NOT_OPEN = -5;
    private int OPEN_FILEREADER_ERRORCODE_SHOW_FILE_READER_VIEW_FAIL = -6;
    private int OPEN_FILEREADER_ERRORCODE_YUNDUAN_CONFIG_KEY = -7;

    /**
     * 获取MidPageController单例类
     *
     * @return
     */
    public synchronized static MidPageController getInstance() {
        // Lazy creation inside a class-level lock, so concurrent first calls share one controller.
        // After releaseMemory sets mInstance to null, the next call builds a new one.
        if (mInstance == null) {
            mInstance = new MidPageController();
        }

        return mInstance;
    }

    /**
     * Releases the window manager, the page view, this singleton, the UI singletons and the bitmap
     * pool. mMidPageWebViewWrapper and sContext are kept, so a later page can still notify the
     * host without calling setHolder again.
     */
    public synchronized void releaseMemory() {
        if (mWindowManager != null) {
            mWindowManager.releaseMemory();
            mWindowManager = null;
        }
        if (mMidPage != null) {
            mMidPage.releaseMemory();
            mMidPage = null;
        }

        mInstance = null;
        BaseUiManager.releaseMemory();
        BrowserMenu.releaseMemory();
        MultiWindowController.releaseMemory();
        AddressSearchController.releaseMemory();
        RotateScreenManager.releaseMemory();
        MidPageFrameParent.BitmapPool.clear();

        // 统计
        boolean hasQBStart = QBDownloadManager.getInstance().isQBDownloaded();
        // The reported key depends on whether the full package has been downloaded.
        String qbBehavior = hasQBStart ? "AATQB74" : "AATQB75";
        TBSStatManager.getInstance().userBehaviorStatistics(qbBehavior);

    }

    private MidPageController() {
    }

    public void removeSelectionView() {

    }

    /**
     * 初始化mMidPageWebViewWrapper，
     *
     * @param cx
     * @param remoteLoader
     */
    public void setHolder(Context cx, DexClassLoader remoteLoader) {
        // The wrapper is created only on the first call, so a later call with a different loader
        // keeps the first wrapper but still refreshes sContext.
        if (mMidPageWebViewWrapper == null) {
            mMidPageWebViewWrapper = new MidPageWebViewWrapper(cx, remoteLoader);
        }
        sContext = cx.getApplicationContext();
    }

    /**
     * 获取MidPageWebViewWrapper
     *
     * @return
     */
    public MidPageWebViewWrapper getMidPageWrapper() {
        return mMidPageWebViewWrapper;
    }

    /**
     * 判断是否是广点通广告
     *
     * @param url
     * @return
     */
    public boolean isAdsUrl(String url) {
        // Reads the URL's parameters and returns true only when ad_params starts with "gdt|" or
        // "gtd,". For example, ad_params=gdt|x gives true, ad_params=abc gives false, and an empty
        // URL gives false without parsing.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> paramMap = QBUrlUtils.getWxParamFormUrl(url);
            if (!TextUtils.isEmpty(paramMap.get("ad_params"))) {
                String adkey = paramMap.get("ad_params");
                if (!TextUtils.isEmpty(adkey)) {
                    if (adkey.startsWith("gdt|") || adkey.startsWith("gtd,"))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 以全屏夜间模式打开窗口
     *
     * @param context
     * @param url
     * @param positionID
     * @return
     */
    public int startQBWebWithNightFullscreenMode(Context context, String url,
                                                 int positionID) {
        // Opens the page through startQBWeb with no position, then works on the newly created
        // mMidPage. Full screen is switched only when not already active, so the page always ends
        // up full screen.
        sContext = context.getApplicationContext();
        int ret = startQBWeb(context, url, null, positionID);
        if (null != mMidPage) {
            mMidPage.switchNightMode();
            if (!mMidPage.isFullScreen()) {
                mMidPage.switchFullScreen();
            }
            // 提示“已进入夜间全屏阅读”
            MttToaster.show("已进入夜间全屏阅读", Toast.LENGTH_SHORT);
        }
        return ret;

    }


    /**
     * 处理网页发起的下载，必要时先打开miniqb
     *
     * @param context
     * @param url
     * @param referUrl
     */
    public void onDownloadStart(Context context, String url, String method, byte[] post,
                                        String userAgent, String contentDisposition, String mimetype, long contentLength,
                                        String referUrl, String urlBeforeRedirect) {
        if (context != null) {
            // The internal home scheme cannot be loaded, so the download URL and the referer are
            // both rewritten to HOME_PAGE. An empty referer becomes HOME_PAGE as well, so a page
            // always has something to open.
            if (QB_HOME_PAGE.equals(url)) {
                url = HOME_PAGE;
            }

            if (QB_HOME_PAGE.equals(referUrl) || TextUtils.isEmpty(referUrl)) {
                referUrl = HOME_PAGE;
            }

            // With no visible page, a page is opened at the referer with the DOWNLOAD position so
            // the download UI has a host. This case is counted, and a silent background download
            // is started.
            if (!isMidPageExist()) {
                handleAdsUrl(context, null, referUrl, false, null, POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal());

                // 统计点 通过下载拉起miniqb
                TBSStatManager.getInstance().userBehaviorStatistics("AZTQB14");
                QBDownloadManager.getInstance().startSilentDownload(context);
            }
            // With no host activity there is no place to show the download UI, for example when
            // handleAdsUrl returned early because the context was null.
            if (null == BaseUiManager.getInstance().getHostActivity()) {
                return;
            }

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.originalUrl = urlBeforeRedirect;
            downloadInfo.url = url;
            // The name is guessed from the URL, the Content-Disposition header and the MIME type,
            // and fixIllegalPath then makes it usable as a path.
            String fileName = FileUtils.fixIllegalPath(UrlUtils
                    .guessFileName(downloadInfo.url, contentDisposition,
                            mimetype));

            downloadInfo.fileName = fileName;
            downloadInfo.fileSize = contentLength;
            downloadInfo.referer = referUrl;
            downloadInfo.mimeType = mimetype;
            downloadInfo.fromWhere = 4;

            // POST downloads set flag bit 0x20000. A non-empty body is kept as a String decoded
            // with the platform default charset.
            if (!TextUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
                downloadInfo.flag |= 0x20000;
                if (post != null && post.length > 0) {
                    String postData = new String(post);
                    downloadInfo.postData = postData;
                }
            }
            String fileSize = StringUtils.getSizeString(downloadInfo.fileSize);
            // A length of 0 is treated as unknown and shown with a localized text instead of a
            // zero size string.
            if (downloadInfo.fileSize == 0) {
                fileSize = TESResources.getString("x5_midpage_download_file_size_unknown_des", "string");
            }

            // Non-APK names give type 0 with dialog mode 1. For APKs the type comes from P1Check,
            // and dialog mode is 2 only when that type is 1, otherwise 0. For example: "a.pdf"
            // gives (0,1), "a.apk" with P1Check 1 gives (1,2), and with P1Check 3 gives (3,0).
            int downloadBussinessType = 0;
            int mShowSafetyDialogRightNow = 0;

            //非apk
            if (!DLFileUtils.isApkType(fileName)) {
                mShowSafetyDialogRightNow = 1;
                downloadBussinessType = 0;
            } else {
                downloadBussinessType = QBDownloadSheet.P1Check(downloadInfo);

                if (downloadBussinessType == 1) {
                    mShowSafetyDialogRightNow = 2;
                }
            }

            // 启动下载的业务
            DownloadBussinesController mController = new DownloadBussinesController(context);
            // A new business controller is built for each download and given the size text
            // computed above.
            mController.startDownloadBussiness(downloadBussinessType, mShowSafetyDialogRightNow, downloadInfo, fileSize);
        }
    }

    /**
     * 启动QB业务
     *
     * @param context
     * @param url
     */
    public int startQBWeb(Context context, String url) {
        // Opens with the NONE position and always returns 0, whatever the inner call returns.
        sContext = context.getApplicationContext();
        startQBWeb(context, url, null, POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_NONE.ordinal());
        return 0;
    }

    /**
     * 打开QB，带有一个Map参数，用于统计、入口id、自动销毁及本地文件打开
     *
     * @param context
     * @param urlOrPath
     * @param argsMap
     * @return
     */
    public int startQBWeb(Context context, String urlOrPath, String position, Map<String, String> argsMap) {
        // Starts with the NONE position and switches to SHORTICON when position equals "shorticon"
        // in any case. The stat key is reported before any URL check, so it is counted even when
        // -1 is returned.
        recordLog("midpageController::startQBWeb params = " + urlOrPath + ", " + argsMap);
        sContext = context.getApplicationContext();
        int posId = POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_NONE.ordinal();
        boolean autoDestory = true;
        boolean isLocal = false;
        if (!TextUtils.isEmpty(position) && position.equalsIgnoreCase("shorticon")) {
            posId = POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal();
        }
        if ((argsMap != null) && argsMap.containsKey(STAT_KEY)) {
            String statKey = argsMap.get(STAT_KEY);
            if (null != statKey) {
                TBSStatManager.getInstance().userBehaviorStatistics(statKey);
            }
        }
        try {
            // entryId overrides the SHORTICON choice. A missing value or a non-numeric one such as
            // "abc" throws NumberFormatException, which is caught, so the earlier posId stays.
            if ((argsMap != null) && argsMap.containsKey(ENTRYID_KEY)) {
                posId = Integer.parseInt(argsMap.get(ENTRYID_KEY));
            }
        } catch (Exception e) {
        }

        try {
            if ((argsMap != null) && argsMap.containsKey(AUTO_DESTORY)) {
                // Boolean.parseBoolean does not throw and returns true only for "true" in any
                // case. So "yes" turns auto-destroy off, and an absent key leaves it on.
                autoDestory = Boolean.parseBoolean(argsMap.get(AUTO_DESTORY));
            }
        } catch (Exception e) {
        }

        try {
            if ((argsMap != null) && argsMap.containsKey(IS_LOCALFILE)) {
                isLocal = Boolean.parseBoolean(argsMap.get(IS_LOCALFILE));
            }
        } catch (Exception e) {
        }

        // With "local" true the string is treated as a file path and skips the protocol check.
        // Otherwise an empty string opens the home page, and a string without a valid protocol
        // returns -1 and nothing opens.
        if (isLocal)
            return showFileReaderView(context, urlOrPath, argsMap);
        else if (TextUtils.isEmpty(urlOrPath) || UrlUtils.hasValidProtocal(urlOrPath)) {
            return startQBWeb(context, urlOrPath, position, posId, autoDestory);
        } else return -1;
    }

    /**
     * 传入跳转方式参数
     *
     * @param context
     * @param url
     * @param positionID
     * @return
     */
    public int startQBWeb(Context context, String url, String position, int positionID) {
        // Auto-destroy defaults to allowed for callers that do not choose.
        return startQBWeb(context, url, position, positionID, true);
    }


    public int startQBWeb(Context context, String url, String position, int positionID, boolean allowAutoDestory) {
        // Always returns 0, even when handleAdsUrl returns early or swallows an exception, so
        // callers cannot tell whether a page opened.
        MidPageController.getInstance().recordLog("midpage::startQBWeb params = " + url + ", " + positionID);
        sContext = context.getApplicationContext();
        if (QB_HOME_PAGE.equals(url) || TextUtils.isEmpty(url) || FULL_QB_HOME_URL.equals(url)) {
            url = HOME_PAGE;
        }

        if (AppPollingManager.getInstance() != null) {
            // Stores the auto-destroy choice before the page is built, so it applies to the page
            // about to open.
            AppPollingManager.getInstance().setAllowAutoDestoryStatus(allowAutoDestory);
        }

        handleAdsUrl(context, null, url, false, position, positionID);

        if (!TextUtils.isEmpty(position) && position.equalsIgnoreCase("shorticon")) {
            // "unknown" stays as the name in the stat key when reading the application info
            // throws.
            String calledName = "unknown";
            int posID = POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal();
            String packageName = null;
            try {
                packageName = context.getApplicationInfo().packageName;
                calledName = packageName;
            } catch (Exception e) {
            }

            String shortcutBehavior = "AZTQB12_" + calledName;
            TBSStatManager.getInstance().userBehaviorStatistics(shortcutBehavior);
        }

        // 统计点 usethrid
        TBSStatManager.getInstance().userBehaviorStatistics("AATQB40");
        // AWTQB37 唤醒miniqb
        boolean hasQBStart = QBDownloadManager.getInstance().isQBDownloaded();
        String qbBehavior = hasQBStart ? "AWTQB37" : "AWTQB38";
        TBSStatManager.getInstance().userBehaviorStatistics(qbBehavior);

        return 0;
    }


    public boolean isMidPageExist() {
        // True only when a page object exists and its dialog is showing. A closed page that is
        // still referenced counts as absent.
        if (mMidPage != null && mMidPage.isDialogShow())
            return true;
        else
            return false;
    }

    /**
     * Last URL passed to handleAdsUrl. callQBActivity reopens it in the external browser.
     */
    private String mAdsUrl = null;

    public void handleAdsUrl(Context context, Object set, String adsUrl, boolean isFull) {
        // Overload with no position and the NONE entry id.
        handleAdsUrl(context, set, adsUrl, isFull, null, POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_NONE.ordinal());
    }


    /**
     * 外部应用调起QB的方法，需要调用此方法才能显示
     *
     * @param context
     * @param set
     * @param adsUrl
     * @param isFull
     * @param position
     * @param positionID
     */
    public void handleAdsUrl(Context context, Object set, String adsUrl, boolean isFull, String position, int positionID) {
        // The order matters. The previous page is closed first, then the host is set, then the
        // window manager exists before the new page is created, and the page is registered and
        // initialised before its frames are passed to the window manager.
        recordLog("midpageController::handleAdsUrl params = " + adsUrl + ", " + positionID);
        // Returns before touching any state, so an empty URL or a null context leaves the current
        // page as it is.
        if (TextUtils.isEmpty(adsUrl) || context == null) {
            return;
        }
        //关闭上一个midpage
        if (null != mMidPage) {
            // Closes without animation and passes the new position as the close source. The host
            // therefore gets a closeMiniQb status and an exit broadcast before the new openMiniQb
            // status.
            if (mMidPage.isDialogShow() || BaseUiManager.getInstance().isOtherDialogShow()) {
                closeMiddlePage(false, position);
            }
        }

        // 设置当前宿主的环境
        BaseUiManager.getInstance().setHostActivity(context);
        mAdsUrl = adsUrl;
        // Any exception while building or loading is caught and dropped, so callers such as
        // startQBWeb still report 0.
        try {

            if (mWindowManager == null) {
                mWindowManager = new WindowManager(context);
            }

            mMidPage = new MidPageView(context, mAdsUrl);

            BaseUiManager.getInstance().setMidpageView(mMidPage);
            mMidPage.initUI(isFull, position, true);
            // The set argument is cast to the web settings interface. Every caller in this class
            // passes null, which the cast lets through.
            mWindowManager.init((IX5WebSettings) set, positionID, mMidPage.mWebFrame, mMidPage.mHomeFrame, adsUrl);

            FontSettingManager.getInstance().reset();
            String otherSearch = null;
            // 非首页时打开该url，非search等入口时记录入口url用于统计
            if (!adsUrl
                    .equalsIgnoreCase(HOME_PAGE)) {
                boolean addNewPage = true;
                if (positionID == MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal()) {
                    addNewPage = true;
                }
                mWindowManager.openUrl(adsUrl, context, addNewPage);

                // The URL is recorded for entry statistics only for entries other than search,
                // translate, heads-up and download, and never for the home scheme. For example,
                // positionID 3 with a page URL reports ("3", url), while positionID 5 reports
                // ("5", null).
                if (!adsUrl.equalsIgnoreCase(MINIQB_HOME_PAGE)
                        && positionID != POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_SEARCH.ordinal()
                        && positionID != POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_TRANSLATE.ordinal()
                        && positionID != POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_HEADSUP.ordinal()
                        && positionID != POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal()) {
                    otherSearch = adsUrl;
                }

            } else {
                mWindowManager.openHomeUrlInCurrentWindow();
                // 统计点 首页加载miniqb
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB67");
                // AWTQB31 miniqb首页加载统计
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB31");
            }

            TBSStatManager.getInstance().userBehaviorStatistics(STAT_KEY_OPEN_MIDPAGE);
            try {
                TBSStatManager.getInstance().statMiniqbEntryId(Integer.toString(positionID), otherSearch);
            } catch (Exception e) {

            }

            if (mMidPageWebViewWrapper != null)
                mMidPageWebViewWrapper.miniQBStart();

            // The host learns the opening source, and "fromNativeCall" is used when no position
            // was given.
            if (TextUtils.isEmpty(position))
                sendMiniQbStatus("openMiniQb", "fromNativeCall");
            else
                sendMiniQbStatus("openMiniQb", position);

        } catch (Exception e) {

        }

    }

    public void closeMiddlePage(String from) {
        // Public close overloads all route to the private method. The source defaults to
        // "fromNativeCall" when none is given.
        closeMiddlePage(true, from);
    }

    public void closeMiddlePage() {
        closeMiddlePage(true, "fromNativeCall");
    }

    public void closeMiddlePage(boolean animNeeded) {
        closeMiddlePage(animNeeded, "fromNativeCall");
    }

    private void closeMiddlePage(boolean animNeeded, final String from) {
        boolean animSuccess = false;
        if (animSuccess) {
            if (mMidPage.isDismissAnimatorRunning()) {
                mMidPage.cancelDismisssAnimator();
                doCloseMiddlePage(from);
            } else {
                mMidPage
                        .startDismissAnimator(new MidPageView.MidPageHideAnimatorListener() {

                            @Override
                            public void onMidPageHideAnimationEnd() {
                                doCloseMiddlePage(from);
                            }
                        });
            }
        } else {
            if (mMidPage != null) {
                // Stops any running dismiss animation before closing right away, and does nothing
                // when no page was ever created.
                mMidPage.cancelDismisssAnimator();
            }
            doCloseMiddlePage(from);
        }
    }

    private void doCloseMiddlePage(String from) {
        // The host package is read before teardown because the exit broadcast is addressed to it
        // at the end.
        Context context = BaseUiManager.getInstance().getHostActivity();

        String packagename = null;
        if (context != null) {
            packagename = context.getPackageName();
        }
        // Each teardown step sits in one try block. A failure skips the steps after it, but the
        // status message and broadcast below are still sent.
        try {
            // 关闭对话框
            TBSDialogManager.getInstance().destroy(sContext);

            // 关闭下载对话框
            if ((null != BaseUiManager.getInstance().getDownloadDialog()) &&
                    (null != sContext) &&
                    (null != BaseUiManager.getInstance().getDownloadDialog().getContext()) &&
                    (sContext.getApplicationContext() == BaseUiManager.getInstance().getDownloadDialog().getContext().getApplicationContext())) {
                BaseUiManager.getInstance().getDownloadDialog().dismiss();
            }

            // mMidPage is closed but not cleared, so after this isMidPageExist depends on
            // isDialogShow returning false.
            if (mMidPage != null) {
                // 清除可能存在的下载对话框

                QBDownloadService.destroy();
                mMidPage.close();
            }

        } catch (Exception e) {

        }


        sendMiniQbStatus("closeMiniQb", from);

        Intent intent = new Intent(MINIQB_EXIT_BROADCAST_ACTION_DESC);
        // The broadcast is limited to the host package and sent only with a host context, and only
        // receivers holding the permission get it.
        intent.setPackage(packagename);
        if (context!=null) {
            context.sendBroadcast(intent, MINIQB_EXIT_BROADCAST_PERMISSION_DESC);
        }

    }

    /**
     * 向宿主发送miniqb状态
     *
     * @param status
     * @param from
     */
    private void sendMiniQbStatus(String status, String from) {
        // The status reaches the host only when setHolder has built the wrapper and it reports a
        // current main web view. Otherwise the status is dropped without notice.
        if (mMidPageWebViewWrapper != null) {
            WeakReference<IX5WebViewBase> mainWebView = mMidPageWebViewWrapper.getCurrentMainWebview();

            if (mainWebView != null) {
                mMidPageWebViewWrapper.notifyTbsMiniQbStatus(mainWebView, status, from);
            }
        }
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public void useQBWebLoadUrl(String url) {
        // Does nothing before the first handleAdsUrl or after releaseMemory, when no window
        // manager exists.
        if (null == mWindowManager) {
            return;
        }

        mWindowManager.openUrlInCurrentWindow(url, null);
    }

    @SuppressLint("NewApi")
    public void callQBActivity(Context context) {
        try {
            // Opens the last page URL in the full browser's main activity through an explicit
            // component, and returns when no URL is recorded. Exceptions such as
            // ActivityNotFoundException when the app is missing are caught.
            if ((mAdsUrl == null)
                    || (mAdsUrl != null && TextUtils.isEmpty(mAdsUrl))) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse(mAdsUrl);
            intent.setData(url);
            intent.setClassName(MTT_QB_PACKAGENAME, "com.tencent.mtt.MainActivity");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void callSystemInstall(Context context, File file) {
        if (null == file || null == file) {
            return;
        }
        try {
            // Opens the package installer for the APK file. FLAG_ACTIVITY_NEW_TASK lets this start
            // from a context that is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static File getSDcardDir() {
        // Returns null when reading external storage throws SecurityException.
        File sdDir = null;
        try {
            sdDir = Environment.getExternalStorageDirectory();
        } catch (SecurityException exp) {
        }
        return sdDir;
    }

    @SuppressWarnings("deprecation")
    /**
     * @param context
     * @param from
     * @param statKeyInstalling
     * @param statKeyInstalled
     */
    public void startDownloadFromWebPage(Context context, int from, String openUrl,
                                         String statKeyInstalling, String statKeyInstalled, Bundle downloadBundle) {

        String toast = TESResources.getString("x5_qb_download_upgrade_to_qqbrowser", "string");
        // If the package is already downloaded or the device is on Wi-Fi, the download starts at
        // once with no dialog.
        if (QBDownloadManager.getInstance().isQBDownloaded() || Apn.isWifiMode()) {
            QBDownloadManager.getInstance().startDownloadWithDefaultDownloadListener(context, statKeyInstalling,
                    statKeyInstalled, toast, openUrl, downloadBundle);
            return;
        }

        String strDlg = "升级专业版,查看更多精彩";
        String strOK = "取消";
        String strCanceled = "下载";

        // from 1 (article) and from 2 (video) choose the title and action label. Any other value
        // keeps the article text.
        switch (from) {
            case WEB_PAGE_FROM_ARTICLE:
                strDlg = "升级专业版,查看更多精彩";
                strCanceled = "下载";
                break;
            case WEB_PAGE_FROM_VIDEO:
                strDlg = "您当前处于非wifi环境,是否继续下载?";
                strCanceled = "继续";
                break;

            default:

        }

        final Context finalcontext = context;
        final TBSListDialog updateListDlg = new TBSListDialog(finalcontext,
                2);

        updateListDlg.setTitle(strDlg);
        updateListDlg.setDescEnable(false);
        // Button 0 shows the action label held in strCanceled, dismisses the dialog and starts the
        // same download as the direct path. Button 1 shows the cancel text held in strOK.
        updateListDlg.setButtonText(0, strCanceled, 0xFF4C9AFA,
                new View.OnClickListener() {

                    public void onClick(View v) {
                        updateListDlg.dismiss();
                        QBDownloadManager.getInstance().startDownloadWithDefaultDownloadListener(finalcontext, statKeyInstalling,
                                statKeyInstalled, toast, openUrl, downloadBundle);

                    }
                });
        updateListDlg.setButtonText(1, strOK);
        // The dialog follows the current day or night mode of the UI.
        updateListDlg.setIsDayMode(BaseUiManager.getInstance().isDayMode());
        updateListDlg.show();


    }

    public WebViewManager getViewManager() {
        // The page's frame parent serves as the WebViewManager. Returns null while no page object
        // exists.
        if (mMidPage != null) {
            return mMidPage.getPageFrameParent();
        } else {
            return null;
        }
    }

    public int showFileReaderView(Context cx, String fileLocation, Map<String, String> argsMap) {
        // Flow: an open reader gives 0 without showing anything; a null context or empty path
        // gives -4; an unsupported extension gives -5; a forbidding preference gives -7; otherwise
        // a new reader is shown and 0 is returned.
        int result = 0;
        TBSStatManager.getInstance().userBehaviorStatistics("AHNG700");
        if (mReaderView != null) {
            recordLog("MiniQBReaderUI:show error");
            TBSStatManager.getInstance().userBehaviorStatistics("AHNG710");
        } else if ((cx != null) && !TextUtils.isEmpty(fileLocation)) {
            if (!FileReaderView.isSupportExt(cx, fileLocation)) {
                result = OPEN_FILEREADER_ERRORCODE_CAN_NOT_OPEN;
            } else {
                boolean isAllowOpen = true;
                if (cx != null) {
                    isAllowOpen = PreferenceManager.getInstance(cx).isMidpageAllowOpenFileReader();
                }
                if (isAllowOpen) {
                    //获取屏幕快照
                    Bitmap screenShot = null;
                    // Screenshot of the visible window area, taken only for Activity contexts. The
                    // canvas is shifted by the frame's left and top so that area lands at the
                    // origin. For example, a frame of (0,60,1080,1920) gives a 1080×1860 bitmap
                    // drawn 60 pixels higher. Failures leave the screenshot null, and the reader
                    // is still shown.
                    try {
                        if (cx instanceof Activity) {
                            Activity test = (Activity) cx;
                            View rootView = test.getWindow().getDecorView();
                            Rect frame = new Rect();
                            rootView.getWindowVisibleDisplayFrame(frame);
                            screenShot = Bitmap.createBitmap(frame.width(),
                                    frame.height(), Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(screenShot);
                            c.translate(0 - frame.left, 0 - frame.top);
                            rootView.draw(c);
                        }
                    } catch (Exception e) {

                    }
                    mReaderView = new FileReaderView(cx, fileLocation, argsMap);
                    // Clearing the field on dismiss lets the next call open a new reader. Without
                    // it, every later call would take the "show error" branch.
                    mReaderView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mReaderView = null;
                        }
                    });
                    mReaderView.setScreenShot(screenShot);
                    mReaderView.show();
                } else {
                    result = OPEN_FILEREADER_ERRORCODE_YUNDUAN_CONFIG_KEY;
                }
            }
        } else {
            result = OPEN_FILEREADER_ERRORCODE_PARAMES_ERROR;
        }
        return result;
    }

    public boolean canOpenFile(Context context, String fileLocation) {
        // Applies the same extension and preference checks as showFileReaderView but ignores any
        // open reader. Returns false for a null context or an empty path.
        recordLog("canOpenFile:" + fileLocation);
        boolean result = false;
        if ((context != null) && !TextUtils.isEmpty(fileLocation)) {
            if (FileReaderView.isSupportExt(context, fileLocation)) {
                result = PreferenceManager.getInstance(context).isMidpageAllowOpenFileReader();
            }
        }
        return result;
    }

    //for debug
    public static void recordLog(String string) {
    }

    /**
     * The reader on screen. While it is non-null, showFileReaderView will not open another one.
     */
    public FileReaderView mReaderView = null;
    FrameLayout mRootView = null;

    public void closeFileReaderView() {
        // Clears the field right away instead of waiting for the dismiss listener, so a new reader
        // can be opened straight after.
        if (mReaderView != null) {
            mReaderView.close();
            mReaderView = null;
        }
    }
}
