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

    private final Context a;

    public b(Context context) {
        this.a = context;
    }

    @Override
    public void run() {
        a.getSharedPreferences(l.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("install", String.valueOf(System.currentTimeMillis())).apply();
        Log.i("Pgyer", "install of " + a.getPackageName());
    }
}
