/*
 * Builds a full-screen download detail page for one download task and shows it inside a dialog.
 * The constructor lays out a title bar, a file icon, the file name and a progress button. It adds
 * an upgrade tip at the bottom while the stored close count is under three, and registers the view
 * as a task observer. show() binds the task URL and opens the dialog. Observer callbacks for that
 * URL post a message to a main-looper handler, and the refresh re-reads the task from the download
 * provider to set the button text, progress and style. A click on the button cancels, resumes,
 * restarts or opens the task according to its status, and dismissing or cancelling the dialog
 * unregisters the observer.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.content.DialogInterface;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.widget.QBWebImageView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * Acts as its own handler callback, download task observer and click listener for the progress
 * button, so every update ends in refreshStatuc().
 */
public class DownloadDetailView extends FrameLayout  implements Handler.Callback,TaskObserver, View.OnClickListener {

    /**
     * Sent by the task observer callbacks; handleMessage turns it into a refresh on the main
     * thread.
     */
    public static final int MSG_REFRESH_DOWNLOAD_DATA = 1;

    /**
     * Night-mode overlay, created lazily on the first draw and reused afterwards.
     */
    Drawable mMask;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private QBWebImageView mIconView;
    private QBTextView mFileNameView;
    private QBStyledButtonView mProgressView;
    private PushTipView mPushTipView;
    private DialogBase mDialog;
    /**
     * Tag put on the progress button so onClick can recognise it by tag rather than by reference.
     */
    private static String sProgressTag = "sProgressTag";

    /**
     * Bound to the main looper, so observer callbacks from any thread only post messages and all
     * view changes happen on the UI thread.
     */
    private Handler mHandler;
    /**
     * Read once in init(), so the close handler writes this value plus one even if the tip is
     * closed again in the same view.
     */
    private int mPushTipCloseNum = 0;
    /**
     * URL of the task shown; set by show() and compared against each observer callback's task URL.
     */
    private String mTaskUrl = "";

