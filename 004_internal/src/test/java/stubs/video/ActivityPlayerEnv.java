// Stands in for the environment the web engine core gives a video player (PlayerEnv): one
// activity. It tells the registered player of the activity's pause, resume and destruction, of the
// app going to and coming from the background, of network changes and of the system's rotation
// setting; it moves the task, applies the rotation of the player's screen mode, and takes the back
// key for the page.
package stubs.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mtt.video.export.PlayerEnv;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlayerEnv extends PlayerEnv {
    private final Activity activity;
    private final boolean standardFullScreen;
    private final List<String> events = new ArrayList<String>();
    private int startedActivities;
    private int screenMode;
    private final Lifecycle lifecycle = new Lifecycle();
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        private boolean first = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered at registration is the current state, not a change.
            if (first) {
                first = false;
                if (isInitialStickyBroadcast()) {
                    return;
                }
            }
            if (mListener != null) {
                mListener.onNetworkChanged();
            }
        }
    };
    private final ContentObserver rotationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (mListener != null) {
                mListener.onRotateModeChanged(getRotateMode());
            }
        }
    };

    /**
     * envType: 1, 2 the engine SDK, 3 the full browser's video, 5, 6. The activity is a started one
     * (a page plays in it).
     */
    public ActivityPlayerEnv(Activity activity, int envType, boolean standardFullScreen) {
        super(activity, envType);
        this.activity = activity;
        this.standardFullScreen = standardFullScreen;
        this.startedActivities = 1;
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    synchronized void event(String e) {
        events.add(e);
    }

    /** The activity's back key: the player, if one is registered, exits its full screen first. */
    public void onBackPressed() {
        if (mListener != null) {
            mListener.onBackPressed();
        }
    }

    /** 1 when the system rotates the screen by the sensor, 0 when the rotation is locked. */
    int getRotateMode() {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    @Override
    public boolean isAppBackground() {
        return startedActivities <= 0;
    }

    @Override
    public boolean isStandardFullScreen() {
        return standardFullScreen;
    }

    /** The page stays where it is: the key is spent on leaving the player. */
    @Override
    public boolean handleBackPress() {
        event("backPress");
        return true;
    }

    /** The environment has no floating window of its own; the player opens its own. */
    @Override
    public boolean handleEnterLiteWnd() {
        return false;
    }

    @Override
    public boolean reqMoveTaskForeground() {
        event("moveTaskForeground");
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        am.moveTaskToFront(activity.getTaskId(), 0);
        return true;
    }

    @Override
    public void reqMoveTaskBackground() {
        event("moveTaskBackground");
        activity.moveTaskToBack(true);
    }

    /**
     * Full screen 102 is landscape, 104 portrait, 105 follows the sensor; landscape follows the
     * sensor between its two sides unless the rotation is locked. Other modes leave it to the
     * activity.
     */
    @Override
    public void resumePlayerRotateStatus() {
        int orientation;
        boolean sensor = getRotateMode() == 1;
        if (screenMode == 102) {
            orientation = sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (screenMode == 104) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (screenMode == 105) {
            orientation = sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        activity.setRequestedOrientation(orientation);
    }

    @Override
    public void onPlayScreenModeChangeBefore(int newMode, int startTime) {
        event("screenMode " + newMode);
        if (newMode != 0) {
            screenMode = newMode;
        }
    }

    public void release() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        activity.unregisterReceiver(networkReceiver);
        activity.getContentResolver().unregisterContentObserver(rotationObserver);
    }

    class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
            startedActivities++;
            if (startedActivities == 1 && mListener != null) {
                mListener.onAppForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity && mListener != null) {
                mListener.onResume(a);
            }
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity && mListener != null) {
                mListener.onPause(a);
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            startedActivities--;
            if (startedActivities == 0 && mListener != null) {
                mListener.onEnterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity && mListener != null) {
                mListener.onDestroy(a);
            }
        }
    }
}
