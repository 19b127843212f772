/*
 * Robolectric tests of two host-player cases: local files in one folder played in turn, and live
 * rtsp streams. Each test boots VideoRun, registers fake media with ShadowMediaPlayer and creates
 * an H5VideoPlayer. It drives the player through the proxy or playLive, raises surfaceCreated,
 * then waits on the proxy's events or polls the player. The local test relies on the player
 * listing the file's folder to pick the next video. The live test covers the host's own player,
 * then a page element handing the channel to the host's player after setHostPlayerEnv.
 */
package com.tencent.mtt.video;

import android.text.TextUtils;

import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Local files and live streams. */
@RunWith(RobolectricTestRunner.class)
public class VideoLocalLiveTest {

    /**
     * Creates a 1024-byte file of zeros. Only its name and presence matter to the folder lister,
     * because playback of the video files uses the fake media registered below.
     */
    static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[1024]);
        out.close();
        return f;
    }

    /**
     * The host's player opens a local file: it plays under its file name, the lister finds the
     * next video file of its folder (not the subtitles or other files), which plays when the
     * first ends.
     */
    @Test
    public void playsLocalFilesInTurn() throws Exception {
        final VideoRun run = VideoRun.boot();
        File dir = new File(run.activity.getFilesDir(), "movies");
        dir.mkdirs();
        // The folder holds two video files and two others; the lister must skip a.srt and
        // notes.txt and find b.mkv as the video after a.mp4.
        File first = file(dir, "a.mp4");
        file(dir, "a.srt");
        file(dir, "notes.txt");
        final File second = file(dir, "b.mkv");
        VideoRun.media(first.getAbsolutePath(), VideoRun.DURATION);
        VideoRun.media(second.getAbsolutePath(), VideoRun.DURATION);

        // Proxy type 3 with the file path as the page url opens the local file in the host's
        // player.
        final H5VideoPlayer p = run.player(first.getAbsolutePath(), 3, 2, VideoRun.FEATURES);
        run.proxy.playVideo(VideoRun.info(first.getAbsolutePath(), first.getAbsolutePath(), 102), 1);
        run.surfaceCreated();
        run.waitForEvent("played");
        // The title is the bare file name, not the full path.
        assertEquals("a.mp4", p.getTitle());
        assertTrue(p.hasNext());

        int n = run.proxy.getEvents().size();
        // 125 s of clock time carries a.mp4 to its end, so completion starts the next file.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
        VideoRun.idleFor(1000);
        run.surfaceCreated();
        VideoRun.waitFor("the next file plays in " + run.eventsFrom(n), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VideoRun.idle();
                return second.getAbsolutePath().equals(p.getVideoUrl()) && p.isPlaying();
            }
        });
        assertTrue(run.eventsFrom(n).contains("played"));
        assertEquals("b.mkv", p.getTitle());
        // b.mkv is the last video in the folder, so nothing follows it.
        assertFalse(p.hasNext());
    }

    /**
     * A live channel (the host marks it live): the host's own player plays it as live; a page's
     * element hands it to the host, whose own player plays it.
     */
    @Test
    public void playsLive() throws Exception {
        VideoRun run = VideoRun.boot();
        // The rtsp address is only a key; playback comes from the MediaInfo registered for it with
        // a 600000 ms length.
        String live = "rtsp://127.0.0.1:1/live/channel1";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(600000, 0));
        String page = run.url("/video/page.html");

        H5VideoPlayer own = run.player(page, 3, 2, VideoRun.FEATURES);
        H5VideoInfo info = VideoRun.info(live, page, 102);
        // The info is flagged live before playLive, as the host does for a channel.
        info.mLivePlay = true;
        own.playLive(info);
        run.surfaceCreated();
        run.waitForEvent("played");
        assertTrue(own.livePlay);
        assertTrue(own.isLiveStreaming());
        assertEquals(live, own.getVideoUrl());
        // canCollect answers false for the live channel.
        assertFalse(own.canCollect());

        // a page's element: the host's player takes the channel
        run.host.setHostPlayerEnv(run.env, new FeatureSupport(VideoRun.FEATURES));
        // Once the host has a player environment, a page element's playLive is passed on to the
        // host instead of being played in the element.
        H5VideoPlayer element = run.player(page, VideoRun.FEATURES);
        H5VideoInfo channel = VideoRun.info(live, page, 102);
        channel.mLivePlay = true;
        element.playLive(channel);
        run.surfaceCreated();
        // The host receives a play request for the channel, and the element itself keeps no url.
        assertTrue(run.host.getEvents().contains("play " + live));
        assertTrue(TextUtils.isEmpty(element.getVideoUrl()));
        // The host's player is the video manager's current player: a new one with proxy type 3,
        // like the host's own player above.
        final H5VideoPlayer hostsPlayer = VideoManager.getInstance().getCurrentPlayer();
        assertTrue(hostsPlayer != element);
        assertEquals(3, hostsPlayer.getProxyType());
        assertEquals(live, hostsPlayer.getVideoUrl());
        // Its playback starts after the hand-over, so it is polled with the looper idled.
        VideoRun.waitFor("the host's player plays the channel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VideoRun.idle();
                return hostsPlayer.isPlaying();
            }
        });
        assertTrue(hostsPlayer.livePlay);
        assertTrue(hostsPlayer.isLiveStreaming());
    }
}
