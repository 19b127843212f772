/*
 * Stand-in for the JPush push SDK's service entry. There is no push server, so a message action
 * report (1006 action, 1007 download opened, 1016 link) is only logged.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

public class ServiceInterface {

    public static void a(String messageId, int actionCode, String extra, Context context) {
        Log.d("JPush", "report " + actionCode + " for " + messageId + " " + extra);
    }

    public static void a(String messageId, int actionCode, Context context) {
        a(messageId, actionCode, "", context);
    }
}
