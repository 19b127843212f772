/*
 * Stand-in for the JPush push SDK's message-list screen, which the push service starts (there is
 * none here); ui.e opens a message from it.
 */
package cn.jpush.android.ui;

import android.app.Activity;

public class ListViewActivity extends Activity {
}
