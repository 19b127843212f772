/*
 * Connects an H5 video player's on-screen controls to the player object and to a set of feature
 * controllers (ads, danmu, clarity, episodes, DLNA, cache, sharing). The constructor builds one
 * ControlView and wires the sub-controllers to it and to each other. Clicks, key presses and
 * seek-bar drags come back into this class, which turns them into player calls such as
 * switchScreen, dispatchPlay, dispatchPause and requestSeek. Player events and screen-mode changes
 * flow the other way: updateLayoutForMode rebuilds the shared ControlState flags for the current
 * mode and pushes them to the view with updateState. attachToPlayer must run before play-state
 * callbacks, and release tears the sub-controllers down.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.basemodule.utils.IntentUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.IVipPlayController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IMiUIFloatWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.engine.DanmuManager;
import com.tencent.mtt.video.internal.engine.EngineSettings;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.DecoderPluginManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.danmu.DanmuCallback;
import com.tencent.mtt.video.internal.player.danmu.DanmuController;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.controlbar.ControlState;
import com.tencent.mtt.video.internal.player.ui.controlbar.ControlView;
import com.tencent.mtt.video.internal.player.ui.floatelement.HDClarityMenuController;
import com.tencent.mtt.video.internal.player.ui.floatelement.MoreMenuController;
import com.tencent.mtt.video.internal.player.ui.floatelement.TipPanel;
import com.tencent.mtt.video.internal.player.ui.floatelement.ToastView;
import com.tencent.mtt.video.internal.player.ui.subpanel.SubPanelController;
import com.tencent.mtt.video.internal.util.NetworkUtils2;
import com.tencent.mtt.video.internal.util.ScreenUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

/**
 * Listener for the control view's buttons, keys, panel callbacks and seek bar. It also serves as
 * the IH5VideoMediaController that every sub-controller and ability controller receives as its
 * host.
 */
