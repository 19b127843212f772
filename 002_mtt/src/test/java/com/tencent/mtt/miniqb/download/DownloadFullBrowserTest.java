/*
 * Checks that, with the full browser app absent, both entry points that lead to it end without
 * launching anything. The download screen's "我的文件" row raises an upgrade prompt, and a document
 * sheet's open button swaps itself for a loading dialog. Each test boots a fresh module through
 * DownloadRun, opens the test server's root page, then drives the dialogs by their visible texts
 * and waits on the main looper for each to close. At the end it drains every started intent and
 * checks that the com.tencent.mtt package is neither downloaded nor launchable.
 */
package com.tencent.mtt.miniqb.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.DownloadView;
import com.tencent.mtt.miniqb.download.business.QBDownloadSheet;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.WupServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full browser app is not installed; its prompts show and their buttons find it missing. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFullBrowserTest {

    private Activity mHost;
    private WupServer mServer;

    @Before
    public void setUp() throws Exception {
        mHost = DownloadRun.boot();
        mServer = DownloadRun.server();
        // The idle runs the main-looper work that opening the page posts, before any test begins.
        MidPage.handleAdsUrl(mHost, null, mServer.url() + "/", false);
        DownloadRun.idle(100);
    }

    /**
     * DownloadRun.waitFor steps the main looper 50 ms per round, so a dialog dismissed by posted
     * work can close; the test fails after 30 s of real time.
     */
    private static void waitClosed(String what, final Dialog dialog) throws Exception {
        DownloadRun.waitFor(what + " closed", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    /**
     * getNextStartedActivity pops one recorded intent per call and returns null when none are
     * left, so this loop both checks and drains them. An intent fails the test if either its
     * component or its explicit package names com.tencent.mtt.
     */
    private static void assertNothingStarted() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), started.getComponent() != null
                    && "com.tencent.mtt".equals(started.getComponent().getPackageName()));
            assertFalse(started.toString(), "com.tencent.mtt".equals(started.getPackage()));
        }
    }

    @Test
    public void upgradePromptAndSheetEntryTakeTheNotInstalledPath() throws Exception {
        // The test starts from the not-downloaded state, and the final asserts check that it is
        // unchanged.
        assertFalse(QBDownloadManager.getInstance().isQBDownloaded());

        // the download manager's "my files" row asks to upgrade the full browser app
        new DownloadView(mHost).show();
        DownloadRun.idle(100);
        View screen = DownloadRun.latestDialog().getWindow().getDecorView();
        DownloadRun.click(DownloadRun.text(screen, "我的文件"));
        DownloadRun.idle(100);
        // The dialog shown after the tap is taken to be the upgrade prompt; the title lookup fails
        // the test if that text is not shown.
        Dialog block = DownloadRun.latestDialog();
        View blockView = block.getWindow().getDecorView();
        DownloadRun.text(blockView, "升级最新版QQ浏览器");
        DownloadRun.click(DownloadRun.text(blockView, "立即升级"));
        // Pressing the upgrade button must close the prompt within 30 s.
        waitClosed("the upgrade prompt", block);

        // a document's sheet offers to open it with the full browser app
        DownloadInfo info = new DownloadInfo();
        info.url = mServer.url() + "/files/readme.txt";
        info.fileName = "readme.txt";
        QBDownloadSheet sheet = new QBDownloadSheet(mHost, "");
        sheet.setDownloadInfo(info);
        sheet.setFileName(info.fileName);
        // The sheet is set to the document type before it is shown; the next step expects its "打开"
        // button.
        sheet.refreshDownloadFileType(QBDownloadSheet.DOWNLOAD_FILE_TYPE_DOCUMENT);
        sheet.show(false);
        Dialog sheetDialog = DownloadRun.latestDialog();
        DownloadRun.click(DownloadRun.text(sheetDialog.getWindow().getDecorView(), "打开"));
        // Tapping open must close the sheet at once and leave a different dialog showing: the
        // loading dialog, which then has to close by itself.
        assertFalse(sheetDialog.isShowing());
        Dialog loading = DownloadRun.latestDialog();
        assertNotSame(sheetDialog, loading);
        assertTrue(loading.isShowing());
        DownloadRun.text(loading.getWindow().getDecorView(), "正在升级最新版QQ浏览器\n接入文件打开通道");
        waitClosed("the loading dialog", loading);

        // No activity of the full browser may have been started by either path.
        assertNothingStarted();
        assertFalse(QBDownloadManager.getInstance().isQBDownloaded());
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tencent.mtt"));
    }
}
