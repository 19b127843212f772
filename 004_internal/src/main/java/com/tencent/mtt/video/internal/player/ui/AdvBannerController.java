/*
 * Drives a small advertisement banner shown over the video control bar. bind stores the title,
 * link and slot and starts an icon download, and scheduleAutoHide starts a 15-second timer; the
 * banner appears once both the download (message 102) and the timer (message 101) have completed.
 * AdvBannerHandler runs these messages and reads the flags loaded, ready, active and userPaused
 * directly, so they gate every show path. Once shown, a 5-second message 100 hides the banner and
 * clears loaded and ready. Pausing, leaving full screen, stopping the activity or leaving a
 * playing state hide it, and clicks record statistics and open the link.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.video.internal.engine.DownloadTask;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.controlbar.ControlView;
import com.tencent.mtt.video.internal.player.ui.floatelement.AdFrameView;
import com.tencent.mtt.video.internal.player.ui.floatelement.R;
import com.tencent.mtt.video.internal.utils.AppUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;

public class AdvBannerController implements View.OnClickListener,
        PlayerStateListener, ControlViewExtension {
    ControlView bar = null;
    Context context;
    private BottomBarAdvPresenter listener;
    /**
     * Set once the icon has been decoded and applied by message 102; cleared when the banner hides
     * itself, is closed or clicked through, or playback leaves a playing state.
     */
    boolean loaded = false;
    /**
     * Set when the 15-second delay elapses (message 101); whichever of the delay and the download
     * finishes second is the one that shows the banner.
     */
    boolean ready = false;
    /**
     * Cleared by disableAutoHide and on leaving full screen; no show path runs while it is false.
     */
    boolean active = true;
    Bitmap icon;
    String advTitle;
    private String jumpUrl;
    AdFrameView floatElement;
    Handler uiHandler;
    /**
     * Mirrors the last value from onPauseChanged so the handler never shows the banner over a
     * paused video.
     */
    boolean userPaused = false;
    private int adPosition = -1;

    public AdvBannerController(ControlView bar, Context context) {
        // A Handler built without a looper binds to the current thread's looper, so every message
        // below runs on the thread that built this controller.
        uiHandler = new AdvBannerHandler(this);
        this.context = context;
        this.bar = bar;
    }

    /**
     * Records one impression, using a different statistics key depending on whether the browser
     * app is installed; the handler calls it each time it shows the banner.
     */
    void reportShowStat() {
        if (AppUtils.isBrowserInstalled(VideoManager.getInstance()
                .getApplicationContext())) {
            TBSStatManager.getInstance().userBehaviorStatistics(
                    "ADNT25");
        } else {
            TBSStatManager.getInstance().userBehaviorStatistics(
                    "ADNT28");
        }
    }

    // Message 101 marks the banner as due; 100 hides it again.
    public void scheduleAutoHide() {
        Message msg = uiHandler.obtainMessage(101);
        // When the 15 seconds are up the handler sets ready; if the icon is already loaded it
        // shows the banner then, otherwise the later icon arrival does.
        uiHandler.sendMessageDelayed(msg, 15 * 1000);
    }

    public void onPlayerEvent(int eventType, int state) {
        // Any non-playing state cancels both timers and resets the flags, so the banner cannot
        // return without a new timer and a new completed download.
        if (!H5VideoPlayer.isPlayingState(state)) {
            uiHandler.removeMessages(100);
            uiHandler.removeMessages(101);
            bar.hideFloatElement();
            loaded = false;
            ready = false;
        }
    }

    @Override
    public void onPauseChanged(boolean isPause) {
        userPaused = isPause;
        // Any pending auto-hide is dropped first, so on resume a fresh 5-second timer gives the
        // banner its full time again.
        uiHandler.removeMessages(100);
        if (isPause) {
            bar.hideFloatElement();
        } else if (ready && loaded && active) {
            if (floatElement != null) {
                bar.showFloatElement(floatElement);
                Message msg = uiHandler.obtainMessage(100);
                uiHandler.sendMessageDelayed(msg, 5 * 1000);
            }
        }
    }

    public void setListener(BottomBarAdvPresenter listener) {
        this.listener = listener;
    }

    public void disableAutoHide() {
        active = false;
    }

    /**
     * Re-enables the banner and, if it is due and loaded and the video is not paused, shows it
     * again with a new 5-second hide timer; unlike the handler, it reports no impression.
     */
    public void reschedule() {
        uiHandler.removeMessages(100);
        active = true;
        if (ready && loaded && active && !userPaused) {
            if (floatElement != null) {
                bar.showFloatElement(floatElement);
                Message msg = uiHandler.obtainMessage(100);
                uiHandler.sendMessageDelayed(msg, 5 * 1000);
            }
        }
    }

    public void enableAutoHide() {
        active = true;
    }

    /**
     * Cancels both timers and hides the banner but keeps loaded and ready, so reschedule can show
     * it again later.
     */
    public void dismiss() {
        uiHandler.removeMessages(100);
        uiHandler.removeMessages(101);
        bar.hideFloatElement();
    }

    /**
     * The observer decodes the downloaded bytes into icon and posts message 102 to the handler.
     */
    public void loadIcon(String url) {
        DownloadTask task = new DownloadTask(url,
                new AdvBitmapTaskObserver(this));
        TaskManager.getInstance().addTask(task);
    }

    public void bind(String title, String iconUrl, String jumpUrl, int pos) {
        advTitle = title;
        this.jumpUrl = jumpUrl;
        adPosition = pos;
        // Each call builds a new banner view; it receives its text and image only when this
        // download's message 102 arrives.
        floatElement = new AdFrameView(context, pos, this);
        loadIcon(iconUrl);
    }

    @Override
    public void onClick(View v) {
        // The close button and the banner itself both clear loaded and ready, so
        // re-showing needs a new load.
        if (R.id.video_adv_close_btn_id == v.getId()) {
            bar.hideFloatElement();
            loaded = false;
            ready = false;
            if (AppUtils.isBrowserInstalled(VideoManager.getInstance()
                    .getApplicationContext())) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        "ADNT27");
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        "ADNT30");
            }
        } else if (R.id.video_adv_frame_view_id == v.getId()) {
            // With the browser installed, the link opens there, and the banner is hidden only if
            // that open succeeded.
            if (AppUtils.isBrowserInstalled(VideoManager.getInstance()
                    .getApplicationContext())) {
                if (AppUtils.openInBrowser(jumpUrl, VideoManager.getInstance()
                        .getApplicationContext(), "3002")) {
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            "ADNT26");
                    bar.hideFloatElement();
                    loaded = false;
                    ready = false;
                }
            } else {
                // Otherwise the link goes to the built-in opener: success exits the player through
                // the presenter, and failure offers a download dialog and leaves the banner up.
                // The statistic is recorded either way.
                if (VideoManager.getInstance().openAdvUrlByMiniQb(context, jumpUrl)) {
                    listener.exitPlayer();
                    bar.hideFloatElement();
                    loaded = false;
                    ready = false;
                } else {
                    listener.showDownloadDialog(9, jumpUrl);
                }

                TBSStatManager.getInstance().userBehaviorStatistics(
                        "ADNT29");
            }
        }
    }

    /** The banner shows only in full screen. */
    public void onScreenModeChanged(int fromMode, int toMode) {
        // Entering full screen re-enables the banner and may re-show it; leaving full screen
        // disables it and hides it while keeping loaded and ready.
        if (H5VideoPlayer.isFullscreenScreenMode(toMode)) {
            reschedule();
        } else {
            disableAutoHide();
            dismiss();
        }
    }

    /**
     * Returning to the foreground re-shows a banner that was due and loaded; stopping only hides
     * it, so it can come back.
     */
    public void onActivityStart() {
        reschedule();
    }

    public void onActivityStop() {
        dismiss();
    }
}
