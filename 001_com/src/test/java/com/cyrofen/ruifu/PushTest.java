/*
 * Checks the push wiring under Robolectric. After a login through SettingsTest.openHome, the push
 * alias must equal the account's uid and the tags must be its non-empty entity IDs. Broadcasts
 * shaped like the push service's are sent to the app, so the receiver named in the manifest
 * handles them. Where an opened notification leads depends on the tasks ActivityManager reports:
 * with none it starts the login screen, and with a task faked by running() it starts the message
 * list. Each test clears the static home presenter before it runs and drains the main looper after
 * it.
 */
package com.cyrofen.ruifu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.receiver.MyReceiver;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.MessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import stubs.server.Backend;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, delivered by the push service to the receiver that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The stub server; account() gives the user fields the push alias and tags must match.
     */
    private Backend mBackend;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mBackend = AppRun.backend();
        mApp = RuntimeEnvironment.getApplication();
        // A new process: no home tab has been made yet.
        HomeFragment.mHomePersenter = null;
    }

    @After
    public void tearDown() {
        // Drains the main looper so that work a test leaves queued does not run into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTagsTheUserAndAReceivedNotificationLightsTheDot() throws Exception {
        final MainActivity main = SettingsTest.openHome("13900139000", "888888");
        View dot = main.findViewById(R.id.img_remind_right_head);
        // The message dot stays hidden until a notification arrives.
        assertEquals(View.GONE, dot.getVisibility());
        JSONObject account = mBackend.account("13900139000");
        assertEquals(account.getString("uid"), JPushInterface.getAlias());
        Set<String> tags = new HashSet<>();
        for (String key : new String[]{"entpID", "companyID", "projectID", "departmentID"}) {
            // Empty ID fields are not expected as tags, so only the non-empty ones go into the
            // expected set.
            if (account.getString(key).length() > 0) {
                tags.add(account.getString(key));
            }
        }
        assertEquals(tags, JPushInterface.getTags());
        assertFalse(JPushInterface.isPushStopped(main));

        Intent received = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(received, 0);
        // Resolving through the package manager proves that the manifest registers MyReceiver for
        // this broadcast.
        assertEquals(MyReceiver.class.getName(), receivers.get(0).activityInfo.name);
        mApp.sendBroadcast(received);
        AppRun.idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void openedNotificationShowsTheMessagesOrTheLoginScreen() throws Exception {
        Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // No screen of the app runs: it starts at the login screen.
        mApp.sendBroadcast(opened);
        started(LoginActivity.class);

        SettingsTest.openHome(PHONE, PASSWORD);
        // With a task reported as running MainActivity, the same broadcast opens the message list
        // instead.
        running(MainActivity.class);
        mApp.sendBroadcast(opened);
        started(MessageListActivity.class);
        AppRun.waitFor("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the loaded message list holds exactly three messages.
                return MyApplication.getInstance().mUserMessageModelList.size() == 3;
            }
        });
    }

    /** The screen that the receiver started, as Android starts it. */
    private <T extends Activity> T started(Class<T> cls) {
        AppRun.idle();
        // The receiver starts the screen from the application context, so the start is queued on
        // the application, not on an activity.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A notification of the push service for this app. */
    private Intent push(String action) {
        // Addressed to this app only: its package name is both the target package and the
        // category.
        return new Intent(action).addCategory(mApp.getPackageName()).setPackage(mApp.getPackageName());
    }

    /** What the system reports: one task of the app with this screen on top. */
    private void running(Class<?> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The task is based on the login screen, with the given screen on top.
        task.baseActivity = new ComponentName(mApp, LoginActivity.class);
        task.topActivity = new ComponentName(mApp, top);
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }
}
