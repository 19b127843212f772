/*
 * Robolectric tests of the player's main tasks as the web engine core drives them. They cover page
 * playback across screen modes, sniffed playlists, the control panel, the mobile-network question,
 * ads and recommendations, and statistics with frame extraction. Each test boots a VideoRun and
 * gets an H5VideoPlayer from playInPage or player. It then checks the player's state against the
 * event strings recorded by the proxy, the host and the environment. Time moves through
 * ShadowSystemClock and idleFor, so completion and delayed actions come when a test advances them,
 * and each screen switch is followed by surfaceCreated.
 */
package com.tencent.mtt.video;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.FrameExtractor;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.controlbar.ControlView;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.utils.UrlUtils2;
import com.tencent.tbs.common.MTT.PlayerRecomDataReq;
import com.tencent.tbs.common.stat.TBSStatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.video.VideoWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's tasks, each through the calls the web engine core makes (VideoRun plays the core). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** Plays to the end: Robolectric's media player finishes when the clock passes the video's length. */
    static void playToEnd(int ms) {
        // The clock is moved first so the media position passes the end; a second of looper time
        // then lets the completion callbacks run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        VideoRun.idleFor(1000);
    }

    /**
     * Plays a page's video inline (101), then in full screen 102 (landscape), 104 (portrait) and
     * 105, and in the floating window 103. It then goes back to the page and through pause, resume
     * and completion, checking the proxy's events at each step.
     */
    @Test
    public void playsAPagesVideoInPageFullScreenAndFloatingWindow() throws Exception {
        VideoRun run = VideoRun.boot();
        H5VideoPlayer p = run.playInPage("/video/clip.mp4", VideoRun.FEATURES);
        // The exact event order of an inline start: the player is set, attached in mode 101 from
        // mode 0, the mode is reported, the media is prepared with its length, then played.
        assertEquals(Arrays.asList("player set", "attach 101 from 0", "screenMode 101",
                "prepared " + VideoRun.DURATION + " 0x0", "played"), run.proxy.getEvents());
        assertTrue(p.isPlaying());
        assertTrue("the player's view is in the page", run.page.getChildCount() > 0);

        p.seek(30000);
        run.waitForEvent("seekComplete 30000");
        // Playback goes on after the seek, so the position is only required to be at least 30000.
        assertTrue(p.getCurrentPosition() >= 30000);

        // n marks the event count, so eventsFrom(n) holds only what the switch produced.
        int n = run.proxy.getEvents().size();
        p.switchScreen(102);
        run.surfaceCreated();
        assertEquals(102, p.getScreenMode());
        assertTrue(run.eventsFrom(n).contains("attach 102 from 101"));
        // Full screen takes the player's view out of the page.
        assertEquals("the page gave the view up", 0, run.page.getChildCount());
        assertTrue(p.isPlaying());
        // Either landscape constant is accepted for mode 102.
        int landscape = run.activity.getRequestedOrientation();
        assertTrue("landscape: " + landscape, landscape == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || landscape == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        p.switchScreen(104);
        run.surfaceCreated();
        assertEquals(104, p.getScreenMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, run.activity.getRequestedOrientation());
        p.switchScreen(105);
        run.surfaceCreated();
        assertEquals(105, p.getScreenMode());

        // The floating window is a window of its own beside the activity's.
        p.switchScreen(103);
        run.surfaceCreated();
        assertEquals(103, p.getScreenMode());
        // The controller's root view belongs to the floating window: it differs from the
        // activity's decor view and is listed among the window roots.
        View window = p.getControllerView().getRootView();
        assertTrue(window != run.activity.getWindow().getDecorView() && VideoRun.roots().contains(window));
        assertTrue(run.proxy.getEvents().contains("screenMode 103"));

        // Back leaves the floating window for the page, paused through the page.
        n = run.proxy.getEvents().size();
        // Back from the floating window dispatches a pause to the page and reattaches the player
        // in mode 101.
        run.env.onBackPressed();
        run.surfaceCreated();
        assertEquals(101, p.getScreenMode());
        assertTrue(run.page.getChildCount() > 0);
        assertTrue(run.eventsFrom(n).containsAll(Arrays.asList("dispatchPause 1", "attach 101 from 103", "screenMode 101")));
        assertEquals("paused", last(run));
        assertTrue(run.env.getEvents().contains("backPress"));

        // The page plays it again; the activity's pause pauses it, its resume plays it on.
        p.play(run.proxy.getVideoInfo(), 1);
        run.waitForEvent("played");
        assertTrue(p.isPlaying());
        // The controller's pause and resume play the activity's lifecycle; the video follows them,
        // and the proxy's last event follows too.
        run.controller.pause();
        VideoRun.idle();
        assertFalse(p.isPlaying());
        assertEquals("paused", last(run));
        run.controller.resume();
        VideoRun.idle();
        assertTrue(p.isPlaying());
        assertEquals("played", last(run));
        VideoRun.idleFor(500); // the resume's second check, half a second later

        p.pause(1);
        VideoRun.idle();
        assertFalse(p.isPlaying());
        assertEquals("paused", last(run));
        p.play(run.proxy.getVideoInfo(), 1);
        VideoRun.idle();
        // After playing again, moving past the full length makes "completion" the last event, and
        // the proxy marks the media ended.
        playToEnd(VideoRun.DURATION);
        assertEquals("completion", last(run));
        assertTrue(run.proxy.isMediaEnded());
        assertFalse("a finished video no longer plays", p.isPlaying());
    }

    /**
     * Returns the newest proxy event; on an empty list get(-1) would throw, and the tests call
     * this only after playback has produced events.
     */
    static String last(VideoRun run) {
        List<String> events = run.proxy.getEvents();
        return events.get(events.size() - 1);
    }

    /**
     * The host sniffs a playlist page: its first video (60 s) plays, then its second (30 s) after
     * completion. A page with no video makes the player leave, and the host opens the page after a
     * delay.
     */
    @Test
    public void playsWhatTheHostSniffsAndTheNextOnCompletion() throws Exception {
        VideoRun run = VideoRun.boot();
        String page = run.url("/video/playlist.html");
        VideoRun.media(run.url("/video/clip.mp4"), 60000);
        VideoRun.media(run.url("/video/next.mp4"), 30000);
        // a video played for a page (proxy type 2), not "loading only" (feature 64)
        final H5VideoPlayer p = run.player(page, 2, 2, VideoRun.FEATURES & ~64L);
        // sniffAndPlay asks the host to sniff the page; the video url arrives later, so it is
        // polled.
        p.sniffAndPlay(page, 102);
        VideoRun.waitFor("the sniffed video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.getVideoUrl() != null;
            }
        });
        run.surfaceCreated();
        run.waitForEvent("played");
        // The host's first event is the sniff request for the page.
        assertEquals("sniff " + page, run.host.getEvents().get(0));
        assertEquals(run.url("/video/clip.mp4"), p.getVideoUrl());
        assertEquals(102, p.getScreenMode());
        assertTrue(run.proxy.getEvents().contains("prepared 60000 0x0"));

        // the page's second video follows the first
        playToEnd(60000);
        run.surfaceCreated();
        // next.mp4's prepare reports its registered 30000 ms.
        run.waitForEvent("prepared 30000 0x0");
        assertEquals(run.url("/video/next.mp4"), p.getVideoUrl());
        assertEquals("played", last(run));

        // A page without a video: the player leaves and the host opens the page 2 s later.
        String empty = run.url("/video/novideo.html");
        H5VideoPlayer q = run.player(empty, 2, 2, VideoRun.FEATURES & ~64L);
        q.sniffAndPlay(empty, 102);
        // Idles at most 50 times, waiting for the host to see the sniff request for the empty
        // page.
        for (int i = 0; i < 50 && !run.host.getEvents().contains("sniff " + empty); i++) {
            VideoRun.idle();
        }
        // 500 ms in, the page is not yet opened; 2000 ms later it is, which brackets the 2 s
        // delay.
        VideoRun.idleFor(500);
        assertFalse(run.host.getEvents().contains("openUrl " + empty));
        VideoRun.idleFor(2000);
        assertTrue(run.host.getEvents().toString(), run.host.getEvents().contains("openUrl " + empty));
        assertTrue(android.text.TextUtils.isEmpty(q.getVideoUrl()));
    }

    /**
     * Controls in full screen: time text, seek bar, and the play, full-screen and rotate buttons.
     * The panel hides after 5 s in landscape, and the network icon follows the connection.
     */
    @Test
    public void controlsDriveThePlayerAndHideAfterFiveSeconds() throws Exception {
        VideoRun run = VideoRun.boot();
        H5VideoPlayer p = run.playInPage("/video/clip.mp4", VideoRun.FEATURES);
        p.switchScreen(102);
        run.surfaceCreated();
        p.seek(60000);
        run.waitForEvent("seekComplete 60000");
        // A 75 % buffering update should appear as 750 of the seek bar's 1000.
        p.onBufferingUpdate(null, 75);
        VideoRun.idleFor(1000);
        ControlView controls = (ControlView) p.getControllerView();
        controls.showPanel(false);
        List<String> texts = VideoRun.texts(controls);
        // The text shows a length of 02:00; at 60 s it reads 01:00, or 01:01 if a second of
        // playback passed during the idle.
        assertTrue(texts.toString(), texts.contains("01:01/02:00") || texts.contains("01:00/02:00"));
        assertTrue("title: " + texts, texts.contains("127.0.0.1"));
        VideoSeekBar seekBar = find(controls, VideoSeekBar.class);
        // position and buffer in thousandths of the length
        assertEquals(1000, seekBar.getMax());
        // 60000 ms of a 02:00 length is 500 thousandths; the margin of 20 allows for playback
        // between the seek and the read.
        assertTrue("position " + seekBar.getProgress(), Math.abs(seekBar.getProgress() - 500) <= 20);
        assertEquals("buffer", 750, seekBar.getSecondaryProgress());

        // The play button pauses through the page, and plays again.
        int n = run.proxy.getEvents().size();
        // View ids 34, 45 and 59 are, in this test, the play, full-screen and rotate buttons.
        controls.findViewById(34).performClick();
        VideoRun.idle();
        assertFalse(p.isPlaying());
        assertTrue(run.eventsFrom(n).toString(), run.eventsFrom(n).contains("dispatchPause 1"));
        controls.findViewById(34).performClick();
        VideoRun.idle();
        assertTrue(p.isPlaying());

        // Full-screen button: back to the page, and to the host's default full screen.
        controls.findViewById(45).performClick();
        run.surfaceCreated();
        assertEquals(101, p.getScreenMode());
        controls.findViewById(45).performClick();
        run.surfaceCreated();
        assertEquals(102, p.getScreenMode());
        // Rotate button: landscape full screen turns to portrait.
        int before = run.activity.getRequestedOrientation();
        controls.findViewById(59).performClick();
        VideoRun.idle();
        // Before rotating, mode 102 had asked for landscape; the rotate turns it to portrait and
        // mode 104.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, before);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, run.activity.getRequestedOrientation());
        assertEquals(104, p.getScreenMode());

        // In landscape full screen the panel hides 5 s after it was shown (in portrait it stays,
        // with the recommendations under it).
        controls.findViewById(59).performClick();
        VideoRun.idle();
        assertEquals(102, p.getScreenMode());
        // The landscape qualifier makes resources landscape, so the panel's auto-hide applies when
        // it is shown again.
        RuntimeEnvironment.setQualifiers("+land");
        controls.hidePanel(false);
        controls.showPanel(true);
        // 4 s after showing, the panel is still up; 1.5 s more passes the 5 s mark and it is
        // hidden.
        VideoRun.idleFor(4000);
        assertTrue(controls.isPanelShown());
        VideoRun.idleFor(1500);
        assertFalse(controls.isPanelShown());

        // The network icon follows the connection: Robolectric's is mobile, then Wi-Fi comes.
        android.widget.ImageView icon = field(controls, "networkIcon");
        // The icon's drawable is compared by the resource id it was created from.
        assertEquals(drawable(run, "video_network_mobile"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) run.activity
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Setting the shadow's active network to connected Wi-Fi and broadcasting
        // CONNECTIVITY_ACTION makes the controls switch the icon.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
        run.activity.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        VideoRun.idle();
        assertEquals(drawable(run, "video_network_wifi"), shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Looks up a drawable's resource id by name in the app's package; getIdentifier gives 0 when
     * no such drawable exists.
     */
    static int drawable(VideoRun run, String name) {
        return run.activity.getResources().getIdentifier(name, "drawable", run.activity.getPackageName());
    }

    /**
     * Reads a private field by reflection; the unchecked cast takes the caller's type, so a wrong
     * type fails at the caller with a ClassCastException.
     */
    static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * Returns the first view of the given type under root, in the order collect visits them, or
     * null when there is none.
     */
    static <T> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        VideoRun.collect(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * With feature bit 1024, playing on Robolectric's mobile network first asks the host (confirm
     * 3). "Always" is remembered for half an hour, and after that the question comes again.
     */
    @Test
    public void asksBeforePlayingOnTheMobileNetworkAndRemembersTheAnswer() throws Exception {
        VideoRun run = VideoRun.boot();
        String video = run.url("/video/clip.mp4");
        String page = run.url("/video/page.html");
        VideoRun.media(video, 60000);
        H5VideoPlayer p = run.player(page, VideoRun.FEATURES | 1024L);
        run.proxy.playVideo(VideoRun.info(video, page, 101), 1);
        run.surfaceCreated();
        // The host was asked, and nothing has played while the dialog waits for an answer.
        assertTrue(run.host.getEvents().contains("confirm 3"));
        assertFalse(run.proxy.getEvents().contains("played"));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button answers yes; the host then records "confirm 3 yes 1".
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run.surfaceCreated();
        run.waitForEvent("played");
        assertTrue(run.host.getEvents().contains("confirm 3 yes 1"));

        // "Always": a second video within the half hour plays without asking.
        p.pause(1);
        VideoRun.idle();
        // asked counts the questions so far; a second play that adds none shows the answer was
        // remembered.
        int asked = count(run.host.getEvents(), "confirm 3");
        H5VideoPlayer q = run.player(page, VideoRun.FEATURES | 1024L);
        run.proxy.playVideo(VideoRun.info(video, page, 101), 1);
        run.surfaceCreated();
        run.waitForEvent("played");
        assertEquals(asked, count(run.host.getEvents(), "confirm 3"));

        // Half an hour later the question comes again (the answer was kept 31 minutes ago).
        q.pause(1);
        // Moving the stored confirm time 31 minutes back puts it beyond the half hour, so the next
        // play asks again and does not play.
        VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        run.player(page, VideoRun.FEATURES | 1024L);
        run.proxy.playVideo(VideoRun.info(video, page, 101), 1);
        run.surfaceCreated();
        assertEquals(asked + 1, count(run.host.getEvents(), "confirm 3"));
        assertFalse(run.proxy.getEvents().contains("played"));
    }

    /**
     * Counts exact matches only, so "confirm 3 yes 1" does not count as "confirm 3".
     */
    static int count(List<String> events, String event) {
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Ads and recommendations: servant requests for the page's video, the recommendation text in
     * the controls, and pause and end ad pages shown in a small web view. It also covers the JS
     * objects those pages get.
     */
    @Test
    public void adsAndRecommendationsComeFromTheServantsAndShowInTheSmallWebView() throws Exception {
        VideoRun run = VideoRun.boot();
        MiniQbHost.hostService().setPreferenceInt("video_product_jsapi", 1);
        UrlUtils2.setList(UrlUtils2.LIST_BOTTOM_BAR_ADV, "127.0.0.1");
        final H5VideoPlayer p = run.playInPage("/video/clip.mp4", VideoRun.FEATURES);
        p.switchScreen(102);
        run.surfaceCreated();
        final VideoRun r = run;
        // Waits for both servant requests and for the recommendation text in the controller.
        VideoRun.waitFor("the recommendation and template requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !r.servants.recomRequests().isEmpty() && !r.servants.templateRequests().isEmpty()
                        && VideoRun.texts(p.getControllerView()).contains("新片上线，抢先看");
            }
        });
        boolean asked = false;
        for (PlayerRecomDataReq req : run.servants.recomRequests()) {
            // A request counts when its web url is the page's and its total time is the video's
            // length.
            asked |= run.url("/video/page.html").equals(req.sWebUrl) && req.lTotalTime == VideoRun.DURATION;
        }
        assertTrue("a request for the page's video", asked);
        assertEquals(5934L, run.servants.templateRequests().get(0).iTemplateId);

        // Paused: the pause ad's page (the recommendation page of the answer) is loaded, and
        // shows in the player once the page says it is ready.
        p.pause(1);
        VideoRun.idle();
        // A copy of the list is iterated so web views added while scripts run don't disturb the
        // loop; the second pass reaches pages loaded after the first.
        for (VideoWebView webView : new ArrayList<VideoWebView>(run.webViews)) {
            VideoRun.pageScriptRuns(webView);
        }
        VideoRun.idleFor(1000);
        for (VideoWebView webView : new ArrayList<VideoWebView>(run.webViews)) {
            VideoRun.pageScriptRuns(webView);
        }
        VideoRun.idleFor(1000);
        WebView shown = null;
        // The ad's web view is one whose parent is shown, in any window root; if several match,
        // the last one wins.
        for (View root : VideoRun.roots()) {
            WebView w = find(root, WebView.class);
            if (w != null && ((View) w.getParent()).isShown()) {
                shown = w;
            }
        }
        assertNotNull("a pause ad in the player", shown);
        String adUrl = shadowOf(shown).getLastLoadedUrl();
        assertTrue(adUrl, adUrl.startsWith(run.url("/video/recom.html#p=preco&param=")));
        assertTrue(adUrl, adUrl.contains("PLAYER_PAUSE"));

        // The page's JS objects: the download object answers pages of the recommendation host
        // only; mttadrvideo opens what the page asks for through the host.
        Object download = shadowOf(shown).getJavascriptInterface("mttadrvideodownload");
        Object operation = shadowOf(shown).getJavascriptInterface("mttadrvideo");
        assertNotNull(download);
        assertNotNull(operation);
        // After the web view moves to an outside host, addDownloadTask answers -1.
        shown.loadUrl("http://other.example/page.html");
        assertEquals(-1L, download.getClass().getMethod("addDownloadTask", String.class, String.class)
                .invoke(download, "clip", run.url("/video/clip.mp4")));
        // openUrl with openType 4 sends the landing page to the host and returns the player to the
        // page (101).
        operation.getClass().getMethod("openUrl", String.class).invoke(operation,
                "{\"url\":\"" + run.url("/video/ad/landing.html") + "\",\"openType\":\"4\"}");
        VideoRun.idle();
        assertTrue(run.host.getEvents().contains("openUrl " + run.url("/video/ad/landing.html")));
        // the page's link left the player for the page (101)
        assertEquals(101, p.getScreenMode());

        // Played to its end in full screen: the end ad's page shows in the player once ready.
        p.switchScreen(102);
        run.surfaceCreated();
        // Back in full screen, the video is played and run to its end so the end ad loads.
        p.play(run.proxy.getVideoInfo(), 1);
        VideoRun.idle();
        playToEnd(VideoRun.DURATION);
        assertEquals("completion", last(run));
        for (VideoWebView webView : new ArrayList<VideoWebView>(run.webViews)) {
            VideoRun.pageScriptRuns(webView);
        }
        VideoRun.idleFor(1000);
        shown = null;
        for (View root : VideoRun.roots()) {
            WebView w = find(root, WebView.class);
            if (w != null && ((View) w.getParent()).isShown()) {
                shown = w;
            }
        }
        assertNotNull("an end ad in the player", shown);
        // The end ad's url names PLAYER_STOP, as the pause ad's named PLAYER_PAUSE.
        assertTrue(shadowOf(shown).getLastLoadedUrl().contains("PLAYER_STOP"));
    }

    /**
     * After completion and unmount, exactly one video_play record reaches the statistics with the
     * page and the played url. Frame queries go through the unavailable plug-in.
     */
    @Test
    public void statisticsReachTheHostAndFramesAnswerThroughTheUnavailablePlugin() throws Exception {
        VideoRun run = VideoRun.boot();
        H5VideoPlayer p = run.playInPage("/video/clip.mp4", VideoRun.FEATURES);
        playToEnd(VideoRun.DURATION);
        // the page's element goes away
        p.unmountProxy();
        VideoRun.idle();
        // Records are fetched by the key pair "statCommonData" and "video_play", and the first
        // value of the record is the map of fields.
        List<TBSStatManager.Record> records = TBSStatManager.getInstance().getRecords("statCommonData", "video_play");
        assertEquals(records.toString(), 1, records.size());
        HashMap<String, String> record = (HashMap<String, String>) records.get(0).values[0];
        assertEquals(run.url("/video/page.html"), record.get("webUrl"));
        assertEquals(run.url("/video/clip.mp4"), record.get("playUrl"));

        // A 4096-byte file of zeros. Without the decoder plug-in its duration reads 0 and no frame
        // bitmap is returned.
        File file = new File(run.activity.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[4096]);
        out.close();
        assertEquals(0L, FrameExtractor.getDuration(run.activity, file.getAbsolutePath()));
        assertNull(FrameExtractor.getFrameBitmap(run.activity, file.getAbsolutePath(), 1000, null));
    }
}
