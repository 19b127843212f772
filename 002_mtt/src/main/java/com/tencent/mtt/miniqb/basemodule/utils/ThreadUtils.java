/*
 * Tells whether code runs in the app's main process by comparing the current process name with the
 * package name. A process whose name could not be found counts as another process.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class ThreadUtils {

    /**
     * True when this is the app's main process, the one named like the app's package.
     */
    public static boolean isQQBrowserProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = getProcessName(context);
        // A name with a suffix, such as "com.x:push" against package "com.x", is not equal and so
        // gives false.
        return processName != null && processName.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        // From Android P the name comes straight from Application. Earlier it is found by matching
        // this process id in the running app processes list, and it is null when the list lacks
        // that id or the lookup throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        int pid = Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
