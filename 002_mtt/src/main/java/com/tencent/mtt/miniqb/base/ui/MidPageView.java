/*
 * Builds and runs the full-window mid page: a themed dialog whose content is a column of address
 * bar, content area and toolbar, where the content area switches between a home frame and a web
 * frame. The class sits between that dialog, the singletons it reaches through getInstance (the
 * controller and its window manager, the download managers, menu, toolbar and statistics) and the
 * web views they hand out. Most actions look up the current or home web view afresh through the
 * controller on each call. The expected order is construction, then initUI to build and show the
 * dialog, then user actions and task callbacks, and finally close, which unregisters observers and
 * runs dialogDismiss to undo the session's day/night, image and rotation changes. A main-looper
 * handler carries delayed close requests, and animators slide the root view in on open and out on
 * hide.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.WebViewManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.AddressBarDataSource;
import com.tencent.mtt.miniqb.base.ui.addressbar.AddressSearchController;
import com.tencent.mtt.miniqb.base.ui.addressbar.MidPageAddressBar;
import com.tencent.mtt.miniqb.base.ui.addressbar.ProcessCalculator;
import com.tencent.mtt.miniqb.base.ui.addressbar.SearchDataItem;
import com.tencent.mtt.miniqb.base.ui.addressbar.TopSites;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSListDialog;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadView;
import com.tencent.mtt.miniqb.download.business.qb.CurrentUrlProvider;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements several listener interfaces; the focus, touch, click, search-dismiss and openApp
 * callbacks have empty bodies here, while the task observer callbacks drive the install tip and
 * APK opening.
 */
public class MidPageView implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, SearchManager.OnDismissListener, TaskObserver, AppPollingManager.AppPollingListener
{

    /**
     * Id given to the action button of the bottom tip bar built by getMultiTip; clicks on that
     * button reach this class's onClick.
     */
    private final static int        VIEW_ID_MULTI_TIP_ACT   = 10;

    /**
     * Drawable state sets shared with other views; a negative attribute, as in mDisableState,
     * means that state must be absent, so mDisableState matches any view that is not enabled.
     */
    public static int[]             mPressState             = { android.R.attr.state_pressed, android.R.attr.state_enabled };
    public static int[]             mDisableState           = { -android.R.attr.state_enabled };
    public static int[]             mNormalState            = { android.R.attr.state_enabled };
    public static int[]             mSelectedState          = { android.R.attr.state_selected, android.R.attr.state_enabled };

    /**
     * The dialog that hosts the whole mid page; it is created in initUI and set back to null at
     * the end of dialogDismiss, which is what makes isDialogShow report false afterwards.
     */
    private MyDialog                mDialog                 = null;

    private Context                 mContext                = null;

    // full screen
    private FullScreenHoverButton   mFullScreenHoverBtn     = null;

    private LinearLayout            mMenuLayout             = null;

    /**
     * Root of the dialog's content; it starts invisible in initUI and is the view that the enter
     * and dismiss animators slide horizontally.
     */
    private QBFrameLayout           mRootView               = null;

    private static final String     TAG                     = "midPageView";
    /**
     * Message codes handled by mHandler: MSG_CLOSE_MID_PAGE is a delayed close that is dropped
     * while downloads are running, while MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE pauses downloads and
     * closes regardless.
     */
    private static final int        MSG_CLOSE_MID_PAGE      = 10;
    private static final int        MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE = 11;

    public static final String      UPDATE_QB_FROM_DOWNLOAD = "update_qb_from_download";

    private MidPageAddressBar       mAddresscontainerLayout = null;

    private ToolBar                 mToolbarLayout          = null;

    /**
     * Full-screen flag; set from initUI, flipped by switchFullScreen, and read by the download
     * toast to restore the bars.
     */
    private boolean                 mIsFullScreen           = false;
    /**
     * mIsAnimAppear says whether initUI should slide the page in; mLoadFirstPage guards
     * enterMiniQBAnimator so the slide runs at most once.
     */
    private boolean                 mIsAnimAppear           = false;

    private boolean                 mLoadFirstPage          = false;
    /**
     * mIsNoHistory only holds the toggle state announced by switchNoHistory and read back by
     * isNoHistory.
     */
    private boolean                 mIsNoHistory            = false;
    private boolean                 mHasActivatedQB         = false;

    /**
     * Same value as the platform's translucent-status window flag; MyDialog clears it on KitKat
     * and later so the dialog's window does not request a translucent status bar.
     */
    private static final int        FLAG_TRANSLUCENT_STATUS = 0x04000000;

    /**
     * Statistic key recorded by switchPageForStat when a back press lands on the home page;
     * onBackPressed sets it before going back, and setBackToHomeStateKey can replace it.
     */
    private String                  mBackToHomeBehaviorStatKey = null;
    /**
     * True from construction until the first arrival on the home page, so the initial home load
     * neither switches frames nor records the return-home statistic in switchPage.
     */
    private boolean                 mFirstToHomePage        = false;

    /**
     * Day/night state of the current web view captured when a MidPageView is built; dialogDismiss
     * puts it back if the menu toggle left the page in the other mode. Being static, the value
     * from the most recent construction wins.
     */
    private static boolean          mOrigIsDayMode          = true;

    private TopSites                mTopSitesManager        = null;

    private LinearLayout            mlLMultiTip;

    /**
     * Tip bar at the top of the content panel offering to install QB; its visibility is driven
     * only by updateInstallQbTips.
     */
    private pushTips                mInstallQbTipsContain;

    /**
     * mFrameParent stacks mHomeFrame under mWebFrame; enterHomePage and exitHomePage show one of
     * the two frames and hide the other.
     */
    private MidPageFrameParent      mFrameParent;
    private FrameLayout             mContain;
    private LinearLayout            mLlPanel;
    public MidPageWebViewFrame      mWebFrame;
    public MidPageWebViewFrame      mHomeFrame;

    /**
     * Linear layout that, in night mode, darkens itself and its children by drawing a
     * half-transparent black mask over them after they have been drawn.
     */
    class AddressBarLinearLayout extends LinearLayout
    {

        Drawable mMask;

        AddressBarLinearLayout(Context context)
        {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas)
        {

            // Children are drawn first so that the mask painted next lands on top of them.
            super.dispatchDraw(canvas);

            if (!isDayMode())
            {
                // The mask drawable is created lazily on the first night-mode draw and then
                // reused; its bounds are reset on every pass so it follows size changes.
                if (mMask == null)
                {
                    // ARGB value with alpha 0x80, about half opacity, over black.
                    mMask = new ColorDrawable(0x80000000);
                }

                mMask.setBounds(0, 0, getWidth(), getHeight());
                mMask.draw(canvas);
            }

        }
    }

    public void setHasActivatedQB(boolean isActivated)
    {
        mHasActivatedQB = isActivated;
    }

    public boolean getHasActivatedQB()
    {
        return mHasActivatedQB;
    }

    /**
     * Frame layout that forwards its own size changes to one optional listener; initUI uses this
     * to let the full-screen hover button reposition after a rotation or resize.
     */
    protected static class QBFrameLayout extends FrameLayout
    {

        private QBFrameSizeChangedListener sizeChangedListener = null;

        public QBFrameLayout(Context context)
        {
            super(context);
        }

        public QBFrameLayout(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public QBFrameLayout(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            // The listener runs after the superclass has applied the new size, so getWidth and
            // getHeight already return the new values when it is called.
            super.onSizeChanged(w, h, oldw, oldh);

            if (sizeChangedListener != null)
            {
                sizeChangedListener.onFrameLayoutSizeChanged(QBFrameLayout.this);
            }

        }

        public QBFrameSizeChangedListener getSizeChangedListener()
        {
            return sizeChangedListener;
        }

        public void setSizeChangedListener(QBFrameSizeChangedListener sizeChangedListener)
        {
            this.sizeChangedListener = sizeChangedListener;
        }
    }

    /**
     * Callback for QBFrameLayout size changes; it receives the layout whose size changed.
     */
    protected interface QBFrameSizeChangedListener
    {
        public void onFrameLayoutSizeChanged(QBFrameLayout layout);
    }

    /**
     * Dialog that hosts the mid page and serves as the URL source for the QB download manager. It
     * owns a download listener and an install listener and registers and unregisters both with
     * that manager.
     */
    private class MyDialog extends Dialog implements CurrentUrlProvider
    {
        Context mContext = null;

        private QBDownloadListener mQbDownloadListener = null;

        private QBInstallListener mQbInstallListener = null;

        /**
         * This constructor sets up neither listener; only the themed constructor below does.
         */
        public MyDialog(Context context)
        {
            super(context);

            this.mContext = context;
        }

        public MyDialog(Context context, int theme)
        {
            super(context, theme);

            this.mContext = context;

            // Clears the translucent-status flag on KitKat and later, where that flag exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                getWindow().clearFlags(FLAG_TRANSLUCENT_STATUS);
            }

