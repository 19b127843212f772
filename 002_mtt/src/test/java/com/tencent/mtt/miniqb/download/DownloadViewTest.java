/*
 * Tests the download manager screen that DownloadView shows, after tasks have been prepared with
 * DownloadEngineTest's helpers. Each test first brings its tasks to a state (finished, paused or
 * failed). Then open() loads the test server's page and shows the screen. Rows are read as the
 * shown DownloadNormalView views in the screen, and a row's state is its second shown text. Taps
 * go to the list item that holds the row. Rows update on the main looper while downloads run on
 * their own threads, so each check polls with DownloadRun.waitFor. One test routes non-local HTTP
 * through a ProxySelector to reach the test server.
 */
package com.tencent.mtt.miniqb.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadNormalView;
import com.tencent.mtt.miniqb.download.business.DownloadView;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.WupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download manager screen, as the browser menu's downloads item opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadViewTest {

    private Activity mHost;
    private WupServer mServer;
    /**
     * The screen's decor view, set by open() and read by every row helper; it is null until open()
     * runs.
     */
    private View mScreen;

    @Before
    public void setUp() throws Exception {
        mHost = DownloadRun.boot();
        mServer = DownloadRun.server();
    }

    /**
     * Waits up to 60 s for status 3, the value these tests treat as finished, then returns the
     * task as the store holds it.
     */
    private DownloadTask finished(String path) throws Exception {
        DownloadTask t = DownloadEngineTest.start(mServer.url() + path);
        DownloadEngineTest.waitStatus(t.getDownloadTaskId(), 3, 60000);
        return DownloadEngineTest.stored(t.getDownloadTaskId());
    }

    /**
     * Once the task has data, cancelTask is expected to leave it at status 6, which these tests
     * treat as paused.
     */
    private DownloadTask paused(String path) throws Exception {
        DownloadTask t = DownloadEngineTest.start(mServer.url() + path);
        DownloadEngineTest.waitSize(t.getDownloadTaskId(), 50000);
        DownloadManager.getInstance().cancelTask(t.getDownloadTaskId());
        DownloadEngineTest.waitStatus(t.getDownloadTaskId(), 6, 30000);
        return DownloadEngineTest.stored(t.getDownloadTaskId());
    }

    /** The browser's page is open, and its menu's downloads item opens the screen. */
    private void open() {
        MidPage.handleAdsUrl(mHost, null, mServer.url() + "/", false);
        DownloadRun.idle(100);
        // The page must be open before the screen is shown.
        assertNotNull(BaseUiManager.getInstance().getMidpageView());
        new DownloadView(mHost).show();
        DownloadRun.idle(100);
        Dialog d = DownloadRun.latestDialog();
        assertTrue(d.isShowing());
        mScreen = d.getWindow().getDecorView();
        // The title lookup fails the test if the latest dialog is not the download screen.
        DownloadRun.text(mScreen, "文件下载");
    }

    /**
     * Returns the first RecyclerView found depth first under the screen.
     */
    private RecyclerView list() {
        return find(mScreen, RecyclerView.class);
    }

    /** The row views of the task rows, top to bottom. */
    private List<DownloadNormalView> rows() {
        List<DownloadNormalView> out = new ArrayList<DownloadNormalView>();
        collectRows(mScreen, out);
        return out;
    }

    /**
     * List.contains compares whole strings, so "readme.txt" does not match a longer name that
     * contains it.
     */
    private DownloadNormalView row(String fileName) {
        for (DownloadNormalView r : rows()) {
            if (DownloadRun.textsOf(r).contains(fileName)) {
                return r;
            }
        }
        throw new AssertionError("no row " + fileName + " in " + DownloadRun.textsOf(mScreen));
    }

    /**
     * The state is the row's second shown text. A row with fewer than two shown texts throws
     * IndexOutOfBoundsException.
     */
    private String state(String fileName) {
        return DownloadRun.textsOf(row(fileName)).get(1);
    }

    /**
     * endsWith is used because some states have text before the awaited part, such as the running
     * row's rate, which ends in "/S".
     */
    private void waitState(final String fileName, final String text) throws Exception {
        DownloadRun.waitFor(fileName + " showing " + text, 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state(fileName).endsWith(text);
            }
        });
    }

    /** The list item (the clickable row) that holds the row view. */
    private static View item(View row) {
        // Walks up parents to the direct child of the RecyclerView. A view outside any
        // RecyclerView ends in a ClassCastException or NullPointerException once the parents run
        // out.
        View v = row;
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void rowsShowTasksAndTapsPauseAndResume() throws Exception {
        // One finished task and one paused task give exactly two rows.
        finished("/files/readme.txt");
        DownloadTask slow = paused(DownloadEngineTest.SLOW);
        open();
        DownloadRun.text(mScreen, "我的文件");
        DownloadRun.text(mScreen, "最近下载");
        assertEquals(2, rows().size());
        assertEquals("下载完成", state("readme.txt"));
        // The actual state is passed as the message, so a failure shows it.
        assertTrue(state("slow.bin"), state("slow.bin").endsWith("已暂停"));

        // The first tap resumes the paused task.
        item(row("slow.bin")).performClick();
        // The rows follow the task on the screen's throttled refresh, which waits 1000 ms of the
        // main looper's clock after the last event; the download runs in real time. Once the store
        // says running, the clock is run past the throttle, so the refresh comes while it runs.
        DownloadEngineTest.waitStatus(slow.getDownloadTaskId(), 2, 30000);
        // 1100 ms exceeds the 1000 ms throttle.
        DownloadRun.idle(1100);
        waitState("slow.bin", "/S");
        // The second tap pauses the task again.
        item(row("slow.bin")).performClick();
        // the row shows the pause request (11) as paused; a tap resumes only once the engine paused
        DownloadEngineTest.waitStatus(slow.getDownloadTaskId(), 6, 30000);
        waitState("slow.bin", "已暂停");
        // The third tap resumes it, and the store must end at status 3.
        item(row("slow.bin")).performClick();
        waitState("slow.bin", "下载完成");
        assertEquals(3, DownloadEngineTest.stored(slow.getDownloadTaskId()).getStatus());
    }

    @Test
    public void tappingAFinishedRowOpensItOrOffersToDownloadItAgain() throws Exception {
        DownloadTask apk = finished("/files/risky.apk");
        DownloadTask gone = finished("/files/large.bin");
        // Drains the intents started by the finished downloads, so the next intent popped is the
        // one from the tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the install prompt of the download itself
        }
        // Deleting large.bin's file leaves its finished task pointing at a missing file.
        assertTrue(DownloadEngineTest.fileOf(gone).delete());
        open();

        // Tapping the finished APK must start an activity whose data is the file's Uri.
        item(row("risky.apk")).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Uri.fromFile(DownloadEngineTest.fileOf(apk)), install.getData());

        // The row whose file is gone asks to download it again, and confirming must re-create the
        // file.
        item(row("large.bin")).performClick();
        DownloadRun.idle(100);
        View ask = DownloadRun.latestDialog().getWindow().getDecorView();
        DownloadRun.text(ask, "文件已删除，确定重新下载？");
        DownloadRun.text(ask, "重新下载").performClick();
        waitState("large.bin", "下载完成");
        assertTrue(DownloadEngineTest.fileOf(gone).exists());
    }

    /**
     * A file the server does not have: the row shows the failure and a tap downloads it again. The
     * engine's failure probe of its fixed test address is routed to the server stand-in.
     */
    @Test
    public void failedRowShowsTheFailureAndATapRestartsIt() throws Exception {
        // Hosts that went through the proxy are recorded here, so the test can see the failure
        // probe.
        final List<String> asked = new ArrayList<String>();
        ProxySelector old = ProxySelector.getDefault();
        // The test server's port, taken from its URL.
        final InetSocketAddress local = new InetSocketAddress("127.0.0.1", Uri.parse(mServer.url()).getPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                asked.add(uri.getHost());
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, local));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            // nanoTime makes the path unique, so the server has no file at it when the download
            // starts.
            String path = "/files/later-" + System.nanoTime() + ".bin";
            DownloadTask t = DownloadEngineTest.start(mServer.url() + path);
            // Status 5 is the value these tests treat as failed.
            DownloadEngineTest.waitStatus(t.getDownloadTaskId(), 5, 60000);
            open();
            // substring(7) drops "/files/", which is seven characters, leaving the file name; for
            // example, "/files/later-42.bin" gives "later-42.bin".
            waitState(path.substring(7), "下载失败");
            // The probe's host, info.example, must show up in the proxy selector's record.
            DownloadRun.waitFor("the failure probe", 30000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return asked.contains("info.example");
                }
            });

            // Once the server has the file, a tap restarts the task, and all 100000 bytes must
            // arrive.
            mServer.addFile(path, "application/octet-stream", new byte[100000]);
            item(row(path.substring(7))).performClick();
            waitState(path.substring(7), "下载完成");
            assertEquals(100000, DownloadEngineTest.fileOf(DownloadEngineTest.stored(t.getDownloadTaskId())).length());
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void longPressSelectsRowsAndDeleteRemovesThemWithTheirFiles() throws Exception {
        DownloadTask keep = finished("/files/readme.txt");
        DownloadTask drop = finished("/files/large.bin");
        open();
        // performLongClick returns true only when the long press was handled; afterwards the
        // list's mMode must be 1.
        assertTrue(item(row("large.bin")).performLongClick());
        DownloadRun.idle(500);
        assertEquals(1, list().mMode);
        View delete = DownloadRun.text(mScreen, "删除");
        assertTrue(delete.isEnabled());
        delete.performClick();
        DownloadRun.idle(100);
        View ask = DownloadRun.latestDialog().getWindow().getDecorView();
        DownloadRun.text(ask, "删除所选下载任务？");
        // Ticking this option makes the delete remove the files as well as the tasks.
        DownloadRun.text(ask, "同时删除对应文件").performClick();
        DownloadRun.text(ask, "删除").performClick();

        final int dropId = drop.getDownloadTaskId();
        DownloadRun.waitFor("the selected row gone", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // stored returning null means the task is gone from the store.
                return DownloadEngineTest.stored(dropId) == null && rows().size() == 1;
            }
        });
        // The list must leave mode 1, and only the dropped task's file may be deleted.
        assertEquals(0, list().mMode);
        assertFalse(DownloadEngineTest.fileOf(drop).exists());
        assertTrue(DownloadEngineTest.fileOf(keep).exists());
        DownloadRun.text(mScreen, "readme.txt");
    }

    @Test
    public void clearAllKeepsFilesUnlessAskedAndLeavesTheEmptyList() throws Exception {
        DownloadTask a = finished("/files/readme.txt");
        // One finished task and one paused task, so clearing covers both states.
        DownloadTask b = paused("/files/slow2.bin");
        open();
        View clear = DownloadRun.text(mScreen, "清空");
        assertTrue(clear.isEnabled());
        clear.performClick();
        DownloadRun.idle(100);
        View ask = DownloadRun.latestDialog().getWindow().getDecorView();
        DownloadRun.text(ask, "清空所有下载任务？");
        // Confirms without ticking any file option, so both files must remain.
        DownloadRun.text(ask, "清空").performClick();

        DownloadRun.waitFor("the empty list", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().isEmpty() && DownloadManager.getAllTaskList(false).isEmpty();
            }
        });
        // With no task rows left, the adapter must still report exactly two items.
        assertEquals(2, list().getAdapter().getItemCount());
        // With nothing left to clear, the clear button must be disabled.
        assertFalse(DownloadRun.text(mScreen, "清空").isEnabled());
        assertTrue(DownloadEngineTest.fileOf(a).exists());
        assertTrue(DownloadEngineTest.fileOf(b).exists());
    }

    /**
     * Depth first, including v itself; returns the first match, or null when there is none.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Stops at a row without looking inside it, and skips rows that are not shown.
     */
    private static void collectRows(View v, List<DownloadNormalView> out) {
        if (v instanceof DownloadNormalView) {
            if (v.isShown()) {
                out.add((DownloadNormalView) v);
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectRows(g.getChildAt(i), out);
            }
        }
    }
}
