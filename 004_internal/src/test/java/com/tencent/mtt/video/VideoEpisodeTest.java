/*
 * Robolectric tests of episode playback from the local video data. Each test boots a VideoRun and
 * registers two fake media of VideoRun.DURATION. It saves two episodes of drama "1_100" through
 * H5VideoDataManager, then has a proxy-type-2 player play them with playEpisode. The first test
 * checks the resume seek, the move to episode 2 once episode 1 ends, and the stored visit records.
 * The second checks that a position reached by seeking is saved when another episode starts, and
 * is sought to again on replay. Each playEpisode is followed by run.surfaceCreated(), and checks
 * poll while playback and storage proceed.
 */
package com.tencent.mtt.video;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.internal.engine.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Episodes from the local video data. */
@RunWith(RobolectricTestRunner.class)
public class VideoEpisodeTest {

    /**
     * Builds an episode record from the given keys. The title is derived from subId (subId 2 gives
     * "Episode 2"), and the tests later compare it with getTitle(). playedTime is the stored
     * position in ms from which the episode resumes.
     */
    static H5VideoEpisodeInfo episode(String dramaId, int subId, String videoId, String videoUrl, String webUrl,
            int playedTime) {
        H5VideoEpisodeInfo e = new H5VideoEpisodeInfo();
        e.mDramaId = dramaId;
        e.mSubId = subId;
        e.mVideoId = videoId;
        e.mVideoUrl = videoUrl;
        e.mWebUrl = webUrl;
        e.mTitle = "Episode " + subId;
        e.mDramaName = "The drama";
        e.mPlayedTime = playedTime;
        return e;
    }

