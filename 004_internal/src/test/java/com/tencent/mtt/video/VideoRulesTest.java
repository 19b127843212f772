package com.tencent.mtt.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the player's tasks rest on. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    /**
     * The page seeks while the video is still preparing: the position is kept and applied once
     * it is prepared (the player counts as prepared only once the media player says so).
     */
    @Test
    public void aSeekWhilePreparingIsAppliedOncePrepared() throws Exception {
        VideoRun run = VideoRun.boot();
        String video = run.url("/video/clip.mp4");
        VideoRun.media(video, VideoRun.DURATION);
        H5VideoPlayer p = run.player(run.url("/video/page.html"), VideoRun.FEATURES);
        run.proxy.playVideo(VideoRun.info(video, run.url("/video/page.html"), 101), 1);
        VideoRun.idle();
        // the surface comes; the media player is made and prepares; the page seeks meanwhile
        for (SurfaceView view : VideoRun.surfaces()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        assertFalse(run.proxy.getEvents().toString(), run.proxy.getEvents().contains("played"));
        p.seek(45000);
        run.waitForEvent("played");
        assertTrue("at " + p.getCurrentPosition(), p.getCurrentPosition() >= 45000);
        assertTrue(p.isPlaying());
    }

    /**
     * While the decoder plug-in downloads, the player shows how far (message 110 carries the
     * percent, not the download's state).
     */
    @Test
    public void theDownloadProgressShowsItsPercent() throws Exception {
        VideoRun run = VideoRun.boot();
        H5VideoPlayer p = run.playInPage("/video/clip.mp4", VideoRun.FEATURES);
        p.switchScreen(102);
        run.surfaceCreated();
        p.onDownloadProgress("videodecode", 40, 3);
        VideoRun.idle();
        String shown = String.valueOf(VideoRun.texts(p.getControllerView()));
        assertTrue(shown, shown.contains(" 40%"));
        assertFalse(shown, shown.contains(" 3%"));
    }

    /**
     * The "more" menu: each label stands at its own item (the report item has its label), and an
     * item does what its label says.
     */
    @Test
    public void theMoreMenusLabelsMatchTheirItems() throws Exception {
        final VideoRun run = VideoRun.boot();
        final H5VideoPlayer p = run.playInPage("/video/clip.mp4", VideoRun.FEATURES);
        p.switchScreen(102);
        run.surfaceCreated();
        // the report item is offered once the recommendation service answered
        VideoRun.waitFor("the recommendation answer", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return p.uiController.isFeatureEnabled(6);
            }
        });
        View more = new View(run.activity);
        more.setId(35);
        p.uiController.onClick(more);
        VideoRun.idle();
        Map<String, TextView> items = new HashMap<String, TextView>();
        for (View root : VideoRun.roots()) {
            List<TextView> texts = new ArrayList<TextView>();
            VideoRun.collect(root, TextView.class, texts);
            for (TextView t : texts) {
                if (t.getId() < -60000) {
                    items.put(t.getText().toString(), t);
                }
            }
        }
        TextView report = items.get(TESResources.getString("video_menu_report"));
        TextView aspect = items.get(TESResources.getString("video_menu_item_aspect_ratio"));
        assertTrue(items.keySet().toString(), report != null && aspect != null);
        assertEquals(-64762, report.getId());
        assertEquals(-64766, aspect.getId());
        report.performClick();
        VideoRun.idle();
        assertTrue(run.proxy.getEvents().contains("misc reportVideo"));
    }
}
