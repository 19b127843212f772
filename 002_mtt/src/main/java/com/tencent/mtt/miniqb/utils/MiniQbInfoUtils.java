/*
 * Supplies fixed build identity strings and holds one user-agent value set at runtime. The raw
 * version string and the dotted version name are both built from the same constants, so changing a
 * constant changes both.
 */
package com.tencent.mtt.miniqb.utils;

public class MiniQbInfoUtils {
    public static final String APP_BUILD = "1013";
    public static final String APP_VERSION_UA = "01";
    public static final String APP_RELEASE_TIME = "20160601_115948";
    public static final String APP_VERSION_REVISE = "04";

    /**
     * Joins the parts with no separators: "01", "04" and "1013" give "01041013", followed by the
     * release time in parentheses.
     */
    public static String getWholeMiniQbVersion() {
        return APP_VERSION_UA
                + APP_VERSION_REVISE
                + APP_BUILD
                + "("
                + APP_RELEASE_TIME + ")";
    }

    /**
     * Drops one leading zero from each of the first two parts, so "01" and "04" become "1" and
     * "4", and the result is "1.4.1013". A part such as "004" would keep "04".
     */
    public static String getWholeMiniQbVersionName() {
        String ua = APP_VERSION_UA;
        if (APP_VERSION_UA != null) {
            if (APP_VERSION_UA.startsWith("0")) {
                ua = APP_VERSION_UA.substring(1);
            }
        }
        String rsv = APP_VERSION_REVISE;
        if (APP_VERSION_REVISE != null) {
            if (APP_VERSION_REVISE.startsWith("0")) {
                rsv = APP_VERSION_REVISE.substring(1);
            }
        }
        return ua
                + "."
                + rsv
                + "."
                + APP_BUILD;
    }

    public static String getBuilderNo() {
        return APP_BUILD;
    }

    /**
     * Null until setMiniQBUA runs. The field is static and public, so one value is shared by the
     * whole process and can also be assigned directly.
     */
    public static String mUA = null;
    public static void setMiniQBUA(String ua) {
        mUA = ua;
    }
    public static String getMiniQBUA() {
        return mUA;
    }

    public static String getMiniQBBuildTime() {
        return APP_RELEASE_TIME;
    }

}
