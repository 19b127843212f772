/*
 * Stand-in for the JPush push SDK's message-action runner, used by the rich-push screen
 * (ui.h). The only action here is the default one: open the app.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.d;

public class m {

    public static void a(Context context, d message, int flags) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
