/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): reads the SDK's stored values.
 */
package com.pgyersdk.utils;

import android.content.Context;

public class l {

    /** Name of the preferences file that holds the SDK's values. */
    public static final String PREFERENCES = "pgyer_sdk";

    public static String a(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }
}
