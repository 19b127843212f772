/*
 * Stand-in for the Pgyer crash-report SDK (an outside crash-report service): uploads nothing and
 * leaves crashes to the system; register only logs.
 */
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

    public static void register(Context context) {
        Log.i("PgyCrashManager", "crash reports stay local for " + context.getPackageName());
    }
}
