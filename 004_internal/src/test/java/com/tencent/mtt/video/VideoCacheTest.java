package com.tencent.mtt.video;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.cache.CacheConfig;
import com.tencent.mtt.video.internal.cache.HttpCacheTask;
import com.tencent.mtt.video.internal.cache.MediaCacheTask;
import com.tencent.mtt.video.internal.cache.PieceCacheTask;
import com.tencent.mtt.video.internal.cache.WonderCacheManager;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The video caches over the host's downloader (HTTP ranges from the stand-in server), as
 * the decoder plug-in's native player reads them through the engine's cache manager.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    /** One reader of a cache task (what the native player or a preloader is to it). */
    static class Reader implements IWonderCacheTaskOwner {
        final int priority;
        final List<String> events = new ArrayList<String>();

        Reader(int priority) {
            this.priority = priority;
        }

        synchronized List<String> events() {
            return new ArrayList<String>(events);
        }

        @Override
        public boolean canMemoryCache() {
            return true;
        }

        @Override
        public String getJumpUrl(String url) {
            return null;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public boolean getPrivateBrowsing(String referrer) {
            return false;
        }

        @Override
        public String getUA() {
            return "reader";
        }

        @Override
        public boolean supportParallelDownload() {
            return false;
        }

        @Override
        public synchronized void onCacheCompletion(IWonderCacheTask task, long totalDownloaded, long totalSize,
                boolean hlsCacheFinished) {
            events.add("completion " + totalSize + " " + hlsCacheFinished);
        }

        @Override
        public synchronized void onCacheError(IWonderCacheTask task, int errorCode, String errorMsg) {
            events.add("error " + errorCode);
        }

        @Override
        public synchronized void onCacheInfo(IWonderCacheTask task) {
            events.add("info " + task.getHttpStatus());
        }

        @Override
        public void onCacheProgress(IWonderCacheTask task, int progress, long totalDownloaded, int bufferedPercent) {
        }
    }

    static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** Reads n bytes (or up to the end, -1) the way the native reader does: 0 means "not yet". */
    static byte[] read(IWonderCacheTask task, int n) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long end = System.currentTimeMillis() + 10000;
        while (out.size() < n) {
            int r = task.fillBuffer(buf, 0, Math.min(buf.length, n - out.size()));
            if (r < 0) {
                break;
            }
            if (r == 0) {
                if (System.currentTimeMillis() > end) {
                    fail("no data after " + out.size() + " bytes");
                }
                Thread.sleep(10);
            }
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    /** What the next read answers once it answers something (-1 the end). */
    static int next(IWonderCacheTask task) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        int r;
        while ((r = task.fillBuffer(new byte[16], 0, 16)) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return r;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The memory task reads a video from its start and seeks past what it has (a new ranged
     * request); a file task caches a video whole and moves it to its final file; a cache kept in
     * another folder is moved into the host's folder when the page plays that video again; and
     * removeCache deletes it.
     */
    @Test
    public void cachesOverTheHostsDownloader() throws Exception {
        VideoRun run = VideoRun.boot();
        final byte[] clip = bytes(300000, 7);
        run.server.addFile("/cache/clip.mp4", "video/mp4", clip);
        String url = run.url("/cache/clip.mp4");
        WonderCacheManager mgr = (WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr();

        // in memory: the start, then a seek beyond what is buffered
        Reader reader = new Reader(0);
        IWonderCacheTask memory = mgr.getCacheTask(url, reader, null, null);
        assertTrue(memory instanceof HttpCacheTask);
        ((HttpCacheTask) memory).start();
        assertArrayEquals(Arrays.copyOfRange(clip, 0, 1000), read(memory, 1000));
        // paused and resumed: the bytes go on from where they were read
        memory.pause(false);
        memory.resume(false);
        assertArrayEquals(Arrays.copyOfRange(clip, 1000, 11000), read(memory, 10000));
        memory.seek(0, 250000, 0);
        assertArrayEquals(Arrays.copyOfRange(clip, 250000, 260000), read(memory, 10000));
        // back before what was read: a new request from there
        memory.seek(0, 100000, 0);
        assertArrayEquals(Arrays.copyOfRange(clip, 100000, clip.length), read(memory, clip.length));
        assertEquals(-1, next(memory));
        mgr.releaseTask(url, reader);

        // to a file: cached whole, then moved to its final place
        File cacheDir = new File(run.host.getVideoCacheDir());
        final File finalFile = new File(run.activity.getFilesDir(), "videos/clip.mp4");
        final Reader fileReader = new Reader(0);
        final IWonderCacheTask file = mgr.getCacheTask(url, fileReader, cacheDir.getPath(), finalFile.getPath());
        assertTrue(file instanceof MediaCacheTask);
        assertTrue(file.isUseFileCache());
        ((MediaCacheTask) file).start();
        waitFor("the file cache completes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fileReader.events().contains("completion " + clip.length + " true");
            }
        });
        assertArrayEquals(clip, Files.readAllBytes(finalFile.toPath()));
        assertFalse(WonderCacheManager.getCacheFolder(url, cacheDir.getPath()).exists());
        assertArrayEquals(clip, read(file, clip.length));

        // a cache another player left in its own folder (no final file)
        File otherDir = new File(run.activity.getCacheDir(), "other_cache");
        String next = run.url("/cache/next.mp4");
        final byte[] nextBytes = bytes(120000, 8);
        run.server.addFile("/cache/next.mp4", "video/mp4", nextBytes);
        final Reader other = new Reader(1);
        IWonderCacheTask left = mgr.getCacheTask(next, other, otherDir.getPath(), null);
        ((MediaCacheTask) left).start();
        waitFor("the other folder's cache completes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.events().contains("completion " + nextBytes.length + " false");
            }
        });
        mgr.releaseTask(next, other);
        File leftFolder = WonderCacheManager.getCacheFolder(next, otherDir.getPath());
        assertTrue(new File(leftFolder, "data.dat").isFile());

        // the page plays that video with the cache's place and position: it moves to the host's folder
        VideoRun.media(next, VideoRun.DURATION);
        run.player(run.url("/video/page.html"), VideoRun.FEATURES);
        H5VideoInfo info = VideoRun.info(next, run.url("/video/page.html"), 101);
        info.mVideoCachePath = otherDir.getPath();
        info.mCacheFilePos = 60000;
        run.proxy.playVideo(info, 1);
        VideoRun.idle();
        File moved = WonderCacheManager.getCacheFolder(next, cacheDir.getPath());
        assertFalse(leftFolder.exists());
        assertArrayEquals(nextBytes, Files.readAllBytes(new File(moved, "data.dat").toPath()));
        assertEquals(60000, CacheConfig.loadFromFile(new File(moved, "config.dat")).bufferPos);

        mgr.removeCache(next);
        assertFalse(moved.exists());
    }

    /**
     * A piece playlist ("yunbo://" + its JSON): the task serves the m3u8 it builds, then each
     * piece's bytes through its own ranged download; when a piece ends, the next one follows.
     */
    @Test
    public void piecesArePlayedInTurn() throws Exception {
        VideoRun run = VideoRun.boot();
        byte[] first = bytes(70000, 1);
        byte[] second = bytes(50000, 2);
        run.server.addFile("/cache/piece0.ts", "video/mp2t", first);
        run.server.addFile("/cache/piece1.ts", "video/mp2t", second);
        String json = "{\"piece_info\":["
                + "{\"tc_url\":\"" + run.url("/cache/piece0.ts") + "\",\"tc_cookie\":\"\",\"piece_time\":4500,\"tc_size\":70000},"
                + "{\"tc_url\":\"" + run.url("/cache/piece1.ts") + "\",\"tc_cookie\":\"\",\"piece_time\":3000,\"tc_size\":50000}]}";
        String url = "yunbo://" + URLEncoder.encode(json, "utf-8");
        WonderCacheManager mgr = (WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr();

        IWonderCacheTask task = mgr.getCacheTask(url, new Reader(0), null, null);
        assertTrue(task instanceof PieceCacheTask);
        assertEquals(2, task.getVideoType());
        String playlist = new String(read(task, 100000), "UTF-8");
        assertTrue(playlist, playlist.startsWith("#EXTM3U\n"));
        assertTrue(playlist, playlist.contains("#EXTINF:4, no desc\n" + run.url("/cache/piece0.ts") + "\n"
                + "#EXTINF:3, no desc\n" + run.url("/cache/piece1.ts") + "\n"));

        // the reader opens the first piece, 1000 bytes in
        task.seek(0, 1000, 0);
        assertArrayEquals(Arrays.copyOfRange(first, 1000, first.length), read(task, first.length - 1000));
        // the end of the first piece: the second follows
        assertEquals(-1, next(task));
        assertArrayEquals(second, read(task, second.length));
        assertEquals(-1, next(task));
        assertEquals(-1, next(task));

        // back to the first piece by seeking to it
        task.seek(0, 0, 0);
        assertArrayEquals(Arrays.copyOfRange(first, 0, 5000), read(task, 5000));
        task.stop();
    }
}
