package com.tencent.mtt.miniqb.basemodule.intent;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tel:, mailto: and sms: links of a page start the dialer, the mail app and the SMS
 * app through IntentManager, as the browser's window manager hands them over; its context is
 * the host's activity that opened the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private Application mApp;
    private ShadowActivity mShadow;
    private IntentManager mIntents;

    @Before
    public void setUp() throws Exception {
        mApp = MiniQbHost.boot();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        mShadow = shadowOf(host);
        mIntents = new IntentManager(host);
    }

    @Test
    public void telMailtoAndSmsLinksStartTheirActivities() {
        mIntents.doDial("tel:10086");
        Intent dial = mShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        mIntents.doMailTo(UrlUtils.getMailUrl("mailto:someone@example.com?subject=Hi"));
        Intent mail = mShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:someone@example.com?subject=Hi", mail.getDataString());

        mIntents.doSendSms("sms:10086?body=hi");
        Intent sms = mShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:10086?body=hi", sms.getDataString());
        assertTrue(sms.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * A mail address without its scheme gets "mailto:"; a mail link without an address is not
     * handed over.
     */
    @Test
    public void mailAddresses() {
        mIntents.doMailTo("someone@example.com");
        assertEquals("mailto:someone@example.com", mShadow.getNextStartedActivity().getDataString());
        assertNull(UrlUtils.getMailUrl("mailto:?subject=Hi"));
    }

    /**
     * With no app for SENDTO the mail app is started by its package; with no dialer or SMS app
     * nothing is started and nothing is thrown.
     */
    @Test
    public void missingAppsFallBackOrAreIgnored() {
        ComponentName email = new ComponentName("com.android.email", "com.android.email.Welcome");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(email);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(email, launcher);
        shadowOf(mApp).checkActivities(true);

        mIntents.doMailTo("someone@example.com");
        Intent started = mShadow.getNextStartedActivity();
        assertEquals(email, started.getComponent());

        mIntents.doDial("tel:10086");
        mIntents.doSendSms("sms:10086");
        assertNull(mShadow.getNextStartedActivity());
    }
}
