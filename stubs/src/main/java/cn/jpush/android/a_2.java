/*
 * Stand-in for the JPush push SDK's holder of the application context (set by
 * JPushInterface.init), read by the rich-push screen (ui.d).
 */
package cn.jpush.android;

import android.content.Context;

public class a_2 {

    public static Context d;
}
