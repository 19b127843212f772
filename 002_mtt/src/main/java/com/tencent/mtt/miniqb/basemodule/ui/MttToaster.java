package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.baseinfo.TempShell;

/**
 * Shows a system toast from any thread, with the mini browser's application context (or, before
 * a page was opened, the host's context).
 */
public class MttToaster {

    private static Handler sMainHandler = null;

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). Empty texts and calls before
     * any context is known show nothing.
     */
    public static void show(final String text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeAndShow(context, text, duration);
            return;
        }
        synchronized (MttToaster.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                makeAndShow(context, text, duration);
            }
        });
    }

    private static void makeAndShow(Context context, String text, int duration) {
        try {
            Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    private static Context getContext() {
        Context context = MidPageController.sContext;
        if (context == null) {
            context = TempShell.getCallerContext();
        }
        if (context != null && context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        return context;
    }
}
