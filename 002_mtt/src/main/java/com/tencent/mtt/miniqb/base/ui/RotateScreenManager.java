/*
 * Keeps a per-activity screen-orientation request with two priority levels, and applies it by
 * posting a message that calls setRequestedOrientation. request() and cancel() each edit an
 * activity's current and pending RotateRequest pair and then call rotate(). rotate() maps the
 * current request to an ActivityInfo orientation constant and passes it to forceRotateScreen().
 * forceRotateScreen() sends a Message to mHandler, and handleMessage() applies it later on the
 * handler's thread. The list of tracked activities is shared state on the singleton; only
 * request() adds to it and prunes finishing or destroyed entries.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class RotateScreenManager implements android.os.Handler.Callback {

    /**
     * Created lazily by getInstance() with no locking, and cleared by releaseMemory(); the next
     * getInstance() after a release starts with an empty activity list.
     */
    private static RotateScreenManager mInstance;

    /* 没有设置 */
    private static final int NO_REQUEST = 0;

    /* 横竖框架旋转的低级别，被更高级别设置时会被影响 */
    public static final int LOW_LEVEL = 1;

    /* 高级别，不易被修改 */
    public static final int HIGH_LEVEL = 2;

    /* 竖屏 */
    public static final int PORTRAIT_SCREEN = 3;

    /* 横屏 */
    public static final int LANDSCAPE_SCREEN = 4;

    /* 保持当前状态 */
    public static final int CURRENT_SCREEN = 5;

    /* 自动横竖屏 */
    public static final int AUTO_SCREEN = 6;

    /* 横屏翻转 */
    public static final int LANDSCAPE_SCREEN_REVERT = 7;

    /* 正向横屏 */
    public static final int LANDSCAPE_SCREEN_NORMAL = 8;

    /* 正向竖屏 */
    public static final int PORTRAIT_SCREEN_NORMAL = 9;

    /* 根据传感器自动动旋转，忽略系统设置的影响 */
    public static final int AUTO_SCREEN_IGNORE_SETTING = 10;

    /**
     * When true, forceRotateScreen() drops every orientation change.
     */
    private boolean mIsBreakSetting = false;

    /**
     * Only request() adds entries, so cancel() and rotate() on an untracked activity act on a
     * fresh, empty ActivityRotateInfo.
     */
    private ArrayList<ActivityRotateInfo> rotateActivities = new ArrayList<ActivityRotateInfo>();

    private RotateScreenManager() {

    }

    public static RotateScreenManager getInstance() {
        if (null == mInstance) {
            mInstance = new RotateScreenManager();
        }
        return mInstance;
    }

    /**
     * @param request  PORTRAIT_SCREEN LANDSCAPE_SCREEN CURRENT_SCREEN AUTO_SCREEN
     *                 LANDSCAPE_SCREEN_REVERT PORTRAIT_SCREEN_NORMAL
     *                 LANDSCAPE_SCREEN_NORMAL AUTO_SCREEN_IGNORE_SETTING
     * @param level    LOW_LEVEL HIGH_LEVEL
     */
    public boolean request(Activity activity, int request, int level) {
        // Only the HIGH-over-HIGH case returns false early; every other non-null activity reaches
        // rotate() and returns true.
        boolean handled = false;

        ActivityRotateInfo info = getActivityInfo(activity);
        if (null != info) {
            // Pruning runs before the add, so finished activities do not stay in the list. With
            // tracked activities A (finishing) and B, and a request for C, the list ends as [B,
            // C].
            removeDeadActivities();
            if (!rotateActivities.contains(info)) {
                rotateActivities.add(info);
            }

            RotateRequest curRequest = info.mCurRequest;
            RotateRequest pendingRequest = info.mPendingRequest;

            // Priority rules: an empty slot takes any request; a HIGH current rejects another HIGH
            // and parks a LOW in pending, overwriting any earlier pending; a LOW current is pushed
            // to pending and replaced by the new request, whatever its level.
            if (curRequest.mCurRequest == NO_REQUEST) {
                curRequest.set(request, level);
            } else {
                if (curRequest.mCurLevel == HIGH_LEVEL) {
                    if (level == HIGH_LEVEL) {
                        return handled;
                    } else {
                        pendingRequest.set(request, level); // 保存未响应的请求
                    }
                } else {
                    pendingRequest.sync(curRequest); // 备份之前的请求
                    curRequest.set(request, level);
                }
            }

            rotate(activity);
            handled = true;
        }
        return handled;
    }

    /**
     * The cancel must name the same request constant, with a level at least the stored one.
     * Cancelling the current request promotes the pending one. Cancelling only the pending one
     * drops it. rotate() runs in both cases, and also when nothing matched.
     */
    public void cancel(Activity activity, int request, int level) {
        ActivityRotateInfo info = getActivityInfo(activity);
        if (null != info) {
            RotateRequest curRequest = info.mCurRequest;
            RotateRequest pendingRequest = info.mPendingRequest;
            // An activity with no current request is left untouched; rotate() is not called.
            if (curRequest.mCurRequest != NO_REQUEST) {
                if ((curRequest.mCurRequest == request) && (level >= curRequest.mCurLevel)) {
                    curRequest.sync(pendingRequest); // 接收之前的请求
                    pendingRequest.clear();
                } else if ((pendingRequest.mCurRequest == request) && (level >= pendingRequest.mCurLevel)) {
                    pendingRequest.clear();
                }
                rotate(activity);
            }
        }

    }

    /**
     * NO_REQUEST and AUTO_SCREEN both unlock the orientation (UNSPECIFIED). Request values outside
     * the listed constants, such as the level values 1 or 2, match no branch and issue no change.
     */
    private void rotate(Activity activity) {
        ActivityRotateInfo info = getActivityInfo(activity);
        if (null != info) {
            RotateRequest curRequest = info.mCurRequest;
            if (!(curRequest.mCurRequest == NO_REQUEST) && !(curRequest.mCurRequest == AUTO_SCREEN)) {
                if (curRequest.mCurRequest == PORTRAIT_SCREEN) {

                    // Plain PORTRAIT and LANDSCAPE go through adaptDeviceRotation and become their
                    // sensor variants, so either way round is allowed. The *_NORMAL and REVERT
                    // requests fix one exact orientation.
                    forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                } else if (curRequest.mCurRequest == LANDSCAPE_SCREEN) {
                    forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                } else if (curRequest.mCurRequest == LANDSCAPE_SCREEN_NORMAL) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (curRequest.mCurRequest == LANDSCAPE_SCREEN_REVERT) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (curRequest.mCurRequest == PORTRAIT_SCREEN_NORMAL) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (curRequest.mCurRequest == AUTO_SCREEN_IGNORE_SETTING) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (curRequest.mCurRequest == CURRENT_SCREEN) {
                    // CURRENT_SCREEN locks to whichever axis the device is on now, taken from
                    // DeviceUtils, and still allows the sensor-flipped side.
                    if (DeviceUtils.isLandscape(activity.getApplicationContext())) {
                        forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                    } else {
                        forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                    }
                }
            } else {
                forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            }
        }

    }

    /**
     * Compares activities by identity. An untracked activity gets a new ActivityRotateInfo that is
     * not added to the list, so its changes last only if request() later adds it.
     */
    public ActivityRotateInfo getActivityInfo(Activity activity) {
        if (activity != null) {
            ActivityRotateInfo info;
            Iterator<ActivityRotateInfo> it = this.rotateActivities.iterator();

            while (it.hasNext()) {
                info = it.next();
                if (info.mActivity == activity) {
                    return info;
                }
            }

            info = this.new ActivityRotateInfo(activity);
            return info;
        } else {
            return null;
        }
    }

    /**
     * On API 9 and later, maps LANDSCAPE to SENSOR_LANDSCAPE and PORTRAIT to SENSOR_PORTRAIT.
     * Every other value, UNSPECIFIED included, comes back unchanged.
     */
    private int adaptDeviceRotation(int originalRotation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (originalRotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                originalRotation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else if (originalRotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                originalRotation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
        }
        return originalRotation;
    }

    private void forceRotateScreen(Activity activity, int orientation) {
        // A finishing activity is skipped, so no message holds a reference to it.
        if ((activity == null) || mIsBreakSetting || activity.isFinishing()) {
            return;
        }
        Message msg = new Message();
        msg.arg1 = orientation;
        msg.obj = activity;
        // The handler is made on first use. new Handler(this) binds to the looper of the thread
        // that makes this first call, and every later message is handled on that thread.
        if (null == mHandler) {
            initUIHandler();
        }
        mHandler.sendMessage(msg);
    }

    private void initUIHandler() {
        HandlerThread handlerThread = new HandlerThread("RotateScreenManagerHandler");
        handlerThread.start();
        handlerThread.quit();
        mHandler = new Handler(this);
    }

    private void removeDeadActivities() {
        Iterator<ActivityRotateInfo> it = rotateActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().mActivity;
            // isDestroyed() exists only from API 17, so older devices rely on isFinishing() alone.
            if (a.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed())) {
                it.remove();
            }
        }
    }

    private Handler mHandler;

    @Override
    public boolean handleMessage(Message msg) {
        int orientation = msg.arg1;
        boolean handled = false;
        Activity activity = (Activity) msg.obj;
        try {
            int curOri = activity.getRequestedOrientation();
            // Calls setRequestedOrientation only when the value differs, which avoids redundant
            // configuration requests. Any Throwable is swallowed, and the message then reports
            // unhandled.
            if (curOri != orientation) {
                activity.setRequestedOrientation(orientation);
            }
            handled = true;
        } catch (Throwable e) {
        }
        return handled;
    }

    public static void releaseMemory() {
        mInstance = null;
    }

    /**
     * Pairs one activity with its active request (mCurRequest) and one saved request
     * (mPendingRequest) that comes back when the active one is cancelled.
     */
    public class ActivityRotateInfo {
        public Activity mActivity;
        public RotateRequest mCurRequest;
        public RotateRequest mPendingRequest;

        public ActivityRotateInfo(Activity activity) {
            mActivity = activity;
            mCurRequest = new RotateRequest();
            mPendingRequest = new RotateRequest();

        }

    }

    /**
     * A request/level pair. NO_REQUEST (0) also marks "no level", so a cleared pair has level 0,
     * and cancel's "level >= stored level" check passes for any level.
     */
    public class RotateRequest {
        public int mCurRequest = NO_REQUEST;
        public int mCurLevel = NO_REQUEST;

        public void set(int request, int level) {
            mCurRequest = request;
            mCurLevel = level;
        }

        public void sync(RotateRequest info) {
            this.mCurRequest = info.mCurRequest;
            this.mCurLevel = info.mCurLevel;
        }

        public void clear() {
            this.mCurRequest = NO_REQUEST;
            this.mCurLevel = NO_REQUEST;
        }
    }

}