            // Only a silent download that finishes reacts: it refreshes the install tip and may
            // pop the install dialog. Every other download event is ignored here.
            mQbDownloadListener = new QBDownloadListener()
            {

                @Override
                public void onDownloadStart(boolean isSlient)
                {
                }

                @Override
                public void onDownloadProgress(boolean isSlient, int progress)
                {
                }

                @Override
                public void onDownloadPause(boolean isSlient, int progress)
                {
                }

                @Override
                public void onDownloadResume(boolean isSlient, int progress)
                {
                }

                @Override
                public void onDownloadFailed(boolean isSlient, Bundle params)
                {
                }

                @Override
                public void onDownloadSucess(boolean isSlient, String filePath, Bundle params)
                {
                    if (isSlient)
                    {
                        openInstallPushAndInstallDlg();
                    }
                }
            };

            // When QB finishes installing, the mid page is closed through closeMiddlePage(false).
            // Every callback of this listener returns false.
            mQbInstallListener = new QBInstallListener()
            {

                @Override
                public boolean onInstalling()
                {
                    return false;
                }

                @Override
                public boolean onInstallFinished()
                {
                    MidPageController.getInstance().closeMiddlePage(false);

                    return false;
                }

                @Override
                public boolean onUninstallFinished()
                {
                    return false;
                }
            };

            // The install listener is registered as soon as the dialog is built, while the
            // download listener waits for show; dismiss unregisters both.
            QBDownloadManager.getInstance().registerQBInstallListener(mQbInstallListener);
        }

        /**
         * Scans the running app processes for one whose process name equals this package name and
         * whose importance is foreground. Returns false when the package name is empty or when the
         * service or the process list is unavailable.
         */
        private boolean isActivityForeground(Context context)
        {
            boolean isForeground = false;

            String packageName = context.getPackageName();
            if(!TextUtils.isEmpty(packageName))
            {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if(activityManager != null)
                {
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                    if(appProcesses != null)
                    {
                        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
                        {
                            if(appProcess != null && packageName.equals(appProcess.processName)
                                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                            {
                                isForeground = true;
                                break;
                            }
                        }
                    }
                }                
            }
            return isForeground;
        }

        /**
         * Back handling works outward from the top layer: an open menu is closed first, then the
         * multi-window view, then the address search panel. Only when none of those is showing
         * does the key act on the current page's history.
         */
        @Override
        public void onBackPressed()
        {
            boolean isMenuShowing = BrowserMenu.isShowing();

            if (isMenuShowing)
            {
                if (mToolbarLayout != null)
                {
                    mToolbarLayout.hideMoreMenu();
                }
            }
            else if (MultiWindowController.getInstance().isShowing())
            {
                MultiWindowController.getInstance().dismiss(false);
            }
            else if (AddressSearchController.getInstance().isShowing())
            {
                // The address bar drops focus before the search panel is dismissed, and focus then
                // goes back to the current web view through MidPageView.requestFocus.
                mAddresscontainerLayout.clearFocus();
                AddressSearchController.getInstance().dismiss();

                MidPageView.this.requestFocus();
            }
            else
            {
                MidPageWebView webview = null;

                if (MidPageController.getInstance().getWindowManager() != null)
                    webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();

                if (webview != null)
                {
                    // Stays -1 when there is no window manager, which matches none of the position
                    // ordinals compared below, since ordinals start at 0.
                    int posId = -1;
                    if (MidPageController.getInstance().getWindowManager() != null)
                    {
                        posId = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
                    }

                    if (webview.canGoBack())
                    {
                        // Remembered so that, if this back press lands on the home page,
                        // switchPageForStat records it.
                        mBackToHomeBehaviorStatKey = "AATQB43";

                        // An index of 1 means the page is the second history entry, so one more
                        // step back reaches the first entry, which the existing comment treats as
                        // the home page. Example: with history home then article, the index is 1
                        // and going back shows home.
                        int itemSize = webview.getCurrentHistoryItemIndex();

                        if (itemSize == 1)
                        { // 回退到倒数第二个回到首页
                            // When the page was opened through the night-mode long-click position,
                            // backing to home instead shows a toast and closes the page 1200 ms
                            // later through MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE, which also pauses
                            // downloads.
                            if (posId == MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal())
                            {
                                MttToaster.show("正在退出夜间全屏阅读", Toast.LENGTH_SHORT);
                                mHandler.sendEmptyMessageDelayed(MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE, 1200);                               
                            }
                            else
                            {
                                // A per-position preference decides whether back from the second
                                // entry returns to the home page or closes the mid page. The
                                // position id is passed as its decimal string, so 3 becomes "3".
                                if (PreferenceManager.getInstance(mContext).isMidpageExitHomePageEnabled(Integer.toString(posId)))
                                { // 返回会首页
                                    webview.doBack();
                                }
                                else
                                { // 直接关闭miniqb
                                    MidPageController.getInstance().closeMiddlePage();
                                }
                            }
                        }
                        else
                        { // 否则正常回退
                            webview.doBack();
                        }
                    }
                    else
                    { // 在首页点击关闭miniQB

                        // No history is left, so this is the home page and back closes the mid
                        // page, again with the delayed night-mode exit for that one position.
                        Context appContext = mContext.getApplicationContext();
                        appContext.getPackageName();

                        if (posId == MidPageController.POSITION_ID_OPEN_MINIQB.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal())
                        {
                            MttToaster.show("正在退出夜间全屏阅读", Toast.LENGTH_SHORT);
                            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE, 1200);
                        }
                        else
                        {
                            MidPageController.getInstance().closeMiddlePage();                
                        }
                    }
                }
            }
        }

        /**
         * The download listener is registered only once the dialog is on screen, and only if a
         * context was given.
         */
        public void show()
        {
            super.show();
            if (this.mContext != null)
                QBDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
        }

        /**
         * Tells the download manager that this URL provider is gone, unregisters both listeners
         * and drops them, then dismisses the dialog. Any exception raised along the way is
         * swallowed.
         */
        public void dismiss()
        {
            try
            {
                if (this.mContext != null)
                {
                    QBDownloadManager.getInstance().onCurrentUrlProviderDismissed(mContext, this);
                    QBDownloadManager.getInstance().unregisterQBDownloadListener(mQbDownloadListener);
                    QBDownloadManager.getInstance().unregisterQBInstallListener(mQbInstallListener);

                    mQbDownloadListener = null;
                    mQbInstallListener = null;
                }

                super.dismiss();
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Supplies the download manager with the current web view's URL, or null when there is no
         * window manager or no current web view.
         */
        @Override
        public String getCurrentUrl()
        {
            MidPageWebView webview = null;
            if (MidPageController.getInstance().getWindowManager() != null)
                webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();

            return (webview == null) ? null : webview.getUrl();
        }

    }

    /**
     * Bound to the main looper, so delayed close requests run on the UI thread whatever thread
     * posts them.
     */
    Handler                         mHandler         = new Handler(Looper.getMainLooper())
                                                     {
                                                         @Override
                                                         public void handleMessage(Message msg)
                                                         {
                                                             switch (msg.what)
                                                             {
                                                                 case MSG_CLOSE_MID_PAGE:
                                                                     {
                                                                         // A plain delayed close is dropped while any
                                                                         // download is in progress, and the page then stays
                                                                         // open until something else closes it.
                                                                         if (DownloadManager.getInstance().hasOnGoingList() == false)
                                                                         { // 没有在下载就可以关闭中间页
                                                                             MidPageController.getInstance().closeMiddlePage(false);                                                                      
                                                                         }
                                                                     }
                                                                     break;

                                                                 case MSG_CLOSE_NIGHTMODE_FULL_MID_PAGE:
                                                                 	{
                                                                 		// The night-mode exit pauses all running downloads
                                                                 		// and then closes, without the download check used
                                                                 		// above.
                                                                 		DownloadManager.getInstance().pauseAllOngoingTask();
                                                                         MidPageController.getInstance().closeMiddlePage(false);
                                                                 	}
                                                                break;
                                                             }
                                                         }
                                                     };

    /**
     * Prepares non-UI state only; the dialog and views are built later by initUI. It records the
     * current web view's day/night mode for later restoration, loads the top sites, registers as a
     * download task observer and binds to app polling. close undoes the observer and polling
     * registrations.
     */
    public MidPageView(Context context, String adsUrl)
    {
        mContext = context;

        mFirstToHomePage = true;

        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;

            // The same arguments are passed to RotateScreenManager.cancel in dialogDismiss, so the
            // request and the cancel stay paired.
            RotateScreenManager.getInstance().request(activity, 3, 2);
        }

        if (MidPageController.getInstance().getWindowManager() != null && MidPageController.getInstance().getWindowManager().getCurrentWebView() != null)
            mOrigIsDayMode = MidPageController.getInstance().getWindowManager().getCurrentWebView().getDayOrNight();

        mTopSitesManager = TopSites.getInstance();
        mTopSitesManager.loadSites();

        // Checked before getInstance so that the data-sharing load and the database correction run
        // only for a manager that already existed; the else branch only registers the observer.
        if (DownloadManager.hasInstance())
        {
            DownloadManager.getInstance().addTaskObserver(this);

            if (PreferenceManager.getInstance(mContext).isMidpageDownloadDataShareEnabled())
                DownloadManager.getInstance().loadDataFromSDCard();

            QBDownloadService.create(mContext).correctDB();
        }
        else
        {
            DownloadManager.getInstance().addTaskObserver(this);
        }

        AppPollingManager.getInstance().bindAppPolling(this);
    }