    /**
     * The host plays episode 1 of a drama in the local data: it starts where it was left, the
     * next episode is found; at its end episode 2 plays in the same player, and both
     * visits are remembered with the episode and the played time.
     */
    @Test
    public void playsEpisodesFromTheLocalData() throws Exception {
        final VideoRun run = VideoRun.boot();
        String page1 = run.url("/video/page.html");
        String page2 = run.url("/video/playlist.html");
        String video1 = run.url("/video/clip.mp4");
        final String video2 = run.url("/video/next.mp4");
        VideoRun.media(video1, VideoRun.DURATION);
        VideoRun.media(video2, VideoRun.DURATION);
        final H5VideoDataManager data = VideoManager.getInstance().getH5VideoDataManager();
        // Episode 1 carries a played time of 40000 ms, so playing it should seek there; episode 2
        // starts at 0 and has its own page and video id "101".
        data.saveEpisodeInfo(episode("1_100", 1, "100", video1, page1, 40000), false);
        data.saveEpisodeInfo(episode("1_100", 2, "101", video2, page2, 0), false);

        // the host's player for a page's videos (proxy type 2), which plays the episodes itself
        final H5VideoPlayer p = run.player(page1, 2, 2, VideoRun.FEATURES & ~64L);
        // The episode is read back from the data manager rather than built here, so the resume
        // seek is driven by the played time that was stored.
        p.playEpisode(data.getEpisode("1_100", 1));
        run.surfaceCreated();
        run.waitForEvent("played");
        // The resume to the stored 40000 ms is reported by the proxy as a seekComplete event with
        // that position.
        run.waitForEvent("seekComplete 40000");
        assertEquals(video1, p.getVideoUrl());
        assertEquals("Episode 1", p.getTitle());
        // hasNext is polled with the looper idled on every call, since finding episode 2 comes
        // after playback has started.
        VideoRun.waitFor("the next episode", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VideoRun.idle();
                return p.hasNext();
            }
        });

        // episode 1 ends: episode 2 plays
        int n = run.proxy.getEvents().size();
        // Advancing the clock 85 s from the resume point at 40 s carries playback past the end of
        // episode 1, so the media completes and the player moves on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(85));
        VideoRun.idleFor(1000);
        // Episode 2 needs the surface callback raised again before its source event is awaited.
        run.surfaceCreated();
        run.waitForEvent("source " + video2);
        VideoRun.waitFor("episode 2 plays in " + run.eventsFrom(n), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VideoRun.idle();
                return video2.equals(p.getVideoUrl()) && p.isPlaying();
            }
        });
        // Both sources were registered with VideoRun.DURATION, so episode 2's prepare reports the
        // same length.
        assertTrue(run.eventsFrom(n).contains("prepared " + VideoRun.DURATION + " 0x0"));
        assertEquals(2, p.getEpisodeInfo().mSubId);
        assertEquals("Episode 2", p.getTitle());

        // the visits: episode 1 left at its end, episode 2 seen
        VideoRun.waitFor("the visits are stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Visits are keyed by video id; a record for "101" with sub id 2 shows that
                // episode 2's visit was written, which happens after playback, hence the polling.
                H5VideoVisitInfo v = data.getVideoVisitInfo("101");
                return v != null && v.mSubId == 2;
            }
        });
        H5VideoVisitInfo first = data.getVideoVisitInfo("100");
        assertNotNull(first);
        assertEquals("1_100", first.mDramaId);
        assertEquals(1, first.mSubId);
        // Episode 1 played through to completion, so its recorded played time is at least the full
        // length.
        assertTrue("played time " + first.mPlayedTime, first.mPlayedTime >= VideoRun.DURATION);
        H5VideoVisitInfo second = data.getVideoVisitInfo("101");
        // Episode 2's visit time is no earlier than episode 1's, matching the order they were
        // played in.
        assertTrue(second.mVisitTime >= first.mVisitTime);
    }

    /**
     * An episode left midway starts again where it was left when it is played from the local
     * data.
     */
    @Test
    public void anEpisodeLeftMidwayStartsWhereItWasLeft() throws Exception {
        final VideoRun run = VideoRun.boot();
        String page1 = run.url("/video/page.html");
        String page2 = run.url("/video/playlist.html");
        String video1 = run.url("/video/clip.mp4");
        final String video2 = run.url("/video/next.mp4");
        VideoRun.media(video1, VideoRun.DURATION);
        VideoRun.media(video2, VideoRun.DURATION);
        final H5VideoDataManager data = VideoManager.getInstance().getH5VideoDataManager();
        // Episode 1 starts at 0 here, so any played time found for it later can only come from the
        // seek below.
        data.saveEpisodeInfo(episode("1_100", 1, "100", video1, page1, 0), false);
        data.saveEpisodeInfo(episode("1_100", 2, "101", video2, page2, 0), false);
        final H5VideoPlayer p = run.player(page1, 2, 2, VideoRun.FEATURES & ~64L);
        p.playEpisode(data.getEpisode("1_100", 1));
        run.surfaceCreated();
        run.waitForEvent("played");
        // The seek to 50000 ms is the position that must be stored when the user leaves episode 1.
        p.seek(50000);
        run.waitForEvent("seekComplete 50000");

        // the user goes to episode 2, then back to episode 1
        p.playEpisode(data.getEpisode("1_100", 2));
        // Switching episodes needs a new surface as well.
        run.surfaceCreated();
        VideoRun.waitFor("episode 2 plays", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VideoRun.idle();
                return video2.equals(p.getVideoUrl()) && p.isPlaying();
            }
        });
        // n marks where the replay's events start, so the final check ignores the first playback's
        // "played".
        int n = run.proxy.getEvents().size();
        VideoRun.waitFor("episode 1's played time is stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Episode 1's played time is stored after the switch to episode 2, so it is polled
                // until it is above 0.
                return data.getEpisode("1_100", 1).mPlayedTime > 0;
            }
        });
        H5VideoEpisodeInfo again = data.getEpisode("1_100", 1);
        // The stored time must fall in [50000, 51000): the seek point plus less than a second of
        // playback before the switch.
        assertTrue("played time " + again.mPlayedTime, again.mPlayedTime >= 50000 && again.mPlayedTime < 51000);
        // Playing the stored episode again must seek back to exactly the saved time.
        p.playEpisode(again);
        run.surfaceCreated();
        run.waitForEvent("seekComplete " + again.mPlayedTime);
        assertTrue(run.eventsFrom(n).contains("played"));
    }
}
