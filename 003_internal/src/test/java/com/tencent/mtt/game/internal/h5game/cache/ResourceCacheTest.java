/*
 * Drives H5GameCacheManager.fetchResoucePackage for game GameRun.GAME and records each listener
 * callback as a short token, so a whole run can be compared against one expected list string.
 * setUp boots the host and empties the zip download folder; fetch starts a package task and polls
 * until an error or finished token appears, then returns the recorded list. One test follows a
 * package that downloads and matches its MD5; the other serves a missing, an altered and a
 * truncated package and checks the code each run ends with, putting the original zip back
 * afterwards.
 */
package com.tencent.mtt.game.internal.h5game.cache;

import android.app.Activity;

import com.tencent.mtt.game.GameRun;
import com.tencent.mtt.miniqb.MiniQbHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.GameServants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A game's resource package is fetched for the cache: its information from getH5AppRes,
 * the zip from the stand-in, the MD5 check, then the signature check against the player's fixed
 * certificate, which refuses the stand-in's signer (error 34), so nothing enters the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    /**
     * Server path of the zip that the "main" fetch downloads (saved as 10001_main_3.zip); the
     * second test overwrites the bytes served here, so the finally block must restore them or
     * later runs would download the altered file.
     */
    private static final String ZIP = "/games/10001/10001_main_3.zip";

    private Activity mActivity;
    /**
     * Every read and write goes through the synchronized event and events methods, so appends from
     * the listener and the toString snapshot taken in fetch's poll do not interleave.
     */
    private final List<String> mEvents = new ArrayList<String>();

    /**
     * Each stage callback appends one token; the progress callbacks record nothing, so the
     * expected lists stay the same however many chunks arrive.
     */
    private final GameCacheFetchListener mListener = new GameCacheFetchListener() {
        @Override
        public void onResourceInfoFetched(boolean success) {
            event("info " + success);
        }

        @Override
        public void onGameCacheReady(int version) {
            event("ready " + version);
        }

        @Override
        public void onStartDownload() {
            event("download");
        }

        @Override
        public void onDownloadProgress(int progress) {
        }

        @Override
        public void onDownloadFinished() {
            event("downloaded");
        }

        @Override
        public void onStartUnzip() {
            event("unzip");
        }

        @Override
        public void onUnzipProgress(int progress) {
        }

        @Override
        public void onUnzipFinished() {
            event("unzipped");
        }

        @Override
        public void onTaskFinished(int version) {
            event("finished " + version);
        }

        @Override
        public void onError(int reason) {
            event("error " + reason);
        }
    };

    private synchronized void event(String event) {
        mEvents.add(event);
    }

    /**
     * Returns a List.toString snapshot such as "[download, downloaded, error 34]", which is the
     * form the tests compare with assertEquals.
     */
    private synchronized String events() {
        return mEvents.toString();
    }

    @Before
    public void setUp() throws Exception {
        mActivity = GameRun.boot();
        // a zip an earlier run left there would be taken without a download
        File[] left = new File(H5GameCacheManager.getZipDownloadFolder()).listFiles();
        // listFiles returns null when the folder does not exist, and the loop condition treats
        // that as nothing to delete.
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        // setUp is also called in the middle of a test, so clearing here lets each later fetch
        // start from an empty list.
        synchronized (this) {
            mEvents.clear();
        }
    }

    /**
     * Blocks until the list holds an error or a finished token; any error stops the wait, so a run
     * that fails early returns only the tokens recorded up to that point.
     */
    private String fetch(String resName) throws Exception {
        H5GameCacheManager.getInstance().fetchResoucePackage(mActivity, GameRun.GAME, resName, 0, mListener);
        GameRun.waitFor("the package task's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events().contains("error") || events().contains("finished");
            }
        });
        return events();
    }

    @Test
    public void thePackageIsDownloadedAndPassesItsMd5ButTheFixedCertificateRefusesItsSigner() throws Exception {
        String events = fetch("main");
        assertTrue(MiniQbHost.server().calls().contains("qbopenwebserver.getH5AppRes"));
        assertEquals("[download, downloaded, error 34]", events);
        // The downloaded zip stays in the folder after the refusal, and its digest equals the
        // servants' packageMd5, so this failure does not come from the checksum.
        File zip = new File(H5GameCacheManager.getZipDownloadFolder(), "10001_main_3.zip");
        assertTrue(zip.isFile());
        assertEquals(GameServants.of(MiniQbHost.server()).packageMd5(GameRun.GAME, "main"), md5(zip));
        assertNull("nothing entered the cache",
                H5GameCacheManager.getInstance().loadResource(GameRun.url("/games/10001/game.js"), GameRun.GAME));
    }

    @Test
    public void aPackageTheServerDoesNotHaveOrThatDiffersFromItsMd5OrIsCutShortEndsInItsErrorCode() throws Exception {
        // No download tokens come before error 12, so this failure happens before any download
        // starts.
        assertEquals("no such package", "[error 12]", fetch("extra"));

        byte[] original = read(GameRun.url(ZIP));
        byte[] changed = original.clone();
        // Flipping the lowest bit of the middle byte keeps the length unchanged, so only the
        // checksum can detect it; for a 1000-byte zip this changes byte 500.
        changed[changed.length / 2] ^= 1;
        try {
            // Clears the zip left by the previous fetch, which would otherwise be taken without a
            // download, and clears the event list.
            setUp();
            MiniQbHost.server().addFile(ZIP, "application/zip", changed);
            assertEquals("MD5 differs", "[download, downloaded, error 33]", fetch("main"));

            setUp();
            MiniQbHost.server().addFile(ZIP, "application/zip", original);
            // dropOnce with half the length breaks one response off partway, so the run ends in
            // error 14 without a downloaded token.
            MiniQbHost.server().dropOnce(ZIP, original.length / 2);
            String events = fetch("main");
            assertTrue("cut short: " + events, events.endsWith("error 14]"));
            assertFalse(events.contains("downloaded"));
        } finally {
            MiniQbHost.server().addFile(ZIP, "application/zip", original);
        }
    }

    /**
     * Reads the whole body into memory in 8192-byte chunks until read returns -1; the finally
     * block closes the stream even when a read throws.
     */
    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Hex-encodes the MD5 digest in lowercase with two digits per byte; masking with 0xff turns a
     * negative byte such as -1 into 255, so it prints as ff and not as ffffffff.
     */
    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
