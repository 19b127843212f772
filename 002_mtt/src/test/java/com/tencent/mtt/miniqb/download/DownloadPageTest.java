/*
 * Drives two page downloads end to end through MidPage.onDownloadStart, the call a host makes when
 * a page starts a download. Each test waits on the main looper for the sheet that names the file,
 * reads its texts and taps a button. It then polls DownloadManager until the task for the expected
 * URL is complete. The file on disk is compared byte for byte with a fresh fetch of the same URL,
 * so truncation or corruption by the engine shows up. The second test checks that an APK with a
 * safe alternative downloads the alternative's URL instead of the page's.
 */
package com.tencent.mtt.miniqb.download;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.WupServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A page's download, from the host's onDownloadStart to the whole file on disk. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {

    private Activity mHost;
    private WupServer mServer;

    @Before
    public void setUp() throws Exception {
        mHost = DownloadRun.boot();
        mServer = DownloadRun.server();
    }

    @Test
    public void pageDownloadShowsSheetAndFileArrivesWhole() throws Exception {
        final String url = mServer.url() + "/files/large.bin";
        // The content length is 2097152 bytes, 2 × 1024 × 1024, which the sheet is expected to
        // show as "2.00M". The Content-Disposition header supplies the name large.bin.
        MidPage.onDownloadStart(mHost, url, "GET", null, "Mozilla/5.0",
                "attachment; filename=\"large.bin\"", "application/octet-stream", 2097152L,
                mServer.url() + "/page.html", null);
        // No dialog may have been shown yet, hence the null check; the file name ties the latest
        // dialog to this download.
        DownloadRun.waitFor("the download sheet", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = DownloadRun.latestDialog();
                return d != null && d.isShowing() && DownloadRun.textsOf(d.getWindow().getDecorView()).contains("large.bin");
            }
        });
        final Dialog sheet = DownloadRun.latestDialog();
        DownloadRun.text(sheet.getWindow().getDecorView(), "2.00M");
        // The badge text is polled on its own, after the sheet itself is up.
        DownloadRun.waitFor("the safety badge", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadRun.textsOf(sheet.getWindow().getDecorView()).contains("安全");
            }
        });
        DownloadRun.click(DownloadRun.text(sheet.getWindow().getDecorView(), "普通下载"));
        // Tapping the plain download button must dismiss the sheet synchronously.
        assertTrue(!sheet.isShowing());

        // Up to 60 s of real time, because the download runs on its own threads while waitFor only
        // steps the looper.
        DownloadRun.waitFor("the download to finish", 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadManager.getInstance().isCompletedTask(url);
            }
        });
        // Exactly one downloaded task is expected, and its folder plus file name locate the file.
        List<DownloadTask> done = DownloadManager.getInstance().getDownloadedTaskList(false);
        assertEquals(1, done.size());
        File file = new File(done.get(0).getFileFolderPath(), done.get(0).getFileName());
        assertEquals("large.bin", file.getName());
        // fetch requests the same URL again, so the comparison holds whatever bytes the server
        // serves.
        assertArrayEquals(fetch(url), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void apkWithSafeAlternativeShowsSafetySheetAndDownloadsTheSafeOne() throws Exception {
        // No Content-Disposition here; the declared size is 262144 bytes, 256 × 1024.
        MidPage.onDownloadStart(mHost, mServer.url() + "/files/sample.apk", "GET", null, "Mozilla/5.0", null,
                "application/vnd.android.package-archive", 262144L, mServer.url() + "/page.html", null);
        DownloadRun.waitFor("the safety sheet", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = DownloadRun.latestDialog();
                return d != null && d.isShowing() && DownloadRun.textsOf(d.getWindow().getDecorView()).contains("安全安装");
            }
        });
        Dialog sheet = DownloadRun.latestDialog();
        // The sheet shows the alternative's file name rather than sample.apk from the URL, and the
        // finished task must keep that name.
        DownloadRun.text(sheet.getWindow().getDecorView(), "示例应用.apk");
        DownloadRun.text(sheet.getWindow().getDecorView(), "已找到经过安全检测的版本");
        DownloadRun.click(DownloadRun.text(sheet.getWindow().getDecorView(), "安全安装"));

        // Completion is polled on the safe URL, not on the page's URL.
        final String safe = mServer.url() + "/files/sample-safe.apk";
        DownloadRun.waitFor("the safe package", 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadManager.getInstance().isCompletedTask(safe);
            }
        });
        DownloadTask done = DownloadManager.getInstance().getDownloadedFileInfo(safe);
        assertEquals("示例应用.apk", done.getFileName());
        assertArrayEquals(fetch(safe), Files.readAllBytes(new File(done.getFileFolderPath(), done.getFileName()).toPath()));
        // Only one task exists in total, so the page's own sample.apk was never queued alongside
        // it.
        assertTrue(DownloadManager.getAllTaskList(false).size() == 1);
    }

    /**
     * Reads the whole body and disconnects in finally, even when reading throws.
     */
    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return readAll(c);
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readAll(HttpURLConnection c) throws Exception {
        java.io.InputStream in = c.getInputStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        // With an 8 KB buffer, read returns at least one byte or -1 at end of stream, so the > 0
        // test stops only at the end.
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
