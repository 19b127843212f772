/*
 * Base for an advertisement panel over the player, where subclasses decide through canShowAdv,
 * canHideAdv, getAdvPageTag and the onAdv hooks; the defaults here never show. A started video
 * requests the panel at once or, for videos up to a minute, 300 ms later through message 2. During
 * playback, message 1 polls every 3 s until fewer than 5 s remain, and then advHost creates the
 * panel. When the panel's web view loads, tryShowAdv hides the controls, shows the panel and posts
 * message 3 to update visibility. VideoAdvHandler runs these messages on the main looper while the
 * owner is not destroyed.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

public class VideoAdvBase extends AbstractVideoPopController implements
        View.OnClickListener {
    /**
     * Set once the panel's web view has loaded, and it stops scheduleCheck from polling;
     * resetChecks clears it.
     */
    protected boolean checkSuppressed;
    /**
     * Switch set through setAdvEnabled and cleared when playback stops; polling and loading do
     * nothing while it is false.
     */
    protected boolean enabled;
    protected Handler messageHandler;
    protected Context context = null;
    protected PrecoController advHost = null;

    public VideoAdvBase(VideoMediaController mediaController, Context context,
            PrecoController advHost) {
        super(mediaController);
        this.context = context;
        this.advHost = advHost;
        messageHandler = new VideoAdvHandler(this, Looper.getMainLooper());
    }

    protected void tryLoadAdv() {
        // The panel is created only when enabled and no panel exists yet; an existing panel,
        // loaded or not, is kept.
        if (enabled && (floatingPanel == null || !floatingPanel.isLoaded())
                && floatingPanel == null) {
            floatingPanel = advHost.createFloatElement(
                    mediaController.getWebUrl(), mediaController.getVideoUrl(),
                    getAdvPageTag(), this, this);
        }
    }

    public void onPlayStateChanged(int newState) {

    }

    public void onPlayerEvent(int eventType, int state) {
    }

    public void onWebViewLoaded(IVideoWebViewProxy view, String url) {
        // Only the load of this panel's own web view counts; it stops further polling before
        // trying to show the panel.
        if (floatingPanel != null && view == floatingPanel.getWebViewProxy()) {
            setCheckSuppressed(true);
            tryShowAdv();
        }
    }

    public void onRedirectUrl(String url) {
        // A redirect to a url the host does not treat as ready swaps the web view for the fallback
        // view.
        if (floatingPanel != null && !PrecoController.isPrecoReadyUrl(url)) {
            floatingPanel.setWebViewVisibility(View.GONE);
            floatingPanel.setFallbackVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPanelEvent(String url, int event, Bundle args) {
        // Any url other than one fixed address releases the panel first; the event goes to advHost
        // in every case.
        if (!"http://video.example".equalsIgnoreCase(url)) {
            releaseAdv();
        }
        advHost.openAdUrl(url, event, args, getPanelType());
    }

    public void onVideoUrlReady(String pageUrl, String videoUrl) {
        // An existing panel is shown directly, and only when nothing could be shown is a panel
        // requested.
        if (tryShowAdv()) {
            return;
        }
        tryLoadAdv();
    }

    public void onVideoStarted(String pageUrl, String videoUrl, int duration) {
        if (!canShowAdv()) {
            return;
        }
        // short videos get a small delay before the adv is requested
        long delay = 0;
        // Example: a 45 000 ms video waits 300 ms through message 2, while a 90 000 ms video
        // requests at once; the urls travel in a Bundle that VideoAdvHandler unpacks.
        if (duration <= 60 * 1000) {
            delay = 300;
        }
        if (delay > 0) {
            Message msg = messageHandler.obtainMessage(2);
            Bundle args = new Bundle();
            args.putString("video_url", videoUrl);
            args.putString("web_url", pageUrl);
            msg.obj = args;
            messageHandler.sendMessageDelayed(msg, delay);
        } else {
            onVideoUrlReady(pageUrl, videoUrl);
        }

    }

    public void setCheckSuppressed(boolean flag) {
        checkSuppressed = flag;
    }

    protected String getAdvPageTag() {
        return null;
    }

    public void setAdvEnabled(boolean value) {
        enabled = value;
    }

    public boolean tryShowAdv() {
        // The subclass's canHideAdv decides whether showing happens; the base returns false.
        if (!canHideAdv()) {
            return false;
        }
        if (floatingPanel == null) {
            return false;
        } else {
            mediaController.setControlsVisible(false);
            onAdvShown();
            floatingPanel.show();
            floatingPanel.bringToFront();
            // Visibility is updated by a posted message, so it runs on a later pass of the main
            // looper, after the panel is shown and brought to front.
            messageHandler.sendEmptyMessage(3);
            onAdvHidden();
            return true;
        }
    }

    protected void onAdvShown() {
    }

    protected void onAdvHidden() {
    }

    protected boolean canShowAdv() {
        return false;
    }

    protected boolean canHideAdv() {
        return false;
    }

    public void onTimerTick() {
        // A loaded panel clears the polling state and releases the view; polling starts again if
        // the subclass allows showing.
        if (hasLoadedAdv()) {
            resetChecks();
        }
        if (canShowAdv()) {
            scheduleCheck();
        }
    }

    boolean hasLoadedAdv() {
        return floatingPanel != null && floatingPanel.isLoaded();
    }

    protected void scheduleCheck() {
        if (checkSuppressed || !enabled) {
            return;
        }
        int pos = mediaController.getCurrentPosition();
        // Example: duration 120 000 and position 116 000 leave 4 000 ms, so the panel is requested
        // now; at position 100 000, 20 000 ms remain and the check repeats in 3 s.
        int remains = mediaController.getDuration() - pos;
        if (remains < 5000) {
            tryLoadAdv();
            return;
        }
        messageHandler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public String getPanelName() {
        return advHost.getRecomUrl();
    }

    @Override
    public void onCloseClicked() {

    }

    @Override
    public int getPanelType() {
        return 4;
    }

    public void onPlaybackStopped() {
        // Stopping disables the feature and cancels queued messages 1 and 2, so no delayed check
        // or request runs afterwards.
        enabled = false;
        resetChecks();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 11) {
            advHost.openRecomHome();
        }
    }

    protected void resetChecks() {
        // Message 3 is not removed, so a queued visibility update still runs.
        checkSuppressed = false;
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(1);
        releaseView();
    }

    protected void releaseAdv() {
    }

    public void onTimeUpdate() {
        if (!enabled) {
            return;
        }
        if (!canShowAdv()) {
            return;
        } else {
            // Any queued poll is replaced, so after this call only the immediate one is waiting.
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessage(1);
            return;
        }
    }

    public void onSizeChanged(int oldMode, int newMode) {
        refresh();
    }
}
