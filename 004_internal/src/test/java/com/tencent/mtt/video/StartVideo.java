package com.tencent.mtt.video;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example for part 004: plays the web engine core that hosts the video player. The
 * WUP server stand-in serves the page and the video; the core's Activity shows the page; for the
 * page's video element VideoManager creates the H5VideoPlayer with the element's proxy and the
 * Activity's PlayerEnv (stubs.video), and the page plays the video in page, then full screen.
 * Prints the media events the element hears and saves a screenshot under target/screens/.
 * Not a test: run it with -Dtest=StartVideo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartVideo {

    @Test
    public void start() throws Exception {
        VideoRun run = VideoRun.boot();
        System.out.println("WUP server stand-in: " + run.server.url());
        System.out.println("page " + run.url("/video/page.html") + ", video " + run.url("/video/clip.mp4"));
        H5VideoPlayer player = run.playInPage("/video/clip.mp4", VideoRun.FEATURES);
        player.seek(30000);
        run.waitForEvent("seekComplete 30000");
        player.switchScreen(102);
        run.surfaceCreated();
        System.out.println("media events: " + run.proxy.getEvents());
        System.out.println("screen mode " + player.getScreenMode() + ", playing " + player.isPlaying()
                + ", at " + player.getCurrentPosition() + " of " + player.getDuration() + " ms");
        System.out.println("controls show: " + VideoRun.texts(player.getControllerView()));
        System.out.println("screenshot: " + VideoRun.screenshot(player.getControllerView().getRootView(),
                "video", 800, 480));
    }
}