    @Override
    public boolean handleMessage(Message message) {
        // Only MSG_REFRESH_DOWNLOAD_DATA is handled; the message's obj is ignored because the
        // refresh looks the task up again by mTaskUrl.
        switch (message.what){
            case MSG_REFRESH_DOWNLOAD_DATA:
            {
                refreshStatuc();
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return  false;
    }

    public DownloadDetailView(Context context) {

        super(context);
        setBackgroundColor(Color.parseColor("#fff2f2f2"));
        mHandler = new Handler(Looper.getMainLooper(), this);
        // init() runs after the handler exists, though no messages can arrive until a task event
        // for mTaskUrl occurs.
        init();
    }

    /**
     * 初始化下载详情页
     */
    private void init(){
        FrameLayout titleLayout = new FrameLayout(getContext());
        // The title bar is 48 dp high; the content column below uses the same value as its top
        // margin.
        FrameLayout.LayoutParams titleParmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(48, getContext()));
        addView(titleLayout, titleParmas);
        titleLayout.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_titlebar_bg"));
        mBackIv = new ImageView(getContext());
        mBackIv.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_back_normal", "x5_midpage_back_press", "x5_midpage_back_press"));
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        backParams.leftMargin = UIUtils.dp2px(24, getContext());
        titleLayout.addView(mBackIv, backParams);
        mTitleTv = new TextView(getContext());
        mTitleTv.setText("下载详情");
        mTitleTv.setTextColor(Color.parseColor("#ff333333"));
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(18, getContext()));
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleLayout.addView(mTitleTv, titleParams);

        // The observer is registered at construction, before show(); it is removed only by the
        // dialog's dismiss or cancel listener.
        DownloadManager.getInstance().addTaskObserver(this);

        LinearLayout middle = new LinearLayout(getContext());
        middle.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams middleParmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Offsets the content column by the title bar height so the two do not overlap inside this
        // FrameLayout.
        middleParmas.topMargin = UIUtils.dp2px(48, getContext());
        addView(middle, middleParmas);

        mIconView = new QBWebImageView(getContext());
        mIconView.setDefaultBgId("x5_midpage_download_icon_default");
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(UIUtils.dp2px(72, getContext()), UIUtils.dp2px(72, getContext()));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.topMargin = UIUtils.dp2px(56, getContext());
        mIconView.setLayoutParams(iconParams);
        middle.addView(mIconView);

        mFileNameView = new QBTextView(getContext());
        mFileNameView.setText("");
        mFileNameView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams fileNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fileNameParams.gravity = Gravity.CENTER_HORIZONTAL;
        fileNameParams.topMargin = UIUtils.dp2px(8, getContext());
        fileNameParams.leftMargin = UIUtils.dp2px(60, getContext());
        fileNameParams.rightMargin = UIUtils.dp2px(60, getContext());
        mFileNameView.setLayoutParams(fileNameParams);
        middle.addView(mFileNameView);

        mProgressView = new QBStyledButtonView(getContext());
        // Lets onClick identify this button through sProgressTag.
        mProgressView.setTag(sProgressTag);
        mProgressView.setTextSize(UIUtils.dp2px(18, getContext()));
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(UIUtils.dp2px(184, getContext()), UIUtils.dp2px(32, getContext()));
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressParams.topMargin = UIUtils.dp2px(18, getContext());
        mProgressView.setLayoutParams(progressParams);
        mProgressView.setOnClickListener(this);
        middle.addView(mProgressView);

        mPushTipCloseNum = SharePreferenceUtils.getDownloadPushTipsCloseNum(getContext());
        // The tip is shown only while it has been closed fewer than three times; for example, a
        // stored count of 2 shows it, closing it stores 3, and the next page built shows no tip.
        if (mPushTipCloseNum < 3) {
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB23");//下载详情页，QQ推荐位展示
            mPushTipView = new PushTipView(getContext());
            mPushTipView.bindTip("一键升级最新版QQ浏览器，下载加速60%。", "升级", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upgrade action runs only when the mid-page controller has a window
                    // manager, since its position id goes into the bundle.
                    if (MidPageController.getInstance().getWindowManager() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("param_key_positionid", Integer.toString(MidPageController.getInstance().getWindowManager().getCurrentPositionId()));
                        bundle.putString("param_key_featureid", "MiniQB");
                        bundle.putString("param_key_functionid", "0204");
                        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB06");//下载详情页，点击升级QQ浏览器
                        // If the installer package is already downloaded it is installed directly;
                        // otherwise an upgrade dialog with title, banner, description and button
                        // text is shown.
                        if(QBDownloadManager.getInstance().isQBDownloaded()){
                            QBDownloadManager.getInstance().installDownloadFile(DownloadDetailView.this.getContext(), "AWTQB07", "AWTQB08", MidPageController.mMidPage.getMyDialog() , bundle);
                        } else {
                            String title = "升级最新版QQ浏览器";
                            Drawable banner = TESResources.getDrawable("x5_midpage_update_dlg_banner");
                            String desc = "1. X5内核上网提速60%；\n2. 汇聚全网热门视频，尽情看；\n3. 百万小说一搜就有，追新快；\n4. 热门手机游戏，免安装，送礼包。";
                            String act = "立即升级";
                            DownloadManager.getInstance().updateQBInMidpage(DownloadDetailView.this.getContext(), title, desc, act, banner, false, "AWTQB07", "AWTQB08", null, bundle);
                        }
                    }
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persists the incremented close count before removing the tip from this
                    // layout.
                    SharePreferenceUtils.putDownloadPushTipsCloseNum(getContext(), mPushTipCloseNum + 1);
                    removeView(mPushTipView);
                }
            });
            FrameLayout.LayoutParams pushTipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            pushTipParams.gravity = Gravity.BOTTOM;
            addView(mPushTipView, pushTipParams);
        }
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button dismisses the dialog created in show(), which also triggers the
                // dismiss listener that unregisters the observer.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Binds the view to a task and shows it in a new full-screen dialog; mTaskUrl is set before
     * refreshStatuc() because the refresh looks the task up by that URL.
     */
    public void show(String taskUrl, String iconUrl) {
        TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB68);//下载详情页展示
        mTaskUrl = taskUrl;
        mIconView.setUrl(iconUrl);
        // Refreshing before the dialog opens makes its first frame show the current task state.
        refreshStatuc();
        Context themeContext = TESResources.getThemeContextWrapper(getContext(), "x5_dialogTheme");
        mDialog = new DialogBase(themeContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // On API 14 and above the view respects system window insets and its background becomes
        // white instead of the grey set in the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            setFitsSystemWindows(true);
            setBackgroundColor(Color.WHITE);
        }
        // This view is the dialog's whole content, so it must not already have a parent.
        mDialog.getWindow().setContentView(this);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // The dialog window fills the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);
        // Both dismiss and cancel unregister the observer, so no further refresh messages are
        // posted for a closed page.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloadManager.getInstance().removeTaskObserver(DownloadDetailView.this);
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadManager.getInstance().removeTaskObserver(DownloadDetailView.this);
            }
        });
        mDialog.show();
    }

    @Override
    public void onTaskCompleted(Task task) {
        // Only events for the task shown here trigger a refresh; a task with a null URL never
        // matches.
        if (mTaskUrl.equals(task.getTaskUrl())){
            Message msg = mHandler.obtainMessage(MSG_REFRESH_DOWNLOAD_DATA);
            // The task is attached, but refreshStatuc() re-reads the task from the provider and
            // does not use it.
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    @Override
    public void onTaskCreated(Task task) {
        if (mTaskUrl.equals(task.getTaskUrl())){
            Message msg = mHandler.obtainMessage(MSG_REFRESH_DOWNLOAD_DATA);
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    /**
     * Extra task events do not change what this page shows.
     */
    @Override
    public void onTaskExtEvent(Task task) {

    }

    @Override
    public void onTaskFailed(Task task) {
        if (mTaskUrl.equals(task.getTaskUrl())){
            Message msg = mHandler.obtainMessage(MSG_REFRESH_DOWNLOAD_DATA);
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    /**
     * Time of the last progress refresh, starting at 0 so the first progress event always posts
     * one.
     */
    private long mLastUpdateTime = 0;
    /**
     * Minimum gap in milliseconds between progress-driven refreshes.
     */
    private int mDownloadUpdateDelayed = 500;

    @Override
    public void onTaskProgress(Task task) {
        if (mTaskUrl.equals(task.getTaskUrl())) {
            long time = System.currentTimeMillis();
            // Throttles progress updates to at most one per 500 ms; for example, events at 1000,
            // 1300 and 1500 ms post at 1000 and 1500 and drop the one at 1300.
            if (time - mLastUpdateTime >= mDownloadUpdateDelayed) {
                mLastUpdateTime = time;
                Message msg = mHandler.obtainMessage(MSG_REFRESH_DOWNLOAD_DATA);
                msg.obj = task;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onTaskStarted(Task task) {
        if (mTaskUrl.equals(task.getTaskUrl())){
            Message msg = mHandler.obtainMessage(MSG_REFRESH_DOWNLOAD_DATA);
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    /**
     * Replaces the default icon with one chosen by the file name; an empty result keeps the icon
     * already set.
     */
    private void refreshIcon(String fileName){
        String icon = DLFileUtils.getFileIcon(fileName);
        if(!TextUtils.isEmpty(icon)){
            mIconView.setDefaultBgId(icon);
        }
    }

    /**
     * Re-reads the task by mTaskUrl and maps its status to button text, progress and style; if no
     * task is found, or the status is not listed, nothing changes.
     */
    private void refreshStatuc(){
        DownloadTask task = DownloadproviderHelper.getDownloadTask(mTaskUrl);
        if (task != null){
            refreshIcon(task.getFileName());
            mFileNameView.setText(task.getFileName());
            switch (task.getStatus()){
                // Status 3 shows "install" for an APK and "open" otherwise, with the progress at
                // 100.
                case 3:{
                    if(task.isApkFile()){
                        mProgressView.setText("安装");
                    } else {
                        mProgressView.setText("打开");
                    }
                    mProgressView.setProgress(100);
                    mProgressView.setStyle(7);
                    break;
                }
                // Statuses 0 and 1 show "downloading" without setting the progress, so the bar
                // keeps its previous value.
                case 0:{
                    mProgressView.setText("正在下载");
                    mProgressView.setStyle(11);
                    break;
                }
                case 1:{
                    mProgressView.setText("正在下载");
                    mProgressView.setStyle(11);
                    break;
                }
                case 2:{
                    mProgressView.setText("正在下载");
                    // Percent done, computed in float. For example, 512 of 2048 bytes gives 25. If
                    // the total size is not yet known (0), the progress shows 0.
                    mProgressView.setProgress(task.getTotalSize() > 0 ? (int)((float) task.getDownloadedSize()/ task.getTotalSize() * 100) : 0);
                    mProgressView.setStyle(11);
                    break;
                }
                // Statuses 6 and 11 show "continue download"; the progress is left as it was.
                case 6:{
                    mProgressView.setText("继续下载");
                    mProgressView.setStyle(11);
                    break;
                }
                case 11:{
                    mProgressView.setText("继续下载");
                    mProgressView.setStyle(11);
                    break;
                }
                // Status 5 shows "download failed" and status 4 "download timed out"; both reset
                // the progress to 0 and use style 12.
                case 5:{
                    mProgressView.setText("下载失败");
                    mProgressView.setProgress(0);
                    mProgressView.setStyle(12);
                    break;
                }
                case 4:{
                    mProgressView.setText("下载超时");
                    mProgressView.setProgress(0);
                    mProgressView.setStyle(12);
                    break;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // In night mode a half-transparent black layer is drawn over the children after they have
        // been drawn.
        if (!BaseUiManager.getInstance().isDayMode()){
            if (mMask == null){
                mMask = new ColorDrawable(0x80000000);
            }
            // Bounds are set on every draw so the mask follows size changes.
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the progress button is handled; the action depends on the task's status at click
        // time, not on the label shown.
        if (sProgressTag.equals(v.getTag())){
            DownloadTask task = DownloadproviderHelper.getDownloadTask(mTaskUrl);
            if (task != null){
                switch (task.getStatus()){
                    case 3:{
                        // A finished task is opened, or installed if it is an APK, from its folder
                        // and file name.
                        DownloadView.openCompleteTask(getContext(), task.isApkFile(),task.getFileFolderPath(),task.getFileName());
                        break;
                    }
                    // Status 0 also calls cancel() on the task object itself in addition to
                    // cancelling it by id in the manager.
                    case 0:{
                        DownloadManager.getInstance().cancelTask(task.getDownloadTaskId());
                        task.cancel();
                        refreshStatuc();
                        break;
                    }
                    case 1:{
                        DownloadManager.getInstance().cancelTask(task.getDownloadTaskId());
                        // Each action refreshes immediately instead of waiting for the next
                        // observer callback.
                        refreshStatuc();
                        break;
                    }
                    case 2:{
                        DownloadManager.getInstance().cancelTask(task.getDownloadTaskId());
                        refreshStatuc();
                        break;
                    }
                    case 6:{
                        // Statuses 6 and 11 resume the task by its id.
                        DownloadManager.getInstance().resumeTask(task.getDownloadTaskId());
                        refreshStatuc();
                        break;
                    }
                    case 11:{
                        DownloadManager.getInstance().resumeTask(task.getDownloadTaskId());
                        refreshStatuc();
                        break;
                    }
                    case 5:{
                        // A failed task, status 5, is restarted instead of resumed.
                        DownloadManager.getInstance().restartTask(task.getDownloadTaskId());
                        refreshStatuc();
                        break;
                    }
                    case 4:{
                        // A timed-out task, status 4, is cancelled by its id.
                        DownloadManager.getInstance().cancelTask(task.getDownloadTaskId());
                        refreshStatuc();
                        break;
                    }
                }
            }
        }
    }
}
