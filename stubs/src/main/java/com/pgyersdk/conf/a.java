/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): the SDK configuration: the app id, and its start, which only logs.
 */
package com.pgyersdk.conf;

import android.content.Context;
import android.util.Log;

public class a {

    /** The app id given to Pgy.init. */
    public static String l;

    public static void a(Context context) {
        Log.i("Pgyer", "app id " + l + " for " + context.getPackageName() + ", nothing is reported");
    }
}
