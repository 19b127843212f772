/*
 * Robolectric tests of VersionUpdateService started directly with an APK URL, outside any screen.
 * One test downloads from the backend stub, then checks the notification's progress views, the
 * progress kept in AppConfig, that the service stopped itself, and the install Intent. The other
 * serves the file from a local HttpServer that stalls halfway, cancels by sending the
 * notification's content intent, and checks that no install starts and no APK file remains. Both
 * tests read the service's progress through AppConfig under the PROGRESS key.
 */
package com.cyrofen.ruifu;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrofen.ruifu.service.VersionUpdateService;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background update: download with its notification, cancel by a tap, then install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * The AppConfig key under which the service keeps the download percentage; tests read it with
     * a default of 0.
     */
    private static final String PROGRESS = "android.app.Application.MyUpdateVersion";

    private Application mApp;
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        // Only started here; the first test downloads from the backend's HttpUtil.SERVER address.
        AppRun.backend();
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsWithNotificationProgressThenAsksToInstall() throws Exception {
        String apkUrl = HttpUtil.SERVER + "/download/ruifu_v1.0.8.apk";
        VersionUpdateService service = start(apkUrl);
        // The service is the ContextWrapper that starts the install screen, so SettingsTest's
        // waiter is pointed at it.
        Intent install = SettingsTest.waitForStart(service);

        Notification notification = shadowOf(mNotifications).getNotification(0);
        // Notification id 0's RemoteViews are inflated into a throwaway FrameLayout so that its
        // progress text and bar can be read like ordinary views.
        View progress = notification.contentView.apply(mApp, new FrameLayout(mApp));
        assertEquals("已完成100%", ((TextView) progress.findViewById(R.id.tv_updateProgress)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_update)).getProgress());
        assertEquals(100, AppConfig.getInstance().getInt(PROGRESS, 0));
        assertTrue(shadowOf(service).isStoppedBySelf());
        SettingsTest.assertInstallsServerApk(install, apkUrl);
    }

    @Test
    public void tappingTheNotificationCancelsTheDownload() throws Exception {
        // A server that sends half of the file, then the rest only when let go.
        final CountDownLatch letGo = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A declared length of 64 KB with only 32 KB sent at first makes the client see
                // partial progress, about 50%.
                exchange.sendResponseHeaders(200, 64 * 1024);
                OutputStream out = exchange.getResponseBody();
                out.write(new byte[32 * 1024]);
                out.flush();
                // The handler thread blocks here until the test counts down letGo; if interrupted,
                // it restores the flag and still sends the rest.
                try {
                    letGo.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                out.write(new byte[32 * 1024]);
                out.close();
            }
        });
        server.start();
        try {
            VersionUpdateService service = start("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.apk");
            AppRun.waitFor("some progress", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppConfig.getInstance().getInt(PROGRESS, 0) > 0;
                }
            });
            // Sending the content intent stands for the user's tap; idling the main looper
            // delivers it, after which notification 0 must be gone.
            shadowOf(mNotifications).getNotification(0).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(mNotifications).getNotification(0));

            letGo.countDown();
            // Twenty rounds of 50 ms of real sleep and looper time give about one second for a
            // download that did not stop to finish and start the install screen.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertNull(shadowOf(service).getNextStartedActivity());
            assertFalse(new File(AppConfig.getInstance().mApkPath, AppConfig.getInstance().mAppName).exists());
        } finally {
            // Stops the server with no delay even when an assertion above fails.
            server.stop(0);
        }
    }

    /** Starts the update service that the manifest declares, with the APK's URL. */
    private VersionUpdateService start(String url) {
        Intent intent = new Intent(mApp, VersionUpdateService.class).putExtra("url", url);
        // Asserting that resolveService finds the Intent proves the manifest declares the service.
        assertNotNull(mApp.getPackageManager().resolveService(intent, 0));
        // Runs onCreate, then onStartCommand with flags 0 and startId 1, and returns the live
        // service.
        return Robolectric.buildService(VersionUpdateService.class, intent).create().startCommand(0, 1).get();
    }
}
