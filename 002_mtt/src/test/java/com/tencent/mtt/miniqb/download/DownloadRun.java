package com.tencent.mtt.miniqb.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.download.business.ApkPkgNameDetector;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.MttSecurityManager;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadProvider;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadEventManager;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.HttpFileWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.WupServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download tests' part of the host: MiniQbHost boots the module; this drops the download
 * singletons first (a new test, or the module started again over the same store), puts the device
 * on Wi-Fi and gives the module a host activity for its sheets.
 */
final class DownloadRun {

    private DownloadRun() {
    }

    static WupServer server() throws Exception {
        return MiniQbHost.server();
    }

    /** A fresh module on Wi-Fi with a host activity; returns that activity. */
    static Activity boot() throws Exception {
        QBDownloadService.destroy();
        resetSingletons();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MiniQbHost.boot();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseUiManager.getInstance().setHostActivity(host);
        return host;
    }

    private static void resetSingletons() throws Exception {
        Class<?>[] classes = {BaseUiManager.class, DownloadManager.class,
                QBDownloadManager.class, MttSecurityManager.class, ApkPkgNameDetector.class, QBDownloadService.class,
                QBDownloadProvider.DownloadDBHelper.class, DownloadEventManager.class, HttpFileWriter.class,
                DownloadManager.BusinessDownloadEventManager.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DownloadTask.sDownloadTaskManager = null;
    }

    /** Waits until the store's writer thread has put every change into the database file. */
    static void flushStore() throws Exception {
        Field f = QBDownloadProvider.DownloadDBHelper.class.getDeclaredField("mWriteToFileDbHandler");
        f.setAccessible(true);
        final CountDownLatch done = new CountDownLatch(1);
        ((Handler) f.get(QBDownloadProvider.DownloadDBHelper.getInstance())).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            fail("the store's writer did not finish");
        }
    }

    /** The active network: a ConnectivityManager.TYPE_*, or -1 for none. */
    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (type < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /** Runs the main looper (and the clock) forward by ms. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, at most timeoutMs of real time. */
    static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The dialog showing last. */
    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text view under root, depth first. */
    static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The shown text view under root whose text is text; fails when there is none. */
    static TextView text(View root, String text) {
        for (TextView t : texts(root)) {
            if (text.contentEquals(t.getText()) && t.isShown()) {
                return t;
            }
        }
        fail("no text \"" + text + "\" in " + textsOf(root));
        return null;
    }

    static List<String> textsOf(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView t : texts(root)) {
            if (t.isShown()) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Clicks the view, or the nearest clickable parent of it. */
    static void click(View v) {
        View target = v;
        while (target != null && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        (target != null ? target : v).performClick();
    }
}
