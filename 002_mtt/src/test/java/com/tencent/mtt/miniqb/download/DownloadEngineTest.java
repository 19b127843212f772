/*
 * Drives the download engine through DownloadManager against files served by the local WupServer.
 * The scenarios cover start, cancel, resume, restart, rename and delete, reloading the store after
 * a new boot, network changes, and what follows a completed APK. Results are read from the stored
 * rows through DownloadproviderHelper, not from the in-memory task objects, and waitStatus and
 * waitSize poll those rows until a condition holds or the time runs out. The static helpers are
 * shared with DownloadDetailViewTest. setUp boots the module again before each test, and two tests
 * call boot a second time mid-test to simulate a restart over the same data.
 */
package com.tencent.mtt.miniqb.download;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.utils.QSize;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.WupServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine and its store, through DownloadManager as the sheets and screens call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadEngineTest {

    /**
     * Path of the slowly served file that most tests pause mid-way; DownloadDetailViewTest uses it
     * too.
     */
    static final String SLOW = "/files/slow.bin";

    private WupServer mServer;
    /**
     * The list is wrapped as synchronized because observer callbacks add to it while the test
     * thread reads it inside waitFor and the final check.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        DownloadRun.boot();
        mServer = DownloadRun.server();
    }

    /**
     * The file name is the URL's last path segment: ".../files/slow.bin" gives "slow.bin". A URL
     * without '/' is used whole, since lastIndexOf gives -1 and -1 + 1 is 0.
     */
    static DownloadTask start(String url) {
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.fileName = url.substring(url.lastIndexOf('/') + 1);
        return DownloadManager.getInstance().startDownloadTask(info);
    }

    /**
     * Reads the row from the provider and gives null once the task is deleted, which several tests
     * check.
     */
    static DownloadTask stored(int id) {
        return DownloadproviderHelper.getDownloadTask(id);
    }

    /**
     * A missing row counts as not yet reached, so the wait also covers a row that has not been
     * written yet.
     */
    static void waitStatus(final int id, final int status, long ms) throws Exception {
        DownloadRun.waitFor("status " + status + " of task " + id, ms, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadTask t = stored(id);
                return t != null && t.getStatus() == status;
            }
        });
    }

    /**
     * Uses a fixed 60000 ms limit and is met by any downloaded size at or above atLeast.
     */
    static void waitSize(final int id, final long atLeast) throws Exception {
        DownloadRun.waitFor(atLeast + " bytes of task " + id, 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadTask t = stored(id);
                return t != null && t.getDownloadedSize() >= atLeast;
            }
        });
    }

    static File fileOf(DownloadTask t) {
        return new File(t.getFileFolderPath(), t.getFileName());
    }

    /**
     * Compares the file on disk with a fresh fetch of the same path, so a gap or repeated bytes
     * fails the test.
     */
    void assertWhole(int id, String path) throws Exception {
        DownloadTask t = stored(id);
        assertArrayEquals(DownloadPageTest.fetch(mServer.url() + path), Files.readAllBytes(fileOf(t).toPath()));
    }

    private TaskObserver recorder() {
        return new TaskObserver() {
            @Override public void onTaskCreated(Task task) { mEvents.add("created"); }
            @Override public void onTaskStarted(Task task) { mEvents.add("started"); }
            // Only the first progress is recorded, so indexOf("progress") marks the first one,
            // which the last check needs to come after "started".
            @Override public void onTaskProgress(Task task) { if (!mEvents.contains("progress")) mEvents.add("progress"); }
            @Override public void onTaskFailed(Task task) { mEvents.add("failed"); }
            @Override public void onTaskCompleted(Task task) { mEvents.add("completed"); }
            @Override public void onTaskExtEvent(Task task) { }
        };
    }

    @Test
    public void startPauseResumeCompletesAndObserversFollow() throws Exception {
        DownloadManager.getInstance().addTaskObserver(recorder());
        DownloadTask task = start(mServer.url() + SLOW);
        int id = task.getDownloadTaskId();
        // -1 is the id given when no task was created.
        assertTrue(id != -1);
        waitSize(id, 200000);
        assertTrue(DownloadManager.getInstance().isOnGoing(mServer.url() + SLOW));

        DownloadManager.getInstance().cancelTask(id);
        waitStatus(id, 6, 30000);
        // Some bytes kept, but fewer than 1572864, shows that the cancel stopped the download
        // mid-way.
        long kept = stored(id).getDownloadedSize();
        assertTrue(kept > 0 && kept < 1572864);

        DownloadManager.getInstance().resumeTask(id);
        waitStatus(id, 3, 60000);
        assertWhole(id, SLOW);
        assertTrue(DownloadManager.getInstance().isCompletedTask(mServer.url() + SLOW));
        // After completion the single task counts as downloaded and no unfinished task remains.
        assertEquals(1, DownloadManager.getInstance().getDownloadedTaskList(false).size());
        assertTrue(DownloadManager.getInstance().notCompletedTaskList(false).isEmpty());
        DownloadRun.waitFor("the completed event", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEvents.contains("completed");
            }
        });
        // The event list is the failure message, so an unexpected order shows what happened.
        assertTrue(mEvents.toString(), mEvents.indexOf("started") >= 0 && mEvents.indexOf("progress") > mEvents.indexOf("started"));
    }

    /** The app's own package file (a real APK written by the build) stands as the downloaded app. */
    @Test
    public void completedApkIsScannedOfferedForInstallAndReported() throws Exception {
        // The file is read relative to the working directory and served as the download.
        byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        mServer.addFile("/files/app.apk", "application/vnd.android.package-archive", apk);
        DownloadTask task = start(mServer.url() + "/files/app.apk");
        waitStatus(task.getDownloadTaskId(), 3, 60000);
        final File file = fileOf(stored(task.getDownloadTaskId()));

        final Intent[] started = new Intent[1];
        DownloadRun.waitFor("the install prompt", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes one intent off the queue per call, so the one found
                // is kept in the array for the checks after the wait.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        DownloadRun.waitFor("the media scan", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())) {
                        return true;
                    }
                }
                return false;
            }
        });

        DownloadRun.waitFor("the APK report", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mServer.reports().isEmpty();
            }
        });
        // The latest report is the one checked.
        ApkInfoReportReq report = mServer.reports().get(mServer.reports().size() - 1);
        assertEquals("com.cyrofen.ruifu", report.packageName);
        assertEquals(4096, report.segmentSize);
        // The report must carry the MD5 of the file's last 4096 bytes. Both hex strings are
        // lowercase, so case in the report does not matter.
        byte[] tail = java.util.Arrays.copyOfRange(apk, apk.length - 4096, apk.length);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(tail)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        assertEquals(md5.toString(), report.segmentMd5.toLowerCase(java.util.Locale.ROOT));
    }

    /** The icon the page gave for an APK is kept beside it (at the icon size) and follows a rename. */
    @Test
    public void apkIconIsKeptBesideTheFileAndFollowsARename() throws Exception {
        // The served icon is exactly the icon size, so the kept file's width can be compared with
        // it directly.
        QSize size = DLMttFileUtils.getDownloadFileTypeIconSize(MidPageController.sContext);
        Bitmap icon = Bitmap.createBitmap(size.mWidth, size.mHeight, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.addFile("/files/risky-icon.png", "image/png", png.toByteArray());

        DownloadInfo info = new DownloadInfo();
        info.url = mServer.url() + "/files/risky.apk";
        info.fileName = "risky.apk";
        info.mIconUrl = mServer.url() + "/files/risky-icon.png";
        final DownloadTask task = DownloadManager.getInstance().startDownloadTask(info);
        waitStatus(task.getDownloadTaskId(), 3, 60000);
        final File dir = fileOf(stored(task.getDownloadTaskId())).getParentFile();
        DownloadRun.waitFor("the icon file", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The icon is a hidden file named "." + file name + ".png.icon": "risky.apk" gives
                // ".risky.apk.png.icon", and after the rename ".app.apk.png.icon".
                return new File(dir, ".risky.apk.png.icon").exists();
            }
        });

        assertTrue(DownloadManager.getInstance().renameTaskFileName(info.url, "app.apk"));
        Bitmap kept = BitmapFactory.decodeFile(new File(dir, ".app.apk.png.icon").getPath());
        assertEquals(size.mWidth, kept.getWidth());
        int pixel = kept.getPixel(size.mWidth / 2, size.mHeight / 2);
        // The centre pixel must still be pure blue, so the kept image is the served one.
        assertTrue(Color.blue(pixel) > 250 && Color.red(pixel) == 0 && Color.green(pixel) == 0);
    }

    @Test
    public void droppedConnectionIsRetriedAndTheFileStaysWhole() throws Exception {
        // dropOnce is given large.bin and 300000. The whole-file comparison then shows the retried
        // download neither skipped nor repeated bytes.
        mServer.dropOnce("/files/large.bin", 300000);
        DownloadTask task = start(mServer.url() + "/files/large.bin");
        waitStatus(task.getDownloadTaskId(), 3, 60000);
        assertWhole(task.getDownloadTaskId(), "/files/large.bin");
    }

    /** A file that can no longer be written (a folder took its place while paused) fails the task with error 3. */
    @Test
    public void aFailedWriteFailsTheTask() throws Exception {
        final int id = start(mServer.url() + SLOW).getDownloadTaskId();
        waitSize(id, 100000);
        DownloadManager.getInstance().cancelTask(id);
        waitStatus(id, 6, 30000);
        File file = fileOf(stored(id));
        // A directory now sits where the file was, so the resumed write cannot open it.
        assertTrue(file.delete() && file.mkdir());

        DownloadManager.getInstance().resumeTask(id);
        // Waiting for either end state makes a wrong outcome show in the assertions below rather
        // than as a timeout.
        DownloadRun.waitFor("the task's end", 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(id).getStatus() == 3 || stored(id).getStatus() == 5;
            }
        });
        assertEquals(5, stored(id).getStatus());
        assertEquals(3, stored(id).getErrorCode());
    }

    @Test
    public void storedTasksComeBackAtStartAndResumeWhereTheyStopped() throws Exception {
        DownloadTask task = start(mServer.url() + SLOW);
        final int id = task.getDownloadTaskId();
        waitSize(id, 200000);
        DownloadManager.getInstance().cancelTask(id);
        waitStatus(id, 6, 30000);
        long kept = stored(id).getDownloadedSize();

        // the module starts again over the same data: the store is read back
        DownloadRun.flushStore();
        DownloadRun.boot();
        DownloadManager.getInstance().loadDataFromSDCard();
        List<DownloadTask> back = DownloadManager.getInstance().notCompletedTaskList(false);
        assertEquals(1, back.size());
        assertEquals(id, back.get(0).getDownloadTaskId());
        // The reloaded task keeps status 6 and the same downloaded size, so resuming continues
        // from the stored offset.
        assertEquals(6, back.get(0).getStatus());
        assertEquals(kept, back.get(0).getDownloadedSize());

        DownloadManager.getInstance().resumeTask(id);
        waitStatus(id, 3, 60000);
        assertWhole(id, SLOW);
    }

    /**
     * Rows a stopped process left mid-way are settled when the engine starts: a running one starts
     * again, a pending pause becomes an automatic pause, a pending delete is carried out.
     */
    @Test
    public void startSettlesTasksLeftRunningPausingOrDeleting() throws Exception {
        DownloadTask running = start(mServer.url() + SLOW);
        DownloadTask pausing = start(mServer.url() + "/files/slow2.bin");
        DownloadTask deleting = start(mServer.url() + "/files/readme.txt");
        waitStatus(deleting.getDownloadTaskId(), 3, 60000);
        waitSize(running.getDownloadTaskId(), 100000);
        DownloadManager.getInstance().cancelTask(running.getDownloadTaskId());
        DownloadManager.getInstance().cancelTask(pausing.getDownloadTaskId());
        waitStatus(running.getDownloadTaskId(), 6, 30000);
        waitStatus(pausing.getDownloadTaskId(), 6, 30000);
        File deletedFile = fileOf(stored(deleting.getDownloadTaskId()));
        // Rows are rewritten directly in the store, bypassing the engine: the running task gets
        // DT_RUNNING, the paused one DT_PAUSE, and the finished readme DT_FAILED.
        setStoredStatus(running.getDownloadTaskId(), DownloadTask.DT_RUNNING);
        setStoredStatus(pausing.getDownloadTaskId(), DownloadTask.DT_PAUSE);
        setStoredStatus(deleting.getDownloadTaskId(), DownloadTask.DT_FAILED);
        DownloadRun.flushStore();

        DownloadRun.boot();
        // Getting the instance alone is enough for startup to settle the rewritten rows.
        DownloadManager.getInstance();
        waitStatus(running.getDownloadTaskId(), 3, 60000);
        // The DT_RUNNING row starts again and completes; the DT_PAUSE row becomes DT_AUTO_PAUSED,
        // and the DT_FAILED row is removed together with its file.
        assertWhole(running.getDownloadTaskId(), SLOW);
        assertEquals(DownloadTask.DT_AUTO_PAUSED, stored(pausing.getDownloadTaskId()).getStatus());
        assertNull(stored(deleting.getDownloadTaskId()));
        assertFalse(deletedFile.exists());

        DownloadManager.getInstance().resumeTask(pausing.getDownloadTaskId());
        waitStatus(pausing.getDownloadTaskId(), 3, 60000);
        assertWhole(pausing.getDownloadTaskId(), "/files/slow2.bin");
    }

    /**
     * Updates only the status column of the row with this id.
     */
    static void setStoredStatus(int id, byte status) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("status", status);
        DownloadproviderHelper.updateTask(cv, false);
    }

    @Test
    public void losingTheNetworkPausesAndWifiResumesOnlyThosePausedForIt() throws Exception {
        DownloadTask byNet = start(mServer.url() + SLOW);
        DownloadTask byUser = start(mServer.url() + "/files/slow2.bin");
        // This task is cancelled before the network change, so it is paused by the user rather
        // than by the network.
        waitSize(byUser.getDownloadTaskId(), 50000);
        DownloadManager.getInstance().cancelTask(byUser.getDownloadTaskId());
        waitStatus(byUser.getDownloadTaskId(), 6, 30000);
        waitSize(byNet.getDownloadTaskId(), 100000);

        // Sets the network to -1 and sends the connectivity broadcast so that the engine reads the
        // new state.
        DownloadRun.setNetwork(-1);
        MidPageController.sContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitStatus(byNet.getDownloadTaskId(), 6, 30000);
        assertTrue(stored(byNet.getDownloadTaskId()).getIsPausdedByNoWifi());

        DownloadRun.setNetwork(ConnectivityManager.TYPE_WIFI);
        MidPageController.sContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitStatus(byNet.getDownloadTaskId(), 3, 60000);
        assertWhole(byNet.getDownloadTaskId(), SLOW);
        // The Wi-Fi return resumes only the task paused by the network; the user-paused one stays
        // at 6.
        assertEquals(6, stored(byUser.getDownloadTaskId()).getStatus());
    }

    @Test
    public void renamingARunningTaskFinishesItUnderTheNewName() throws Exception {
        DownloadTask task = start(mServer.url() + SLOW);
        int id = task.getDownloadTaskId();
        waitSize(id, 100000);
        File old = fileOf(stored(id));
        // Renaming while the task runs: it completes under "moved.bin", the old path is gone and
        // the content is whole.
        assertTrue(DownloadManager.getInstance().renameTaskFileName(mServer.url() + SLOW, "moved.bin"));
        waitStatus(id, 3, 60000);
        assertEquals("moved.bin", stored(id).getFileName());
        assertFalse(old.exists());
        assertWhole(id, SLOW);
    }

    @Test
    public void startingAUrlAgainKeepsOneTaskUnlessItsFileWasDeleted() throws Exception {
        String url = mServer.url() + SLOW;
        DownloadTask first = start(url);
        waitSize(first.getDownloadTaskId(), 50000);
        // Starting the same URL again returns the existing task's id instead of creating a second
        // task.
        DownloadTask again = start(url);
        assertEquals(first.getDownloadTaskId(), again.getDownloadTaskId());
        waitStatus(first.getDownloadTaskId(), 3, 60000);
        assertEquals(1, DownloadManager.getAllTaskList(false).size());

        File file = fileOf(stored(first.getDownloadTaskId()));
        // Once the file is deleted, starting the URL again gives a new id, removes the old row and
        // writes to the same path.
        assertTrue(file.delete());
        final DownloadTask fresh = start(url);
        assertTrue(fresh.getDownloadTaskId() != first.getDownloadTaskId());
        waitStatus(fresh.getDownloadTaskId(), 3, 60000);
        assertNull(stored(first.getDownloadTaskId()));
        assertEquals(1, DownloadManager.getAllTaskList(false).size());
        assertEquals(file, fileOf(stored(fresh.getDownloadTaskId())));
        assertWhole(fresh.getDownloadTaskId(), SLOW);
    }

    @Test
    public void deleteRenameAndRestartActOnTheStoreAndTheFiles() throws Exception {
        DownloadTask a = start(mServer.url() + "/files/readme.txt");
        DownloadTask b = start(mServer.url() + "/files/large.bin");
        waitStatus(a.getDownloadTaskId(), 3, 60000);
        waitStatus(b.getDownloadTaskId(), 3, 60000);
        File fileA = fileOf(stored(a.getDownloadTaskId()));
        File fileB = fileOf(stored(b.getDownloadTaskId()));

        assertTrue(DownloadManager.getInstance().renameTaskFileName(mServer.url() + "/files/readme.txt", "notes.txt"));
        assertFalse(fileA.exists());
        File renamed = new File(fileA.getParentFile(), "notes.txt");
        assertTrue(renamed.exists());
        assertEquals("notes.txt", stored(a.getDownloadTaskId()).getFileName());

        // The restarted completed task runs to completion again and the file is still whole.
        DownloadManager.getInstance().restartTask(b.getDownloadTaskId());
        waitStatus(b.getDownloadTaskId(), 3, 60000);
        assertWhole(b.getDownloadTaskId(), "/files/large.bin");

        // deleteTask with false keeps the renamed file on disk, and with true removes large.bin,
        // as the checks after the wait show.
        DownloadManager.getInstance().deleteTask(a.getDownloadTaskId(), false);
        DownloadManager.getInstance().deleteTask(b.getDownloadTaskId(), true);
        final int idA = a.getDownloadTaskId();
        final int idB = b.getDownloadTaskId();
        DownloadRun.waitFor("both rows gone", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(idA) == null && stored(idB) == null;
            }
        });
        assertTrue(renamed.exists());
        assertFalse(fileB.exists());
        assertTrue(DownloadManager.getAllTaskList(false).isEmpty());
        // After deletion no downloaded-file info is found for the URL.
        assertNull(DownloadManager.getInstance().getDownloadedFileInfo(mServer.url() + "/files/large.bin"));
    }
}
