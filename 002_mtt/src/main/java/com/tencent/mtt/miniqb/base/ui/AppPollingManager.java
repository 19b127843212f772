/*
 * Watches which app is in the foreground by polling ActivityManager once a second on the main
 * looper, and tells registered listeners when the top package changes. bindAppPolling adds a
 * listener, registers a screen-state receiver and starts polling. unBindAppPolling stops polling
 * only when the last listener is gone, and unregisters the receiver whenever polling is then not
 * running. Each poll runs appPolling, which posts MSG_GOTO_HOME or MSG_LEAVE_HOME and then
 * MSG_OPEN_APP on a change; the Handler hands these to every listener. Screen off stops polling,
 * and screen on or unlock restarts it, all through the shared mIsRunning and mCurrentPackageName.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppPollingManager {

    // app运行状态监听器
    public interface AppPollingListener {

        /**
         * Called on the main thread after each change of foreground package, with the new package
         * name; for the same change it comes after goToHome or leaveHome, since those messages are
         * posted first on the same Handler.
         */
        void openApp(String packageName);
        /**
         * Also delivered each time polling is stopped, including on screen off, because
         * stopPolling posts MSG_LEAVE_HOME.
         */
        void leaveHome();
        /**
         * Delivered only when the new foreground package is a launcher, both auto-destroy switches
         * are on and the package is not in the excluded set.
         */
        void goToHome();
    }

    /**
     * Built eagerly when the class loads, so the constructor's launcher query runs at that point
     * and needs TESResources' resource context to be available then.
     */
    private static AppPollingManager mInstance = new AppPollingManager();

    // app轮询和运行状态监听类
    private String TAG = "DestoryMiniQB";
    private boolean ENABLE_DEBUG = false;
    static final int MSG_OPEN_APP = 0;
    static final int MSG_GOTO_HOME = 1;
    static final int MSG_LEAVE_HOME = 2;
    static final int MSG_APP_POLLING = 3;
    /**
     * Packages that answer the home intent, collected once in the constructor and used by
     * appPolling to recognise a switch to a launcher.
     */
    Set<String> mHomePackageNames = null;
    /**
     * Copy-on-write so the Handler can iterate it on the main thread while bind and unbind add or
     * remove listeners; adding the same listener twice keeps one entry.
     */
    CopyOnWriteArraySet<AppPollingListener> mListeners = null;

    /**
     * True from startPolling until a stopPolling that gets past its listener check; it decides
     * whether bind registers the receiver and whether unbind unregisters it.
     */
    private volatile Boolean mIsRunning = false;
    /**
     * Guards receiver registration together with the start and stop calls made from bind and
     * unbind.
     */
    Object mLock = new Object();
    /**
     * Last top package reported; startPolling resets it to null, so the first non-empty poll after
     * each start always counts as a change.
     */
    String mCurrentPackageName = null;
    ActivityManager mActivityManager = null;

    // 开关屏的广播接收类
    ScreenReceiver mScreenReceiver = null;

    // app运行状态轮询默认频率为每秒一次
    private int sSdkVersion = -1;
    private volatile Boolean mAllowAutoDestory = true; // 云控参数，是否开启退出时销毁页面的功能

    private AppPollingManager() {
        mHomePackageNames = new HashSet<String>();
        PackageManager packageManager = TESResources.getResourceContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only activities that can take an implicit home intent, and each
        // one adds its package to the set, with duplicates collapsing.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            mHomePackageNames.add(ri.activityInfo.packageName);
            if(ENABLE_DEBUG) {
            }
        }
        mListeners = new CopyOnWriteArraySet<AppPollingManager.AppPollingListener>();
    }

    public static AppPollingManager getInstance() {
        return mInstance;
    }

    public void bindAppPolling(AppPollingListener listener) {
        if(ENABLE_DEBUG) {
        }

        mListeners.add(listener);

        // Registration is skipped while polling already runs. startPolling is called either way
        // and does nothing if it is running.
        synchronized (mLock) {
            if(!mIsRunning) {
                if(mScreenReceiver == null) {
                    mScreenReceiver = new ScreenReceiver();
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                Context appContext = TESResources.getResourceContext()
                        .getApplicationContext();
                appContext.registerReceiver(mScreenReceiver, intentFilter);
            }
            startPolling();
        }



    }

    public void unBindAppPolling(AppPollingListener listener) {
        if(ENABLE_DEBUG) {
        }

        // A listener that was never bound is ignored, so an extra unbind changes nothing.
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
            synchronized (mLock) {
                // Without the mandatory flag this returns early while other listeners remain, so
                // mIsRunning stays true and the receiver stays registered.
                stopPolling(false);
                if (!mIsRunning) {
                    if (mScreenReceiver != null) {
                        Context appContext = TESResources.getResourceContext()
                                .getApplicationContext();
                        appContext.unregisterReceiver(mScreenReceiver);
                        mScreenReceiver = null;
                    }
                }
            }
        }
    }

    /**
     * Only acts when polling is stopped. The forced stopPolling first clears any queued messages
     * and posts a leaveHome, then the state is reset and the first poll is posted at once.
     */
    void startPolling() {
        if(ENABLE_DEBUG) {
        }
        try {
            if (!mIsRunning) {
                stopPolling(true);
                mIsRunning = true;
                mCurrentPackageName = null;
                // Cached here because getCurrentApp reads mActivityManager, so polling must start
                // before any call to it.
                mActivityManager = (ActivityManager) TESResources.getResourceContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                mHandler.sendEmptyMessage(MSG_APP_POLLING);
                if(ENABLE_DEBUG) {
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * isMandatory forces the stop even when listeners remain; the screen-off receiver and
     * startPolling use it, unbind does not.
     */
    void stopPolling(boolean isMandatory) {
        // 需要判断当前还有没有页面了，如果有，当前轮询需要继续;
        if(ENABLE_DEBUG) {
        }
        if (mListeners.size() > 0 && !isMandatory) {
            return;
        }

        mIsRunning = false;

        // Queued events from before the stop are dropped, so no stale openApp or goToHome arrives
        // after it; the leaveHome posted next is then the last event.
        mHandler.removeMessages(MSG_APP_POLLING);
        mHandler.removeMessages(MSG_GOTO_HOME);
        mHandler.removeMessages(MSG_OPEN_APP);
        mHandler.removeMessages(MSG_LEAVE_HOME);
        mHandler.sendEmptyMessage(MSG_LEAVE_HOME);
    }

    /**
     * Bound to the main looper, so polling and all listener callbacks run on the UI thread in the
     * order they were posted.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_APP: {
                    // Removing other queued copies folds several pending posts of the same event
                    // into one callback.
                    mHandler.removeMessages(MSG_OPEN_APP);
                    if(mListeners != null){
                        Iterator<AppPollingListener> iterator = mListeners.iterator();
                        while(iterator.hasNext()){
                            AppPollingListener listener = iterator.next();
                            // Reads mCurrentPackageName when the message is handled, not when it
                            // was posted.
                            listener.openApp(mCurrentPackageName);
                        }
                    }
                    break;
                }
                case MSG_GOTO_HOME: {
                    mHandler.removeMessages(MSG_GOTO_HOME);
                    if(mListeners != null){
                        Iterator<AppPollingListener> iterator = mListeners.iterator();
                        while(iterator.hasNext()){
                            AppPollingListener listener = iterator.next();
                            listener.goToHome();
                        }
                    }
                    break;
                }
                case MSG_LEAVE_HOME:{
                    mHandler.removeMessages(MSG_LEAVE_HOME);
                    if(mListeners != null){
                        Iterator<AppPollingListener> iterator = mListeners.iterator();
                        while(iterator.hasNext()){
                            AppPollingListener listener = iterator.next();
                            listener.leaveHome();
                        }
                    }
                    break;
                }
                case MSG_APP_POLLING:{
                    mHandler.removeMessages(MSG_APP_POLLING);
                    appPolling();
                    // Reschedules itself every 1000 ms; the loop ends only when stopPolling
                    // removes the pending MSG_APP_POLLING.
                    mHandler.sendEmptyMessageDelayed(MSG_APP_POLLING, 1000);
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Null or empty package names are ignored, so a poll that can't find the foreground app leaves
     * the last state and posts nothing.
     */
    public void appPolling() {

        try {
            ActivityManager.RunningTaskInfo info = getCurrentApp();
            String currentPackageName = null;
            if (info != null) {
                currentPackageName = info.topActivity.getPackageName();
            }
            if (!TextUtils.isEmpty(currentPackageName)) {
                if(ENABLE_DEBUG) {
                }
                if (!currentPackageName.equals(mCurrentPackageName)) {
                    // All three checks must hold. For example, with both switches on, a change to
                    // a launcher package that is in mHomePackageNames and not excluded posts
                    // MSG_GOTO_HOME; any other change posts MSG_LEAVE_HOME.
                    if (isAllowAutoDestory() && isThirdPartyHomeAppShouldBeKeeped(currentPackageName)
                            && mHomePackageNames.contains(currentPackageName)) {
                        if(ENABLE_DEBUG) {
                        }
                        mHandler.sendEmptyMessage(MSG_GOTO_HOME);
                    } else {
                        if(ENABLE_DEBUG) {
                        }
                        mHandler.sendEmptyMessage(MSG_LEAVE_HOME);
                    }
                    // Stored before MSG_OPEN_APP is posted, so openApp gets the new name, and the
                    // next poll with the same package posts nothing.
                    mCurrentPackageName = currentPackageName;
                    mHandler.sendEmptyMessage(MSG_OPEN_APP);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Takes the top entry of getRunningTasks(1). If that list is null or empty, it uses the first
     * process with foreground importance and wraps that process's first package in a made-up
     * RunningTaskInfo with an empty class name. It returns null when neither source yields a
     * result.
     */
    public ActivityManager.RunningTaskInfo getCurrentApp() {
        ActivityManager.RunningTaskInfo runningTaskInfo = null;

        String PRODUCT = Build.MODEL;
        if(ENABLE_DEBUG) {
        }
        List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            runningTaskInfo = taskList.get(0);
            int i = 0;
            for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
                String packageName = taskInfo.topActivity.getPackageName();
                if(ENABLE_DEBUG) {
                }
                i++;
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
            if (runningAppProcessInfos != null) {
                int i = 0;
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // first pkg is default
                        ComponentName cn = new ComponentName(
                                runningAppProcessInfo.pkgList[0], "");
                        runningTaskInfo = new ActivityManager.RunningTaskInfo();
                        runningTaskInfo.topActivity = cn;
                        runningTaskInfo.baseActivity = cn;
                        String packageName = runningTaskInfo.topActivity.getPackageName();
                        if(ENABLE_DEBUG) {
                        }
                        i++;
                        // 只取第一个前台进程
                        break;
                    }
                }
            }
        }

        return runningTaskInfo;
    }

    public int getSdkVersion() {
        if (-1 == sSdkVersion) {
            // Parsed once from the string SDK field and cached for later calls.
            sSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return sSdkVersion;
    }

    /**
     * Screen off forces polling to stop even with listeners bound. Screen on and user present both
     * call startPolling, which does nothing if polling already runs.
     */
    class ScreenReceiver extends BroadcastReceiver {
        // 监听手机开关屏的广播接收器

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if(ENABLE_DEBUG) {
                }
                stopPolling(true);

            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if(ENABLE_DEBUG) {
                }
                startPolling();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                if(ENABLE_DEBUG) {
                }
                startPolling();
            }
        }
    }

    /**
     * 设置云控开关。
     * @param value true表示开, false表示关
     */
    public void setAllowAutoDestoryStatus(boolean value){
        mAllowAutoDestory = value;
    }

    /**
     * Auto-destroy needs both the runtime switch set through setAllowAutoDestoryStatus and the
     * stored preference, which is read again on every change of foreground package.
     */
    private boolean isAllowAutoDestory(){
        boolean bCloudControl = false;
        bCloudControl = PreferenceManager.getInstance(MidPageController.sContext).isMidpageAllowAutoDestoryEnabled();
        return mAllowAutoDestory && bCloudControl;
    }

    // 锁屏桌面也是一个系统桌面，要求不要销毁H5页面
    // 这里单独屏蔽掉这些桌面，遇到相似问题则继续追加
    private boolean isThirdPartyHomeAppShouldBeKeeped(String packageName){
        // A launcher package listed here makes this return false, so a switch to it is reported as
        // leaveHome instead of goToHome.
        Set<String> apps = new HashSet<String>(3);
        apps.add("com.nd.android.pandahome2"); // 91主题锁屏

        return (!apps.contains(packageName));
    }
}