    /**
     * Builds the view tree and shows it in a new MyDialog. The root holds a vertical column of
     * address bar, content area and toolbar, and the content area holds the install tip above the
     * stacked home and web frames. The root starts invisible and is revealed either at once or by
     * enterMiniQBAnimator 200 ms later when isAnimAppear is true. Call it after construction, on
     * the UI thread, before any method that touches the views.
     */
    @SuppressLint("NewApi")
    public void initUI(boolean isFullScreen, String appDownIcoUrl, boolean isAnimAppear)
    {
        mIsFullScreen = isFullScreen;
        mIsAnimAppear = isAnimAppear;

        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mRootView = new QBFrameLayout(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // On Ice Cream Sandwich and later the root pads itself for the system bars and shows
            // black behind its children.
            mRootView.setFitsSystemWindows(true);

            mRootView.setBackgroundColor(Color.BLACK);

        }

        mRootView.setLayoutParams(rootLp);

        // Kept invisible until either the end of this method or the enter animation makes it
        // visible.
        mRootView.setVisibility(View.INVISIBLE);

        // Repositions the hover button whenever the root's size changes; onConfigurationChanged
        // makes the same call.
        mRootView.setSizeChangedListener(new QBFrameSizeChangedListener()
        {

            @Override
            public void onFrameLayoutSizeChanged(QBFrameLayout frameLayout)
            {

                if (mFullScreenHoverBtn != null)
                {
                    mFullScreenHoverBtn.onScreenChange();
                }
            }
        });

        LinearLayout containerLayout = new LinearLayout(mContext);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLayout.setLayoutParams(containerLp);
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        mRootView.addView(containerLayout);

        // The dialog theme is looked up by name through TESResources at run time.
        mDialog = new MyDialog(mContext, TESResources.loadIdentifierResource("x5_dialogTheme", "style"));

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 开启硬件加速
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // A fully transparent window background (ARGB 0), so only the dialog's own views are
        // visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // With adjust-nothing the window is neither resized nor panned when the soft keyboard
        // opens.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The content is attached and the dialog shown before the address bar, content area and
        // toolbar exist; they appear as they are added to the already attached containerLayout.
        mDialog.getWindow().setContentView(mRootView);
        mDialog.show();
        // Hands the root to BaseUiManager so other components can reach it.
        BaseUiManager.getInstance().setRootView(mRootView);

        if (isFullScreen)
        {
            showFullScreenHoverButton(); // 底浮按钮显示全屏
        }
        else
        {
            hideFullScreenHoverButton();
        }

        // The attributes are read back, changed and reapplied: the dim behind the window is set to
        // 0.75 and the window size to match the parent in both directions.
        WindowManager.LayoutParams sToastLp = mDialog.getWindow().getAttributes();
        sToastLp.dimAmount = 0.75f;

        sToastLp.width = LayoutParams.MATCH_PARENT;
        sToastLp.height = LayoutParams.MATCH_PARENT;

        mDialog.getWindow().setAttributes(sToastLp);

        mAddresscontainerLayout = new MidPageAddressBar(mContext, mIsFullScreen, appDownIcoUrl);

        containerLayout.addView(mAddresscontainerLayout);

        mContain = new FrameLayout(mContext);
        // Weight 1 with zero height lets the content area take all the vertical space left by the
        // address bar and the toolbar.
        LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        containerLayout.addView(mContain, contentlp);

        // BaseUiManager receives the content area as the web view frame.
        BaseUiManager.getInstance().setWebViewFrame(mContain);

        mLlPanel = new LinearLayout(mContext);
        LayoutParams llPanelLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLlPanel.setLayoutParams(llPanelLP);
        mLlPanel.setOrientation(LinearLayout.VERTICAL);

        mContain.addView(mLlPanel);

        mInstallQbTipsContain = new pushTips(mContext);
        mInstallQbTipsContain.setTipsMessage("发现新版本，零流量安装。");
        // Tapping the tip installs QB if its package is already downloaded and otherwise starts
        // the download. Both paths tag the request with position, feature and function ids, and
        // the position id is "-1" when there is no window manager.
        mInstallQbTipsContain.setTipsClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();

                int posid = -1;
                if (MidPageController.getInstance().getWindowManager() != null)
                {
                    posid = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
                }

                bundle.putString("param_key_positionid", Integer.toString(posid));
                bundle.putString("param_key_featureid", "MiniQB");
                bundle.putString("param_key_functionid", "0104"); // 功能ID信息

                if (QBDownloadManager.getInstance().isQBDownloaded())
                {
                    // 安装手机QQ浏览器
                    QBDownloadManager.getInstance().installDownloadFile(mContext, "AATQB65", "AATQB66", mDialog, bundle);
                    TBSStatManager.getInstance().userBehaviorStatistics("AATQB64");
                }
                else
                {
                    // 下载手机QQ浏览器
                    QBDownloadManager.getInstance().startDownload(mContext, "AATQB65", "AATQB66", null, null, mDialog,
                            bundle);
                }
            }
        });

        // Sets the tip's initial visibility before it is added to the panel.
        updateInstallQbTips();

        mLlPanel.addView(mInstallQbTipsContain);

        mFrameParent = new MidPageFrameParent(mContext);
        // ARGB 0xffaaaaaa, an opaque light grey shown wherever neither frame covers.
        mFrameParent.setBackgroundColor(0xffaaaaaa);
        mFrameParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mLlPanel.addView(mFrameParent);

        FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebFrame = new MidPageWebViewFrame(mContext);
        mHomeFrame = new MidPageWebViewFrame(mContext);
        // Both frames are inserted at index 0, so the later insert puts mHomeFrame below mWebFrame
        // in drawing order. The home frame starts invisible, which leaves the web frame showing.
        mFrameParent.addView(mWebFrame, 0, frameLP);
        mFrameParent.addView(mHomeFrame, 0, frameLP);
        mHomeFrame.setVisibility(View.INVISIBLE);

        // The toolbar is created through a factory with the same full-screen flag and goes last in
        // the column, below the content area.
        mToolbarLayout = ToolBar.createToolBar(mContext, isFullScreen);

        containerLayout.addView(mToolbarLayout);

        initViewListen();

        // Waits 200 ms before the slide-in; the anonymous Handler is bound to the looper of the
        // calling thread.
        if (mIsAnimAppear)
        {

            new Handler()
            {

                @Override
                public void handleMessage(Message msg)
                {
                    enterMiniQBAnimator();
                }

            }.sendEmptyMessageDelayed(0, 200);

        }
        else
        {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the root view in from the right over 200 ms by animating a value from 1 to 0 and
     * setting translationX to width times that value. Example: on a 1080 px wide root a value of
     * 0.5 gives translationX 540, and 0 leaves the view in place. It runs only when the appear
     * animation was requested and has not run yet; below Honeycomb the root is only made visible.
     */
    @SuppressLint("NewApi")
    public void enterMiniQBAnimator()
    {
        if (!mIsAnimAppear || mLoadFirstPage)
        {
            return;
        }

        mLoadFirstPage = true;

        mRootView.setVisibility(View.VISIBLE);

        ObjectAnimator dialogAnimator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            dialogAnimator = ObjectAnimator.ofFloat(mRootView, "enter", 1.0f, 0.0f);
            dialogAnimator.setDuration(200);
            dialogAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {

                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    ObjectAnimator o = (ObjectAnimator) animation;

                    float progress = (Float) o.getAnimatedValue();

                    View view = ((View) o.getTarget());

                    view.setTranslationX(view.getWidth() * progress);

                }

            });

            dialogAnimator.start();
        }
    }

    /**
     * Builds, without attaching it, a 48 dp bar anchored to the bottom of a frame. The bar holds a
     * weighted description text and a 52 by 24 dp action button whose clicks go to this class's
     * onClick under VIEW_ID_MULTI_TIP_ACT.
     */
    private LinearLayout getMultiTip()
    {
        LinearLayout multiTip = new LinearLayout(mContext);

        LayoutParams multiTipLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        multiTipLP.gravity = Gravity.BOTTOM;
        multiTip.setLayoutParams(multiTipLP);

        multiTip.setOrientation(LinearLayout.HORIZONTAL);
        multiTip.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_multi_tip_bg"));

        // The text size is converted to pixels here and applied with COMPLEX_UNIT_PX, so no second
        // scaling takes place.
        int tipTxtSize = MidPageUtils.dp2px(14);
        TextView tvDesc = new TextView(mContext);
        LinearLayout.LayoutParams tvDescLP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        tvDescLP.leftMargin = MidPageUtils.dp2px(14);
        tvDescLP.gravity = Gravity.CENTER_VERTICAL;
        tvDesc.setLayoutParams(tvDescLP);
        tvDesc.setGravity(Gravity.CENTER_VERTICAL);
        tvDesc.setTextColor(0xff333333);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTxtSize);
        tvDesc.setText("前往最新版QQ浏览器，发现更多精彩！");
        multiTip.addView(tvDesc);

        TextView tvAct = new TextView(mContext);
        tvAct.setId(VIEW_ID_MULTI_TIP_ACT);
        LinearLayout.LayoutParams tvActLP = new LinearLayout.LayoutParams(MidPageUtils.dp2px(52), MidPageUtils.dp2px(24));
        tvActLP.gravity = Gravity.CENTER_VERTICAL;
        tvActLP.rightMargin = MidPageUtils.dp2px(14);
        tvAct.setLayoutParams(tvActLP);
        tvAct.setGravity(Gravity.CENTER);
        tvAct.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_block_dlg_act_normal"));
        tvAct.setTextColor(Color.WHITE);
        tvAct.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTxtSize);
        tvAct.setText("好的");
        tvAct.setClickable(true);
        tvAct.setFocusable(true);
        tvAct.setOnClickListener(this);
        multiTip.addView(tvAct);

        return multiTip;
    }

    /**
     * Posts the progress update to the current web view's view so it runs on that view's UI
     * thread. The address bar is checked again inside the runnable because releaseMemory may have
     * cleared it in the meantime. A window manager with a current web view must exist at call
     * time.
     */
    private void updatePageLoadingProcessBar(final int newProgress)
    {
        MidPageController.getInstance().getWindowManager().getCurrentWebView().getView().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mAddresscontainerLayout != null)
                    mAddresscontainerLayout.updatePageLoadingProcessBar(newProgress);
            }
        });
    }

    /**
     * Drops the context, and drops the address bar after asking it to release its resources; the
     * toolbar also releases its resources, but the field keeps its reference. Methods that use
     * mContext or mAddresscontainerLayout afterwards see null.
     */
    public void releaseMemory()
    {
        mContext = null;

        if (mAddresscontainerLayout != null)
        {
            mAddresscontainerLayout.releaseMemory();

            mAddresscontainerLayout = null;
        }

        if (mToolbarLayout != null)
        {
            mToolbarLayout.releaseMemory();
        }
    }

    /**
     * Wires the address bar's click handling; initUI calls it after the address bar exists.
     */
    private void initViewListen()
    {
        mAddresscontainerLayout.initAddressClickListener();
    }

    /**
     * Posted rather than run directly, so task callbacks from any thread refresh the tip on the
     * handler's main looper.
     */
    public void updateRedSpot()
    {
        mHandler.post(mUpdateRunnable);
    }

    /**
     * Called after a silent QB download finishes. It refreshes the install tip and, when the
     * controller's mIsDownloadQB and mCanPopInstDlg flags are both set and the preference allows
     * it, shows the throttled install dialog. It then clears mIsDownloadQB, so each download pops
     * the dialog at most once.
     */
    public void openInstallPushAndInstallDlg()
    {
        MidPageController.getInstance().getWindowManager().getCurrentWebView().getView().post(new Runnable()
        {
            @Override
            public void run()
            {
                updateInstallQbTips();

                if (MidPageController.getInstance().mIsDownloadQB && MidPageController.getInstance().mCanPopInstDlg && PreferenceManager.getInstance(mContext).isMidPageInstBlockDialogEnabled())
                {
                    MidPageView.this.showInstallBlockDialog(MidPageView.this.mContext);

                    MidPageController.getInstance().mIsDownloadQB = false;
                }
            }
        });
    }

    /**
     * Skips the refresh once the dialog is gone, so late download callbacks do not touch a
     * dismissed page.
     */
    Runnable mUpdateRunnable = new Runnable()
                             {

                                 @Override
                                 public void run()
                                 {
                                     if (isDialogShow())
                                     {
                                         updateInstallQbTips();
                                     }
                                 }
                             };

    /**
     * The tip is shown only when the preference allows it and the QB package is already
     * downloaded. Every call that shows it records the tip statistic again, so repeated refreshes
     * are counted each time.
     */
    public void updateInstallQbTips()
    {
        if (mInstallQbTipsContain != null)
        {
            if (PreferenceManager.getInstance(mContext).isMidpageInstallQbTipsEnabled())
            {
                if (QBDownloadManager.getInstance().isQBDownloaded())
                {
                    mInstallQbTipsContain.showTips();

                    TBSStatManager.getInstance().userBehaviorStatistics("AATQB63"); // QB安装push出来的打点
                }
                else
                {
                    mInstallQbTipsContain.hideTips();
                }
            }
            else
            {
                mInstallQbTipsContain.hideTips();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return false;
    }

    @Override
    public void onClick(View view)
    {
    }

    /**
     * Static helper. When the QB package is installed it starts the given intent, or asks the
     * controller to launch QB when the intent is null. Otherwise it starts a download with the
     * given statistic keys, progress text and bundle. A null context does nothing.
     */
    public static void downloadOrInstallQB(Context context, String downloadSK, String installSK, Intent i2qb, Bundle bundle)
    {
        if (context != null)
        {
            PackageInfo packageInfo = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", context.getApplicationContext(), 0);
            if (packageInfo != null)
            {
                if (i2qb != null)
                {
                    context.startActivity(i2qb);                                   
                }
                else
                {
                    MidPageController.getInstance().callQBActivity(context);
                }
            }
            else
            {
                // 如果手机QQ浏览器不存在，下载手机QQ浏览器
                QBDownloadManager.getInstance().startDownload(context, downloadSK, installSK, "正在下载最新版QQ浏览器", null, i2qb, bundle);
            }

        }
    }
    
    @Override
    public void onDismiss()
    {
    }

    /**
     * Teardown entry point. It first cancels any pending delayed close so the handler cannot close
     * the page again afterwards, then stops observing downloads, unbinds and stops app polling,
     * and dismisses through dialogDismiss only if the dialog is still showing.
     */
    public void close()
    {
    	mHandler.removeMessages(MSG_CLOSE_MID_PAGE);
    	
        DownloadManager.getInstance().removeTaskObserver(this);

        final AppPollingManager appPollMgr = AppPollingManager.getInstance();
        if (appPollMgr != null)
        {
            appPollMgr.unBindAppPolling(this);
            appPollMgr.stopPolling(true);
        }

        if (mDialog != null && mDialog.isShowing())
        {
            dialogDismiss();
        }

    }

    /**
     * Undoes what the session changed and releases shared state. It restores the day/night mode
     * captured in the constructor on the current web view, turns automatic image loading back on
     * in every web view listed by getAllWebViewIgnoreMiniQB, cancels the rotation request and asks
     * the controller to release memory. mDialog ends as null, so isDialogShow returns false and a
     * second call skips the dismiss.
     */
    protected void dialogDismiss()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }

        // The menu's current mode is compared with the mode captured at construction, and only a
        // difference leads to a reset. Example: a page opened in day mode and switched to night
        // has its current web view set back to day here.
        boolean isDayMode = isDayMode();
        MidPageWebView webview = null;

        if (MidPageController.getInstance().getWindowManager() != null)
            webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();

        if (mOrigIsDayMode != isDayMode && webview != null)
        {
            // 把夜间模式切回来
            if (webview.getSettingsExtension() != null)
                webview.getSettingsExtension().setDayOrNight(mOrigIsDayMode);
        }

        if (MidPageController.getInstance().getMidPageWrapper() != null)
        {
            // 恢复所有页面图片自动显示的开关
            List<WeakReference<IX5WebViewBase>> list = MidPageController.getInstance().getMidPageWrapper().getAllWebViewIgnoreMiniQB();

            // Entries are weak references, so any web view that has already been collected is
            // skipped.
            if (list != null)
            {
                IX5WebSettings settings;
                for (WeakReference<IX5WebViewBase> webSto : list)
                {
                    if (webSto != null && webSto.get() != null)
                    {
                        settings = webSto.get().getSettings();
                        if (settings != null)
                        {
                            settings.setLoadsImagesAutomatically(true);
                        }
                    }
                }
            }
        }

        if (mContext instanceof Activity)
        {
            RotateScreenManager.getInstance().cancel((Activity) mContext, 3, 2);
        }

        MidPageController.getInstance().releaseMemory();

        mDialog = null;
    }

    public MyDialog getMyDialog()
    {
        return mDialog;
    }

    public void stopProgress()
    {
    }

    public void startProgress()
    {
    }

    public void updateDowningProcessBar(int newProgress, int status)
    {
    }

    public void resetDownBtn(int progress)
    {
    }

    public void updateDownBtnStatus()
    {
    }

    /**
     * Re-runs the hover button's screen-change handling after a configuration change.
     */
    public void onConfigurationChanged()
    {
        if (mFullScreenHoverBtn != null)
        {
            mFullScreenHoverBtn.onScreenChange();
        }
    }

    /**
     * Reloads the current page unless its URL is null or equals the home URL. In those two cases
     * the home view reloads its own URL and the home frame is made visible. After a normal reload
     * url still holds a non-home address, so the home branch is skipped.
     */
    public void doRefresh()
    {
        MidPageWebView webview = null;
        if (MidPageController.getInstance().getWindowManager() != null)
            webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();

        if (webview != null)
        {
            String url = webview.getUrl();
            if (null != url && !url.equalsIgnoreCase("miniqb://home"))
            {
                webview.reload();
            }
            else
            {
                url = "miniqb://home";
            }

            if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase("miniqb://home"))
            {
                MidPageController.getInstance().getWindowManager().getHomeView().loadUrl(MidPageController.getInstance().getWindowManager().getHomeView().getUrl());

                if (mHomeFrame != null)
                    mHomeFrame.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Closes the mid page at once after hiding the toolbar menu and pausing every running
     * download.
     */
    public void doClose()
    {
        if (ToolBar.getInstance() != null)
            ToolBar.getInstance().hideMoreMenu();

        DownloadManager.getInstance().pauseAllOngoingTask();
        MidPageController.getInstance().closeMiddlePage();
    }

    /**
     * Unlike doClose, this asks the user through the exit dialog before anything closes.
     */
    public void doExit()
    {
        if (ToolBar.getInstance() != null)
            ToolBar.getInstance().hideMoreMenu();
        
        showExitMidPageDialog();
    }

    /**
     * Shares the current page through an ACTION_SEND intent whose text/plain extras carry the
     * title and the URL; nothing happens when there is no current web view. The new-task flag lets
     * startActivity work from a context that is not an activity, and any exception, such as no app
     * handling the intent, is ignored.
     */
    public void doSystemShare()
    {
        try
        {
            MidPageWebView webview = null;
            if (MidPageController.getInstance().getWindowManager() != null)
            {
                if (MidPageController.getInstance().getWindowManager().getCurrentWebView() != null)
                    webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
            }

            if (webview != null)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra("sms_body", "分享：" + webview.getTitle());
                intent.putExtra("url", webview.getUrl());
                intent.putExtra(Intent.EXTRA_TEXT, "分享：" + webview.getUrl());

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                mContext.startActivity(intent);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Flips night mode for the menu, the home view and every window. isDayMode holds the old
     * state, so !isDayMode is the new day flag: true gives white backgrounds and false gives
     * black. Only web views whose current flag differs from the new one are changed. Example: an
     * old day mode (true) gives a new flag of false, so each day-mode window is set to night with
     * a black background.
     */
    public void switchNightMode()
    {
        boolean isDayMode = true;

        if (BrowserMenu.getInstance() != null)
            isDayMode = BrowserMenu.getInstance().getDayOrNight();

        BrowserMenu.getInstance().switchNightMode(!isDayMode);

        MidPageWebView homeview = null;

        if (MidPageController.getInstance().getWindowManager() != null)
        {
            if (MidPageController.getInstance().getWindowManager().getHomeView() != null)
            {
                homeview = MidPageController.getInstance().getWindowManager().getHomeView();
            }
        }

        // The three bars are invalidated so they redraw with the new mode.
        mAddresscontainerLayout.invalidate();
        mInstallQbTipsContain.invalidate();
        mToolbarLayout.invalidate();      

        if (homeview != null && (homeview.getDayOrNight() != !isDayMode))
        {
            // The page solar flag is set along with the mode; the scroll-track choice below reads
            // that flag back.
            homeview.getSettingsExtension().setPageSolarEnableFlag(true);

            homeview.getSettingsExtension().setDayOrNight(!isDayMode);

            if (!isDayMode)
            {
                homeview.getView().setBackgroundColor(Color.WHITE);
            }
            else
            {
                homeview.getView().setBackgroundColor(Color.BLACK);
            }

            homeview.getView().postInvalidate();
        }

        List<MidPageWebView> midPageWebViews = null;
        if (MidPageController.getInstance().getWindowManager() != null)
            midPageWebViews = MidPageController.getInstance().getWindowManager().getAllWindows();

        if (midPageWebViews != null && midPageWebViews.size() > 0)
        {
            for (MidPageWebView webview : midPageWebViews)
            {
                if (webview != null)
                {
                    if (webview != null && webview.getSettingsExtension() != null && webview.getDayOrNight() != !isDayMode)
                    {
                        webview.getSettingsExtension().setPageSolarEnableFlag(true);

                        webview.getSettingsExtension().setDayOrNight(!isDayMode);

                        if (!isDayMode)
                        {
                            webview.getView().setBackgroundColor(Color.WHITE);
                        }
                        else
                        {
                            webview.getView().setBackgroundColor(Color.BLACK);
                        }

                        webview.getView().postInvalidate();
                        
                        // The scroll-track drawable follows the web view's new mode, and the night
                        // variant needs both night mode and the solar flag. The home view receives
                        // the drawable chosen for each changed window, so it ends up with the one
                        // picked last.
                        Drawable drawable = null;
                        if (webview != null)
                        {
                            if (!webview.getDayOrNight() && webview.getSettingsExtension().getPageSolarEnableFlag())
                            {
                                drawable = TESResources.getDrawable("x5_fast_scroller_nightmode");
                            }
                            else
                            {
                                drawable = TESResources.getDrawable("x5_fast_scroller");
                            }

                            if (webview != null && drawable != null)
                                webview.setVerticalTrackDrawable(drawable);
                        }

                        if (homeview != null && drawable != null)
                        {
                            homeview.setVerticalTrackDrawable(drawable);
                        }
                        
                    }                   
                }
            }
        }
    }

    /**
     * Toggles automatic image loading for every window, for every other web view listed by the
     * wrapper and for the home view, flipping each from its own current value. lastLoadImage keeps
     * the old value of the last settings read, which is the home view's when it exists, and that
     * value drives the toast and the menu state. Example: images were loading (true), all are
     * switched off, the no-image toast shows and the menu receives false.
     */
    public void switchAutoImage()
    {
        MidPageWebView currWebView;

        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();

        if (null != windowMgr)
        {
            // 获取所有view
            List<MidPageWebView> allWindows = windowMgr.getAllWindows();

            boolean lastLoadImage = true;

            if (null != allWindows)
            {
                int size = allWindows.size();
                IX5WebSettings currSettings;

                for (int i = 0; i < size; ++i)
                {
                    currWebView = allWindows.get(i);

                    if (null != currWebView)
                    {
                        currSettings = currWebView.getSettings();
                        if (null != currSettings)
                        {
                            lastLoadImage = currSettings.getLoadsImagesAutomatically();
                            currSettings.setLoadsImagesAutomatically(!lastLoadImage);
                        }
                    }
                }
            }

            if (MidPageController.getInstance().getMidPageWrapper() != null)
            {
                // 切换其他页面的图片自动加载设置
                List<WeakReference<IX5WebViewBase>> list = MidPageController.getInstance().getMidPageWrapper().getAllWebViewIgnoreMiniQB();

                if (list != null)
                {
                    IX5WebSettings settings;
                    for (WeakReference<IX5WebViewBase> webSto : list)
                    {
                        if (webSto != null && webSto.get() != null)
                        {
                            settings = webSto.get().getSettings();
                            if (settings != null)
                            {
                                lastLoadImage = settings.getLoadsImagesAutomatically();
                                settings.setLoadsImagesAutomatically(!lastLoadImage);
                            }
                        }
                    }
                }
            }

            MidPageWebView homeView = windowMgr.getHomeView();
            if (null != homeView)
            {
                IX5WebSettings settings = homeView.getSettings();
                if (null != settings)
                {
                    lastLoadImage = settings.getLoadsImagesAutomatically();
                    settings.setLoadsImagesAutomatically(!lastLoadImage);
                }
            }

            // true means images were on before the toggle, so no-image mode has just been turned
            // on.
            if (lastLoadImage)
                MttToaster.show("无图模式已开启", Toast.LENGTH_SHORT);
            else
                MttToaster.show("无图模式已关闭", Toast.LENGTH_SHORT);

            BrowserMenu.getInstance().switchAutoImage(!lastLoadImage);
            
        }
    }

    /**
     * Toggles full screen and keeps the hover button in step with it: shown while in full screen,
     * hidden otherwise. The flag is updated after the bars change.
     */
    public void switchFullScreen()
    {
        if (!mIsFullScreen)
        {
            enterFullScreen();
            mIsFullScreen = true;

            showFullScreenHoverButton();
        }
        else
        {
            exitFullScreen();
            mIsFullScreen = false;

            hideFullScreenHoverButton();
        }
    }

    public boolean isFullScreen()
    {
        return mIsFullScreen;
    }

    /**
     * Hides the address bar, toolbar and menu layout with GONE so the content area takes their
     * space, and shows the hover button. Each view is touched only when it is non-null and not
     * already in the target state.
     */
    public void enterFullScreen()
    {

        if (mToolbarLayout != null && mToolbarLayout.getVisibility() != View.GONE)
        {
            mToolbarLayout.setVisibility(View.GONE);
        }

        if (mAddresscontainerLayout != null && mAddresscontainerLayout.getVisibility() != View.GONE)
        {
            mAddresscontainerLayout.setVisibility(View.GONE);
        }

        if (mMenuLayout != null && mMenuLayout.getVisibility() != View.GONE)
        {
            mMenuLayout.setVisibility(View.GONE);
        }

        if (mFullScreenHoverBtn != null && mFullScreenHoverBtn.getVisibility() != View.VISIBLE)
        {
            mFullScreenHoverBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reverse of enterFullScreen; here the hover button is set GONE, whereas
     * hideFullScreenHoverButton makes it INVISIBLE.
     */
    public void exitFullScreen()
    {
        if (mAddresscontainerLayout != null && mAddresscontainerLayout.getVisibility() != View.VISIBLE)
        {
            mAddresscontainerLayout.setVisibility(View.VISIBLE);
        }

        if (mToolbarLayout != null && mToolbarLayout.getVisibility() != View.VISIBLE)
        {
            mToolbarLayout.setVisibility(View.VISIBLE);
        }

        if (mMenuLayout != null && mMenuLayout.getVisibility() != View.VISIBLE)
        {
            mMenuLayout.setVisibility(View.VISIBLE);
        }

        if (mFullScreenHoverBtn != null && mFullScreenHoverBtn.getVisibility() != View.GONE)
        {
            mFullScreenHoverBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the 38 dp hover button on first use, places it near the bottom right and adds it to
     * the content area when that area exists, then makes it visible and raises it above its
     * siblings. Returns without creating anything once the context has been released.
     */
    @SuppressLint("NewApi")
    public void showFullScreenHoverButton()
    {
        if (mFullScreenHoverBtn == null)
        {
            if (mContext == null)
            {
                return;
            }

            mFullScreenHoverBtn = new FullScreenHoverButton(mContext, this);

            mFullScreenHoverBtn.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_fullscreen_btn_normal"));
            FrameLayout.LayoutParams hoverBtnLp = new FrameLayout.LayoutParams(MidPageUtils.dp2px(38), MidPageUtils.dp2px(38));
            mFullScreenHoverBtn.setLayoutParams(hoverBtnLp);

            Configuration config = mContext.getResources().getConfiguration();

            // Portrait example, if dp2px maps 1 dp to 3 px on a 1080 by 1920 px screen: x = 1080 -
            // 120 = 960 and y = 1920 - 96 * 2 = 1728. In landscape the height value is used for x
            // and the width for y. The position is set with setX and setY, which exist from
            // Honeycomb on.
            if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    // 竖屏时，距右边距40dp
                    mFullScreenHoverBtn.setX(DeviceUtils.getWidth(mContext) - MidPageUtils.dp2px(40));

                    mFullScreenHoverBtn.setY(DeviceUtils.getHeight(mContext) - MidPageUtils.dp2px(32) * 2);
                }
            }
            else
            {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    mFullScreenHoverBtn.setX(DeviceUtils.getHeight(mContext) - MidPageUtils.dp2px(40));
                    mFullScreenHoverBtn.setY(DeviceUtils.getWidth(mContext) - MidPageUtils.dp2px(32) * 2);

                }
            }

            mFullScreenHoverBtn.setFocusable(true);

            if (mContain != null)
            {
                mContain.addView(mFullScreenHoverBtn);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {

            mFullScreenHoverBtn.setAlpha(1);
        }
        else
        {
            if (mFullScreenHoverBtn.getVisibility() != View.VISIBLE)
            {
                mFullScreenHoverBtn.setVisibility(View.VISIBLE);
            }

        }

        // bringToFront needs a parent; it moves the button to the end of its parent's children so
        // it draws above the panel that holds the frames.
        if (mFullScreenHoverBtn != null && mFullScreenHoverBtn.getParent() != null)
        {
            ((View) mFullScreenHoverBtn).bringToFront();
        }
    }

    /**
     * Makes the button INVISIBLE, keeping its layout slot, rather than removing it; below
     * Honeycomb it sets alpha 0 instead.
     */
    private void hideFullScreenHoverButton()
    {
        if (mFullScreenHoverBtn != null)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                mFullScreenHoverBtn.setAlpha(0);
            }
            else
            {
                if (mFullScreenHoverBtn != null && mFullScreenHoverBtn.getVisibility() == View.VISIBLE)
                {
                    mFullScreenHoverBtn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    public boolean isNoHistory()
    {
        return mIsNoHistory;
    }

    /**
     * The toast describes the state being entered, so it is chosen from the old value before the
     * flag flips.
     */
    public void switchNoHistory()
    {
        if (!mIsNoHistory)
        {
            MttToaster.show("无痕浏览已开启", Toast.LENGTH_SHORT);
        }
        else
        {
            MttToaster.show("无痕浏览已关闭", Toast.LENGTH_SHORT);
        }

        mIsNoHistory = !mIsNoHistory;
    }

    public void switchPage(IX5WebHistoryItem item)
    {
        switchPage(item, null);
    }

    /**
     * Uses the key remembered from the last back press, so a return to the home page through
     * history is counted under that key.
     */
    public void switchPageForStat(IX5WebHistoryItem item)
    {
        switchPage(item, mBackToHomeBehaviorStatKey);
    }

    /**
     * Called as history moves to an item. The home URLs switch to the home frame, any other URL
     * except one excluded page switches back to the web frame, and a null item or an empty URL
     * changes nothing beyond the forward button. The URL is lowercased with the English locale so
     * the comparisons do not depend on the device locale.
     */
    public void switchPage(IX5WebHistoryItem item, String tbsUnit)
    {
        changGoForwardButton(false);
        if (item != null)
        {
            String url = item.getUrl();

            if (!TextUtils.isEmpty(url))
            {
                url = url.toLowerCase(Locale.ENGLISH);

                if (url.equals("miniqb://home") || url.equalsIgnoreCase("http://res.imtt.qq.com/TES/simple_qb_page.html") || url.equals("miniqb://home"))
                {
                    // The first arrival after construction leaves the frames as they are and only
                    // clears mFirstToHomePage. Later arrivals switch to the home frame and record
                    // the return statistic, since enterHomePage has cleared the flag by the time
                    // it is checked again.
                    if (!mFirstToHomePage)
                        enterHomePage(true);

                    if (!TextUtils.isEmpty(tbsUnit))
                        TBSStatManager.getInstance().userBehaviorStatistics(tbsUnit); // 返回首页的入口按钮

                    if (!mFirstToHomePage)
                        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB31");
                    else
                        mFirstToHomePage = false;
                }
                else
                {
                    // This one page leaves the current frame untouched.
                    if (url.equalsIgnoreCase("http://x5.imtt.qq.com/minafang/miniqb.html") == false)
                    {
                        exitHomePage(true);
                    }
                }
            }
        }
    }

    /**
     * Shows the home frame over a hidden web frame, focuses it, activates the home view and resets
     * the address bar to an empty title with the search icon. With needUpdateWebIdSet the current
     * window is deactivated and its web id is added to the window manager's home set, which
     * exitHomePage removes again. It also clears mFirstToHomePage.
     */
    public void enterHomePage(boolean needUpdateWebIdSet)
    {
        if (mWebFrame != null && mWebFrame.getVisibility() != View.INVISIBLE)
        {
            mWebFrame.setVisibility(View.INVISIBLE);
        }

        if (mHomeFrame != null && mHomeFrame.getVisibility() != View.VISIBLE)
        {
            mHomeFrame.setVisibility(View.VISIBLE);
        }

        mHomeFrame.requestFocus();

        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();

        if (windowMgr != null)
        {
            MidPageWebView homeView = windowMgr.getHomeView();

            if (homeView != null)
            {
                homeView.active();

                mAddresscontainerLayout.updateAddressBarTitle("", TESResources.getDrawable("x5_midpage_search_icon"));

                homeView.getView().postInvalidate();
            }

            if (needUpdateWebIdSet)
            {
                MidPageWebView currWebView = windowMgr.getCurrentWebView();

                if (currWebView != null)
                {
                    currWebView.deactive();

                    int curWebId = currWebView.getWebId();

                    windowMgr.getWebIdWithHomeSet().add(curWebId);
                }
            }
        }

        if (ToolBar.getInstance() != null)
        {
            ToolBar.getInstance().updateGoForwardButtonStatus();
        }

        // Tells the frame parent that a back or forward move has ended, passing 0.
        mFrameParent.onBackForwardFinished(0);

        mFirstToHomePage = false;
    }

    /**
     * Mirror of enterHomePage. It shows the web frame, puts the current web view into it and
     * activates it, shows its title with the URL icon, removes its id from the home set when
     * asked, and deactivates the home view.
     */
    public void exitHomePage(boolean needUpdateWebIdSet)
    {
        if (mHomeFrame != null && mHomeFrame.getVisibility() != View.INVISIBLE)
        {
            mHomeFrame.setVisibility(View.INVISIBLE);
        }

        if (mWebFrame != null && mWebFrame.getVisibility() != View.VISIBLE)
        {
            mWebFrame.setVisibility(View.VISIBLE);
        }

        mWebFrame.requestFocus();

        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();

        if (null != windowMgr)
        {
            MidPageWebView currWebView = windowMgr.getCurrentWebView();

            if (currWebView != null)
            {
                mWebFrame.addWebView(currWebView);

                currWebView.active();

                mAddresscontainerLayout.updateAddressBarTitle(MidPageController.getInstance().getWindowManager().getCurrentWebView().getTitle(),
                        TESResources.getDrawable("x5_midpage_url_icon"));

                currWebView.getView().postInvalidate();

                if (needUpdateWebIdSet)
                {
                    int curWebId = currWebView.getWebId();

                    windowMgr.getWebIdWithHomeSet().remove(curWebId);
                }
            }

            MidPageWebView homeView = windowMgr.getHomeView();

            if (null != homeView)
            {
                homeView.deactive();
            }
        }
    }

    /**
     * Refreshes the install tip, and when the finished task is a download of an APK, opens the
     * file at folder plus separator plus file name; for example, a folder ending in /dl and the
     * name a.apk give /dl/a.apk.
     */
    public void onTaskCompleted(Task task)
    {
        updateRedSpot();

        if (task instanceof DownloadTask && task != null)
        {
            DownloadTask curTask = (DownloadTask) task;
            if (curTask != null && curTask.isApkFile())
            {
                DLFileUtils.openFile(new File(curTask.getFileFolderPath() + File.separator + curTask.getFileName()), mContext);
            }
        }
    }

    public void onTaskStarted(Task task)
    {
    }

    /**
     * Throttles tip refreshes to every fifth progress callback: the counter runs from 1 to 5,
     * triggers a refresh at 5 and restarts from 0. One counter is shared by all tasks rather than
     * kept per task.
     */
    public void onTaskProgress(Task task)
    {
        progTimes++;
        if (progTimes >= 5)
        {
            progTimes = 0;
            updateRedSpot();
        }
    }

    public void onTaskFailed(Task task)
    {
    }

    
    /**
     * Progress callback counter used by onTaskProgress.
     */
    int progTimes = 0;
    
    public void onTaskCreated(Task task)
    {

    }

    
    public void onTaskExtEvent(Task task)
    {

    }

    public void updateAddressTitle(String title, Drawable id)
    {
        mAddresscontainerLayout.updateAddressBarTitle(title, id);
    }

    public void updateAdressTitleWithSelectedData(String selectedTitle)
    {
        mAddresscontainerLayout.updateAddressBarTitleWithSelectData(selectedTitle, null);
    }

    public void updateAddressTitle(String title)
    {
        mAddresscontainerLayout.updateAddressBarTitle(title, null);
    }

    /**
     * Returns up to count top sites matching the hot word, delegated to TopSites.
     */
    public ArrayList<SearchDataItem> getSites(String hotword, int count)
    {
        return mTopSitesManager.getSites(hotword, count);
    }
    
    /**
     * Asks for the page to close after 1000 ms. leaveHome and close cancel the request, and the
     * handler drops it if downloads are running.
     */
    public void goToHome()
    {  
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_MID_PAGE, 1000);
    }
    
    public void leaveHome()
    {
       mHandler.removeMessages(MSG_CLOSE_MID_PAGE);
    }

    @Override
    public void openApp(String packageName)
    {
    }

    public ProcessCalculator getProgressCalulator()
    {
        return mAddresscontainerLayout.getProgressCalulator();
    }

    /**
     * Syncs the address bar with a web view's address data. In status 0 the URL is shown only when
     * the bar title is empty and the view is neither the home view nor on a home URL. In status 1
     * the forward button is refreshed, the progress bar is stopped and the page title is shown.
     * Any other status changes nothing.
     */
    public void linkAddressBarSource(MidPageWebView webview)
    {
        AddressBarDataSource source = webview.getAddressBarDataSource();
        if (source.mStatus == 0)
        {
            if (webview != null && webview.getUrl() != null)
            { // 【中间页】打开新窗口的地址栏显示url，阻止打开首页时的回调改变
                if (webview.getUrl().equalsIgnoreCase("miniqb://home") || webview.getUrl().equalsIgnoreCase("http://res.imtt.qq.com/TES/simple_qb_page.html"))
                    return;
                
            }
            com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
            if (windowMgr != null && webview == windowMgr.getHomeView())
            {
                return;
            }

            if (TextUtils.isEmpty(mAddresscontainerLayout.getAddressBarTitle()))
            {
                mAddresscontainerLayout.updateAddressBarTitle(webview.getUrl());
            }
        }

        if (source.mStatus == 1)
        {
            changGoForwardButton(true);

            mAddresscontainerLayout.updateAddressBarTitle(webview.getTitle());
        }
    }

    // 地址栏箭头显示和隐藏以及进度条的消失
    public void changGoForwardButton(boolean toDesTroyProcess)
    {
        // Refreshes the toolbar's forward button and returns focus to the current web view; the
        // address bar's progress bar is stopped only when toDesTroyProcess is true.
        if (mToolbarLayout != null)
        {
            mToolbarLayout.updateGoForwardButtonStatus();
        }

        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if (windowMgr != null && windowMgr.getCurrentWebView() != null)
            windowMgr.getCurrentWebView().requestFocus();

        if (mAddresscontainerLayout != null && toDesTroyProcess)
        {
            mAddresscontainerLayout.stopProgressBar();
        }
    }

    /**
     * Static builder for the view of the download-added toast: two text views in a row, the second
     * of which is a clickable link that opens the download view.
     */
    public static View getDownloadToastView(final Context context)
    {
        LinearLayout llToast = new LinearLayout(context);

        ViewGroup.LayoutParams llToastLP = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llToast.setLayoutParams(llToastLP);
        llToast.setGravity(Gravity.CENTER);
        llToast.setOrientation(LinearLayout.HORIZONTAL);
        llToast.setBackgroundColor(Color.WHITE);
        // The drawable replaces the white colour set on the line before.
        llToast.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_toast_bkg"));

        int horPadding = MidPageUtils.dp2px(12);
        int verPadding = MidPageUtils.dp2px(9);

        llToast.setPadding(horPadding, verPadding, horPadding, verPadding);

        int textSize = MidPageUtils.dp2px(14);

        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView tvLeftTxt = new TextView(context);
        tvLeftTxt.setLayoutParams(tvLP);
        tvLeftTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvLeftTxt.setTextColor(Color.WHITE);
        tvLeftTxt.setText("已加入下载任务，");
        tvLeftTxt.setClickable(false);
        tvLeftTxt.setFocusable(false);
        llToast.addView(tvLeftTxt);

        TextView tvRightTxt = new TextView(context);
        tvRightTxt.setLayoutParams(tvLP);
        tvRightTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvRightTxt.setTextColor(0xff4c9afa);
        tvRightTxt.setText("点击查看");
        tvRightTxt.setClickable(true);
        tvRightTxt.setFocusable(true);
        // After the download view opens, the mid page found through BaseUiManager has its bars
        // reapplied from its full-screen flag.
        tvRightTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB20");

                DownloadView view = new DownloadView(context);
                view.show();

                // 需要恢复界面属性

                MidPageView midpageView = BaseUiManager.getInstance().getMidpageView();
                if (midpageView != null)
                {
                    if (midpageView.isFullScreen())
                    {
                        midpageView.enterFullScreen();
                    }
                    else
                    {
                        midpageView.exitFullScreen();
                    }
                }

            }
        });

        llToast.addView(tvRightTxt);

        return llToast;
    }

    /**
     * Three-button exit dialog. The first button downloads or installs QB with function id "0107",
     * the second pauses downloads and closes the mid page through close, and the third only
     * cancels. The dialog follows the current day or night mode and records a statistic each time
     * it is shown.
     */
    public void showExitMidPageDialog()
    {
        final TBSListDialog exitListDlg = new TBSListDialog(mContext, 3);

        exitListDlg.setTitle("退出QQ浏览器？");
        exitListDlg.setDescEnable(false);

        exitListDlg.setButtonText(0, "发现新版本，零流量安装", 0xff4c9afa, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitListDlg.dismiss();

                Bundle bundle = new Bundle();

                int posid = -1;
                if (MidPageController.getInstance().getWindowManager() != null)
                {
                    posid = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
                }

                bundle.putString("param_key_positionid", Integer.toString(posid));
                bundle.putString("param_key_featureid", "MiniQB");
                bundle.putString("param_key_functionid", "0107"); // 功能ID信息

                downloadOrInstallQB(mContext, "AATQB32", "AATQB33", null, bundle);
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB31");
            }
        });

        exitListDlg.setButtonText(1, "退出", Color.rgb(0x33, 0x33, 0x33), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                exitListDlg.dismiss();
                
                DownloadManager.getInstance().pauseAllOngoingTask();

                MidPageView.this.close();
            }
        });

        exitListDlg.setButtonText(2, "取消");
        exitListDlg.setIsDayMode(isDayMode());
        exitListDlg.show();

        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB42");
    }

    /**
     * True only while a dialog exists and is showing, so it is false after dialogDismiss.
     */
    public boolean isDialogShow()
    {
        if (mDialog != null)
        {
            return mDialog.isShowing();
        }

        return false;
    }
    
    /**
     * Falls back to day mode when there is no menu instance.
     */
    public boolean isDayMode()
    {
        if (BrowserMenu.getInstance() != null)
        {
            return BrowserMenu.getInstance().getDayOrNight();
        }

        return true;
    }
    
    /**
     * Reports whether the current web view loads images automatically, defaulting to true when
     * there is no current web view or no settings extension. A window manager must exist.
     */
    public boolean isLoadImageAutomatically()
    {
        MidPageWebView currView = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        if(currView != null && currView.getSettingsExtension() != null)
        {
            return currView.getSettings().getLoadsImagesAutomatically();
        }
        
        return true;
    }

    /**
     * Throttled to once per 72 hours through a stored timestamp: 72 * 60 * 60 * 1000 = 259,200,000
     * ms. Example: if the dialog was last shown at time T, a call at T + 259,200,001 ms shows it
     * and any earlier call does nothing. After showing, it stores the time, records a statistic
     * and clears mCanPopInstDlg, so openInstallPushAndInstallDlg stops calling it.
     */
    public void showInstallBlockDialog(Context context)
    {
        long currTime = System.currentTimeMillis();
        long lastTime = PublicSettingManager.getInstance(context).getLastInstBlockDialogShowTime();

        if (((currTime - lastTime) > (72 * 60 * 60 * 1000)))
        {
            String title = "上网提速60％！";
            String desc = "升级最新版QQ浏览器，零流量安装。";
            String act = "立即提速";

            Bundle bundle = new Bundle();

            int posid = -1;
            if (MidPageController.getInstance().getWindowManager() != null)
            {
                posid = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
            }

            bundle.putString("param_key_positionid", Integer.toString(posid));
            bundle.putString("param_key_featureid", "MiniQB");
            bundle.putString("param_key_functionid", "0105"); // 功能ID信息

            DownloadManager.getInstance().updateQBInMidpage(mContext, title, desc, act, TESResources.getDrawable("x5_midpage_update_dlg_banner"), false, "AATQB60",
                    "AATQB61", null, bundle);

            PublicSettingManager.getInstance(context).setLastInstBlockDialogShowTime(currTime);

            TBSStatManager.getInstance().userBehaviorStatistics("AATQB59");
            
            MidPageController.getInstance().mCanPopInstDlg = false;
        }
    }
    
    /**
     * True when the web frame is visible and a current web view exists.
     */
    public boolean isMainPage()
    {
        MidPageWebView webview = null;
        
        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null)
        {
            webview = windowMgr.getCurrentWebView();
        }
        
        return (mWebFrame != null && webview != null && mWebFrame.getVisibility() == View.VISIBLE);
    }
    
    /**
     * True when the home frame is visible and a home view exists.
     */
    public boolean isHomePage()
    {
        MidPageWebView webview = null;
        
        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null)
        {
            webview = windowMgr.getHomeView();
        }
        
        return (mHomeFrame != null && webview != null &&  mHomeFrame.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Opens the URL in the current window; does nothing without a window manager.
     */
    public void loadUrl(String url)
    {
        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null)
            windowMgr.openUrlInCurrentWindow(url, mContext);
    }
    
    /**
     * Clears the address bar's focus before focusing the current web view, so key input goes to
     * the page; nothing happens without a current web view.
     */
    public void requestFocus()
    {
        MidPageWebView webview = null;
        
        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null)
        {
            webview = windowMgr.getCurrentWebView();
        }
        
        if(webview != null)
        {
            mAddresscontainerLayout.clearFocus();
            webview.requestFocus();
        }
    }
    
    public String getMainWebUrl()
    {
        MidPageWebView webview = null;
        
        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null)
        {
            webview = windowMgr.getCurrentWebView();
        }
        
        return (webview != null) ? webview.getUrl() : null;
    }
    
    public String getMainWebTitle()
    {
        MidPageWebView webview = null;
        
        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null)
        {
            webview = windowMgr.getCurrentWebView();
        }
        
        return (webview != null) ? webview.getTitle() : null;
    }
    
    public String getHomeWebUrl()
    {
        MidPageWebView homeview = null;
        
        com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null)
        {
            homeview = windowMgr.getHomeView();
        }
        
        return (homeview != null) ? homeview.getUrl() : null;
    }

    /**
     * Callback run once a hide slide ends, or at once where the animation is unavailable.
     */
    public static interface MidPageHideAnimatorListener
    {
        void onMidPageHideAnimationEnd();
    };
    
    public void setBackToHomeStateKey(String stateKey)
    {
        mBackToHomeBehaviorStatKey = stateKey;
    }
    
    /**
     * Applies the menu's mode to the current web view only, unlike switchNightMode, which covers
     * all windows. Here newMode is the day flag itself, with true giving white and false giving
     * black, and the scroll-track drawable is chosen as in switchNightMode.
     */
    public void syncCurrentWebNightMode()
    {
        final boolean newMode;
         
        if (BrowserMenu.getInstance() != null)
            newMode = BrowserMenu.getInstance().getDayOrNight();
        else
            newMode = true;
        
        MidPageWebView currWebView = null;
        if (MidPageController.getInstance().getWindowManager() != null)
        {
            if (MidPageController.getInstance().getWindowManager().getCurrentWebView() != null)
                currWebView = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        }

        if (currWebView != null && currWebView.getSettingsExtension() != null && (currWebView.getDayOrNight() != newMode))
        {
            currWebView.getSettingsExtension().setPageSolarEnableFlag(true);
            currWebView.getSettingsExtension().setDayOrNight(newMode);

            if (newMode)
            {
                currWebView.getView().setBackgroundColor(Color.WHITE);
            }
            else
            {
                currWebView.getView().setBackgroundColor(Color.BLACK);
            }
            currWebView.getView().postInvalidate();

            Drawable drawable = null;
            
            if (currWebView != null)
            {
                if (!currWebView.getDayOrNight() && currWebView.getSettingsExtension().getPageSolarEnableFlag())
                {
                    drawable = TESResources.getDrawable("x5_fast_scroller_nightmode");
                }
                else
                {
                    drawable = TESResources.getDrawable("x5_fast_scroller");
                }

                if (currWebView != null && drawable != null)
                    currWebView.setVerticalTrackDrawable(drawable);
            }
        }
    }
    
    /**
     * Exposes the frame parent through its WebViewManager type.
     */
    public WebViewManager getPageFrameParent()
    {
        return mFrameParent;
    }
    
    /**
     * Non-null only while a dismiss animation is running; it is cleared on cancel and on end.
     */
    private ObjectAnimator dismissAnimator      = null;
    
    /**
     * Based only on the field, so it reads false after a cancel or an end.
     */
    public boolean isDismissAnimatorRunning()
    {
        return dismissAnimator != null;
    }
    
    /**
     * Cancels a running dismiss slide. The cancel callback clears the field, so onAnimationEnd
     * finds it null and the hide listener is not called.
     */
    @SuppressLint("NewApi")
    public void cancelDismisssAnimator()
    {
        if(dismissAnimator != null)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                dismissAnimator.cancel();
            }
            
            dismissAnimator = null;
        }
    }
    
    /**
     * Slides the root view out to the right over 200 ms by animating from 0 to 1 and setting
     * translationX to width times the value, then calls the listener once at the end. Example: on
     * a 1080 px wide root a value of 1 shifts it 1080 px, fully off screen to the right. Returns
     * false only for a null listener; below Honeycomb the listener runs at once.
     */
    @SuppressLint("NewApi")
    public boolean startDismissAnimator(final MidPageHideAnimatorListener animatorListener)
    {
        if(animatorListener == null)
        {
            return false;
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // A slide that is already running is cancelled first, and its cancel callback nulls
            // the field before this method stores the new animator.
            if(dismissAnimator != null)
            {
                dismissAnimator.cancel();
            }
            
            dismissAnimator = ObjectAnimator.ofFloat(mRootView, "outer", 0.0f, 1.0f);
            dismissAnimator.setDuration(200);
            dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {

                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    ObjectAnimator o = (ObjectAnimator) animation;

                    float progress = (Float) o.getAnimatedValue();

                    View view = ((View) o.getTarget());

                    view.setTranslationX(view.getWidth() * progress);

                }

            });           

            dismissAnimator.addListener(new Animator.AnimatorListener()
            {

                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    dismissAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {                                                                                                       
                   
                   // A cancelled animation also reaches onAnimationEnd; the null field left by
                   // onAnimationCancel keeps the listener from running in that case.
                   if(MidPageView.this.dismissAnimator != null && animatorListener != null)
                   {
                       animatorListener.onMidPageHideAnimationEnd();
                   }
                                      
                   MidPageView.this.dismissAnimator = null;
                }

            });

            dismissAnimator.start();                                                                      
        }
        else
        {
            if(animatorListener != null)
            {
                animatorListener.onMidPageHideAnimationEnd();
            }
            
            dismissAnimator = null;
        }

        return true;
    }

}
