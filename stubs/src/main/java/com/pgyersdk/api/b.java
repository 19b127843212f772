/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): the one-time install report; sends nothing, it only stores the "install" value so
 * that it runs once.
 */
package com.pgyersdk.api;

import android.content.Context;
import android.util.Log;

import com.pgyersdk.utils.l;

public class b implements Runnable {

    private final Context mContext;

    public b(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        mContext.getSharedPreferences(l.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("install", String.valueOf(System.currentTimeMillis())).apply();
        Log.i("Pgyer", "install of " + mContext.getPackageName());
    }
}
