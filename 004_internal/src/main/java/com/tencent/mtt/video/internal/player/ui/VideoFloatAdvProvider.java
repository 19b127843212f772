/*
 * Supplies a web-view bottom bar to an IFloatAdvController, which hosts it at the screen bottom in
 * portrait full screen during the last 15 s of videos longer than a minute. scheduleShowCheck,
 * reached from playing events, onResume and message 1 of FloatAdvHandler, posts itself again every
 * 3 s until that window is reached and then builds the bar and its web view. When that web view
 * loads, barShown is set and tryShowBar asks the controller to show the bar. The show and hide
 * paths call advController directly, so setFloatAdvController must run first. A user close
 * destroys the web view and blocks the bar until reset.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.ui.IFloatAdvController;
import com.tencent.mtt.video.browser.export.player.ui.IFloatAdvProvider;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.utils.AppUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class VideoFloatAdvProvider extends AbstractVideoPopController implements
        IFloatAdvProvider {
    private Context context;
    private IVideoWebViewProxy webViewProxy;
    /**
     * Gates scheduleShowCheck and scheduleCheckNow; reset clears it.
     */
    private boolean adEnabled;
    private PrecoController proxyFactory;
    /**
     * Set when the bar's web view has finished loading; tryShowBar requires it, and
     * scheduleShowCheck stops once it is set.
     */
    private boolean barShown;
    private IFloatAdvController advController;
    private VideoBottomBar barView;
    /**
     * Temporary hide from suspendByUser, undone by resumeFromUserHide; unlike userClosed, it keeps
     * the web view.
     */
    private boolean hiddenByUser = false;
    /**
     * Set by hideBar and cleared only by reset; it blocks both the checks and showing.
     */
    private boolean userClosed;
    private Handler handler;

    // The bar is only offered for videos longer than a minute, in their last 15 seconds.
    private boolean isNearEnd() {
        int pos = mediaController.getCurrentPosition();
        int dur = mediaController.getDuration();
        // Example: a duration of 90 000 at position 80 000 leaves 10 000 < 15 000, so the result
        // is true; any duration of 60 000 or less is always false.
        return dur > 60 * 1000 && (dur - pos) < 15 * 1000;
    }

    private void releaseWebView() {
        // The hide request goes out before the web view is destroyed, and barView is cleared so
        // the next getBarView builds a fresh bar.
        requestHide();
        if (webViewProxy != null) {
            webViewProxy.destroy();
            webViewProxy = null;
        }
        barView = null;
    }

    protected void scheduleShowCheck() {
        if (userClosed || barShown || !adEnabled) {
            return;
        }
        // Before the window the check posts itself again in 3 s; inside it the bar is built, and
        // showing waits for onWebViewLoaded.
        if (!isNearEnd()) {
            handler.sendEmptyMessageDelayed(1, 3000);
        } else {
            getBarView();
        }
    }

    public VideoFloatAdvProvider(VideoMediaController mediaController,
            Context context, PrecoController proxyFactory) {
        super(mediaController);
        this.context = context;
        this.proxyFactory = proxyFactory;
        handler = new FloatAdvHandler(this, Looper.getMainLooper());
    }

    public void onVideoStateChanged(int newState) {
        // Outside portrait full screen the bar is hidden; inside it, the bar shows only if every
        // tryShowBar condition holds.
        if (!mediaController.isPortraitFullscreen()) {
            advController.reqHideAdv(this);
        } else {
            tryShowBar();
        }
    }

    public void onPlayerEvent(int eventType, int state) {
        if (H5VideoPlayer.isPlayingState(state)) {
            // While playing, a loaded bar is offered again; otherwise the polling check starts.
            if (barShown) {
                tryShowBar();
            } else {
                scheduleShowCheck();
            }
        }
    }

    public void onWebViewLoaded(IVideoWebViewProxy view, String url) {
        // Only a load of this bar's own web view counts.
        if (view == webViewProxy) {
            setBarVisible(true);
            tryShowBar();
        }
    }

    @Override
    public void onPanelEvent(String url, int event, Bundle args) {
        proxyFactory.openAdUrl(url, event, args, getPanelType());
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT19");
    }

    public void onVideoPlaying(String pageUrl, String videoUrl, int duration) {
        if (mediaController.isFullscreen()) {
            // Playing in full screen closes the bar like a user close but without the user
            // statistic, and userClosed keeps it closed until reset.
            hideBar(false);
        }
    }

    public void setBarVisible(boolean visible) {
        barShown = visible;
    }

    /**
     * The first call creates the bar and its web view; later calls return the same bar until
     * releaseWebView drops it.
     */
    View getBarView() {
        if (barView == null) {
            String pageUrl = mediaController.getWebUrl();
            String barUrl = proxyFactory.buildPrecoUrl("PLAYER_BAR", pageUrl,
                    false);
            webViewProxy = proxyFactory.setupWebViewProxy(true, proxyFactory,
                    this);
            barView = new VideoBottomBar(this, context, webViewProxy, barUrl);
        }
        return barView;
    }

    public void hideBar(boolean byUser) {
        if (byUser) {
            // The close statistic key depends on whether the browser app is installed.
            if (AppUtils.isBrowserInstalled(context)) {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT20");
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT23");
            }
        }
        userClosed = true;
        releaseWebView();
    }

    public void cancelScheduledCheck() {
        handler.removeMessages(1);
    }

    public void setAdEnabled(boolean value) {
        adEnabled = value;
    }

    public void onResume() {
        scheduleShowCheck();
    }

    public void scheduleCheckNow() {
        if (adEnabled) {
            handler.sendEmptyMessage(1);
        }
    }

    public void resumeFromUserHide() {
        hiddenByUser = false;
        tryShowBar();
    }

    public void suspendByUser() {
        hiddenByUser = true;
        advController.reqHideAdv(this);
    }

    public void reset() {
        // Returns to the starting state: disabled, not closed, not loaded, and with the web view
        // destroyed; setAdEnabled must be called again before checks resume.
        adEnabled = false;
        userClosed = false;
        setBarVisible(false);
        releaseWebView();
    }

    public void tryShowBar() {
        // All five conditions must hold, and every successful request records a show statistic
        // again.
        if (barShown && !userClosed && !hiddenByUser
                && mediaController.isPortraitFullscreen() && isNearEnd()) {
            advController.reqShowFloatAdv(this);
            if (AppUtils.isBrowserInstalled(context)) {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT18");
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT21");
            }
        }
    }

    public void requestHide() {
        advController.reqHideAdv(this);
    }

    @Override
    public void destroy() {
        releaseWebView();
    }

    @Override
    public String getPanelName() {
        return proxyFactory.getRecomUrl();
    }

    public void onCloseClicked() {
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT22");

    }

    public int getPanelType() {
        return 6;
    }

    public void onFullscreenChanged() {
        // Leaving full screen is ignored here; entering it shows the bar inside the end window and
        // hides it otherwise.
        if (!mediaController.isFullscreen()) {
            return;
        }
        if (isNearEnd()) {
            tryShowBar();
        } else {
            advController.reqHideAdv(this);
        }
    }

    public void setFloatAdvController(IFloatAdvController controller) {
        advController = controller;
    }

    @Override
    public int getBarShowPosType() {
        // Position type 1 makes FloatAdvContainer pin the bar to the screen bottom.
        return 1;
    }

    @Override
    public View getFloatAdvView() {
        return getBarView();
    }

    @Override
    public int getFloatBarHeight() {
        // The container uses this height both for the bar view and to compute its top margin.
        return TESResources.getDimensionPixelSize("video_dp_56");
    }
}
