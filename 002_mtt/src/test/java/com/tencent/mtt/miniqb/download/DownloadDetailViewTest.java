/*
 * Runs DownloadDetailView against a real download served by the local WupServer. A slow file is
 * started, run to 50000 bytes and cancelled, and then the detail dialog is opened for its URL. The
 * test checks the dialog's texts, waits for the icon to load, and walks the one button from resume
 * through pause and resume again to the open action. Task state lives in the DownloadManager
 * singleton, and DownloadEngineTest's static helpers poll the stored row between clicks.
 */
package com.tencent.mtt.miniqb.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.widget.QBWebImageView;
import com.tencent.mtt.miniqb.download.business.DownloadDetailView;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import stubs.server.WupServer;

import static org.junit.Assert.assertEquals;

/** One task's detail page with its progress button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadDetailViewTest {

    /**
     * The activity returned by DownloadRun.boot is the context the detail view is built in.
     */
    private Activity mHost;
    private WupServer mServer;

    @Before
    public void setUp() throws Exception {
        mHost = DownloadRun.boot();
        mServer = DownloadRun.server();
    }

    @Test
    public void detailShowsIconNameAndItsButtonPausesResumesAndOpens() throws Exception {
        // A solid red PNG is served at its own path, so the view has to fetch the icon by URL.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.addFile("/files/slow-icon.png", "image/png", png.toByteArray());

        String url = mServer.url() + DownloadEngineTest.SLOW;
        DownloadTask task = DownloadEngineTest.start(url);
        final int id = task.getDownloadTaskId();
        // Waiting for 50000 bytes and then cancelling leaves a partly done task in status 6, whose
        // label is "继续下载".
        DownloadEngineTest.waitSize(id, 50000);
        DownloadManager.getInstance().cancelTask(id);
        DownloadEngineTest.waitStatus(id, 6, 30000);

        DownloadDetailView detail = new DownloadDetailView(mHost);
        detail.show(url, mServer.url() + "/files/slow-icon.png");
        // Lets the dialog be shown before its window is looked up.
        DownloadRun.idle(100);
        final View page = DownloadRun.latestDialog().getWindow().getDecorView();
        DownloadRun.text(page, "下载详情");
        DownloadRun.text(page, "slow.bin");
        final TextView button = DownloadRun.text(page, "继续下载");
        final QBWebImageView iconView = find(page);
        // One bitmap the size of the page is reused on every poll.
        final Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        DownloadRun.waitFor("the icon", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the page is drawn as the screen would draw it; drawing asks for the icon
                page.draw(new Canvas(screen));
                return !iconView.getIsDefaultImg();
            }
        });

        // The label changes at once, but the click's effect on the engine is seen only through the
        // stored status.
        button.performClick();
        assertEquals("正在下载", button.getText().toString());
        // a pause is taken once the engine runs the task again
        DownloadEngineTest.waitStatus(id, 2, 30000);
        // Clicking again stops the task, and the label returns to "继续下载" once status 6 is stored.
        button.performClick();
        DownloadEngineTest.waitStatus(id, 6, 30000);
        assertEquals("继续下载", button.getText().toString());
        button.performClick();
        // The last resume runs to status 3, and the label turns to "打开" only later, so it is
        // polled rather than checked at once.
        DownloadEngineTest.waitStatus(id, 3, 60000);
        DownloadRun.waitFor("the open label", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "打开".contentEquals(button.getText());
            }
        });
        button.performClick();
        // With no activity to open the file, the click ends in this toast text.
        assertEquals("手机中没有应用可以打开此文件。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search in child order that returns the first QBWebImageView found, or null when
     * the tree has none.
     */
    private static QBWebImageView find(View v) {
        if (v instanceof QBWebImageView) {
            return (QBWebImageView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                QBWebImageView found = find(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
