/*
 * Stand-in for the JPush push SDK's helpers used by the rich-push screens (ui.e, ui.f, ui.i).
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.jpush.android.data.d;
import cn.jpush.android.ui.PushActivity;

import java.io.File;

public class a {

    /**
     * dp to pixels.
     */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * The intent that shows a message on the rich-push screen.
     */
    public static Intent a(Context context, d message, boolean newTask) {
        Intent intent = new Intent(context, PushActivity.class);
        intent.putExtra(PushActivity.EXTRA_MESSAGE_ID, message.c);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens a downloaded file with the app that handles it.
     */
    public static void e(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
