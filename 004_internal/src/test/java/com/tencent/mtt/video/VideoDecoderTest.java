package com.tencent.mtt.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.DecoderPluginManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The player without the decoder plug-in, its error path and the plug-in's download. */
@RunWith(RobolectricTestRunner.class)
public class VideoDecoderTest {

    static final String PLUGIN = "com.tencent.qb.plugin.videodecode";

    static AlertDialog dialog() {
        VideoRun.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * No decoder plug-in can be had: the page's video plays on the platform player; the plug-in
     * system asks for the plug-in's download and the user is asked (its size unknown); the
     * download ends in "unavailable" and the video goes on on the platform player; an error of
     * the platform player reaches the page and the player shows it.
     */
    @Test
    public void playsWithoutThePlugin() throws Exception {
        VideoRun run = VideoRun.boot();
        String url = run.url("/video/clip.mp4");
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(VideoRun.DURATION, 0);
        media.scheduleErrorAtOffset(20000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), media);
        H5VideoPlayer p = run.player(run.url("/video/page.html"), VideoRun.FEATURES);
        run.proxy.playVideo(VideoRun.info(url, run.url("/video/page.html"), 101), 1);
        run.surfaceCreated();
        run.waitForEvent("played");
        assertFalse(DecoderPluginManager.getInstance(run.activity).isPluginReady());
        assertTrue(p.isFallbackPlayer());
        assertEquals(IMediaPlayer.PlayerType.SYSTEM_PLAYER, p.getPlayerType());

        // the download of the plug-in is asked for: the user is asked first
        p.onNeedDownloadNotify(PLUGIN, false);
        AlertDialog ask = dialog();
        assertNotNull(ask);
        assertTrue(run.host.getEvents().contains("confirm 1"));
        String message = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.63"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VideoRun.idleFor(500);
        assertTrue(run.host.getEvents().contains("confirm 1 yes 0"));
        assertTrue(p.isPlaying());
        assertEquals(IMediaPlayer.PlayerType.SYSTEM_PLAYER, p.getPlayerType());

        // the platform player fails
        int n = run.proxy.getEvents().size();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        VideoRun.idleFor(25000);
        assertTrue(run.eventsFrom(n).toString(), run.eventsFrom(n).contains("error"));
        assertEquals(8, p.getStateCode());
        assertFalse(p.isPlaying());
        String shown = VideoRun.texts(run.activity.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains(TESResources.getString("video_error_adress")));
    }

    /**
     * A video whose source cannot be opened is not prepared: the page hears the error and the
     * player stays in its error state with the error shown.
     */
    @Test
    public void aSourceThatCannotBeOpenedIsAnError() throws Exception {
        VideoRun run = VideoRun.boot();
        String url = run.url("/video/clip.mp4");
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("cannot open"));
        H5VideoPlayer p = run.player(run.url("/video/page.html"), VideoRun.FEATURES);
        run.proxy.playVideo(VideoRun.info(url, run.url("/video/page.html"), 101), 1);
        run.surfaceCreated();
        VideoRun.idleFor(1000);
        assertTrue(run.proxy.getEvents().toString(), run.proxy.getEvents().contains("error"));
        assertFalse(run.proxy.getEvents().toString(), run.proxy.getEvents().contains("played"));
        assertEquals(8, p.getStateCode());
        String shown = VideoRun.texts(run.activity.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains(TESResources.getString("video_error_adress")));
    }

    /**
     * The plug-in system has the manager load the plug-in's libraries: without an unpacked folder
     * it answers 29, with a folder lacking the libraries 20; once the libraries are in, loading
     * again answers 0.
     */
    @Test
    public void loadingThePluginsLibraries() throws Exception {
        VideoRun run = VideoRun.boot();
        DecoderPluginManager manager = DecoderPluginManager.getInstance(run.activity);
        QBPluginItemInfo item = new QBPluginItemInfo();
        assertEquals(29, manager.load(PLUGIN, item, 0));
        File unzipped = new File(run.activity.getFilesDir(), "plugins/videodecode");
        unzipped.mkdirs();
        item.mUnzipDir = unzipped.getAbsolutePath();
        assertEquals(20, manager.load(PLUGIN, item, 0));

        // the software libraries loaded (as after a successful first load)
        Field flags = DecoderPluginManager.class.getDeclaredField("loadedFlags");
        flags.setAccessible(true);
        flags.setInt(manager, 1);
        assertEquals(0, manager.load(PLUGIN, item, 0));
    }

    /** Environments 5 and 6 are the inner ones. */
    @Test
    public void environmentsFiveAndSixAreInner() throws Exception {
        VideoRun run = VideoRun.boot();
        String page = run.url("/video/page.html");
        assertTrue(run.player(page, 1, 2, VideoRun.FEATURES).isNotInnerEnv());
        assertFalse(run.player(page, 1, 5, VideoRun.FEATURES).isNotInnerEnv());
        assertFalse(run.player(page, 1, 6, VideoRun.FEATURES).isNotInnerEnv());
    }
}
