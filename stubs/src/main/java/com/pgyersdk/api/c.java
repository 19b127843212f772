/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): the launch report; sends nothing, it only logs.
 */
package com.pgyersdk.api;

import android.content.Context;
import android.util.Log;

public class c implements Runnable {

    private final Context mContext;

    public c(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        Log.i("Pgyer", "launch of " + mContext.getPackageName());
    }
}
