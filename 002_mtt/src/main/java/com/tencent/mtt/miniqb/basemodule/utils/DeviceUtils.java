package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class DeviceUtils {

    public static boolean sLessHoneycomb = getSdkVersion() < Build.VERSION_CODES.HONEYCOMB;

    private static String sIMEI = null;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Width of the display in pixels in the current orientation.
     */
    /** The display's density (1.0 at 160 dpi). */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getWidth(Context context) {
        return GdiMeasureImpl.getScreenWidth(context);
    }

    /**
     * Height of the display in pixels in the current orientation.
     */
    public static int getHeight(Context context) {
        return GdiMeasureImpl.getScreenHeight(context);
    }

    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        Configuration conf = context.getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels > dm.heightPixels;
    }

    /**
     * The system's status bar height in pixels; 0 when the system names no such dimension.
     */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            try {
                return res.getDimensionPixelSize(id);
            } catch (Resources.NotFoundException e) {
            }
        }
        return 0;
    }

    /**
     * The device id from the telephony service, kept after the first success; null when the
     * device has none or the app may not read it.
     */
    public static String getIMEI(Context context) {
        if (!TextUtils.isEmpty(sIMEI) || context == null) {
            return sIMEI;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                sIMEI = tm.getDeviceId();
            }
        } catch (Throwable e) {
            // no permission, or no telephony on the device
        }
        return sIMEI;
    }

    public static boolean isArmV7() {
        String[] abis = getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : null;
        if (abis != null) {
            for (String abi : abis) {
                if ("armeabi-v7a".equalsIgnoreCase(abi)) {
                    return true;
                }
            }
        }
        return "armeabi-v7a".equalsIgnoreCase(Build.CPU_ABI) || "armeabi-v7a".equalsIgnoreCase(Build.CPU_ABI2);
    }
}