public class VideoMediaController implements View.OnClickListener, View.OnKeyListener, IH5VideoMediaController,
        DanmuCallback, ControlView.ControlViewListener, VideoSeekBar.SeekListener {

    /**
     * One mutable snapshot of button flags, shared by every update method. A flag written here
     * reaches the screen only when a later controlView.updateState(controlState) call pushes it.
     */
    ControlState controlState = new ControlState();
    private static String TAG_NAME = "H5VideoMediaController";
    /**
     * Last position reported by the seek bar, in thousandths of the duration. It stays at its last
     * value after a drag ends, which is why onSeekComplete can still read it.
     */
    private int seekProgress = 0;
    private Context context;
    public ControlView controlView;
    private H5VideoPlayer player;
    StringBuilder logBuilder = new StringBuilder();

    private HDClarityMenuController clarityPanel;
    private MoreMenuController sharePanel;
    private SubPanelController hoverController;

    private IH5VideoQbAbilityControllerHolder.VideoMediaCacheAbilityController cacheController;
    private VideoMediaAbilityControllerBase collectController;
    private IH5VideoQbAbilityControllerHolder.VideoMediaDlnaAbilityController dlnaController;
    private VideoMediaAbilityControllerBase episodeController;
    private VideoMediaAbilityControllerBase liveController;
    private IVipPlayController vipPlayController;
    private VideoMediaAbilityControllerBase shareController;
    private IH5VideoQbAbilityControllerHolder.IH5VideoErrorController errorController;
    private IVideoCpInfoController cpInfoController;
    private VideoInlinePanel customView;
    private PrecoController adController;
    private VideoStatusController statusController;
    private ToastView toastController;
    private IMiUIFloatWndHinter floatWndHinter;
    private PlayerViewCallback abController;
    /**
     * Key code of the last ACTION_DOWN handled in fullscreen. onKey compares it on ACTION_UP so
     * that a menu or back release only acts when that same key was the last one pressed; -1 means
     * nothing has been pressed yet.
     */
    private int lastKeyCode = -1;
    private PopAdvManager popAdvController = null;
    private BottomBarAdvController bottomBarAdvController = null;
    private NetworkStateMonitor seekHelper;
    private TipPanel tipController;
    private AdvBannerController controlBar = null;

    private BottomBarAdvPresenter advBarController;

    private DanmuController danmuController;
    private FloatAdvContainer floatAdvController;
    private AutoHideController floatPanel;
    /**
     * True between onSeekStart and onSeekEnd. applySeekProgress passes it as the showTip flag, so
     * the seek toast is only shown while the user is dragging.
     */
    protected boolean seeking;

    private int maxProgress = 100;
    /**
     * Set by onPause and cleared by onResume and onPlay; isPaused reports it as it stands.
     */
    private boolean paused = false;
    /**
     * Passed to statusController.getSeekTip as its first argument when a tip is built from
     * seek-bar progress.
     */
    final int unsetValue = -1;

    /**
     * Construction order matters. controlView comes first because almost every helper takes it.
     * floatAdvController must exist before it is handed to controlView and to adController, and
     * bottomBarAdvController and controlBar must exist before advBarController is wired to them.
     */
    public VideoMediaController(Context context, H5VideoPlayer player) {
        this.context = context;
        this.player = player;
        controlView = new ControlView(context);

        controlView.setButtonClickListener((View.OnClickListener) this);
        controlView.setSeekListener((VideoSeekBar.SeekListener) this);
        controlView.setControlViewListener((ControlView.ControlViewListener) this);
        // The inline panel from getInlinePanel gets the same view id, 53.
        controlView.setId(53);

        controlView.setOnKeyListener(this);

        // The auto-hide helper gets this controller as its host and is registered with the view,
        // so panel show and hide callbacks can start or stop its timer.
        floatPanel = new AutoHideController(this);
        controlView.setAutoHideController(floatPanel);

        seekHelper = new NetworkStateMonitor(controlView);

        statusController = new VideoStatusController(this, player, controlView);

        clarityPanel = new HDClarityMenuController(context, this);
        sharePanel = new MoreMenuController(context, this);
        danmuController = new DanmuController(context, this);
        adController = new PrecoController(context, this);
        hoverController = new SubPanelController(context, this);
        floatAdvController = new FloatAdvContainer(context, this);
        controlView.setFloatAdvContainer(floatAdvController);
        toastController = new ToastView(this, context);
        popAdvController = new PopAdvManager(this, context);

        adController.setFloatAdvListener(floatAdvController);

        // The bottom bar ad controller and the banner both attach to the control view; the banner
        // is also added as a view extension.
        bottomBarAdvController = new BottomBarAdvController(controlView);
        controlBar = new AdvBannerController(controlView, context);
        controlView.addExtension((ControlViewExtension) controlBar);

        // advBarController and controlBar reference each other: the presenter uses the banner as
        // its ad callback, and the banner reports back to the presenter as its listener.
        advBarController = new BottomBarAdvPresenter(this);
        advBarController.setBottomBarAdvController(bottomBarAdvController);
        advBarController.setAdvCallback(controlBar);

        controlBar.setListener(advBarController);

        tipController = new TipPanel(this, context);
    }

    public void showSubPanel() {
        hoverController.show();
    }

    /**
     * Restarts after an error. Status, danmu and the bottom-bar presenter are reset before the
     * preroll controller retries, so the new attempt starts from a cleared UI.
     */
    public void retryPlay() {
        statusController.retry();
        if (danmuController != null) {
            danmuController.reset();
        }
        if (advBarController != null) {
            advBarController.reset();
        }
        adController.retry();
    }

    public void showLoading() {
        statusController.showLoading();
    }

    public void refreshClarityFlag() {
        updateClarityFlag();
    }

    public void hideLoading() {
        statusController.hideLoading();
    }

    /**
     * Handles the play/replay buttons. If the status controller has an exit pending, it only calls
     * onExitRequested(false, false). Otherwise a non-inline player in mode 101 is moved to its
     * fullscreen mode (unless screen switching is locked), a fullscreen player asks for an ad, and
     * play/pause is toggled.
     */
    public void replay() {
        player.switchPending = false;
        boolean exitRequested = statusController.isExitRequested();
        if (exitRequested) {
            onExitRequested(false, false);
        } else {
            // Only non-inline playback in mode 101 is switched, and only while switching is not
            // locked.
            if (!player.isInlinePlay() && player.getScreenMode() == 101
                    && !player.isScreenSwitchLocked()) {
                player.switchScreen(player.getFullscreenMode());
            }
            // 全屏发起ad请求
            if (adController != null && isFullscreen()) {
                // While playing, the request carries the page URL and stream URL; otherwise the
                // no-argument form is used.
                if (player.isPlaying()) {
                    adController.requestAd(player.getWebUrl(), player.getVideoUrl());
                } else {
                    adController.requestAd();
                }
            }
            // Because this toggles, replay on a playing video pauses it.
            togglePlayPause();
        }

    }

    /**
     * Flips between playing and paused. Pausing tells the status controller first and then
     * dispatches pause with type 1. Resuming calls onResumeRequested only when the state code is
     * 3, then sets play reason 2 before dispatching play with type 1, so the player sees the
     * reason together with the request.
     */
    void togglePlayPause() {
        if (player.isPlaying()) {
            statusController.onPauseRequested();
            player.dispatchPause(1);
        } else {
            if (player.getStateCode() == 3) {
                statusController.onResumeRequested();
            }
            player.setPlayReason(2);
            player.dispatchPlay(1);
        }
    }

    /**
     * From mode 103 this goes back to the player's fullscreen mode and logs a stat. From
     * fullscreen it asks for mode 2 through handleModeRequest, which may show a hint instead of
     * switching. In any other mode it does nothing.
     */
    void switchToPanel() {
        if (player.getScreenMode() == 103) {
            player.switchScreen(player.getFullscreenMode());
            TBSStatManager.getInstance().userBehaviorStatistics("N339");
        } else {
            if (isFullscreen()) {
                handleModeRequest(2);
            }
        }
    }

    public void showFloatWndHint() {
        if (this.floatWndHinter != null) {
            this.floatWndHinter.show();
        }
    }

    /**
     * Only acts in mode 101: it asks for mode 7 through handleModeRequest and records the stat
     * even if the request ends up showing a hint.
     */
    public void switchEmbedToPanel() {
        if (player.getScreenMode() == 101) {
            handleModeRequest(7);
            TBSStatManager.getInstance().userBehaviorStatistics("N357");
        }
    }

    /**
     * Mode 101 goes to the player's own fullscreen mode, and any fullscreen mode goes back to 101.
     * Other modes are left unchanged.
     */
    protected void toggleFullscreen() {
        if (player.getScreenMode() == 101) {
            player.switchScreen(player.getFullscreenMode());
        } else if (isFullscreen()) {
            player.switchScreen(101);
        }
    }

    /**
     * Swaps 102 and 104. In mode 105 the choice follows the control view's shape: a view 720 wide
     * and 1280 tall (width < height) goes to 102, and a wider view goes to 104.
     */
    protected void toggleOrientation() {
        if (player.getScreenMode() == 102) {
            player.switchScreen(104);
        } else if (player.getScreenMode() == 104) {
            player.switchScreen(102);
        } else if (player.getScreenMode() == 105) {
            if (getWidth() < getHeight()) {
                player.switchScreen(102);
            } else {
                player.switchScreen(104);
            }

        }
    }

    /**
     * A tap in mode 103 also toggles play/pause, but only when the player reports it is pausable;
     * the panel is toggled in every mode.
     */
    void onPanelTapped() {
        if ((player.getScreenMode() == 103) && player.isPausable()) {
            togglePlayPause();
        }
        controlView.togglePanel();
    }

    public boolean isPanelShown() {
        return this.controlView.isPanelShown();
    }

    public void onHostResume() {
    }

    public void onHostPause() {
    }

    ControlState getControlState() {
        return this.controlState;
    }

    /**
     * Adds the control view to the player filling the parent, then creates abController.
     * setAbPanelShown and onPlayStateChanged dereference abController, so this must run before
     * either of them.
     */
    public void attachToPlayer() {
        player.addVideoView(controlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        abController = new PlayerViewCallback(context, player, this, toastController);
        hoverController.attach();
        player.setLayoutListener(floatAdvController);
    }

    /**
     * Called when the panel appears; this starts the auto-hide timer. Danmu gets a different
     * callback depending on whether controlView already reports the panel as shown.
     */
    @Override
    public void onControlPanelShow() {
        statusController.onPanelShow();
        floatPanel.startAutoHide();
        if (controlView.isPanelShown()) {
            danmuController.onControlShowInPanel();
        } else {
            danmuController.onControlShow();
        }
        adController.onControlPanelShow();
    }

    /**
     * Mirror of onControlPanelShow: the auto-hide timer stops and danmu and the preroll controller
     * are told the panel is gone.
     */
    @Override
    public void onControlPanelHide() {
        statusController.onPanelHide();
        floatPanel.stopAutoHide();
        if (controlView.isPanelShown()) {
            danmuController.onControlHideInPanel();
        } else {
            danmuController.onControlHide();
        }
        adController.onControlPanelHide();
    }

    @Override
    public void onUserInteractionStart() {
        this.player.setUserInteracting(true);
    }

    @Override
    public void onUserInteractionEnd() {
        this.player.setUserInteracting(false);
    }

    /**
     * Only touches the view when both the danmu controller and its view exist. VISIBLE becomes
     * INVISIBLE rather than GONE, so the view keeps its layout space.
     */
    public void hideDanmuView() {
        if (danmuController != null && danmuController.getDanmuView() != null) {
            if (danmuController.getDanmuView().getVisibility() == View.VISIBLE) {
                danmuController.getDanmuView().setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showDanmuView() {
        if (danmuController != null && danmuController.getDanmuView() != null) {

            if (danmuController.getDanmuView().getVisibility() != View.VISIBLE) {
                danmuController.getDanmuView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A host type of 3 marks the SDK host. handleModeRequest and the id 30 and id 5 feature checks
     * branch on it.
     */
    public boolean isSdkHost() {
        return VideoManager.getInstance().getVideoHostType() == 3;
    }

    /**
     * Built lazily on first call and then reused. Each call returns the same VideoInlinePanel with
     * this controller and the player set on it.
     */
    public View getInlinePanel() {
        if (customView == null) {
            customView = new VideoInlinePanel(context);
            customView.setController(this);
            customView.setPlayer(player);
            customView.setId(53);
        }
        return customView;
    }

    public Object callPlayer(String eventid, Bundle bundle) {
        return player.invokeMiscCallback(eventid, bundle);
    }

    @Override
    public void onPause() {
        paused = true;
        adController.onPause();
    }

    public void sendPlayerMessage(int event) {
        this.player.postEvent(event);
    }

    /**
     * The layout is refreshed first so that the sub-controllers notified below see the new layout.
     * Note that player.getStateCode() is passed, not the target mode.
     */
    public void onScreenModeChanged(int fromScreenMode, int toScreenMode) {
        // Layout and flags are rebuilt before any sub-controller hears about the change. The
        // player's state code (not the mode) decides the preroll layouts: state 0 with a pending
        // pre-ad picks layout 6 or 7.
        updateLayoutForMode(player.getStateCode());

        // For targets other than 103 and 101 the float panel is reset when leaving 101, or bound
        // to the preroll controller otherwise. Both steps only run when adController exists.
        // Targets 103 and 101 collapse the float panel instead.
        if (toScreenMode != 103 && toScreenMode != 101) {
            if (adController != null) {
                if (fromScreenMode == 101) {
                    floatPanel.reset();
                } else {
                    floatPanel.bindAdController(adController);
                }
            }
        } else {
            floatPanel.collapse();
        }

        // Entering mode 102 always shows the panel and restarts auto-hide.
        if (toScreenMode == 102) {
            showPanel();
        }

        statusController.onScreenModeChanged(fromScreenMode, toScreenMode);
        toastController.onLayoutChanged();
        if (adController != null) {
            adController.onSizeChanged(fromScreenMode, toScreenMode);
        }
        if (advBarController != null) {
            advBarController.onScreenModeChanged(fromScreenMode, toScreenMode);
        }
        if (controlBar != null) {
            controlBar.onScreenModeChanged(fromScreenMode, toScreenMode);
        }

    }

    public void updateVideoStatus(int current, int total, boolean isVideoSourceChanged) {
        statusController.updateVideoStatus(current, total, isVideoSourceChanged);
    }

    /**
     * progress is an absolute position handed to the status controller. The toast (type 3) is
     * built by getSeekTip with unsetValue as its first argument.
     */
    protected void applySeekProgressWithTip(int progress, boolean showTip, boolean isFromSeekbar) {
        statusController.setSeekProgress(progress);
        if (showTip) {
            toastController.show(3, statusController.getSeekTip(unsetValue, progress), isFromSeekbar);
        }
    }

    /**
     * Converts thousandths to a position using the field, which onSeekProgress has already set to
     * progress. A duration of 200000 and progress 500 give 100000. The long cast keeps duration *
     * 1000 from overflowing an int, and `seeking` decides whether the tip is shown.
     */
    private void applySeekProgress(int progress, boolean increasedProgess) {
        // seek progress is kept in thousandths of the duration
        applySeekProgressWithTip((int) ((long) player.getDuration() * seekProgress / 1000L), seeking, increasedProgess);
    }

    public void removeView(View v) {
        player.removeVideoView(v);
    }

    public void addView(View v, ViewGroup.LayoutParams params) {
        player.addVideoView(v, params);
    }

    /**
     * On a fullscreen player the ad request goes out before the preroll controller is told the
     * player is ready. Danmu is then synced to the ready player's current position.
     */
    public void onMediaPlayerReady(IMediaPlayer player) {

        statusController.onMediaPlayerReady(player);
        if (adController != null && isFullscreen()) {
            adController.requestAd();
        }
        if (adController != null) {
            adController.onMediaPlayerReady();
        }

        if (danmuController != null) {
            danmuController.syncPosition((long) player.getCurrentPosition());
        }

    }

    /**
     * A null holder leaves every ability controller null, so features that test them stay off:
     * collect, DLNA, episode and live flags. The loading hint is chosen only when a VIP controller
     * is supplied.
     */
    public void attachControllers(IH5VideoQbAbilityControllerHolder controllerHolder) {
        if (controllerHolder == null) {
            return;
        }

        this.cacheController = controllerHolder.getCacheVideoController(this);
        this.collectController = controllerHolder.getCollectController(this);
        this.dlnaController = controllerHolder.getDLNAController(this);
        this.episodeController = controllerHolder.getEpisodeController(this);
        this.liveController = controllerHolder.getLiveController(this);
        this.shareController = controllerHolder.getShareController(this);
        this.errorController = controllerHolder.getErrorController(this);
        this.cpInfoController = controllerHolder.getVideoCpInfoController();
        this.vipPlayController = controllerHolder.getVipPlayController();

        // Each ad provider is wired only if the VIP controller returns it. The bottom-bar, pop and
        // float controllers created in the constructor are handed over so the providers drive the
        // same instances the view shows.
        if (vipPlayController != null) {
            if (vipPlayController.getBottomBarAdvProvider() != null) {
                vipPlayController.getBottomBarAdvProvider().setBottomBarAdvController(bottomBarAdvController);
            }
            if (vipPlayController.getPopAdvProvider() != null) {
                vipPlayController.getPopAdvProvider().setPopAdvController(popAdvController);
            }

            if (vipPlayController.getFloatAdvProvider() != null) {
                vipPlayController.getFloatAdvProvider().setFloatAdvController(floatAdvController);
            }
            // VIP users get the VIP loading text; everyone else gets the plain wait-for-play text.
            statusController.setLoadingHint(vipPlayController.isVipUser() ? TESResources.getString("video_vip_loading_hint_text")
                    : TESResources.getString("video_progress_wait_for_play"));
        }

    }

    @Override
    public void onSeekStart(VideoSeekBar seekBar) {
        seeking = true;
        if (!DanmuManager.getInstance().isSeekGuideShown() && isFullscreen()) {
            toastController.showSeekGuide();
            DanmuManager.getInstance().setSeekGuideShown(true);
        }
    }

    @Override
    public void onSeekProgress(VideoSeekBar seekBar, int progress, boolean fromUser) {
        boolean increasedProgess = (seekProgress <= progress);
        seekProgress = progress;
        applySeekProgress(progress, increasedProgess);
    }

    /**
     * The preroll controller gets the new URL, the player's current stream URL and the duration;
     * danmu is reset for the new source.
     */
    public void onVideoUrlSet(String url) {
        statusController.onVideoUrlSet(url);
        if (adController != null) {
            adController.onSourceChanged(url, this.player.getVideoUrl(), this.player.getDuration());
        }
        if (danmuController != null) {
            danmuController.onVideoUrlSet();
        }
    }

    public void setControlEnabled(boolean isEnable) {
        statusController.setControlEnabled(isEnable);
    }

    /**
     * The player prepares to exit first. Non-inline playback in mode 101 whose player asks for a
     * switch on exit is moved to its fullscreen mode. Only with checkExit does the player actually
     * run doExitPlay(false).
     */
    public void onExitRequested(boolean normalExit, boolean checkExit) {
        player.prepareExit(normalExit);
        if (player.getScreenMode() == 101 && !player.isInlinePlay()
                && player.shouldSwitchOnExit()) {
            player.switchScreen(player.getFullscreenMode());
        }
        if (checkExit) {
            player.doExitPlay(false);
        }
    }

    /**
     * When the player allows CP action 1 and a CP controller exists, the request goes there with
     * action_type 2 and the CP info string. Otherwise the cache controller is asked, if there is
     * one.
     */
    public void requestCacheOrCp() {
        if (player.canUseCp(1) && cpInfoController != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cp_info", player.getCpInfo());
            bundle.putByte("action_type", (byte) 2);
            cpInfoController.reqCpAction(bundle);
        } else {
            if (cacheController != null) {
                cacheController.request(null);
            }
        }
    }

    public IVideoWebViewProxy getWebViewProxy() {
        return player.getWebViewProxy();
    }

    /**
     * Mode 102 is always true. Mode 105 is true only when the control view is wider than tall, and
     * every other mode is false.
     */
    public boolean isPortraitFullscreen() {
        return player.getScreenMode() == 102 ? true : (player
                .getScreenMode() == 105 ? getWidth() > getHeight() : false);
    }

    public void refreshPanel() {
        floatPanel.startAutoHide();
    }

    public boolean isPanelLocked() {
        return false;
    }

    public boolean isCompactLayout() {
        return false;
    }

    public int getVideoId() {

        return player.getVideoID();
    }

    public void stopPlayback() {
        player.doExitPlay(false);
    }

    public int getSeekBarProgress() {

        return controlView.getSeekBarProgress();
    }

    public int getSeekBarMax() {

        return controlView.getSeekBarMax();
    }

    public boolean isPlayingState() {

        return player.isPausable();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isAdPlaying() {

        return player.isAdPlaying();
    }

    /**
     * Despite its name, this returns the player's inline-play flag.
     */
    public boolean isFullscreenMode() {
        return player.isInlinePlay();
    }

    public boolean hasEpisodeList() {

        return player.hasEpisodeList();
    }

    public int getPlayerState() {

        return player.getStateCode();
    }

    public boolean isPlayerAlive() {

        return !player.isReleased();
    }

    public void refreshAdBar() {
        if (controlBar != null) {
            controlBar.reschedule();
        }
    }

    public void autoPauseIfNeed() {
        player.autoPauseIfNeed();
    }

    public void autoPlayIfNeed() {
        player.autoPlayIfNeed();
    }

    @Override
    public void onResume() {
        paused = false;
        adController.onResume();
    }

    @Override
    public void onSeekEnd(VideoSeekBar seekBar) {
        seeking = false;
        commitSeek();

    }

    public void showTipText(String tip) {
        statusController.showTipText(tip);

    }

    public void setAbPanelShown(boolean isShown) {
        abController.setAbPanelShown(isShown);
    }

    /**
     * Feature ids 0 to 6 are mapped to player or controller checks; 1 and any unknown id give
     * false. Id 3 needs a collect controller, episode info and the player's consent. Id 4 needs
     * mode 102 and enabled danmu, and id 5 needs DLNA running on a non-SDK host.
     */
    public boolean isFeatureEnabled(int featureId) {
        switch (featureId) {
            case 0:
                return player.isPausable();
            case 1:
                return false;
            case 2:
                return player.canFullscreen();
            case 3:
                return collectController != null && player.getEpisodeInfo() != null && player.canCollect();
            case 4:
                if (player.getScreenMode() == 102 && danmuController.isEnabled()) {
                    return true;
                }
                return false;
            case 5:
                return isDlnaRunning() && !isSdkHost();
            case 6:
                return adController.isMediaProxyEnabled();
        }
        return false;
    }

    /**
     * The float panel is released first, then danmu is detached and released. The ability
     * controllers, tip panel, network monitor and status controller follow, and finally the
     * preroll controller and bottom-bar presenter.
     */
    public void release() {
        floatPanel.release();
        onPlayerDetach();
        if (danmuController != null) {
            danmuController.release();
        }
        destroyController(this.cacheController);
        destroyController(this.collectController);
        destroyController(this.dlnaController);
        destroyController(this.episodeController);
        destroyController(this.liveController);
        destroyController(this.shareController);
        tipController.release();

        seekHelper.onDestroy();
        statusController.release();
        destroyController(adController);
        if (advBarController != null) {
            advBarController.onDetach();
        }
    }

    /**
     * Null-safe wrapper around the controllers' destory method.
     */
    private void destroyController(VideoMediaAbilityControllerBase mediaAbilityController) {
        if (mediaAbilityController != null) {
            mediaAbilityController.destory();
        }
    }

    /**
     * A level of 200 reaches the player as 64200, and -64000 reaches it as 0.
     */
    public void setBrightnessLevel(int brightness) {
        // the player expects the level shifted by 64000
        player.setBrightness(brightness - -64000);
    }

    public void setPlayerTitle(String title) {
        player.setVideoTitle(title);
    }

    public boolean canDownloadVideo() {
        return player.isDownloadEnabled();
    }

    public VideoMediaAbilityControllerBase createClarityController(IH5VideoMediaController mediaController, Context context) {
        return new HDClarityMenuController(context, mediaController);
    }

    public void syncDanmuPosition() {
        if (danmuController != null) {
            danmuController.syncPosition((long) player.getCurrentPosition());
        }
    }

    public void setPlayMode(int mode) {
        this.player.dispatchPause(mode);
    }

    @Override
    public void dismissAbsoluteView(View view) {
        controlView.removeAbsoluteView(view);
    }

    @Override
    public void dispatchPlay(int playType) {
        player.dispatchPlay(playType);
    }

    @Override
    public void doExitPlay(boolean normalExit) {

        player.doExitPlay(normalExit);
    }

    /**
     * When CP action 2 is allowed and a CP controller exists, the switch is delegated with
     * action_type 1, the current position and the wanted clarity. Otherwise handler message 218
     * carrying the clarity is sent, but only when it differs from the player's current definition.
     */
    @Override
    public void doSwitchHDWithClarity(int clarity) {
        if (player.canUseCp(2) && cpInfoController != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cp_info", player.getCpInfo());
            bundle.putByte("action_type", (byte) 1);
            bundle.putInt("position", player.getCurrentPosition());
            bundle.putInt("clarity", clarity);
            cpInfoController.reqCpAction(bundle);
        } else {
            if (clarity != getCurrentHDClarity()) {
                player.sendHandlerMessage(218, Integer.valueOf(clarity));
            }
        }
    }

    /**
     * Does nothing unless a player exists and is fullscreen; it then switches to mode 101.
     */
    protected void exitFullscreen() {
        if (player == null || !this.isFullscreen()) {
            return;
        }
        player.switchScreen(101);
    }

    /**
     * Mode 104 gives 10001 and 102 gives 10000. Mode 105 uses the screen: a 1080x1920 screen
     * (narrower than tall) gives 10001. Other modes keep the previous flag.
     */
    public void updateMediaTypeFlag(int mode) {
        if (mode == 104) {
            controlState.mediaTypeFlag = 10001;
        } else if (mode == 102) {
            controlState.mediaTypeFlag = 10000;
        } else if (mode == 105) {
            if (ScreenUtils.getScreenWidth(context) < ScreenUtils.getScreenHeight(context)) {
                controlState.mediaTypeFlag = 10001;
            } else {
                controlState.mediaTypeFlag = 10000;
            }
        }

    }

    public void requestShare() {
        if (shareController != null) {
            shareController.request(null);
        }
    }

    public void setProgressText(int progress) {
        statusController.setProgressText(progress);
    }

    /**
     * Reports video start to the DLNA controller only when the decoder plugin is not ready yet.
     */
    public void notifyDlnaShowing() {
        if (this.dlnaController != null
                && !DecoderPluginManager.getInstance(context).isPluginReady()) {
            dlnaController.onVideoStartShowing();
        }

    }

    public void setSeekTip(int progress) {
        statusController.setSeekTip(progress);

    }

    @Override
    public Context getActivityContext() {
        return player.getActivity();
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    public RelativeLayout getBottomLayout() {
        return null;
    }

    public int getCurrentClassifyId() {
        return player.currentClassifyId;
    }

    @Override
    public int getCurrentHDClarity() {
        return player.getDefinition();
    }

    /**
     * 获取当前频道id
     */
    public long getCurrentLiveId() {
        return player.liveId;
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public IH5VideoProxy getCurrentProxy() {
        return player.mProxy;
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    public H5VideoEpisodeInfo getEpisodeInfo() {
        return player.getEpisodeInfo();
    }

    public String getEpisodeUrl() {
        return player.originalUrl;
    }

    public IH5VideoEpisoder getEpisoder() {
        return player.episodeManager;
    }

    /**
     * Uses the same CP condition as doSwitchHDWithClarity, so the count and the switching path
     * agree. With CP, the count comes from the CP controller for this player's CP info.
     */
    @Override
    public int getHDClarityCount() {
        if (player.canUseCp(2) && cpInfoController != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cp_info", player.getCpInfo());
            return cpInfoController.getClarity(bundle);
        } else {
            return player.getHDClarityCount();
        }
    }

    @Override
    public int getHeight() {
        return controlView.getHeight();
    }

    @Override
    public Boolean getIsCompletioned() {
        return player.isCompleted();
    }

    public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
        return player.getLocalFileToEpisodeInfo();
    }

    public int getPlayerScreenMode() {
        return player.getScreenMode();
    }

    public IMediaPlayer.PlayerType getPlayerType() {
        return player.getPlayerType();
    }

    public RelativeLayout getTopLayout() {
        return null;
    }

    public String getVideoFromSp() {
        return player.getTitle();
    }

    public int getVideoPlayState() {
        return player.stateCode;
    }

    /**
     * A null title becomes the empty string, so callers never get null here.
     */
    @Override
    public String getVideoTitle() {
        String title = player.getTitle();
        if (title == null) {
            title = "";
        }
        return title;
    }

    public int getVideoType() {

        return player.getVideoType();
    }

    @Override
    public String getVideoUrl() {

        return player.getVideoUrl();
    }

    /**
     * A null page URL becomes the empty string.
     */
    @Override
    public String getWebUrl() {
        String webUrl = player.getWebUrl();
        if (webUrl == null) {
            webUrl = "";
        }
        return webUrl;
    }

    @Override
    public int getWidth() {
        return controlView.getWidth();
    }

    public void showDanmuInput() {
        if (danmuController != null) {
            danmuController.showInput();
        }
    }

    public void setBufferingProgress(int progress) {
        statusController.setBufferingProgress(progress);
    }

    public boolean hasEpisode() {
        return player.hasEpisodes();
    }

    public boolean hasNextEpisode() {
        return player.hasNext();
    }

    @Override
    public void hidePanel() {
        controlView.hidePanel(true);
    }

    public void hidePlayer() {
        player.hidePlayer();
    }

    /**
     * Skipped while the preroll bar is showing. Otherwise the inline buttons, status controller,
     * panel visibility, layout and seek mode are updated in that order. The event itself is used
     * as the state for updateLayoutForMode, so event 0 with a pending pre-ad selects the preroll
     * layout.
     */
    public void onPlayerEvent(int event) {
        boolean adShowing = adController.isPrecoBarShowing();
        if (adShowing){
            return;
        }
        long start = System.currentTimeMillis();
        if (customView != null){
            customView.updateButtons(event);
        }
        statusController.onPlayerEvent(event);

        updatePanelVisibility(event);

        updateLayoutForMode(event);

        updateControlMode();

    }

    /**
     * False when there is no episode info or no stored visit info for its video id.
     */
    public boolean isFavorite() {
        H5VideoVisitInfo info = getVisitInfo();

        if (info == null) {
            return false;
        } else {
            return info.isFavorite();
        }
    }

    public boolean isCrossedPlayerFromSdk() {

        return player.isCrossedPlayerFromSdk();
    }

    public boolean isDownloadBlackSite() {
        return player.isBlacklistedUrl();
    }

    @Override
    public boolean isFullscreen() {
        return player.isFullscreen();
    }

    @Override
    public boolean isLiveStreaming() {
        return player.isLiveStreaming();
    }

    @Override
    public boolean isLocalVideo() {
        return player.isLocalVideo();
    }

    public boolean isPlayerInMyVideo() {
        return player.isPlayerInMyVideo();
    }

    @Override
    public Boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isShowEpisodesButton() {
        return player.hasEpisodeList();
    }

    public boolean isVideoFromMttProxy() {
        return this.player.isVideoFromMttProxy();
    }

    public boolean isVideoUrlChanged() {
        return player.isUrlChanged();
    }

    public void requestCollect() {
        if (collectController != null) {
            collectController.request(player.getEpisodeInfo());
        }
    }

    public void switchScreenMode(int mode) {
        this.player.switchScreen(mode);
    }

    public void cleanControlViewContent() {
    }

    /**
     * On the SDK host the tip controller decides; only a true answer leads on to tryShowPanel.
     * Other hosts go straight to tryShowPanel.
     */
    public void handleModeRequest(int mode) {

        if (isSdkHost()) {
            if (tipController.onModeRequest(mode)) {
                tryShowPanel();
            }
        } else {
            tryShowPanel();
        }
    }

    /**
     * When the hint is not due, for example on a host type other than 1 or once the flag in
     * DanmuManager is set, the player switches to mode 103.
     */
    private void tryShowPanel() {
        // the float window hint is shown only once, otherwise switch to the panel mode
        if (NetworkUtils2.shouldShowFloatWndHint(context) && !DanmuManager.getInstance().isFloatWndHintShown()
                && VideoManager.getInstance().getVideoHostType() == 1) {
            showFloatWndHint();
            DanmuManager.getInstance().setFloatWndHintShown(true);
        } else {
            switchScreenMode(103);
        }
    }

    /**
     * A duration of 90000 and progress 250 give 22500. At progress 0 the target becomes 1 instead
     * of 0. The status controller gets the thousandths value, the player gets the absolute target
     * with tip enabled, and the toast closes after 200.
     */
    private void commitSeek() {
        long position = (long) player.getDuration() * seekProgress / 1000L;
        // never seek to position 0
        long target = position == 0L ? 1L : position;
        statusController.onSeekCommitted(seekProgress);
        player.requestSeek((int) target, true);
        toastController.dismissDelayed(200);
    }

    /**
     * Fullscreen that is not locked uses this player's own toast; every other case goes to the
     * host's toast with duration argument 1.
     */
    @Override
    public void makeText(String text) {
        if (!isFullscreenLocked() && isFullscreen()) {
            toastController.showText(text);
        } else {
            VideoManager.getInstance().getVideoHost().showToast(text, 1);
        }
    }

    /**
     * Danmu, the float panel and the VIP state are refreshed before the preroll and banner
     * controllers. The VIP status is only refreshed when the player is pausable.
     */
    public void onActivityStart() {
        if (danmuController != null) {
            danmuController.onActivityStart();
        }
        floatPanel.onActivityStart();
        refreshVipState();
        adController.onActivityStart();
        if (controlBar != null) {
            controlBar.onActivityStart();
        }
    }

    private void refreshVipState() {
        if (player.isPausable()) {
            statusController.refreshVipStatus();
        }
    }

    /**
     * Same order as onActivityStart, with the stop callbacks.
     */
    public void onActivityStop() {
        if (danmuController != null) {
            danmuController.onActivityStop();
        }
        floatPanel.onActivityStop();
        refreshVipState();
        adController.onActivityStop();
        if (controlBar != null) {
            controlBar.onActivityStop();
        }
    }

    public void onCallRingPause() {
        player.onCallRingPause();
    }

    /**
     * Dispatches by view id through two separate if-chains. The first handles 60, 30, 32, 34, 0,
     * 39, 44, 46 and 14; the second starts at 16. The two chains share no id, so one click runs at
     * most one branch.
     */
    @Override
    public void onClick(View v) {
        if (60 == v.getId()) {
            advBarController.onAdvOnClick();
        } else if (30 == v.getId()) {
            // On the SDK host, id 30 shows the tip panel with the player's tip data; elsewhere it
            // requests cache or CP and shows the panel.
            if (isSdkHost()) {
                tipController.show(player.getTipData());
                TBSStatManager.getInstance().userBehaviorStatistics("N328");
            } else {
                requestCacheOrCp();
                controlView.showPanel(true);
            }
        } else if (32 == v.getId()) {
            exitFullscreen();

        } else if (34 == v.getId()) {
            replay();
        } else if (v.getId() == 0) {
            if (player.isPlaying()) {
                return;
            }
            replay();

        } else if (39 == v.getId()) {
            if (player.hasNext()) {
                player.playNextAuto();
            }
        } else if (44 == v.getId()) {
            TBSStatManager.getInstance().userBehaviorStatistics("N340");
            player.switchScreen(101);
        } else if (46 == v.getId()) {
            switchToPanel();
            TBSStatManager.getInstance().userBehaviorStatistics("N358");
        } else if (14 == v.getId()) {
            if (statusController.getErrorType() == 6) {
                if (errorController != null) {
                    errorController.onNotFoundVideoUrl(player.getWebUrl());
                }
                exitFullscreen();
            } else if (statusController.getErrorType() == 4) {
                if (errorController != null) {
                    errorController.onSdcardNoSpace(false);
                }

            } else if (statusController.getErrorType() == 10) {
                retryPlay();
                controlView.showPanel(true);
            } else if (statusController.getErrorType() == 13) {

            } else if (statusController.getErrorType() == 15 || statusController.getErrorType() == 8) {
                statusController.setExitReason(2);
                onExitRequested(true, false);
            } else {
                // Any other error type exits with reason 3 unless the panel is locked. checkExit
                // is true only for error type 1, so only that case calls doExitPlay.
                boolean panelIsLocked = statusController.isPanelLocked();
                if (!panelIsLocked) {
                    boolean statusIsLocal = (statusController.getErrorType() == 1);
                    statusController.setExitReason(3);
                    onExitRequested(false, statusIsLocal);
                }
            }
        }
        if (16 == v.getId()) {
            boolean panelIsLocked = statusController.isPanelLocked();
            if (!panelIsLocked) {
                statusController.setExitReason(3);
                onExitRequested(false, false);
            }

        } else if (41 == v.getId()) {
            // Live playback opens the live controller and on-demand playback the episode
            // controller. Either may be absent; the panel is hidden regardless.
            if (player.isLiveStreaming() || player.livePlay) {
                if (liveController != null) {
                    liveController.request(null);
                }
            } else if (episodeController != null) {
                episodeController.request(null);
            }
            hidePanel();
        } else if (40 == v.getId()) {
            clarityPanel.request(controlView.getClarityAnchor());
            TBSStatManager.getInstance().userBehaviorStatistics("N335");
        } else if (35 == v.getId()) {
            sharePanel.request(null);
            TBSStatManager.getInstance().userBehaviorStatistics("N344");
        } else if (33 == v.getId()) {
            switchToPanel();
            TBSStatManager.getInstance().userBehaviorStatistics("N333");
        } else if (47 == v.getId()) {
            switchEmbedToPanel();
        } else if (43 == v.getId()) {
            if (dlnaController != null) {
                dlnaController.request(controlView.getDlnaAnchor());
                TBSStatManager.getInstance().userBehaviorStatistics("N462");
            }
        } else if (55 == v.getId()) {
            if (cacheController != null) {
                cacheController.showDownloadController();
            }
        } else if (37 == v.getId()) {
            controlView.hidePanel(true);
            danmuController.showSettings();
        } else if (45 == v.getId()) {
            // Records a stat that depends on the mode, then toggles. Mode 101 logs N338 and
            // fullscreen logs N329.
            long time = System.currentTimeMillis();
            if (player.getScreenMode() == 101) {
                TBSStatManager.getInstance().userBehaviorStatistics("N338");
            } else {
                if (isFullscreen()) {
                    TBSStatManager.getInstance().userBehaviorStatistics("N329");
                }
            }
            toggleFullscreen();
        } else if (36 == v.getId()) {
            if (danmuController != null) {
                danmuController.showInput();
            }
        } else if (38 == v.getId()) {

        } else if (49 == v.getId()) {
            switchToPanel();
            TBSStatManager.getInstance().userBehaviorStatistics("N358");
        } else if (50 == v.getId()) {
            IntentUtils.startQQBrowser(context);
        } else if (59 == v.getId()) {
            toggleOrientation();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (this.isFullscreen()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        handled = true;

                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        handled = true;
                        break;

                    case KeyEvent.KEYCODE_SEARCH:
                        handled = true;
                        break;
                    // Releasing menu toggles the panel only when menu was the last key pressed.
                    // Pressing volume down after menu, then releasing menu, does nothing.
                    case KeyEvent.KEYCODE_MENU: {
                        // menu released after being pressed
                        if (lastKeyCode == 82) {
                            controlView.togglePanel();
                        }
                        handled = true;
                        break;
                    }
                    // Releasing back leaves fullscreen only when back was the last key pressed.
                    case KeyEvent.KEYCODE_BACK: {
                        // back released after being pressed
                        if (lastKeyCode == 4) {
                            exitFullscreen();

                        }
                        handled = true;
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        toastController.showVolume(true);
                        lastKeyCode = keyCode;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        toastController.showVolume(false);
                        lastKeyCode = keyCode;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        lastKeyCode = keyCode;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_MENU: {

                        lastKeyCode = keyCode;

                        handled = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_BACK: {
                        lastKeyCode = keyCode;
                        handled = true;
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }

            }
        }
        return handled;
    }

    /**
     * Hands the shown controller to the auto-hide helper, which tracks it as the active one.
     */
    public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase mediaAbilityController) {
        floatPanel.activateController(mediaAbilityController);
    }

    public void onResponse(boolean success, Object data,
                           VideoMediaAbilityControllerBase mediaAbilityController) {

    }

    /**
     * The bottom-bar presenter is told the state moved from 0 to 3.
     */
    public void onVideoStartShowing() {
        if (danmuController != null) {
            danmuController.onVideoStartShowing();
        }
        if (adController != null) {
            adController.onVideoStartShowing();
        }

        if (advBarController != null) {
            advBarController.onPlayStateChanged(0, 3);
        }
    }

    public void play(H5VideoInfo videoInfo, int seekPosition) {
        player.play(videoInfo, seekPosition);
    }

    /**
     * The current clarity is stored under the new episode's video id before the player switches,
     * so the episode record carries the clarity in use at the moment of switching.
     */
    public void playEpisode(H5VideoEpisodeInfo episodeInfo, boolean continuousPlaying) {
        VideoManager.getInstance().getH5VideoDataManager()
                .setVideoClarity(episodeInfo.mVideoId, getCurrentHDClarity());
        player.playEpisode(episodeInfo);
    }

    public void playLive(H5VideoInfo videoInfo) {
        player.playLive(videoInfo);
    }

    public int getBufferPosition() {
        return player.getSubtitleTotal();
    }

    public void onPlayerDetach() {
        if (danmuController != null) {
            danmuController.detach();
        }

    }

    /**
     * In mode 105, state 2 selects layout 9 and any other state layout 10; the float panel is
     * rebound and the toast relaid. abController is told it is playing only for state 2, and it
     * must already exist from attachToPlayer.
     */
    public void onPlayStateChanged(int state) {
        if (player.getScreenMode() == 105) {
            if (state == 2) {
                controlView.setScreenLayout(9);
                controlView.updateState(controlState);
            } else {
                controlView.setScreenLayout(10);
                controlView.updateState(controlState);
            }
            if (adController != null) {
                floatPanel.bindAdController(adController);
            }
            toastController.onLayoutChanged();
        }

        if (adController != null) {
            adController.onPlayStateChanged(state);
        }

        if (popAdvController != null) {
            popAdvController.refresh();
        }

        if(this.danmuController != null){
            this.danmuController.onPlayStateChanged(state);
        }
        abController.setPlaying(state == 2);
    }

    public int getCurrentVideoMode() {
        return player.getFrameMode();
    }

    public void registerController(VideoMediaAbilityControllerBase controllerBase) {
        floatPanel.addController(controllerBase);
    }

    public int getVideoDefinition() {
        return player.getSubtitleIndex();
    }

    public boolean isFullscreenLocked() {
        return player.isFullscreenLocked();
    }

    public void seekTo(int progress, boolean tip) {
        player.requestSeek(progress, tip);
    }

    /**
     * Writes one button status and pushes the whole snapshot, so any other pending flag changes go
     * out at the same time.
     */
    @Override
    public void setControllerBtnStatus(int button, int status) {
        this.controlState.setButtonStatus(button, status);
        this.controlView.updateState(this.controlState);
    }

    public void setCurrentClassifyId(int currentClassifyId) {
        player.currentClassifyId = currentClassifyId;
    }

    public void setCurrentHDClarity(int definition) {
        player.definition = definition;
    }

    /**
     * 记录当前频道id
     */
    public void setCurrentLiveID(long currentLiveId) {
        player.liveId = currentLiveId;
    }

    public void setSeekProgressTip(int progress) {
        statusController.setSeekProgressTip(progress, player.getDuration());
    }

    public void setVideoUrl(String url) {
        player.videoUrl = url;
    }

    @Override
    public void showAbsoluteView(View view, FrameLayout.LayoutParams layoutParams, int id) {
        controlView.showAbsoluteView(view, layoutParams, id);
    }

    @Override
    public void showPanel() {
        controlView.showPanel(true);
        floatPanel.startAutoHide();
    }

    public void updateAudioFlag() {
        if (player.hasMultiAudioTrack()) {

            controlState.audioFlag = 0;
        } else {
            controlState.audioFlag = 1;
        }
    }

    /**
     * Local videos, or a missing clarity panel, give 1. With two or more clarities the flag is the
     * current clarity plus 11: clarity 2 gives 13. With zero or one clarity the flag is 2.
     */
    public void updateClarityFlag() {
        if (clarityPanel != null && !player.isLocalVideo()) {
            int clarityCount = getHDClarityCount();
            if (clarityCount > 1) {
                controlState.clarityFlag = getCurrentHDClarity() + 11;
            } else {
                controlState.clarityFlag = 2;
            }
        } else {
            controlState.clarityFlag = 1;
        }

    }

    /**
     * Live streams use seek mode 101 and everything else 100.
     */
    private void updateControlMode() {
        if (player.isLiveStreaming()) {
            this.controlView.setSeekMode(101);
        } else {
            this.controlView.setSeekMode(100);
        }
    }

    private void updateDanmuFlag() {
        // Without a danmu controller the flag is 1.
        controlState.danmuFlag = danmuController != null ? danmuController.getDanmuFlag() : 1;
    }

    /**
     * States 4, 3 and 6 give 1001 while playing and 1000 otherwise; every other state gives 2.
     */
    public void updatePlayFlag() {
        int state = player.getStateCode();
        if (state == 4 || state == 3 || state == 6) {
            if (player.isPlaying()) {
                controlState.playFlag = 1001;
            } else {
                controlState.playFlag = 1000;
            }
        } else {
            controlState.playFlag = 2;
        }
    }

    /**
     * Download enabled and not live: an already downloaded video gives 2, and any other video
     * gives 0 whether or not it has episodes. Download disabled or live gives 1.
     */
    public void updateQualityFlag() {
        if (player.isDownloadEnabled() && !player.isLiveStreaming()) {
            if (player.isVideoDownloaded()) {
                controlState.qualityFlag = 2;
            } else if (player.hasEpisodes()) {
                controlState.qualityFlag = 0;
            } else {
                controlState.qualityFlag = 0;
            }
        } else {
            controlState.qualityFlag = 1;
        }
    }

    private void updateTitle() {
        String videoTitle = this.player.getTitle();
        if (!TextUtils.isEmpty(videoTitle)) {
            this.controlView.setTitle(videoTitle, "");
        } else {

            this.controlView.setTitle("", "");
        }
    }

    /**
     * Modes 106 and 101 give 0. Modes 102, 104 and 105 give 0 for inline play and 1 otherwise. Any
     * other mode keeps the previous flag.
     */
    private void updateFullScreenFlag() {
        int mode = player.getScreenMode();
        if (mode != 106 && mode != 101) {
            if (mode == 105 || mode == 102 || mode == 104) {
                if (player.isInlinePlay()) {
                    controlState.fullscreenFlag = 0;
                } else {
                    controlState.fullscreenFlag = 1;
                }
            }
        } else {
            controlState.fullscreenFlag = 0;
        }
    }

    /**
     * Event 3 shows the panel in mode 101 and only restarts auto-hide in fullscreen. Event 4 shows
     * it in mode 101 only. Event 6 is ignored unless the player is fullscreen or in mode 101; it
     * then shows the panel when there is no next episode and hides it when there is. Every other
     * event hides the panel.
     */
    private void updatePanelVisibility(int event) {
        switch (event) {
            case 3:
                if (player.getScreenMode() == 101) {
                    showPanel();
                    break;
                }
                if (player.isFullscreen()) {
                    floatPanel.startAutoHide();
                }
                break;
            case 4:
                if (player.getScreenMode() == 101) {
                    showPanel();
                }
                break;
            case 6:
                if (!isFullscreen() && player.getScreenMode() != 101) {
                    break;
                }
                if (!player.hasNext()) {
                    showPanel();
                    break;
                }
                hidePanel();
                break;
            default:
                hidePanel();
                break;
        }
    }

    /**
     * Picks a layout id for the current screen mode and refreshes the flags that layout uses.
     * State 0 with a pending pre-ad picks the preroll layouts 6 or 7 and skips the flag refresh.
     * Every path, including unknown modes, ends by pushing controlState to the view.
     */
    private void updateLayoutForMode(int state) {
        int mode = player.getScreenMode();
        switch (mode) {
            case 101:
                if (player.isInlinePlay()) {
                    if (state == 0 && player.hasPreAd) {
                        controlView.setScreenLayout(6);
                    } else {
                        controlView.setScreenLayout(3);
                        updatePlayFlag();
                        updateQualityFlag();
                        updateLiveFlags();
                        refreshNetworkState();
                        updateAudioFlag();
                        updateFullScreenFlag();
                    }
                } else {
                    // Non-inline playback in mode 101 gets layout 4 and display style 13, with no
                    // flag refresh.
                    controlView.setScreenLayout(4);
                    controlView.setDisplayStyle(13);
                }
                break;
            case 102:
                if (state == 0 && player.hasPreAd) {
                    controlView.setScreenLayout(7);
                } else {
                    controlView.setScreenLayout(9);
                    updateClarityFlag();
                    updatePlayFlag();
                    updateLiveFlags();
                    updateTitle();
                    updateQualityFlag();
                    updateCompactFlag();
                    refreshNetworkState();
                    updateAudioFlag();
                    updateDanmuFlag();
                    updateMediaTypeFlag(mode);
                    updateFullScreenFlag();
                }
                break;
            // Mode 103 ignores the state, uses layout 1 and always shows the panel with auto-hide.
            case 103:
                controlView.setScreenLayout(1);
                showPanel();
                break;
            case 104:
                if (state == 0 && player.hasPreAd) {
                    controlView.setScreenLayout(7);
                } else {
                    controlView.setScreenLayout(10);
                    updateClarityFlag();
                    updatePlayFlag();
                    updateLiveFlags();
                    updateTitle();
                    updateQualityFlag();
                    updateCompactFlag();
                    refreshNetworkState();
                    updateAudioFlag();
                    updateDanmuFlag();
                    updateMediaTypeFlag(mode);
                    updateFullScreenFlag();
                }
                break;
            case 105:
                if (state == 0 && player.hasPreAd) {
                    controlView.setScreenLayout(7);
                } else {
                    // Mode 105 follows the screen: a 1080x1920 screen uses layout 10 and a
                    // 1920x1080 screen layout 9, the same ids used for modes 104 and 102.
                    if (ScreenUtils.getScreenWidth(context) < ScreenUtils.getScreenHeight(context)) {
                        controlView.setScreenLayout(10);
                    } else {
                        controlView.setScreenLayout(9);
                    }
                    updateClarityFlag();
                    updatePlayFlag();
                    updateLiveFlags();
                    updateTitle();
                    updateQualityFlag();
                    updateCompactFlag();
                    refreshNetworkState();
                    updateAudioFlag();
                    updateDanmuFlag();
                    updateMediaTypeFlag(mode);
                    updateFullScreenFlag();
                }
                break;
            default:
                break;
        }
        controlView.updateState(controlState);
    }

    /**
     * For live playback only episodeFlag changes: 0 with a live controller, 1 without. On-demand
     * playback with an episode controller gets 0 when there is an episode list or the file is
     * local, and nextEpisodeFlag follows hasNext. Without an episode controller only episodeFlag
     * is set to 1.
     */
    private void updateLiveFlags() {
        if (player.isLiveStreaming() || player.livePlay) {
            if (liveController != null) {
                controlState.episodeFlag = 0;
            } else {

                controlState.episodeFlag = 1;
            }
        } else {
            if (episodeController != null) {
                if (player.hasEpisodeList()) {
                    controlState.episodeFlag = 0;
                } else if (player.isLocalVideo()) {
                    controlState.episodeFlag = 0;
                } else {
                    controlState.episodeFlag = 1;
                }
                if (player.hasNext()) {
                    controlState.nextEpisodeFlag = 0;
                } else {
                    controlState.nextEpisodeFlag = 1;
                }
            } else {

                controlState.episodeFlag = 1;
            }

        }
    }

    private void updateCompactFlag() {
        // isCompactLayout returns false here, so the flag is 1.
        if (isCompactLayout()) {
            controlState.compactFlag = 0;
        } else {
            controlState.compactFlag = 1;
        }
    }

    public void refreshNetworkState() {
        seekHelper.refresh();
    }

    /**
     * Returns null when the player has no episode info; otherwise whatever the data manager holds
     * for that video id, which may also be null.
     */
    H5VideoVisitInfo getVisitInfo() {
        H5VideoVisitInfo videoVisitInfo = null;
        H5VideoEpisodeInfo EpisodeInfo = player.getEpisodeInfo();
        if (EpisodeInfo != null) {
            videoVisitInfo = VideoManager.getInstance().getH5VideoDataManager()
                    .getVideoVisitInfo(EpisodeInfo.mVideoId);
        }
        return videoVisitInfo;
    }

    /**
     * Needs both a DLNA controller and DLNA enabled in engine settings.
     */
    public boolean isDlnaRunning() {
        if (dlnaController != null) {
            return EngineSettings.getInstance().isDlnaEnabled();
        }
        return false;
    }

    public boolean isSeekPanelVisible() {
        return statusController.isSeekPanelVisible();
    }

    /** The player started: the controls show the playing state. */
    public void onPlay() {
        // Clears the paused flag, tells the view, then runs the shared state-2 path, which also
        // updates abController.
        paused = false;
        controlView.dispatchPauseChanged(false);
        onPlayStateChanged(2);
    }

    public void onHide() {
        controlView.hidePanel(false);
        controlView.setVisibility(View.GONE);
    }

    /**
     * The view becomes visible first; then the player's current state code is replayed through
     * onPlayerEvent so layout and flags are rebuilt after having been GONE.
     */
    public void onShow() {
        controlView.setVisibility(View.VISIBLE);
        onPlayerEvent(player.getStateCode());
    }

    /** The clarities or episodes offered changed. */
    public void refreshSources() {
        refreshClarityFlag();
        controlView.updateState(controlState);
    }

    /** Play went to the page; until the page answers the video is loading. */
    public void onPlayDispatched() {
        statusController.showLoading();
    }

    public void onRotateModeChanged(int mode) {
        updateMediaTypeFlag(mode);
    }

    public void onSniffFailed(String hint) {
        statusController.hideLoading();
        // A null or empty hint only hides the loading indicator.
        if (hint != null && hint.length() > 0)
            statusController.showTipText(hint);
    }

    /** The video ended: the controls stay up with the replay state. */
    public void onCompletion(String webUrl) {
        statusController.onPlayerEvent(6);
        controlView.showPanel(false);
    }

    public void onHaveVideoData() {
        statusController.hideLoading();
    }

    public void onNoVideoData(boolean waiting) {
        if (waiting)
            statusController.showLoading();
    }

    /** Info 701 buffering started, 702 ended. */
    public void onBufferingInfo(int what) {
        // Any other info code is ignored.
        if (what == 701)
            statusController.showLoading();
        else if (what == 702)
            statusController.hideLoading();
    }

    /**
     * Uses the last seek-bar value, which keeps its value after the drag, and closes the toast
     * after 200; no new seek is requested.
     */
    public void onSeekComplete(IMediaPlayer mp) {
        statusController.onSeekCommitted(seekProgress);
        toastController.dismissDelayed(200);
    }

    /** A new video: loading, panel and danmu start over. */
    public void resetState() {
        statusController.retry();
        controlView.hidePanel(false);
        if (danmuController != null)
            danmuController.reset();
    }

    public void showControls() {
        controlView.showPanel(true);
    }

    /** An error state of the player (with its extra code text) for the controls. */
    public void showPlayerState(int state, int extra, String extraText) {
        // The status controller always gets event 8; the text is shown only when it is non-empty.
        statusController.onPlayerEvent(8);
        if (extraText != null && extraText.length() > 0)
            statusController.showTipText(extraText);
    }

    /** A page of the web, not a video page of the host app itself. */
    public boolean isNormalPage() {
        return !player.isMttVideoEnv() && !player.isPlayerInMyVideo();
    }

    public void setVideoMode(int mode) {
        player.setFrameMode(mode);
    }

    public void setControlsVisible(boolean visible) {
        if (visible)
            controlView.showPanel(false);
        else
            controlView.hidePanel(false);
    }

    /** The host is not the full browser (host type 1). */
    public boolean isThirdPartyHost() {
        // Host type 3, the SDK host, also counts here.
        return VideoManager.getInstance().getVideoHostType() != 1;
    }

    /** An action for the host (downloads, reports), through the page's web view client. */
    public Object invokeAction(String action, Bundle data) {
        // Goes through the player's mProxy field; invokeAction("reportVideo", …) from reportVideo
        // takes this path.
        return player.mProxy.invokeWebViewClientMiscCallBackMethod(action, data);
    }

    public void toggleDanmuPanel() {
        if (danmuController != null)
            danmuController.showSettings();
    }

    /** A subtitle menu id: -64000 off, -64000 + i subtitle i. */
    public void selectSubtitle(int menuId) {
        // Menu id -63998 reaches the player as 2 and -64000 as 0.
        player.switchSubtitle(menuId + 64000);
    }

    /** Reports the video (page and stream) to the host. */
    public void reportVideo() {
        Bundle data = new Bundle();
        data.putString("webUrl", player.getWebUrl());
        data.putString("videoUrl", player.getVideoUrl());
        invokeAction("reportVideo", data);
    }

    public void openInnerUrl(String url) {
        player.loadUrl(url);
    }

    public void onSwitchWindowClick() {
        switchEmbedToPanel();
    }

    public void onInlineActionClick() {
        togglePlayPause();
    }

    /** Ads are shown for streams of the web only: not local files, not live streams. */
    public boolean isAdvAllowed() {
        return !isLocalVideo() && !isLiveStreaming();
    }

    public void addFloatView(View view, FrameLayout.LayoutParams lp) {
        player.addVideoView(view, lp);
    }
}
