/*
 * Runs one page video from its video info to the end of playback. The path goes from play() or
 * initVideo() through URL normalization, an optional network confirmation, decoder plugin
 * preparation, openPlayer(), onPrepared() and start, and ends in onCompletion() or onError(). It
 * also drives the screen modes (in-page 101, the full screens 102, 104 and 105, and the lite
 * window 103), the statistics and the hand-off to a lite window. The player fields inherited from
 * MediaPlayerController (mPlayer, mState, mPrepared) are shared with stateCode, which the controls
 * read, and with playerState, which records what was last dispatched to the proxy. Many steps post
 * message codes to a handler bound to the main looper instead of calling each other directly, so
 * their effects run later on that thread.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.IVipPlayController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.ITBSVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.internal.cache.VideoCacheLoader;
import com.tencent.mtt.video.internal.cache.WonderCacheManager;
import com.tencent.mtt.video.internal.engine.EngineLoader;
import com.tencent.mtt.video.internal.engine.LiteWndManager;
import com.tencent.mtt.video.internal.engine.NetworkStatus;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.TaskExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettings;
import com.tencent.mtt.video.internal.live.LiveChannelManager;
import com.tencent.mtt.video.internal.media.DecoderPluginManager;
import com.tencent.mtt.video.internal.media.FallbackMediaPlayer;
import com.tencent.mtt.video.internal.media.MediaPlayerFactory;
import com.tencent.mtt.video.internal.media.PlaybackListener;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.PlayerContainer;
import com.tencent.mtt.video.internal.player.ui.PlayerViewCallback;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatElementManager;
import com.tencent.mtt.video.internal.stat.PlayStatistics;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.NetworkUtils;
import com.tencent.mtt.video.internal.utils.PlatformUtils;
import com.tencent.mtt.video.internal.utils.UrlChecker;
import com.tencent.mtt.video.internal.utils.UrlMatcher;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.tbs.common.baseinfo.TbsWupManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class H5VideoPlayer extends MediaPlayerController implements IQBPluginSystemCallback,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnUpdateSurfaceListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.PlayerListener,
        ICallBackForP2P, ICallBackForReleaseUI, OnPlayConfirmListener, IMTTVideoPlayer, IPlayerEnvListener,
        ITBSVideoPlayer, IX5VideoPlayer, PlaybackListener, PlayerContext
{
	/**
	 * The video being played. loadVideoInfo, initVideo, play and playEpisode replace it, and
	 * resetState sets it to null, so most readers check it for null first.
	 */
	H5VideoInfo currentVideoInfo;
	/**
	 * Set by initVideo before applyVideoUrl runs and by play when it hands a new video to
	 * PlayInfoTask. While it is true, initVideo ignores further calls and needsInit reports false.
	 * stopPlayback and resetToIdle clear it.
	 */
	boolean pendingPlay;
	/**
	 * The PlayNextTask, created the first time scheduleNextLocal needs it and reused after that.
	 * cancelPendingRunnable removes it from the handler queue before each pause or reschedule.
	 */
	Runnable pendingRunnable;
	public boolean active;
	public List<String> playlist;
	/**
	 * Set by onScreenModeChangeBefore for any nonzero target mode. onPlayerReady then starts the
	 * player directly, unless it is paused by the user or completed, and clears the flag at its
	 * end.
	 */
	private boolean pendingStart;
	/**
	 * Whether a seek from requestSeek asked for play to be dispatched once the seek is applied.
	 * seek() reads the flag and clears it.
	 */
	private boolean seekPending;
	/**
	 * Raised by onNetworkChanged, so that the next buffering update shows the network toast once
	 * and lowers it again.
	 */
	private boolean wifiAlert;
	/**
	 * True when the video info carried a positive start position. onPrepared then calls seek()
	 * directly instead of going through requestSeek and the proxy.
	 */
	private boolean hasStartPos;
	private IH5VideoQbAbilityControllerHolder qbAbilityHolder;
	/**
	 * Set once by onCachedPlaybackReady when the video has a cache file, so the state is re-sent
	 * and the window relaid only the first time. resetState clears it.
	 */
	private boolean finished;
	boolean hasBufferData;
	/**
	 * Set by playEpisode when it reuses a recently resolved episode URL. onError then resniffs the
	 * page instead of reporting, and prepareSource posts message 131 two seconds after preparing.
	 */
	boolean retryOnError;
	private IVideoCpInfoController cpInfoController;
	private boolean pendingConfirm;
	private IVipPlayController vipPlayController;
	/**
	 * The last buffering percentage. openPlayer sets it to 100 for a URL taken from pendingUrl,
	 * and getBufferPercent reports 100 for local URLs while it is still 0.
	 */
	private int bufferPercent;
	/**
	 * Makes applyAutoScreenMode act once per video size. onVideoSizeChanged clears it when the
	 * width or height changes, and resetState clears it for a new video.
	 */
	private boolean sizeApplied;
	private boolean isMiniQB;
	private int miniQBSourcePosId;
	String siteName;
	public String sniffRefer;
	String referUrl;
	public String videoUrl = "";
	/**
	 * Source of the resolved URL and jump URL. When it is null, getResolvedUrl returns an empty
	 * string, and the prefetch and cache-cancel paths then skip.
	 */
	VideoCacheLoader urlLoader = null;
	int currentFormat = -1;
	private String jumpUrl = null;
	/**
	 * Start position handed to setDataSource. onUpdateSurface sets it, and prepareSource puts it
	 * back to -1 in its finally block, so it applies to one prepare only.
	 */
	private int startPos = -1;
	public String originalUrl = null;
	String title = "";
	DecoderPluginManager mediaPlayerManager = null;
	private Object wakeLockKey = new Object();
	/**
	 * A playback position in milliseconds, kept while no prepared player can answer; -1 or 0 means
	 * none. getCurrentPosition falls back to it, releasePlayer stores the last position in it, and
	 * seek() stores a request in it before the player is prepared.
	 */
	protected int savedPosition = -1;
	boolean completed = false;
	public EpisodeManager episodeManager = null;
	FeatureSupport featureSupport = null;
	Timer timer = null;
	int sniffId = -1;
	/**
	 * Set to 1 by applyVideoUrl for every non-QVOD player type. startPlayback sends the play start
	 * straight away when it is 1 and the system player is chosen.
	 */
	int playStatus = 1;
	/**
	 * Cleared by startPlayback and set again by startPlaybackIfReady. The first start after
	 * startPlayback therefore skips the second requestActive that startPlayback already made.
	 */
	private boolean firstStart = true;
	private int videoType = 99;
	/**
	 * Cache for isBlacklistedUrl: 0 not yet checked, 1 allowed, 2 blacklisted.
	 */
	private byte urlKind = 0;
	/**
	 * Set after the player is released or has failed, so that the resume paths (onActivityResume,
	 * active, onAppForeground, showOverlay) do nothing until startPlayback or onPlayerReady clears
	 * it.
	 */
	protected boolean skipStart = false;
	/**
	 * 0 means no pending reason. pause() sets 6 while the activity is paused (screenState 4), and
	 * onEnterBackground sets 5. resetPauseReason and openPlayer clear it.
	 */
	int pauseReason = 0;
	IPlayConfirmController confirmController = null;
	int legacyState = -1;
	int networkType = 0;
	/**
	 * 3 after onActivityResume and 4 after onActivityPause. onPlayerReady dispatches play only in
	 * state 3, or in the Mtt video environment.
	 */
	public int screenState = 1;
	String pendingUrl = null;
	boolean confirmAllowed = true;
	/**
	 * What was last asked of the proxy: -1 nothing yet, 0 play() was called, 1 paused or
	 * completed, 2 dispatchPlay, 3 dispatchPause. A crossed player takes 0 or 1 from its
	 * "isPlaying" extra.
	 */
	int playerState = -1;
	int systemPlayerCode = 0;
	boolean isPlaylistItem = false;
	boolean qvodStarted = false;
	public int definition = 0;
	public boolean switchingHD = false;
	private String lastUrl = null;
	private boolean pluginConfirmed = false;
	boolean prepareFailed = false;
	private boolean pausedFlag = false;
	private long startTime = 0L;
	private boolean urlFromSniffer = false;
	/**
	 * For proxy type 1, canStartPlay needs this to be 2. play() sets it on a click, an auto-play
	 * or type 1, and resetState puts it back to 0.
	 */
	int playStep = 0;
	public boolean bufferingFlag = false;
	public int stateCode = 0;
	boolean released = false;
	/**
	 * Toggled by active() and deactive(). Each of them returns early when the flag already has the
	 * value it would set, so repeated calls do nothing.
	 */
	boolean foreground = true;
	ILocalFileLister localFileLister = null;
	PlayerStateHandler screenController = null;
	public int currentClassifyId = -1;
	public Long liveId = -1L;
	public boolean userCanceled = false;
	public boolean livePlay = false;
	public boolean notStarted = false;
	SubtitleController subtitleController = null;
	private int subtitleTotal = 0;
	private int subtitleIndex = 1;
	private int frameMode = 2;
	public boolean viewCreated = false;
	/**
	 * Sniff ids by page URL. recordSniffId clears the map before adding a new page, so it holds
	 * the latest page only.
	 */
	HashMap<String, Integer> sniffedUrlMap = null;
	/**
	 * How strongly playback is held paused. startPlayer puts it back to 0,
	 * markPlayStateAndDispatch raises it to 1, pauseForOverlay to 2, and a user pause or
	 * completion to 100. resumeIfAllowed resumes only at 2 or below, so a user pause is never
	 * lifted by it.
	 */
	int progressLevel = 0;
	private boolean rotating = false;
	private boolean canPagePlay = true;
	private int defaultFullscreenMode = 105;
	/**
	 * Wall-clock start of the current attempt, set by startPlayback and passed to the statistics;
	 * -1 means not yet started.
	 */
	private long startPlayTime = -1L;
	/**
	 * Timestamps from SystemClock.elapsedRealtime for the "pds", "pdd" and "snifftime" durations;
	 * 0 means the timer is not running. Each is cleared after it is reported, so it is reported at
	 * most once.
	 */
	long pdsTime = 0L;
	private long pddStart = 0L;
	private long sniffStart = 0L;
	/**
	 * Lets requestAdStat count a video once; resetState clears it for the next video.
	 */
	private boolean statRecorded = false;
	PlayerEnv playerEnv;
	Context appContext;
	PlayStatistics statistics;
	public VideoMediaController uiController;
	private UrlIpResolver ipResolver;
	Handler handler;

	public H5VideoPlayer(Context context, IH5VideoProxy videoProxy, PlayerEnv playerEnv,
			FeatureSupport featureSupport) {
		// The proxy listener is registered before the helpers are built. Each helper receives this
		// object, and the handler is bound to the main looper, so posted messages run on the UI
		// thread whichever thread posts them.
		super(context, videoProxy);

		this.playerEnv = playerEnv;
		this.playerEnv.setPlayerEnvLisenter(this);

		this.appContext = context.getApplicationContext();
		this.mProxy = videoProxy;
		this.featureSupport = featureSupport;
		this.statistics = new PlayStatistics(this.appContext);
		// hasProxy is 1 when the proxy has an actual QProxy and 0 otherwise; applyEpisodeInfo can
		// overwrite it from an episode's extras.
		this.statistics.hasProxy = this.mProxy.getActualQProxy() == null ? 0 : 1;
		this.episodeManager = new EpisodeManager(this, this.featureSupport);
		this.screenController = new PlayerStateHandler(this.mProxy, this);
		this.uiController = new VideoMediaController(context, this);
		this.ipResolver = new UrlIpResolver(this);
		this.handler = new PlayerHandler(this, Looper.getMainLooper());
		EngineLoader.ensureLoaded();
	}

	/**
	 * Restores state that fillEpisodeExtras stored in an episode and returns the screen mode to
	 * play in. With extras {screenMode 104}, 104 becomes the fallback for "defaultFullscreenMode"
	 * and is returned. Without extras, or with screenMode 0, the host's default full-screen mode
	 * is returned. Missing int keys read as 0, so sniffId and hasProxy become 0 when absent.
	 */
	private int applyEpisodeInfo(H5VideoEpisodeInfo playEpisodeInfo) {
		int screenMode = 0;
		if ((playEpisodeInfo != null) && (playEpisodeInfo.mExtraData != null)) {
			int defaultFullScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
			screenMode = playEpisodeInfo.mExtraData.getInt("screenMode", defaultFullScreenMode);
			if (isFullscreenScreenMode(screenMode))
				defaultFullScreenMode = screenMode;
			this.defaultFullscreenMode = playEpisodeInfo.mExtraData.getInt("defaultFullscreenMode",
					defaultFullScreenMode);
			this.sniffId = playEpisodeInfo.mExtraData.getInt("sniffId");
			this.statistics.hasProxy = playEpisodeInfo.mExtraData.getInt("hasProxy");
			this.switchingHD = playEpisodeInfo.mExtraData.getBoolean("switchHD");
			int tempFrameMode = playEpisodeInfo.mExtraData.getInt("frameMode");
			// Only frame modes 1 to 4 are taken from the extras; any other value keeps the current
			// mode.
			if ((tempFrameMode >= 1) && (tempFrameMode <= 4))
				this.frameMode = tempFrameMode;
			if (this.frameMode == 0)
				this.frameMode = 2;

			if (this.mViewPresenter != null)
				this.mViewPresenter.setScaleMode(this.frameMode);
		}

		return screenMode == 0 ? VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode() : screenMode;
	}

	/**
	 * Errors from setting the system UI visibility are swallowed, so a failing view leaves the
	 * flags as they are.
	 */
	private void applySystemUi(View v, int systemUiFlags) {
		if (v != null)
			try {
				v.setSystemUiVisibility(systemUiFlags);
			} catch (Exception ex) {
			}
	}

	private void cancelPendingRunnable() {
		if (this.pendingRunnable != null)
			this.handler.removeCallbacks(this.pendingRunnable);
	}

	/**
	 * Leaves playback. When the proxy is type 1 or the page can play in place, it pauses, returns
	 * from full screen or the lite window (103) to the page (101) and, when switchEnv is set, also
	 * releases the player and surface. Otherwise everything is released through releaseAll.
	 */
	public void doExitPlay(boolean switchEnv) {
		if ((mProxy.getProxyType() == 1) || (mProxy.canPagePlay())) {
			pauseAndDispatch(1);
			// An inactive player whose last request was not play also has its cache paused,
			// because the first argument is true.
			if ((this.playerState != 0) && (!this.active))
				pauseInternal(true, true);

			if ((this.screenController.getState() == 103) || (isFullscreen()))
				switchScreen(101);

			if (switchEnv) {
				if (this.mViewPresenter != null) {
					this.mViewPresenter.detachSurface(true);
				}
				releasePlayerAndSurface(true);
			}

		} else {
			releaseAll();
		}
		onExitPlay();
	}

	// Leaving the page or a floating window for a full screen mode while the decor view is available.
	private boolean isEnteringFullscreen(int oldMode, int newMode) {
		return ((oldMode == 106) || ((oldMode == 101) && (!isHardwareAccelerated())))
				&& (isFullscreenScreenMode(newMode)) && (getDecorGroup() != null);
	}

	// Returning to the page or a floating window while the view is still attached to the page.
	private boolean isLeavingFullscreen(int oldMode, int newMode) {
		return ((newMode == 106) || ((newMode == 101) && (!isHardwareAccelerated())))
				&& (this.screenController.isAttachedToPage());
	}

	/**
	 * Returns true when a confirmation is needed before the network is used. The cache is paused
	 * in any case; with resume set, playback is also paused and the 2G/3G continue flow is
	 * started.
	 */
	public boolean checkMobileConfirm(boolean resume) {
		if (needsMobileConfirm()) {
			pauseCache(true);
			if (resume) {
				pauseAndDispatch(1);
				continueOn2g3g();
			}
			return true;
		}
		return false;
	}

	public boolean handlePluginTag(String pluginTag, String msgText, boolean nowTips, String data) {
		return false;
	}

	/**
	 * 102, 104 and 105 are the full-screen modes; 101, 103 and 106 are not.
	 */
	public static boolean isFullscreenScreenMode(int mode) {
		return (mode == 102) || (mode == 105) || (mode == 104);
	}

	public static boolean isRecoverableError(int errType) {
		return (errType == -10112) || (errType == -10202) || (errType == -10205);
	}

	private boolean isConfirmDialogShowing() {
		return (this.confirmController != null) && (this.confirmController.isAlertDialogShowing());
	}

	private boolean isLocalEnvAllowed() {
		return (NetworkUtils.isWifiConnected(this.appContext)) || (NetworkUtils.isEthernetConnected());
	}

	/**
	 * Raises progressLevel to at least 1 without lowering a higher level, so an earlier user pause
	 * (100) stays in force, then pauses and dispatches with reason 2.
	 */
	private void markPlayStateAndDispatch() {
		if (this.progressLevel < 1)
			this.progressLevel = 1;
		pauseAndDispatch(2);
	}

	/**
	 * All four checks must hold. Setting confirmAllowed to false, as confirmAndPlay does, is what
	 * lets startPlayback pass this check on its next run.
	 */
	private boolean needNetworkConfirm() {
		return (isWifi()) && (this.confirmAllowed) && (!isLocalUrl(this.videoUrl)) && (isNetworkConfirmSupported());
	}

	/**
	 * Cancels any pending play-next task first. The player is paused only when it exists and is
	 * prepared (mState 2); the proxy callback, wake lock release and controls update run in every
	 * case.
	 */
	private void pauseInternal(boolean releasePlayer, boolean userPause) {
		cancelPendingRunnable();
		if ((this.mPlayer != null) && (this.mState == 2)) {
			if (this.subtitleController != null)
				this.subtitleController.setPause();
			pausePlayer();

			// The cache is paused as well when the player is to be released, the player is
			// inactive, or isWifi() holds for a remote URL. Otherwise downloading goes on while
			// paused.
			if ((releasePlayer) || (!this.active) || ((isWifi()) && (!isLocalUrl(this.videoUrl)))) {
				pauseCache(false);
			}
			// A user pause sets stateCode 4 and progressLevel 100. resumeForForeground and
			// resumeIfAllowed then do not restart playback on their own.
			if (userPause) {
				this.stateCode = 4;
				this.statistics.putState("PlayerState", 4);
				this.progressLevel = 100;
			}
			notifyState();
		}
		this.mProxy.onPaused();
		releaseWakeLock();

		this.uiController.onPause();
		onCachedPlaybackReady();
	}

	/**
	 * The VIP controller gets the first chance to handle the start; only when there is none, or it
	 * declines, does playback start here.
	 */
	private void requestPlayStart() {
		if ((this.vipPlayController == null) || (!this.vipPlayController.reqStart()))
			startPlaybackIfReady();
	}

	/**
	 * Full teardown of this player. The episode end and visit are saved before released is set,
	 * because many entry points return early once released is true.
	 */
	private void releaseAll() {
		this.prepareFailed = false;
		this.episodeManager.onPlayEnd(isLiveStreaming());
		this.episodeManager.saveVisit(this.originalUrl);
		this.released = true;
		if ((this.mProxy.getProxyType() == 3) && (this.playerState == 0))
			resetToIdle();

		if (this.mediaPlayerManager != null)
			this.mediaPlayerManager.stopPlugin(this, false);
		// Messages still queued for this player are dropped before the view and player go away, so
		// none runs against a destroyed view.
		this.handler.removeMessages(111);
		this.handler.removeMessages(211);
		this.handler.removeMessages(109);
		this.handler.removeMessages(110);
		stopPlayback();
		destroyView();
		cancelRotate(getPlayerId());

		restoreRotate();
		VideoManager.getInstance().destroyVideoPlayer(this);
		mProxy.setVideoPlayer(null);
		// For environment types other than 1, the shared 2G/3G confirm time is cleared.
		if (playerEnv.getPlayerEnvType() != 1)
			VideoManager.getInstance().clearCheck2g3gConfirmTime();
	}

	/**
	 * Network flag for the statistics: 0 Wi-Fi, 4 Ethernet, 1 4G, 2 other connected networks, 3
	 * not connected. The checks run in that order, so a Wi-Fi network is reported as 0 even if
	 * other checks would also hold.
	 */
	private void reportEngineFlags() {
		int noPlayFlag = 0;
		if (NetworkStatus.getInstance().isConnected())
			noPlayFlag = NetworkStatus.getInstance().isWifiNetwork() ? 0
					: NetworkStatus.getInstance().isEthernet() ? 4 : NetworkStatus.getInstance().is4G() ? 1 : 2;
		else
			noPlayFlag = 3;
		this.statistics.networkFlag = noPlayFlag;
	}

	private void reportPlayerError(IMediaPlayer mp, int what, int extra) {
		int httpStatus = 0;
		// Holds the error code to report. For the system player, a nonzero systemPlayerCode from
		// onUpdateSurface replaces what.
		int tempTotalDuration = what;
		String url = "";

		if ((this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) && (this.systemPlayerCode != 0))
			tempTotalDuration = this.systemPlayerCode;
		if ((mp != null) && ((mp instanceof WonderPlayer))) {
			WonderPlayer mWonderPlayer = (WonderPlayer) mp;
			httpStatus = mWonderPlayer.getHttpStatus();
			url = mWonderPlayer.getJumpUrl();
			// An HTTP status of -1 is reported as 0.
			if (httpStatus == -1) {
				httpStatus = 0;
			}
			this.statistics.putLog("javaLog", mWonderPlayer.getConnException());
		}
		this.statistics.reportError(this, mp, tempTotalDuration, httpStatus, url);
	}

	private void requestAdStat() {
		if (!this.statRecorded) {
			this.statRecorded = true;
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT16");
		}
	}

	/**
	 * Confirmation is allowed again unless a confirm dialog is already on screen.
	 */
	private void refreshConfirmFlag() {
		this.confirmAllowed = true;
		if (isConfirmDialogShowing())
			this.confirmAllowed = false;
	}

	private void releaseScreen() {
		this.screenController.releaseWindow();
	}

	/**
	 * In a full-screen mode, picks the orientation that suits the video's shape once per size (see
	 * sizeApplied).
	 */
	private void applyAutoScreenMode() {
		if (!this.sizeApplied) {
			this.sizeApplied = true;
			if (isFullscreen()) {
				int autoMode = calcAutoScreenMode();
				if ((autoMode != -1) && (autoMode != getScreenMode()))
					switchScreen(autoMode);
			}
		}
	}

	/**
	 * Only in the Mtt video environment and with a known size. For example, 1280x720 gives 102 and
	 * 720x1280 gives 104, while a square video or an unknown size gives -1, which callers treat as
	 * no preference.
	 */
	private int calcAutoScreenMode() {
		int mode = -1;
		if ((isMttVideoEnv()) && (this.mVideoWidth > 0) && (this.mVideoHeight > 0)) {
			if (this.mVideoWidth > this.mVideoHeight)
				mode = 102;
			if (this.mVideoWidth < this.mVideoHeight)
				mode = 104;
		}
		return mode;
	}

	/**
	 * Message 211 is sent at once, or three seconds later while the fallback player is active, in
	 * which case this player is first registered as its listener. flushPlayStart can deliver the
	 * delayed message early.
	 */
	private void sendPlayStart() {
		Message msg = this.handler.obtainMessage(211);
		if (FallbackMediaPlayer.isFallbackActive()) {
			FallbackMediaPlayer.setListener(this);
			this.handler.sendMessageDelayed(msg, 3000L);
		} else {
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Nothing happens without a player or while canStartPlay is false. Before prepare it only
	 * makes sure a surface texture will exist and marks the start; in a prefetch page it pauses;
	 * otherwise it starts an unplaying prepared player.
	 */
	private void startPlaybackIfReady() {
		if ((this.mPlayer == null) || (!canStartPlay()))
			return;

		if (!this.mPrepared) {
			if ((isSurfaceMode()) && (this.mSurfaceTexture == null))
				this.mProxy.createSurfaceTexture();
			// playerState 0 means play() was asked for, so the start is recorded now and the
			// player asks to become the active one; the actual start comes after prepare.
			if (this.playerState == 0) {
				this.stateCode = 3;
				this.statistics.putState("PlayerState", 3);
				VideoManager.getInstance().requestActive(this);
			}
		} else if (this.mProxy.isInPrefetchPage())
			pauseAndDispatch(1);
		else {
			if ((this.mState == 2) && (!isPlaying())) {
				// The system player waits here if a mobile confirmation is needed;
				// checkMobileConfirm(true) has already paused it and begun the confirm flow.
				if ((this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) && (checkMobileConfirm(true)))
					return;
				// When a mobile confirmation is needed but this player goes on anyway, the current
				// position is sent through requestSeek before starting.
				if (needsMobileConfirm())
					requestSeek(getCurrentPosition(), false);
				this.mPlayer.setOnVideoStartShowingListener(this);
				if (this.firstStart)
					VideoManager.getInstance().requestActive(this);
				else
					this.firstStart = true;
				startPlayer();
				this.statistics.putState("PlayerState", 3);
				// A fallback player that does not yet report a video size has its state sent now
				// instead of waiting for a size callback.
				if ((isFallbackPlayer()) && ((this.mPlayer.getVideoHeight() == 0) || (this.mPlayer.getVideoWidth() == 0)))
					notifyState();
				this.completed = false;
				this.bufferingFlag = false;
			}
			// With a next item available, the play-next task is queued; scheduleNextLocal itself
			// checks that playback is running.
			if (hasNext())
				scheduleNextLocal();
		}
	}

	/**
	 * The task is posted only while playing, and only when there is no local file lister or the
	 * lister reports further local info.
	 */
	private void scheduleNextLocal() {
		cancelPendingRunnable();
		if ((this.localFileLister == null) || (this.localFileLister.fetchNextLocalInfo())) {
			if (!isPlaying())
				return;

			if (this.pendingRunnable == null)
				this.pendingRunnable = new PlayNextTask(this);
			this.handler.post(this.pendingRunnable);
		}
	}

	/**
	 * Does nothing for an inactive player. Within the confirm period it plays straight away. After
	 * the period it shows dialog 3, or, without an activity, sets pendingConfirm so
	 * onActivityResume shows the dialog later.
	 */
	private void showNetworkConfirm() {
		if (!this.active)
			return;
		if (this.confirmController != null) {
			this.confirmController.dismiss();
		}

		if (!VideoManager.getInstance().is2g3gConfirmExpired()) {
			confirmAndPlay();
		} else if (this.confirmController != null) {
			Activity act = getActivity();
			if (act != null) {
				this.pendingConfirm = false;
				this.confirmController.showConfirmDlg(3, "", act);
			} else {
				this.pendingConfirm = true;
			}
		}
	}

	/**
	 * Leaves an open dialog 2 alone. Within the confirm period it resumes the cache, clears the
	 * pause reason and dispatches play; after the period it shows dialog 2.
	 */
	private void continueOn2g3g() {
		if ((this.confirmController != null) && (this.confirmController.isShowing(2))) {
			return;
		}
		if (!VideoManager.getInstance().is2g3gConfirmExpired()) {
			this.confirmAllowed = false;
			resumeCache(true);
			resetPauseReason();
			dispatchPlayAndRefresh(1);
		} else if (this.confirmController != null) {
			this.confirmController.showConfirmDlg(2, "", getActivity());
		}
	}

	private void removeTimeoutMessage() {
		this.handler.removeMessages(133);
	}

	/**
	 * Only after play has started. Any earlier timeout is removed first, so at most one message
	 * 133 is pending; onHaveVideoData and setUserInteracting remove it.
	 */
	private void scheduleTimeoutMessage(int msgDelay) {
		if (!isPlayStarted())
			return;
		removeTimeoutMessage();
		this.handler.sendEmptyMessageDelayed(133, msgDelay);
	}

	/**
	 * When no position is saved, the episode's played time is used, so an episode resumes where it
	 * was left.
	 */
	private void syncPlayedTime() {
		if (this.savedPosition <= 0) {
			H5VideoEpisodeInfo info = this.episodeManager.getEpisodeInfo();
			if (info != null)
				this.savedPosition = info.mPlayedTime;
		}
	}

	private void prefetchVideo(H5VideoInfo videoinfo) {
		String resolvedUrl = getResolvedUrl();
		TaskExecutor.getInstance().execute(new PreloadTask(this, resolvedUrl, videoinfo));
	}

	/**
	 * Clears the user-cancel flag, then releases. The system player is always fully released;
	 * other players are fully released only when not prepared (mState other than 2), and a
	 * prepared one keeps its player and drops its display.
	 */
	private void restartPlayback(boolean releaseSurface) {
		this.userCanceled = false;
		if (this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
			releasePlayer(true, releaseSurface);
		} else {
			releasePlayer(this.mState != 2, releaseSurface);
		}
	}

	/**
	 * Synchronized with initVideo. Requires a current info with a video URL and returns silently
	 * otherwise. curVideoUrl, when not null, is stored for openPlayer and marks the URL as
	 * sniffed, which makes isLocalUrl true for any URL while the mark holds.
	 */
	private synchronized void applyVideoUrl(String curVideoUrl) {
		if ((this.currentVideoInfo == null) || (TextUtils.isEmpty(this.currentVideoInfo.mVideoUrl))) {
			return;
		}

		this.pendingUrl = curVideoUrl;
		this.urlFromSniffer = (curVideoUrl != null);

		loadVideoInfo(this.currentVideoInfo);
		this.completed = false;

		// QVOD and ActiveX mime types choose the QVOD player; everything else chooses the Wonder
		// player when it is available and the system player otherwise.
		if ((this.currentVideoInfo != null)
				&& (("application/qvod-plugin".equalsIgnoreCase(this.currentVideoInfo.mMimeType))
						|| ("application/player-activex".equalsIgnoreCase(this.currentVideoInfo.mMimeType)))) {
			this.mPlayerType = IMediaPlayer.PlayerType.QVOD_PLAYER;
		} else {
			if (!MediaPlayerFactory.isWonderPlayerAvailable())
				this.mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
			else {
				this.mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
			}
			this.playStatus = 1;
		}

		if (!isLocalUrl(this.currentVideoInfo.mVideoUrl)) {
			// For a remote URL the sniff id and referrer are taken from the proxy once, when none
			// is known yet and feature 32 is supported.
			if ((this.sniffId < 0) && (this.featureSupport.support(32L))) {
				this.sniffId = this.mProxy.getSniffVideoID();
				this.sniffRefer = this.mProxy.getSniffVideoRefer();
			}
		}

		this.jumpUrl = null;

		this.savedPosition = getStartPosition(this.currentVideoInfo);

		acquireWakeLock();

		refreshConfirmFlag();

		// For proxy type 2 with feature 64 only the URL is kept and loading is shown; playback
		// does not start on this path. A player that may not start yet falls back to idle.
		if ((this.featureSupport.support(64L)) && (this.mProxy.getProxyType() == 2)) {
			this.videoUrl = this.currentVideoInfo.mVideoUrl;

			this.uiController.showLoading();
		} else if (!canStartPlay()) {
			resetToIdle();
		} else {
			this.videoUrl = this.currentVideoInfo.mVideoUrl;
			String resolvedUrl = getResolvedUrl();
			if (!TextUtils.isEmpty(resolvedUrl))
				if (!TextUtils.equals(resolvedUrl, this.videoUrl)) {
					cancelUrlCache(resolvedUrl);
				} else if (this.urlLoader != null) {
					this.jumpUrl = this.urlLoader.getJumpUrl();
					int tmpWptec = this.urlLoader.getCacheState();
					if ((this.mPlayerType != IMediaPlayer.PlayerType.WONDER_PLAYER) || (tmpWptec == -1)) {
						prefetchResolvedUrl();
					}
				}
			startPlayback();
		}
	}

	@Override
	public boolean isLiveStreaming() {
		return (this.mPlayer != null) && (this.mPlayer.isLiveStreaming());
	}

	/**
	 * Sniffs the page again with an observer in mode 1, which only records the result and
	 * refreshes the sources, without playing. It runs only for page videos (mFromWhere 1) whose
	 * page has no recorded sniff id.
	 */
	void sniffCurrentPage() {
		if ((this.currentVideoInfo != null) && (this.currentVideoInfo.mFromWhere == 1)
				&& ((this.sniffedUrlMap == null) || (!this.sniffedUrlMap.containsKey(this.currentVideoInfo.mWebUrl)))) {
			SnifferObserver observer = new SnifferObserver();
			observer.mode = 1;
			VideoManager.getInstance().getVideoHost().sniffHtml5Video(this.mPlayerTag, this.definition, observer);
		}
	}

	boolean isNetworkConfirmSupported() {
		return this.featureSupport.support(1024L);
	}

	/**
	 * Starts one play attempt: the start time is recorded, and the player asks to be active unless
	 * it is in a prefetch page or may not start. Then a network confirm is shown, or the system
	 * player's start is sent, or the decoder plugin is prepared.
	 */
	public void startPlayback() {
		this.startPlayTime = System.currentTimeMillis();
		this.skipStart = false;
		this.firstStart = false;
		this.statistics.putState("PlayerState", 12);
		if ((!this.mProxy.isInPrefetchPage()) && (canStartPlay())) {
			VideoManager.getInstance().requestActive(this);
		}
		if (this.mediaPlayerManager == null) {
			this.mediaPlayerManager = DecoderPluginManager.getInstance(this.appContext);
		}
		if (needNetworkConfirm()) {
			showNetworkConfirm();
		} else if ((this.playStatus == 1) && (this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER)) {
			sendPlayStart();
		} else {
			// The plugin may show its own confirmation. The flag depends on isWifi(), the confirm
			// controller and pluginConfirmed, and environment type 6 always passes false.
			boolean localConfirm = (isLocalUrl(this.videoUrl)) && (isWifi()) && (!this.pluginConfirmed);
			boolean showConfirm;
			if (isWifi()) {
				showConfirm = this.confirmController == null;
			} else {
				showConfirm = localConfirm;
			}
			this.mediaPlayerManager.preparePlugin(this, this.playerEnv.getPlayerEnvType() != 6 ? showConfirm : false);
		}
	}

	/**
	 * Puts the controls into the idle state: the pause is dispatched, stateCode becomes 0, the
	 * video is marked not started, pendingPlay is cleared and the state is sent.
	 */
	protected void resetToIdle() {
		dispatchIdlePause();
		this.stateCode = 0;
		this.statistics.putState("PlayerState", 0);
		this.notStarted = true;
		this.pendingPlay = false;
		notifyState();
	}

	/**
	 * Before prepare, a seek to position 1 is dispatched with the current duration, which
	 * getDuration reports as -1 until prepared.
	 */
	protected void dispatchIdlePause() {
		if (this.mState < 2) {
			this.mProxy.dispatchSeek(1, getDuration());
		}
		dispatchPause(1);
	}

	/**
	 * Crossed players skip this. The source type is chosen in this order: environment 6,
	 * environment 5, Mtt environment (4), TBS environment (2), sniffed (sniffId set, 0), local
	 * file (1), anything else (3).
	 */
	void reportPlayStart() {
		if (isCrossed()) {
			return;
		}
		this.statistics.started = true;
		this.statistics.setStartTime(this.startPlayTime);
		if (this.pdsTime > 0L) {
			long delta = SystemClock.elapsedRealtime() - this.pdsTime;
			this.statistics.putTime("pds", String.valueOf(delta));
		}
		this.statistics.webUrl = getWebUrl();
		this.statistics.localIp = VideoManager.getInstance().getVideoHost().getLocalIp();
		if (this.playerEnv.getPlayerEnvType() == 6) {
			this.statistics.sourceType = 6;
		} else if (this.playerEnv.getPlayerEnvType() == 5) {
			this.statistics.sourceType = 5;
		} else if (isMttVideoEnv()) {
			this.statistics.sourceType = 4;
		} else if (isTbsVideoEnv()) {
			this.statistics.sourceType = 2;
		} else if (this.sniffId != -1) {
			this.statistics.sourceType = 0;
		} else if (FileUtils.isLocalFile(this.videoUrl)) {
			this.statistics.sourceType = 1;
		} else {
			this.statistics.sourceType = 3;
		}
		reportEngineFlags();
		// For non-local sources the server IP is resolved on a low-priority thread, which returns
		// it to the handler as message 300.
		if (this.statistics.sourceType != 1) {
			new IpLookupThread(getRealUrl()).start();
		}
	}

	/**
	 * The jump URL, when the player reported one, otherwise the video URL.
	 */
	String getRealUrl() {
		return TextUtils.isEmpty(this.jumpUrl) ? this.videoUrl : this.jumpUrl;
	}

	/**
	 * Audio focus is requested and the cache resumed before the player starts. After the start the
	 * wake lock is held and, in full screen, rotation is requested and restored.
	 */
	protected void startPlayer() {
		VideoManager.getInstance().requestAudioFocus();
		resumeCache(false);
		this.mPlayer.start();
		this.mProxy.onPlayed();
		this.progressLevel = 0;
		acquireWakeLock();
		if (isFullscreen()) {
			requestScreenRotate();
			this.playerEnv.resumePlayerRotateStatus();
		}
		if (this.subtitleController != null) {
			this.subtitleController.setPlay();
		}
		this.uiController.onPlay();
	}

	public void requestScreenRotate() {
		if (!isStandardFullScreen()) {
			RotateManager.getInstance().requestRotate(getPlayerId(), this.playerEnv);
		}
	}

	/**
	 * Acts once per video and only when the video has a cache file (see finished).
	 */
	public void onCachedPlaybackReady() {
		if ((!this.finished) && (hasCacheFile())) {
			this.finished = true;
			notifyState();
			this.screenController.updateWindowLayout();
		}
	}

	@Override
	public void rebuildPlayer() {
		restartPlayback(true);
	}

	/**
	 * The type is refreshed only while prepared; before that the last value, initially 99, is
	 * returned. A format of "mpegts" counts as M3U8 even when the stream is live.
	 */
	public int getVideoType() {
		if (this.mState == 2) {
			if ("mpegts".equalsIgnoreCase(this.mPlayer.getData(1))) {
				this.videoType = IMediaPlayer.VideoType.M3U8.value();
			} else if (this.mPlayer.isLiveStreaming()) {
				this.videoType = IMediaPlayer.VideoType.M3U8LIVE.value();
			} else {
				this.videoType = IMediaPlayer.VideoType.MP4.value();
			}
		}
		return this.videoType;
	}

	/**
	 * In-page play needs canPagePlay, and either the proxy allowing page play or a visible live
	 * stream in a type 1 proxy.
	 */
	public boolean canPlayInPage() {
		return (this.canPagePlay) && ((this.mProxy.canPagePlay())
				|| ((this.mProxy.getProxyType() == 1) && (this.mProxy.isVisible()) && (isLiveStreaming())));
	}

	public boolean isLocalVideo() {
		return (!TextUtils.isEmpty(this.videoUrl)) && (isLocalUrl(this.videoUrl.trim()));
	}

	/**
	 * A remote URL, or a local file whose page URL differs from it, can be downloaded when feature
	 * 1 is set. In the Mtt environment M3U8 is excluded, and the URL must not be blacklisted;
	 * without Wi-Fi or Ethernet a connection is also needed.
	 */
	public boolean isDownloadEnabled() {
		boolean enabled = false;
		if ((this.featureSupport.support(1L)) && (!TextUtils.isEmpty(this.videoUrl))
				&& ((!FileUtils.isLocalFile(this.videoUrl.trim()))
						|| ((!TextUtils.equals(this.videoUrl, this.mPlayerTag)) && (!TextUtils.isEmpty(this.mPlayerTag))))) {
			if (isMttVideoEnv()) {
				if (getVideoType() != IMediaPlayer.VideoType.M3U8.value()) {
					enabled = isLocalEnvAllowed() ? !isBlacklistedUrl()
							: (NetworkUtils.isConnected(this.appContext)) && (!isBlacklistedUrl());
				}
			} else {
				enabled = true;
			}
		}
		return enabled;
	}

	public void deactivateView() {
		this.active = false;
		if (this.mViewPresenter != null) {
			this.mViewPresenter.onDeactivate();
		}
	}

	public void moveTaskBackground() {
		this.playerEnv.reqMoveTaskBackground();
	}

	public void onExitPlay() {
	}

	public boolean needsInit() {
		// True before any play attempt: no initVideo pending and no started, paused or completed
		// state. play() uses it to decide on initVideo.
		return (!this.pendingPlay) && (!isPlayStarted());
	}

	@Override
	public boolean isSurfaceMode() {
		// Surface mode is hardware acceleration while in the page mode 101.
		return (isHardwareAccelerated()) && (getScreenMode() == 101);
	}

	@Override
	public boolean isHardwareAccelerated() {
		return this.mSurfaceMode;
	}

	protected void requestSwitchProxy() {
		VideoManager.getInstance().getVideoHost().reqSwitchProxy(this, this.currentVideoInfo);
	}

	public boolean canAttachToWebView() {
		return VideoManager.getInstance().getVideoHost().isCanAttachVideoToWebView(this.mProxy);
	}

	/**
	 * States 3, 4 and 6 count as started; they are set when frames show, on a user pause and on
	 * completion.
	 */
	public boolean isPlayStarted() {
		return (this.stateCode == 3) || (this.stateCode == 6) || (this.stateCode == 4);
	}

	/**
	 * Needs feature 256, no standard full screen, no low-end device and no MiniQB mode.
	 * Environment 5 then needs a connection, and the Mtt environment without a connection needs
	 * Wi-Fi or Ethernet and the setting for mobile use.
	 */
	public boolean isLiteWndEnabled() {
		boolean enabled = false;
		if ((this.featureSupport.support(256L)) && (!isStandardFullScreen()) && (!DeviceUtils.isLowEndDevice())
				&& (!isMiniQBMode())) {
			boolean connected = NetworkUtils.isConnected(this.appContext);
			if ((connected) || (!isMttVideoEnv()) || (getScreenMode() != 101)
					|| (!UrlChecker.isPlayInPageUrl(this.mPlayerTag))) {
				if (this.playerEnv.getPlayerEnvType() == 5) {
					enabled = connected;
				} else if ((isMttVideoEnv()) && (!connected)) {
					enabled = (isLocalEnvAllowed()) && (VideoSettings.getInstance().isLiteWndOnMobileAllowed());
				} else {
					enabled = true;
				}
			}
		}
		return enabled;
	}

	/**
	 * Local videos never need the confirmation. Otherwise the network type, isWifi(), feature 1024
	 * and confirmAllowed decide.
	 */
	public boolean needsMobileConfirm() {
		if (isLocalVideo())
			return false;
		return ((this.networkType == NetworkStatus.TYPE_MOBILE) || (isWifi())) && (isNetworkConfirmSupported()) && (this.confirmAllowed);
	}

	public Object invokeMiscCallback(String method, Bundle data) {
		return this.mProxy.invokeWebViewClientMiscCallBackMethod(method, data);
	}

	/**
	 * Maps a content URI to its file path through the "_data" column. If the query fails, finds no
	 * row or returns an empty path, the input is returned unchanged. The cursor is closed in every
	 * case.
	 */
	public String resolveContentUri(String url) {
		Cursor cursor = null;
		try {
			String[] proj = { "_data" };
			Uri uri = Uri.parse(url);
			cursor = VideoManager.getInstance().getApplicationContext().getContentResolver().query(uri, proj, null,
					null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				String filePath = cursor.getString(cursor.getColumnIndex("_data"));
				if (!TextUtils.isEmpty(filePath)) {
					url = filePath;
				}
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return url;
	}

	@Override
	public void flushPlayStart() {
		if (this.handler.hasMessages(211)) {
			this.handler.removeMessages(211);
			this.handler.sendEmptyMessage(211);
		}
	}

	/**
	 * Records a playback failure: a playing type 1 proxy is paused, the player and view are
	 * released, and error 202 is posted with the given value as its extra.
	 */
	public void onPlayError(int time) {
		if ((this.mProxy.getProxyType() == 1) && (this.playerState == 2)) {
			pauseAndDispatch(4);
		}
		releaseVideoView(true);

		this.skipStart = true;
		postError(202, time);
	}

	/**
	 * stateCode 8 is the error state; message 126 carries the error code and its extra to the main
	 * thread.
	 */
	@Override
	public void postError(int what, int extra) {
		this.stateCode = 8;
		this.statistics.putState("PlayerState", 8);
		this.handler.sendMessage(Message.obtain(this.handler, 126, what, extra));
	}

	public void sendHandlerMessage(int what, Object obj) {
		if (this.handler != null)
			this.handler.sendMessage(this.handler.obtainMessage(what, obj));
	}

	/**
	 * A second call for the same page keeps the first id. A new page replaces the single entry.
	 */
	public void recordSniffId(int sniffId, String url) {
		if (this.sniffedUrlMap == null)
			this.sniffedUrlMap = new HashMap<>();
		if (!this.sniffedUrlMap.containsKey(url)) {
			this.sniffedUrlMap.clear();
			this.sniffedUrlMap.put(url, sniffId);
		}
	}

	/**
	 * Once play has started, the VIP controller may take the seek. Otherwise the seek is
	 * dispatched to the proxy, which answers with seek(), and showPendingDialog is kept in
	 * seekPending.
	 */
	public void requestSeek(int position, boolean showPendingDialog) {
		if ((!isPlayStarted()) || (this.vipPlayController == null) || (!this.vipPlayController.reqSeek(position))) {
			this.seekPending = showPendingDialog;
			this.mProxy.dispatchSeek(position, getDuration());
		}
	}

	/**
	 * Only when the activity hosts this player. Before Android 4.0, a player outside the lite
	 * window is also told to pause when going back. screenState becomes 4 in any case.
	 */
	public void onActivityPause(Activity act) {
		if (isHostContext(act)) {
			if ((this.mPlayer != null) && (this.screenController.getState() != 103)
					&& (DeviceUtils.getSdkInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				this.mPlayer.set_pause_when_back();
			}
			pauseForBackground();
		}
		this.screenState = 4;
	}

	/**
	 * With feature 128 and autoStart, a lite-window player (103) returns to full screen; otherwise
	 * a screen that needs restoring is restored and marked as moved to the background. A deferred
	 * network confirmation is shown now.
	 */
	public void onActivityResume(Context ctx, boolean autoStart) {
		this.screenState = 3;

		if (ctx != null) {
			int autoPause = ((!this.featureSupport.support(128L)) || (!autoStart)) ? 0 : 1;
			if ((this.screenController.getState() == 103) && (autoPause != 0)) {
				this.screenController.setState(getFullscreenMode(), true);
			} else if (this.screenController.needRestoreScreen()) {
				this.screenController.setState(getFullscreenMode(), true);
				this.screenController.setMovedBackground(true);
			}
			if (this.pendingConfirm)
				showNetworkConfirm();
		}

		// A resume check runs half a second later. Playback resumes at once when the context hosts
		// the player, it is in the lite window, or the environment is Mtt, unless skipStart holds.
		this.handler.postDelayed(new ResumeCheckTask(this), 500L);
		if (((isHostContext(ctx == null ? this.playerEnv.getContext() : ctx))
				|| (this.screenController.getState() == 103) || (isMttVideoEnv())) && (!this.skipStart)) {
			ensureSurfaceTexture();

			resumeForForeground();
		}

		if (isFullscreen()) {
			this.playerEnv.resumePlayerRotateStatus();
		}
	}

	public void dispatchTouchEvent(MotionEvent ev) {
		this.mProxy.dispatchTouchEvent(ev);
	}

	/**
	 * Only from Android 4.4 on and with a view; the flags are applied through applySystemUi, which
	 * swallows errors.
	 */
	public void hideSystemUi(View root) {
		if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
			if (root == null)
				return;

			applySystemUi(root,
					DeviceUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT ? 5894 : 1798);
		}
	}

	public void addVideoView(View v, ViewGroup.LayoutParams layoutParams) {
		if (this.mViewPresenter != null)
			this.mViewPresenter.addView(v, layoutParams);
	}

	/**
	 * Stores this player's state in the episode first. A type 1 proxy saves the played time and
	 * passes the episode to the host; other proxies reset the layout and play the episode from a
	 * posted task.
	 */
	@Override
	public void switchEpisode(H5VideoEpisodeInfo episode, boolean saveProgress) {
		fillEpisodeExtras(episode, saveProgress);

		if (this.mProxy.getProxyType() == 1) {
			this.episodeManager.savePlayedTime();

			VideoManager.getInstance().getVideoHost().switchMttProxy(episode);
		} else {
			resetVideoLayout();
			this.handler.post(new PlayEpisodeTask(this, episode));
		}
	}

	/**
	 * Does nothing for a null info. It expects mExtraData to be present, since it reads "isMiniQB"
	 * without a check. Episodes are loaded only when the player may start, and message 130 is
	 * always sent.
	 */
	public void loadVideoInfo(H5VideoInfo videoInfo) {
		if (videoInfo == null) {
			return;
		}
		this.currentVideoInfo = videoInfo;

		if (this.qbAbilityHolder != null) {
			if (this.featureSupport.support(512L)) {
				this.localFileLister = this.qbAbilityHolder.getLocalFileLister(this.currentVideoInfo.mVideoUrl);
			}

			this.confirmController = this.qbAbilityHolder.getPlayerConfirmController(this);
		}

		if (this.localFileLister != null) {
			this.localFileLister.findEpisodeInfoForLocalFile(this.currentVideoInfo.mVideoUrl);
		}

		this.currentClassifyId = this.currentVideoInfo.mCurrentClassifyId;
		this.liveId = this.currentVideoInfo.mCurrentLiveID;
		this.livePlay = this.currentVideoInfo.mLivePlay;

		VideoManager.getInstance().getVideoHost().matchEpisodeInfo(this.currentVideoInfo);
		// Playlist items (mFromWhere 2) use their video URL as the original URL; others use the
		// page URL, and the video URL is the fallback when that is null.
		if (this.currentVideoInfo.mFromWhere == 2) {
			this.originalUrl = videoInfo.mVideoUrl;
			this.isPlaylistItem = true;
		} else {
			this.originalUrl = videoInfo.mWebUrl;
		}

		if (this.originalUrl == null) {
			this.originalUrl = videoInfo.mVideoUrl;
		}

		this.mPlayerTag = videoInfo.mWebUrl;

		if (canStartPlay()) {
			this.episodeManager.loadEpisodes(this.originalUrl);
		}

		this.handler.sendEmptyMessage(130);

		this.mUserAgent = (videoInfo.mUA != null ? videoInfo.mUA : VideoManager.getInstance().getVideoHost().getUa());

		this.mReferer = this.currentVideoInfo.mSnifferReffer;

		this.mHideUrls = videoInfo.mPrivateBrowsingEnabled;

		// A crossed player takes its play state from the sender: "isPlaying" true gives 0 (play
		// asked), false gives 1.
		if (isCrossed()) {
			this.playerState = (videoInfo.mExtraData.getBoolean("isPlaying") ? 0 : 1);
		}
		this.isMiniQB = videoInfo.mExtraData.getBoolean("isMiniQB");
		this.miniQBSourcePosId = videoInfo.mExtraData.getInt("mMiniQBSourcePosID");
	}

	public void setViewCallback(PlayerViewCallback ct) {
		this.screenController.setViewCallback(ct);
	}

	public void setLayoutListener(PlayerContainer.LayoutListener layout) {
		if (this.mViewPresenter != null)
			this.mViewPresenter.setLayoutListener(layout);
	}

	/**
	 * Clears retryOnError, switches the screen first, sends message 113 now and 114 after 200 ms,
	 * then sniffs with a mode 0 observer, which plays the result. sniffStart is set for the sniff
	 * duration.
	 */
	public void sniffAndPlay(String videoUrl, int screenMode) {
		this.retryOnError = false;

		switchScreen(screenMode);

		this.handler.obtainMessage(113).sendToTarget();

		this.handler.sendEmptyMessageDelayed(114, 200L);

		VideoManager.getInstance().getVideoHost().sniffHtml5Video(videoUrl, this.definition, new SnifferObserver());

		this.sniffStart = SystemClock.elapsedRealtime();
	}

	public void playSeriesEpisode(String seriesId, int site, int episode) {
		switchScreen(VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode());

		this.handler.obtainMessage(113).sendToTarget();

		this.handler.sendEmptyMessageDelayed(114, 200L);

		this.episodeManager.requestEpisode(seriesId, site, episode);
		acquireWakeLock();
	}

	/**
	 * Empty URLs are ignored, and only a type 2 proxy acts. It copies the current info when there
	 * is one, sets the URL, user agent and screen mode, gives the copy to the proxy and plays it
	 * as type 1.
	 */
	void playSniffedUrl(String url, String ua, int screenMode) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		this.jumpUrl = null;
		if (this.mProxy.getProxyType() == 2) {
			H5VideoInfo videoInfo = new H5VideoInfo();
			if (this.currentVideoInfo != null) {
				videoInfo = H5VideoInfo.copy(this.currentVideoInfo);
			}
			videoInfo.mScreenMode = screenMode;
			videoInfo.mVideoUrl = url;
			videoInfo.mUA = ua;
			this.mProxy.setVideoInfo(videoInfo);
			play(videoInfo, 1);
		}
	}

	public void updateThroughMode(boolean showSurface, int throughMode, int dragDuration) {
		this.screenController.updateThroughMode(showSurface, throughMode, dragDuration);
	}

	/**
	 * Releases the wake lock and dismisses any confirm dialog first. Without a player nothing else
	 * happens; with one it is paused and its surface released, and mPrepared is cleared.
	 */
	public void releasePlayer(boolean releasePlayer, boolean releaseSurface) {
		releaseWakeLock();
		if (this.confirmController != null) {
			this.confirmController.dismiss();
		}
		if (this.mPlayer != null) {
			pausePlayer();

			releaseSurface(releaseSurface);
			// A detach keeps the player: it runs when releasePlayer is false or the player is
			// already reset (mState -1). The display is cleared and subtitles are hidden.
			if ((!releasePlayer) || (this.mState == -1)) {
				this.mPlayer.setDisplay(null);
				if (this.subtitleController != null) {
					this.subtitleController.setPause();
					this.subtitleController.hideSubtitleView();
					this.subtitleController.setAdjustSubtitleSizeFlag();
				}

			} else {
				// A full release saves the position and played time for a later resume and fills
				// the statistics before the player is reset.
				this.savedPosition = getCurrentPosition();
				this.episodeManager.savePlayedTime();
				this.statistics.playPosition = getCurrentPosition();
				this.statistics.videoId = getVideoID();
				this.mState = -1;
				if (this.subtitleController != null) {
					this.subtitleController.showTextSubtitle("");
					this.subtitleController.hideSubtitleView();
					this.subtitleController.releaseNativeSubSource();
					this.subtitleController = null;
				}
				WonderPlayer wp = getWonderPlayer(this.mPlayer);
				if (wp != null) {
					this.statistics.downloadedSize = wp.getDownloadedSize();
					this.statistics.downloadCostTime = wp.getDownloadCostTime();
					this.statistics.httpStatus = wp.getHttpStatus();
					this.jumpUrl = wp.getJumpUrl();
					if (this.statistics.connTime == -1L) {
						this.statistics.connTime = wp.getConnTime();
					}
				}
				if ((this.mPlayer instanceof FallbackMediaPlayer)) {
					this.statistics.playPosition = (int) ((FallbackMediaPlayer) this.mPlayer).getElapsedPlayTime();
				}
				// The last digit of playerCode is replaced by the proxy type; for example, 1210
				// with proxy type 2 becomes 1212.
				this.statistics.playerCode = (this.statistics.playerCode / 10 * 10 + this.mProxy.getProxyType());
				this.mPlayer.reset();
				this.mPlayer = null;
				this.confirmAllowed = true;
				resetPauseReason();
				this.qvodStarted = false;
				// After the reset, skipStart keeps the resume paths from touching the missing
				// player, and the resolved URL is prefetched for the next attempt.
				this.skipStart = true;
				prefetchResolvedUrl();
			}

			this.mPrepared = false;
		}
	}

	public boolean startThroughMode(int throughMode, int startTime, boolean showSurface) {
		return this.screenController.startThroughMode(throughMode, startTime, showSurface);
	}

	/**
	 * A type 1 proxy that is not standalone compares contexts with the proxy's context; a
	 * standalone player asks the screen controller; any other case is false.
	 */
	boolean isHostContext(Context ctx) {
		if ((this.mProxy.getProxyType() == 1) && (!this.screenController.isStandalone())) {
			return this.mProxy.getContext() == ctx;
		}
		if (this.screenController.isStandalone()) {
			return isScreenContext(ctx);
		}

		return false;
	}

	/**
	 * Never in the page mode 101 and only when hasNext holds. A next episode comes first. A local
	 * file lister is then used unless it has no further info and this is not an automatic advance.
	 * The current screen mode is kept for the next file.
	 */
	boolean playNext(boolean autoNext) {
		if ((this.screenController.getState() == 101) || (!hasNext())) {
			return false;
		}
		H5VideoEpisodeInfo nextEpsode = this.episodeManager.getNextEpisode();
		if (nextEpsode != null) {
			switchEpisode(nextEpsode, false);
			return true;
		}

		if ((this.localFileLister == null) || ((!this.localFileLister.fetchNextLocalInfo()) && (!autoNext))) {
			return false;
		}

		H5VideoInfo localVideoInfo = this.localFileLister.getNextVideoInfo();
		if (localVideoInfo != null) {
			localVideoInfo.mScreenMode = this.screenController.getState();
			play(localVideoInfo, 1);
			return true;
		}

		return false;
	}

	public void hidePlayer() {
		if (this.mViewPresenter != null) {
			this.mViewPresenter.setVisibility(View.INVISIBLE);
			this.mViewPresenter.onDeactivate();
			this.uiController.onHide();
		}
	}

	/**
	 * A local lister answers by its next item. Episodes count only with feature 8 and a duration
	 * of at least 90000 ms, so an unprepared player, with duration -1, has none.
	 */
	public boolean hasNext() {
		if ((this.localFileLister != null) && (this.localFileLister.isLocalFile())) {
			return this.localFileLister.getNextVideoInfo() != null;
		} else if (this.featureSupport.support(8L)) {
			return (this.episodeManager.getNextEpisode() != null) && (getDuration() >= 90000);
		}

		return false;
	}

	@Override
	public int getPageVideoCount() {
		return this.mProxy.videoCountOnThePage();
	}

	@Override
	public H5VideoInfo getVideoInfo() {
		return this.currentVideoInfo;
	}

	/**
	 * A "backupUrl" in the extras takes precedence over the video URL.
	 */
	public String getPlayUrl() {
		if ((this.currentVideoInfo != null) && (this.currentVideoInfo.mExtraData != null)) {
			String backUpUlr = this.currentVideoInfo.mExtraData.getString("backupUrl");
			if (!TextUtils.isEmpty(backUpUlr))
				return backUpUlr;
		}
		return this.videoUrl;
	}

	@Override
	public boolean isCompleted() {
		return this.completed;
	}

	@Override
	public boolean moveTaskForeground() {
		return this.playerEnv.reqMoveTaskForeground();
	}

	@Override
	public int getProxyType() {
		return this.mProxy.getProxyType();
	}

	public boolean isStandalone() {
		return this.screenController.isStandalone();
	}

	/**
	 * Raises wifiAlert for the next buffering update and refreshes the network type. A mobile
	 * network prefetches the resolved URL when confirmation is supported. Wi-Fi or other, with a
	 * resolved URL and inactive, prepares the plugin without a player.
	 */
	public void onNetworkChanged() {
		this.wifiAlert = true;
		this.networkType = NetworkStatus.getInstance().getNetworkType();
		if (this.mediaPlayerManager == null) {
			this.mediaPlayerManager = DecoderPluginManager.getInstance(this.appContext);
		}
		if (this.networkType == NetworkStatus.TYPE_MOBILE) {
			if (isNetworkConfirmSupported())
				prefetchResolvedUrl();
		} else if (((this.networkType == NetworkStatus.TYPE_WIFI) || (this.networkType == NetworkStatus.TYPE_OTHER)) && (!TextUtils.isEmpty(getResolvedUrl()))
				&& (!this.active) && (this.uiController == null)) {
			this.mediaPlayerManager.preparePlugin(null, false);
		}

		// The rest applies only to an active player with a remote URL.
		if ((!this.active) || (isLocalUrl(this.videoUrl)))
			return;
		if (this.networkType == NetworkStatus.TYPE_MOBILE) {
			// On mobile, players other than system or Wonder, and those that go on without a
			// confirmation, show the toast, and a stopped one has its cache paused. On Wi-Fi the
			// Wonder player resumes its cache with a resniff.
			if (((this.mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER)
					&& (this.mPlayerType != IMediaPlayer.PlayerType.WONDER_PLAYER))
					|| (!checkMobileConfirm((this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER)
							|| (isLiveStreaming())))) {
				if (!isPlaying())
					pauseCache(false);
				this.uiController.makeText(TESResources.getString("video_wifi_to_2g3g_msg"));
			}
			return;
		}
		if ((this.networkType != NetworkStatus.TYPE_WIFI) || (this.mPlayerType != IMediaPlayer.PlayerType.WONDER_PLAYER)) {
			return;
		}
		resumeCache(true);
	}

	@Override
	public void pauseIfPlaying() {
		if (!isPlaying())
			return;
		pauseInternal(false, false);
	}

	@Override
	public boolean isReleased() {
		return this.released;
	}

	@Override
	public void enterLiteWnd() {
		// When the environment does not handle the lite window itself, the standalone task is left
		// and the lite window shown.
		if (!this.playerEnv.handleEnterLiteWnd()) {
			exitStandalone();
			LiteWndManager.getInstance().show();
		}
	}

	public WindowManager.LayoutParams getLiteWndLayoutParams() {
		return this.screenController.getWindowLayoutParams();
	}

	public void showOverlay() {
		// No overlay while skipStart holds or stateCode is 1.
		if ((this.skipStart) || (this.stateCode == 1)) {
			return;
		}

		this.screenController.showOverlay();
	}

	public void hideOverlay() {
		this.screenController.hideOverlay();
	}

	public void toggleOverlay() {
		this.screenController.toggleOverlay();
	}

	public void updateLayout() {
		this.screenController.updateWindowLayout();
	}

	public String getResolvedUrl() {
		return this.urlLoader != null ? this.urlLoader.getUrl() : "";
	}

	public int getStateCode() {
		return this.stateCode;
	}

	public String getReferUrl() {
		return this.referUrl;
	}

	public boolean isFromPlaylist() {
		return this.isPlaylistItem;
	}

	/**
	 * confirmAllowed is cleared before startPlayback, so needNetworkConfirm fails there and the
	 * confirmation is not shown a second time.
	 */
	protected void confirmAndPlay() {
		this.confirmAllowed = false;
		startPlayback();
		acquireWakeLock();
	}

	@Override
	public boolean isMttVideoEnv() {
		return this.playerEnv.getPlayerEnvType() == 3;
	}

	@Override
	public boolean isStandardFullScreen() {
		return (this.featureSupport.support(2048L)) || (this.playerEnv.isStandardFullScreen());
	}

	public boolean isMiniQBMode() {
		return this.isMiniQB;
	}

	public void pauseByUser() {
		pausePlayer();
		pauseAndDispatch(1);
	}

	/**
	 * Only a prepared player outside the lite window (103) is paused; the lite window goes on
	 * playing.
	 */
	public void pauseForBackground() {
		if ((!this.mPrepared) || (this.mState != 2) || (this.screenController.getState() == 103))
			return;

		markPlayStateAndDispatch();
	}

	/**
	 * Ignored after release or when already in the foreground. Unless skipStart holds, the surface
	 * texture is ensured and an active player outside the lite window resumes.
	 */
	public void active() {
		if ((this.released) || (this.foreground))
			return;
		this.foreground = true;
		if (!this.skipStart) {
			ensureSurfaceTexture();
			if ((isActive()) && (this.screenController.getState() != 103)) {
				resumeForForeground();
			}
		}
	}

	public void resumeForForeground() {
		// Does not resume an unprepared player, a user pause (4) or a completed video (6).
		if ((!this.mPrepared) || (this.mState != 2) || (this.stateCode == 4) || (this.stateCode == 6)) {
			return;
		}

		dispatchPlayAndRefresh(2);
	}

	public IMediaPlayer.PlayerType getPlayerType() {
		return this.mPlayer == null ? IMediaPlayer.PlayerType.UNKNOW : this.mPlayer.getPlayerType();
	}

	public void onEnterBackground() {
		// Reason 5 is set when no reason is set, or when reason 6 was set while the activity was
		// paused; other reasons are kept.
		if (((this.screenState == 4) && (this.pauseReason == 6)) || (this.pauseReason == 0))
			this.pauseReason = 5;
		this.screenController.updateWindowLayout();
		if ((this.mPrepared) && (this.mState == 2))
			pauseAndDispatch(2);
	}

	public void onAppForeground() {
		// Acts only while the environment reports the app in the background and skipStart is not
		// set.
		if (!this.playerEnv.isAppBackground())
			return;
		if (this.skipStart)
			return;

		ensureSurfaceTexture();

		resumeForForeground();
	}

	/**
	 * Ignored after release; otherwise state 11 is recorded and playback is exited without
	 * switching the environment. When the environment does not take the back press, the standalone
	 * task is left.
	 */
	public void onBackPressed() {
		if (this.released) {
			return;
		}
		this.statistics.putState("PlayerState", 11);
		doExitPlay(false);
		if (!this.playerEnv.handleBackPress())
			exitStandalone();
	}

	protected void exitStandalone() {
		// Only when the screen controller allows moving to the background; afterwards the
		// moved-background mark is cleared.
		if (!this.screenController.canMoveBackground()) {
			return;
		}

		moveTaskBackground();
		this.screenController.setMovedBackground(false);
	}

	/**
	 * The view is told only on the change from inactive to active, while message 130 is sent on
	 * every call.
	 */
	public void activate() {
		boolean wasActive = this.active;
		this.active = true;
		if ((this.mViewPresenter != null) && (!wasActive))
			this.mViewPresenter.onActivate();
		this.handler.sendEmptyMessage(130);
	}

	public void hideLiteWnd() {
		this.screenController.hideWindow();
	}

	public void resetVideoLayout() {
		// The layout is reset only when no decor view is available.
		if ((this.mViewPresenter != null) && (getDecorGroup() == null))
			this.mViewPresenter.resetLayout();
	}

	@Override
	public int getDefinition() {
		return this.definition;
	}

	/**
	 * Needs feature 8 and an episode that reports episodes.
	 */
	public boolean hasEpisodes() {
		if (this.featureSupport.support(8L)) {
			H5VideoEpisodeInfo info = getEpisodeInfo();
			return (info != null) && (info.hasEpisodes());
		}
		return false;
	}

	public boolean hasEpisodeList() {
		if (this.featureSupport.support(8L)) {
			H5VideoEpisodeInfo info = getEpisodeInfo();
			return (info != null) && (info.hasEpisodes());
		}
		return false;
	}

	public String getSiteName() {
		updateTitle();
		return this.siteName;
	}

	@Override
	public String getTitle() {
		updateTitle();
		return this.title;
	}

	/**
	 * Picks a title by fallbacks, each used only when the one before is empty. For a local file it
	 * is the file name. Without an episode: live channel title, page title, host of the page URL,
	 * host of the video URL, and finally the "no title" text; host titles are skipped when hidden
	 * in the settings.
	 */
	@Override
	public void updateTitle() {
		if (this.videoUrl == null) {
			return;
		}
		if (FileUtils.isLocalFile(this.videoUrl)) {
			this.title = FileUtils.getFileName(this.videoUrl);
		} else {
			String tmpWebUrl = "";
			if (this.currentVideoInfo != null) {
				tmpWebUrl = this.currentVideoInfo.mWebTitle;
			}
			H5VideoEpisodeInfo episode = this.episodeManager.getEpisodeInfo();
			if (episode == null) {
				if ((this.currentClassifyId != -1) && (this.liveId.longValue() != -1L)) {
					this.title = LiveChannelManager.getInstance().getChannelTitle(this.currentClassifyId, this.liveId);
				} else if (!TextUtils.isEmpty(tmpWebUrl)) {
					this.title = tmpWebUrl;
				} else {
					if (!TextUtils.isEmpty(this.mPlayerTag)) {
						if (!VideoSettings.getInstance().isTitleHostHidden())
							this.title = UrlUtils.getHost(this.mPlayerTag);
					} else if ((!TextUtils.isEmpty(this.videoUrl)) && (!VideoSettings.getInstance().isTitleHostHidden())) {
						this.title = UrlUtils.getHost(this.videoUrl);
					}

					if (TextUtils.isEmpty(this.title)) {
						this.title = TESResources.getString("video_no_title");
					}
				}

				// Titles are cut to 50 characters; a 60-character page title keeps its first 50.
				if ((!TextUtils.isEmpty(this.title)) && (this.title.length() > 50)) {
					this.title = this.title.substring(0, 50);
				}
				updateSiteName();
			} else {
				// With an episode the page title comes first, then the live channel, then the
				// episode title, which returns early and is therefore not cut. A drama name gets
				// the episode number added when the drama has episodes, for example name "X" with
				// mSubId 3 becomes "X " + prefix + "3" + suffix.
				if (!TextUtils.isEmpty(tmpWebUrl)) {
					this.title = tmpWebUrl;
				} else if ((this.currentClassifyId != -1) && (this.liveId.longValue() != -1L)) {
					this.title = LiveChannelManager.getInstance().getChannelTitle(this.currentClassifyId, this.liveId);
				} else {
					if (!TextUtils.isEmpty(episode.mTitle)) {
						this.title = episode.mTitle;
						this.siteName = episode.mVideoFrom;
						updateSiteName();
						return;
					} else if (!TextUtils.isEmpty(episode.mDramaName)) {
						if (episode.hasEpisodes())
							this.title = (episode.mDramaName + " "
									+ TESResources.getString("video_title_episode_no_prefix") + episode.mSubId
									+ TESResources.getString("video_title_episode_no_surfix"));
						else {
							this.title = episode.mDramaName;
						}
						this.siteName = episode.mVideoFrom;
					} else if (!TextUtils.isEmpty(tmpWebUrl)) {
						this.title = tmpWebUrl;
					} else {
						this.title = TESResources.getString("video_no_title");
					}
				}

				if ((!TextUtils.isEmpty(this.title)) && (this.title.length() > 50)) {
					this.title = this.title.substring(0, 50);
				}
				updateSiteName();
			}
		}
	}

	public void updateSiteName() {
		if (!TextUtils.isEmpty(this.siteName))
			return;
		if ((TextUtils.isEmpty(this.mPlayerTag)) || (this.mPlayerTag.startsWith("qb://home")))
			this.siteName = TESResources.getString("video_unknown");
		else {
			this.siteName = UrlUtils.getHost(this.mPlayerTag);
			String tmpStr = getSiteDisplayName(this.siteName);
			if (!TextUtils.isEmpty(tmpStr))
				this.siteName = tmpStr;
		}
	}

	/**
	 * Creates the player and gives it its source. A URL stored in pendingUrl is used once and then
	 * dropped, and it marks the buffer as full; otherwise the video URL is used. A failed creation
	 * sends message 216.
	 */
	void openPlayer() {
		this.pauseReason = 0;
		syncPlayedTime();

		if (createPlayer()) {
			IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
			if (isFallbackPlayer()) {
				FallbackMediaPlayer fallbackPlayer = (FallbackMediaPlayer) this.mPlayer;
				decodeType = fallbackPlayer.getDecodeType();
			}
			this.statistics.setDecodeInfo(this.mPlayer, decodeType);
			String url = this.pendingUrl;
			this.pendingUrl = null;
			if (url == null)
				url = this.videoUrl;
			else {
				this.bufferPercent = 100;
			}
			// startPos is the position onUpdateSurface stored; prepareSource puts it back to -1.
			setDataSource(url, this.startPos);
			attachListeners();
			this.stateCode = 2;
			this.statistics.putState("PlayerState", 2);
		} else {
			Message msg = this.handler.obtainMessage(216);
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * A cancel by the user: confirmation is allowed again, userCanceled is set and the player goes
	 * idle. play() later pauses at once while userCanceled and isWifi() both hold.
	 */
	void cancelPlay() {
		this.confirmAllowed = true;
		this.userCanceled = true;
		resetToIdle();
	}

	@Override
	public void notifyState() {
		// The state goes to the handler as message 124 with stateCode in arg1, so it is handled on
		// the main thread after the current step.
		this.handler.sendMessage(Message.obtain(this.handler, 124, this.stateCode, -1));
	}

	public boolean isPreparing() {
		return this.mState < 2;
	}

	public boolean isBlacklistedUrl() {
		// Checked once and cached in urlKind; resetState does not touch the cache.
		if (this.urlKind == 0)
			this.urlKind = ((byte) (isUrlBlacklisted(this.mPlayerTag) ? 2 : 1));
		return this.urlKind == 2;
	}

	public int getCurrentSpeed() {
		WonderPlayer wplayer = getWonderPlayer(this.mPlayer);
		return wplayer != null ? wplayer.getCurrentSpeed() : -1;
	}

	public boolean isUrlChanged() {
		return !TextUtils.equals(this.lastUrl, this.videoUrl);
	}

	public int getMiniQBSourcePosId() {
		return this.miniQBSourcePosId;
	}

	/**
	 * Ignored after release. Rotation follows the move. Entering 102, 104 or 105 sets rotate mode
	 * 2, 3 or 4, and entering from outside full screen also starts rotation and asks to be active.
	 * Leaving full screen for another mode cancels and restores rotation.
	 */
	@Override
	public void onScreenModeChanged(int oldMode, int newMode) {
		if (isReleased()) {
			return;
		}
		if (this.mViewPresenter != null) {
			this.mViewPresenter.onScreenModeChanged();
		}
		if (oldMode == 102) {
			if (newMode != 102) {
				if (newMode == 104)
					setRotateMode(getPlayerId(), 3);
				else if (newMode == 105)
					setRotateMode(getPlayerId(), 4);
				else if (newMode == 101) {
					cancelRotate(getPlayerId());
					restoreRotate();
				} else if (newMode == 103) {
					cancelRotate(getPlayerId());
					restoreRotate();
				} else {
					cancelRotate(getPlayerId());
					restoreRotate();
				}
			}
		} else if (oldMode == 104) {
			if (newMode == 102)
				setRotateMode(getPlayerId(), 2);
			else if (newMode != 104) {
				if (newMode == 105)
					setRotateMode(getPlayerId(), 4);
				else if (newMode == 101) {
					cancelRotate(getPlayerId());
					restoreRotate();
				} else if (newMode == 103) {
					cancelRotate(getPlayerId());
					restoreRotate();
				} else {
					cancelRotate(getPlayerId());
					restoreRotate();
				}
			}
		}

		// This chain also runs after the first one. For an old mode of 102 or 104 its final
		// branches apply: 102 to 104 sets rotate mode 3 in the first chain and then starts
		// rotation and sets mode 3 again here.
		if (oldMode == 105) {
			if (newMode == 102)
				setRotateMode(getPlayerId(), 2);
			else if (newMode == 104)
				setRotateMode(getPlayerId(), 3);
			else if (newMode != 105) {
				if (newMode == 101) {
					cancelRotate(getPlayerId());
					restoreRotate();
				} else if (newMode == 103) {
					cancelRotate(getPlayerId());
					restoreRotate();
				} else {
					cancelRotate(getPlayerId());
					restoreRotate();
				}
			}
		} else if (oldMode == 101) {
			// From the page (101) to 105 only the rotate mode is set, without starting rotation or
			// asking to be active.
			if (newMode == 102) {
				startRotate(getPlayerId());
				setRotateMode(getPlayerId(), 2);
				if (this.active)
					VideoManager.getInstance().requestActive(this);
			} else if (newMode == 104) {
				startRotate(getPlayerId());
				setRotateMode(getPlayerId(), 3);
				if (this.active)
					VideoManager.getInstance().requestActive(this);
			} else if (newMode == 105) {
				setRotateMode(getPlayerId(), 4);
			}
		} else if (oldMode == 103) {
			if (newMode == 102) {
				startRotate(getPlayerId());
				setRotateMode(getPlayerId(), 2);
				if (this.active)
					VideoManager.getInstance().requestActive(this);
			} else if (newMode == 104) {
				startRotate(getPlayerId());
				setRotateMode(getPlayerId(), 3);
				if (this.active)
					VideoManager.getInstance().requestActive(this);
			} else if (newMode == 105) {
				startRotate(getPlayerId());
				setRotateMode(getPlayerId(), 4);
				if (this.active)
					VideoManager.getInstance().requestActive(this);
			}
		} else if (newMode == 102) {
			startRotate(getPlayerId());
			setRotateMode(getPlayerId(), 2);
			if (this.active)
				VideoManager.getInstance().requestActive(this);
		} else if (newMode == 104) {
			startRotate(getPlayerId());
			setRotateMode(getPlayerId(), 3);
			if (this.active)
				VideoManager.getInstance().requestActive(this);
		} else if (newMode == 105) {
			startRotate(getPlayerId());
			setRotateMode(getPlayerId(), 4);
			if (this.active)
				VideoManager.getInstance().requestActive(this);
		}

		if (this.mProxy != null)
			this.mProxy.setScreenMode(getScreenMode());
		// In 102 or 104 with the host in night mode, the window brightness is lowered to 0.1.
		if ((getScreenMode() == 102) || (getScreenMode() == 104)) {
			Activity act = getActivity();
			if ((act != null) && (VideoManager.getInstance().getVideoHost().isNightMode()))
				RotateManager.setBrightness(act.getWindow(), 0.1F);
		}
		// Counts the move into full screen once per video (see requestAdStat); the two counters
		// below depend on whether the move started in the page with hardware acceleration or in
		// the lite window.
		if ((!isFullscreenScreenMode(oldMode)) && (isFullscreenScreenMode(newMode))) {
			requestAdStat();
		}

		if ((oldMode == 101) && (isHardwareAccelerated()) && (isFullscreenScreenMode(newMode)))
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT34");
		if ((oldMode == 103) && (isFullscreenScreenMode(newMode))) {
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT35");
		}
		this.uiController.onScreenModeChanged(oldMode, newMode);
	}

	/**
	 * From Android 4.4 on, the flags are cleared only when one of the masked bits is set, so an
	 * already normal view is left alone.
	 */
	public void showSystemUi(View v) {
		if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
			if (v == null)
				return;
			if ((0x706 & v.getSystemUiVisibility()) != 0)
				applySystemUi(v, 0);
		}
	}

	/**
	 * Stores what applyEpisodeInfo restores for the next episode: sniff id, proxy flag, screen
	 * mode and frame mode. The screen mode is the current state, or the full-screen mode when the
	 * state is 0.
	 */
	protected void fillEpisodeExtras(H5VideoEpisodeInfo export, boolean saveProgress) {
		int previousPosition = export.mPlayedTime;
		if ((saveProgress) && (previousPosition > 0)) {
			export.mPlayedTime = previousPosition;
		}
		if (export.mExtraData == null) {
			export.mExtraData = new Bundle();
		}
		export.mExtraData.putInt("sniffId", this.sniffId);
		export.mExtraData.putInt("hasProxy", this.statistics.hasProxy);
		export.mExtraData.putInt("screenMode",
				this.screenController.getState() == 0 ? getFullscreenMode() : this.screenController.getState());
		export.mExtraData.putInt("frameMode", this.frameMode);
	}

	public void normalizeVideoInfo(H5VideoInfo videoInfo) {
		if ((videoInfo != null) && (videoInfo.mVideoUrl != null) && (videoInfo.mVideoUrl.startsWith("file://"))) {
			videoInfo.mVideoUrl = videoInfo.mVideoUrl.substring("file://".length());
		}
		if ((videoInfo != null) && (!TextUtils.isEmpty(videoInfo.mVideoUrl))
				&& (videoInfo.mVideoUrl.startsWith("content:"))) {
			videoInfo.mVideoUrl = resolveContentUri(videoInfo.mVideoUrl);
		}
		if ((videoInfo != null) && (videoInfo.mScreenMode == 100))
			videoInfo.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
	}

	public void showToast(String msg) {
		if (this.active)
			this.uiController.makeText(msg);
	}

	public void setRotateMode(String videoId, int site) {
		// Uses this player's id whatever id is passed, and does nothing in standard full screen.
		if (!isStandardFullScreen())
			RotateManager.getInstance().setOrientation(getPlayerId(), site, this.playerEnv);
	}

	public void releasePlayerAndSurface(boolean release) {
		releasePlayer(release, true);
	}

	public boolean isScreenContext(Context ctx) {
		return this.screenController.isOwnContext(ctx);
	}

	/**
	 * Runs in the background only when a resolved URL exists.
	 */
	public void prefetchResolvedUrl() {
		String resolvedUrl = getResolvedUrl();
		if (TextUtils.isEmpty(resolvedUrl))
			return;
		TaskExecutor.getInstance().execute(new PrefetchTask(this, resolvedUrl));
	}

	public boolean isNotInnerEnv() {
		return (this.playerEnv.getPlayerEnvType() != 5) && (this.playerEnv.getPlayerEnvType() != 6);
	}

	/**
	 * Outside the standalone browser, a player in the lite window (103) hands a copy of its state
	 * (position, cache position, window bounds, cache directory) to the lite window manager before
	 * everything here is released.
	 */
	public void handOffAndRelease() {
		if ((!PlatformUtils.isStandaloneBrowser(this.appContext)) && (getScreenMode() == 103)
				&& (this.currentVideoInfo != null)) {
			H5VideoInfo vInfo = H5VideoInfo.copy(this.currentVideoInfo);
			fillVideoInfo(vInfo);
			vInfo.mVideoCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
			vInfo.mScreenMode = 103;
			LiteWndManager.getInstance().open(vInfo);
		}
		releaseAll();
	}

	public int getSubtitleTotal() {
		return this.subtitleTotal;
	}

	public int getSubtitleIndex() {
		return this.subtitleIndex;
	}

	public boolean hasSubtitles() {
		return this.subtitleTotal > 0;
	}

	public int getFrameMode() {
		return this.frameMode;
	}

	/**
	 * Parses data key 4 of the player; no player, or a value that is not a number, gives 0.
	 */
	public int getStreamVideoId() {
		int videoId = 0;
		if (this.mPlayer != null) {
			try {
				videoId = Integer.parseInt(this.mPlayer.getData(4));
			} catch (Exception ex) {
			}
		}
		return videoId;
	}

	/**
	 * Builds "key=value;" pairs, for example
	 * "cpuversion=...;startplaytime=...;wdpplayertype=...;guid=...;model=...". The Wonder player
	 * version and ROM name come first when a version is known, and the decode type appears only
	 * when known.
	 */
	public String getPlayerDebugInfo() {
		String wAppendInfo = "";
		if (WonderPlayer.getVersion() != -1) {
			wAppendInfo = wAppendInfo + "wdpversion=" + String.valueOf(WonderPlayer.getVersion()) + ";";
			wAppendInfo = wAppendInfo + "romname=" + DeviceUtils.getRomName() + ";";
		}
		wAppendInfo = wAppendInfo + "cpuversion=" + String.valueOf(CpuInfoUtils.getCPUType()) + ";";
		wAppendInfo = wAppendInfo + "startplaytime=" + this.startPlayTime + ";";
		wAppendInfo = wAppendInfo + "wdpplayertype=" + this.mPlayerType + ";";
		wAppendInfo = wAppendInfo
				+ (this.decodeType == IMediaPlayer.DecodeType.UNKNOW ? ""
						: new StringBuilder().append("decodetype=")
								.append(this.decodeType == IMediaPlayer.DecodeType.HARDWARE ? "hw;" : "sw;")
								.toString());
		wAppendInfo = wAppendInfo + "guid=" + GUIDFactory.getInstance().getStrGuid() + ";";
		wAppendInfo = wAppendInfo + "model=" + DeviceUtils.getModel();
		return wAppendInfo;
	}

	public boolean needRestoreScreen() {
		return this.screenController.needRestoreScreen();
	}

	public boolean isWifi() {
		return NetworkStatus.getInstance().isMobileNetwork();
	}

	boolean isTbsVideoEnv() {
		return this.playerEnv.getPlayerEnvType() == 2;
	}

	/**
	 * Returns the window's decor view, but null for environment types 1 and 3 while the activity
	 * has no window focus; isEnteringFullscreen and resetVideoLayout rely on that null.
	 */
	@Override
	public ViewGroup getDecorGroup() {
		ViewGroup decroGroup = null;
		Activity act = getActivity();
		if (act != null) {
			View tView = act.getWindow().getDecorView();
			if ((tView instanceof ViewGroup)) {
				decroGroup = (ViewGroup) tView;
			}
			if (((this.playerEnv.getPlayerEnvType() == 1)
					|| (this.playerEnv.getPlayerEnvType() == 3))
					&& (!act.hasWindowFocus()))
				return null;
		}
		return decroGroup;
	}

	/**
	 * The Mtt environment prefers the proxy's context; otherwise the environment's context is
	 * used, and null is returned when neither is an Activity.
	 */
	@Override
	public Activity getActivity() {
		Context ctx = null;
		if (isMttVideoEnv()) {
			ctx = this.mProxy.getContext();
		}
		if (ctx instanceof Activity) {
			return (Activity) ctx;
		}
		ctx = this.playerEnv.getContext();

		return (ctx instanceof Activity) ? (Activity) ctx : null;
	}

	/**
	 * Stops playback and sniffs the page again. decodeType is cleared so onPlayerReady waits until
	 * a new decode type is set.
	 */
	public void resniff() {
		stopPlayback();
		if (this.currentVideoInfo != null) {
			this.decodeType = null;
			sniffAndPlay(this.currentVideoInfo.mWebUrl, this.currentVideoInfo.mScreenMode);
		}
	}

	@Override
	public boolean hasPlaylist() {
		// True only when the list holds more than one URL and the current URL is in it.
		if (this.playlist != null) {
			return (this.playlist.size() > 1) && (this.playlist.indexOf(this.videoUrl) > -1);
		}
		return false;
	}

	public IVideoWebViewProxy getWebViewProxy() {
		return this.mProxy.getH5VideoWebViewProxy();
	}

	/**
	 * The sniff id recorded for the current page, or 0.
	 */
	public int getSniffId() {
		if ((this.sniffedUrlMap != null) && (this.currentVideoInfo != null)) {
			Integer id_sniff = this.sniffedUrlMap.get(this.currentVideoInfo.mWebUrl);
			if (id_sniff != null)
				return id_sniff.intValue();
		}
		return 0;
	}

	public void refreshSources() {
		if (isReleased()) {
			return;
		}
		// When the content provider allows flag 2 the controls refresh their sources; otherwise
		// the page is sniffed again.
		if (canUseCp(2))
			this.uiController.refreshSources();
		else
			sniffCurrentPage();
	}

	public String getCpInfo() {
		return this.ipResolver.getCpInfo(this.mPlayerTag);
	}

	/**
	 * Only a hardware-decoding player in surface mode is rebuilt, which fully releases it, with
	 * its surface, through restartPlayback.
	 */
	public void releaseHardwareDecode() {
		if (this.decodeType == IMediaPlayer.DecodeType.HARDWARE)
			rebuildIfSurfaceMode();
	}

	public void rebuildIfSurfaceMode() {
		if (!isSurfaceMode()) {
			return;
		}
		rebuildPlayer();
	}

	public void ensureSurfaceTexture() {
		if ((isSurfaceMode()) && (this.mSurfaceTexture == null)) {
			this.mProxy.createSurfaceTexture();
		}
	}

	public boolean isFullscreen() {
		return (getScreenMode() == 102) || (getScreenMode() == 104) || (getScreenMode() == 105);
	}

	/**
	 * The shape-based mode from calcAutoScreenMode when it gives one, otherwise
	 * defaultFullscreenMode (105 unless set from the video info).
	 */
	public int getFullscreenMode() {
		int autoMode = calcAutoScreenMode();
		if (autoMode == -1)
			autoMode = this.defaultFullscreenMode;
		return autoMode;
	}

	public void pauseForOverlay() {
		if (this.progressLevel < 2)
			this.progressLevel = 2;
		pauseAndDispatch(2);
	}

	public void resumeIfAllowed() {
		// Resumes only with the activity active, the player prepared and active, not released, no
		// stronger pause than overlay level (progressLevel 2 or below), and the app in the
		// foreground or the player in the lite window.
		if ((VideoManager.getInstance().isActivityActived()) && (this.mPrepared) && (this.mState == 2)
				&& (this.active) && (!this.released) && (this.progressLevel <= 2)
				&& ((!this.playerEnv.isAppBackground()) || (getScreenMode() == 103)))
			dispatchPlayAndRefresh(2);
	}

	@Override
	public void onReleaseUi() {
	}

	/**
	 * Returns while decodeType is unknown or after release. An unprepared player is opened. A
	 * prepared one binds its surface and starts because of a pending mode change, pauses in the
	 * background, or dispatches play when visible, resumed or in the Mtt environment, and active.
	 */
	@Override
	public void onPlayerReady() {
		this.skipStart = false;
		if ((this.decodeType == null) || (this.released)) {
			return;
		}

		if (this.mState != 2) {
			openPlayer();
		} else {
			bindSurface();
			if ((this.pendingStart) && (this.stateCode != 4) && (this.stateCode != 6))
				startPlayer();
			else if (!this.foreground)
				pauseAndDispatch(1);
			else if ((this.stateCode != 4) && (this.stateCode != 6) && ((getScreenMode() != 101)
					|| (this.mProxy.isVisible()))
					&& ((this.screenState == 3) || (isMttVideoEnv()))
					&& (isActive())) {
				dispatchPlayAndRefresh(1);
			}
		}
		// The state is sent and pendingStart cleared on both paths, so a pending start applies to
		// one ready callback only.
		notifyState();
		this.pendingStart = false;
	}

	public void dispatchPlayAndRefresh(int curStatus) {
		dispatchPlay(curStatus);

		this.uiController.onPlayDispatched();
	}

	@Override
	public void onScreenModeChangeBefore(int newMode, int startTime) {
		if (newMode != 0) {
			this.pendingStart = true;
		}
		this.playerEnv.onPlayScreenModeChangeBefore(newMode, startTime);
	}

	public void removeVideoView(View child) {
		if (this.mViewPresenter != null)
			this.mViewPresenter.removeView(child);
	}

	/**
	 * Synchronized and ignored while a play is pending. A cache file from another directory is
	 * first moved into the host's cache directory at its position. The screen mode is forced to
	 * 101 when the player may not start yet.
	 */
	public synchronized void initVideo(H5VideoInfo videoinfo) {
		if ((videoinfo == null) || (videoinfo.mVideoUrl == null) || (this.pendingPlay)) {
			return;
		}
		String videoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
		if ((videoinfo.mCacheFilePos != -1L) && (!TextUtils.isEmpty(videoinfo.mVideoCachePath))
				&& (!videoinfo.mVideoCachePath.equals(videoCacheDir))) {
			WonderCacheManager cache_mgr = (WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr();
			cache_mgr.moveCache(videoinfo.mVideoUrl, videoinfo.mVideoCachePath, videoCacheDir, videoinfo.mCacheFilePos);
		}
		this.currentVideoInfo = videoinfo;

		int videoMode = this.currentVideoInfo.mScreenMode;
		if (!canStartPlay()) {
			videoMode = 101;
		}
		// "isHardwareAccelerated" in the extras chooses surface mode, which always allows page
		// play; otherwise "isCanPagePlay" (default true) decides.
		this.mSurfaceMode = this.currentVideoInfo.mExtraData.getBoolean("isHardwareAccelerated");
		if (this.mSurfaceMode)
			this.canPagePlay = true;
		else {
			this.canPagePlay = this.currentVideoInfo.mExtraData.getBoolean("isCanPagePlay", true);
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT36");
		}

		int defaultFullScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
		// The default full-screen mode comes from the extras, or is the requested mode when that
		// is a full-screen mode, or the host's default.
		this.defaultFullscreenMode = this.currentVideoInfo.mExtraData.getInt("defaultFullScreenMode",
				isFullscreenScreenMode(videoMode) ? videoMode : defaultFullScreenMode);
		if (!this.mProxy.isInPrefetchPage()) {
			switchScreen(videoMode);
		}
		// pendingPlay is set before applyVideoUrl so that calls made meanwhile are ignored.
		this.pendingPlay = true;
		this.urlFromSniffer = false;
		applyVideoUrl(null);
	}

	/**
	 * The plugin size is shown in megabytes: 3145728 bytes gives "3.0"; an unknown size uses a
	 * fixed figure.
	 */
	void showDownloadConfirm(String url) {
		int length = DecoderPluginManager.getInstance(this.appContext).getPluginPackageSize();
		String tmpStr = "" + (length > 0 ? length / 1.048576E06 : 1.63);
		if (this.confirmController != null)
			this.confirmController.showConfirmDlg(1, tmpStr, getActivity());
	}

	/**
	 * Clears or sets pluginConfirmed for the next prepare, optionally resets all state, and
	 * dispatches play unless the episode manager handles the replay.
	 */
	public void prepareForReplay(boolean retry) {
		this.pluginConfirmed = false;
		if ((((this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER)
				|| ((this.mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) && (this.qvodStarted)))
				&& (CpuInfoUtils.isSupportedCPU()) && (isLocalUrl(this.videoUrl)) && (isWifi())) || (this.prepareFailed)) {
			this.pluginConfirmed = true;
		}
		this.pausedFlag = false;
		if (retry)
			resetState();
		if (!this.episodeManager.handlesReplay())
			dispatchPlay(1);
	}

	public int resetPauseReason() {
		this.pauseReason = 0;
		return 0;
	}

	/**
	 * A positive mPostion is returned and marks hasStartPos; zero, a negative value or a null info
	 * gives -1. hasStartPos is not cleared here; resetState clears it.
	 */
	public int getStartPosition(H5VideoInfo videoinfo) {
		int curPos = 0;
		if (videoinfo != null)
			curPos = videoinfo.mPostion;
		if (curPos > 0)
			this.hasStartPos = true;
		else {
			curPos = -1;
		}
		return curPos;
	}

	/**
	 * playerState becomes 3 even when nothing is playing. Reason 1 counts as a user pause, so it
	 * sets stateCode 4.
	 */
	public void pauseAndDispatch(int msg) {
		this.playerState = 3;
		if (isPlaying())
			pauseInternal(false, msg == 1);

		dispatchPause(msg);
	}

	public void moveLiteWnd(int videoID, int site) {
		this.screenController.moveWindowTo(videoID, site);
	}

	void releaseVideoView(boolean finish) {
		releasePlayerAndSurface(finish);
		if (this.mViewPresenter != null) {
			this.mViewPresenter.onVideoReleased();
		}
	}

	/**
	 * The Mtt environment uses its own URL lists; other environments ask the host, giving it the
	 * video URL too.
	 */
	protected boolean isUrlBlacklisted(String url) {
		if (isMttVideoEnv()) {
			return (UrlMatcher.matches(url)) || (UrlChecker.isBlockedUrl(url));
		}

		return VideoManager.getInstance().getVideoHost().isUrlInBackList(url, this.videoUrl);
	}

	/**
	 * Ignored after release or when already in the background. Hardware decoding in surface mode
	 * is released before pausing, and a non-standalone player leaves full screen for the page.
	 */
	public void deactive() {
		if ((this.released) || (!this.foreground))
			return;
		this.foreground = false;

		releaseHardwareDecode();

		pauseForBackground();
		if ((isFullscreen()) && (!this.screenController.isStandalone())) {
			switchScreen(101);
		}
	}

	/**
	 * wakeLockKey identifies this player to the shared wake lock manager, so acquire and release
	 * pair up per player.
	 */
	public void releaseWakeLock() {
		VideoManager.getInstance().getWakeLockManager().release(this.wakeLockKey, getActivity());
	}

	public void dispatchPause(int msg) {
		this.playerState = 3;
		this.mProxy.dispatchPause(msg);
	}

	void cancelUrlCache(String url) {
		if (TextUtils.isEmpty(url))
			return;
		TaskExecutor.getInstance().execute(new WonderCacheTask(this, url));
	}

	/**
	 * Only a Wonder player has a cache task; pausing it also tells the proxy the network is idle.
	 */
	public void pauseCache(boolean userPause) {
		WonderPlayer wp = getWonderPlayer(this.mPlayer);
		if (wp != null) {
			wp.pauseCacheTask(userPause);
			this.mProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Idle);
		}
	}

	public boolean enterThroughMode(int throughMode, int startTime) {
		return this.screenController.enterThroughMode(throughMode, startTime);
	}

	public void dispatchPlay(int msg) {
		this.playerState = 2;
		this.mProxy.dispatchPlay(msg);
	}

	public void endThroughMode(int throughMode, int dragDuration) {
		this.screenController.endThroughMode(throughMode, dragDuration);
	}

	public void resumeCache(boolean reSniff) {
		WonderPlayer wp = getWonderPlayer(this.mPlayer);
		if (wp != null)
			wp.resumeCacheTask(reSniff);
	}

	public boolean playNextAuto() {
		return playNext(true);
	}

	/**
	 * True for a file path, and for any URL while the current URL came from a sniff
	 * (urlFromSniffer).
	 */
	boolean isLocalUrl(String url) {
		return (this.urlFromSniffer) || (FileUtils.isLocalFile(url));
	}

	/**
	 * Writes this player's state into an info for another player. "isPlaying" is false only when
	 * play has started and is paused (4) or completed (6). The cache position is -1 without a
	 * Wonder player, and a backup URL replaces the video URL.
	 */
	public void fillVideoInfo(H5VideoInfo videoinfo) {
		if (videoinfo == null)
			return;
		WonderPlayer wp = getWonderPlayer(this.mPlayer);
		long curPos = -1L;
		if (wp != null)
			curPos = wp.getCacheReadPosition();

		int playing = isPlayStarted() ? (((this.stateCode != 4) && (this.stateCode != 6)) ? 0 : 1) : 0;
		videoinfo.mExtraData.putBoolean("isPlaying", playing == 0);
		videoinfo.mExtraData.putBoolean("isCrossed", true);
		videoinfo.mExtraData.putBoolean("isTBS", true);
		videoinfo.mExtraData.putString("cookie", VideoManager.getInstance().getVideoHost().getCookie(this.videoUrl,
				false));
		videoinfo.mCacheFilePos = curPos;
		videoinfo.mPostion = getCurrentPosition();

		String backUpUlr = videoinfo.mExtraData.getString("backupUrl");
		if (!TextUtils.isEmpty(backUpUlr)) {
			videoinfo.mVideoUrl = backUpUlr;
		}

		// The lite window's position and size are copied when the screen controller has window
		// parameters.
		WindowManager.LayoutParams wnd_lp = this.screenController.getWindowLayoutParams();
		if (wnd_lp != null) {
			videoinfo.mLiteWndPosX = wnd_lp.x;
			videoinfo.mLiteWndPosY = wnd_lp.y;
			videoinfo.mLiteWndWidth = wnd_lp.width;
			videoinfo.mLiteWndHeight = wnd_lp.height;
		}
	}

	/**
	 * In full screen the environment's rotation state is restored before the orientation is reset.
	 */
	public void onRotateModeChanged(int mode) {
		if (isFullscreen()) {
			this.playerEnv.resumePlayerRotateStatus();
		}
		this.screenController.resetOrientation();
		this.uiController.onRotateModeChanged(mode);
	}

	/**
	 * With at least one subtitle, message 132 is sent; a queued one is removed first, so only one
	 * is pending.
	 */
	public void setSubtitleInfo(int total, int index) {
		this.subtitleTotal = total;
		this.subtitleIndex = index;
		if ((this.subtitleTotal > 0) && (this.handler != null)) {
			this.handler.removeMessages(132);
			this.handler.sendEmptyMessage(132);
		}
	}

	/**
	 * The player and view are released, the controls are told at once, and message 117 with the
	 * hint follows two seconds later.
	 */
	@Override
	public void onSniffFailed(String hint) {
		releaseVideoView(true);
		this.uiController.onSniffFailed(hint);
		if (this.handler != null) {
			Message msg = this.handler.obtainMessage();
			msg.what = 117;
			msg.obj = hint;
			this.handler.sendMessageDelayed(msg, 2000L);
		}
	}

	@Override
	public void onHardwareStateChanged(boolean bV) {
	}

	@Override
	public boolean canResumeFromCache() {
		// Only before any start and without skipStart does a cache file allow resuming.
		if ((!isPlayStarted()) && (!this.skipStart))
			return hasCacheFile();
		return false;
	}

	public long getCurrentLiveId() {
		return this.liveId;
	}

	/**
	 * A prepared player reports its own position, and errors give 0. Otherwise a saved position
	 * above 0 is used: unprepared with 42000 saved gives 42000. The VIP controller may then adjust
	 * the value.
	 */
	@Override
	public int getCurrentPosition() {
		int curPosition = 0;

		if ((this.mState == 2) && (this.mPlayer != null))
			try {
				curPosition = this.mPlayer.getCurrentPosition();
			} catch (Exception e) {
			}
		else if (this.savedPosition > 0) {
			curPosition = this.savedPosition;
		}
		if (this.vipPlayController != null)
			curPosition = this.vipPlayController.getCurrentPosition(curPosition);
		return curPosition;
	}

	@Override
	public int getDuration() {
		// -1 until the player is prepared.
		return (this.mState == 2) && (this.mPlayer != null) ? this.mPlayer.getDuration() : -1;
	}

	public H5VideoEpisodeInfo getEpisodeInfo() {
		return this.episodeManager.getEpisodeInfo();
	}

	public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
		return this.localFileLister != null ? this.localFileLister.getLocalFileToEpisodeInfo() : null;
	}

	public String getPlayerId() {
		// The object's string form, stable for this instance, which the rotation manager uses to
		// tell players apart.
		return toString();
	}

	@Override
	public int getScreenMode() {
		return this.screenController.getState();
	}

	public int getVideoHeight() {
		return this.mPlayer != null ? this.mPlayer.getVideoHeight() : 0;
	}

	/**
	 * The id mapped from the episode's drama id; when that is 0, or there is no episode, the sniff
	 * id is used.
	 */
	public int getVideoID() {
		H5VideoEpisodeInfo episodeInfo = getEpisodeInfo();
		int id = episodeInfo != null ? (int) VideoDbUtils.getVideoId(episodeInfo.mDramaId) : 0;
		return id == 0 ? this.sniffId : id;
	}

	@Override
	public String getVideoUrl() {
		return this.videoUrl;
	}

	public View getVideoView() {
		return this.mViewPresenter;
	}

	public int getVideoWidth() {
		return this.mPlayer != null ? this.mPlayer.getVideoWidth() : 0;
	}

	@Override
	public String getWebUrl() {
		return this.mPlayerTag;
	}

	public void updateControllerState(int msg) {
		this.uiController.onPlayerEvent(msg);
	}

	public void startRotate(String id) {
		requestScreenRotate();
	}

	public boolean hasCacheFile() {
		return (this.currentVideoInfo != null) && (this.currentVideoInfo.mCacheFilePos >= 0L);
	}

	public boolean hasMoreDataConfirmed() {
		return this.episodeManager.hasMoreDataConfirmed();
	}

	/**
	 * Only modes 1 to 4 are applied, each with its own statistics key; without a view, or for any
	 * other mode, nothing changes.
	 */
	public void setFrameMode(int mode) {
		if (this.mViewPresenter == null)
			return;
		switch (mode) {
		case 1:
			this.frameMode = mode;
			this.mViewPresenter.applyScaleMode(mode);
			TBSStatManager.getInstance().userBehaviorStatistics("N390_3");
			break;
		case 2:
			this.frameMode = mode;
			this.mViewPresenter.applyScaleMode(mode);
			TBSStatManager.getInstance().userBehaviorStatistics("N390_0");
			break;
		case 3:
			this.frameMode = mode;
			this.mViewPresenter.applyScaleMode(mode);
			TBSStatManager.getInstance().userBehaviorStatistics("N390_1");
			break;
		case 4:
			this.frameMode = mode;
			this.mViewPresenter.applyScaleMode(mode);
			TBSStatManager.getInstance().userBehaviorStatistics("N390_2");
			break;
		default:
			break;
		}
	}

	public void cancelRotate(String id) {
		if (!isStandardFullScreen())
			RotateManager.getInstance().cancel(getPlayerId(), this.playerEnv);
	}

	/**
	 * Ignored when the value is unchanged. In 102 or 105, a rotation on a landscape screen sets
	 * rotate mode 5 for display rotation 3 and 6 otherwise; on a portrait screen it sets 3. Ending
	 * the rotation sets 4 for 105 or 2 for 102. The new value is stored in every case.
	 */
	public void setRotated(boolean rotated) {
		if (this.rotating == rotated) {
			return;
		}
		if ((getScreenMode() == 105) || (getScreenMode() == 102)) {
			if (rotated) {
				if (DeviceUtils.getScreenWidth(this.playerEnv.getContext())
						> DeviceUtils.getScreenHeight(this.playerEnv.getContext())) {
					int rotation = 1;
					Activity act = getActivity();
					if (act != null)
						rotation = act.getWindowManager().getDefaultDisplay().getRotation();
					if (3 == rotation)
						setRotateMode(getPlayerId(), 5);
					else
						setRotateMode(getPlayerId(), 6);
				} else {
					setRotateMode(getPlayerId(), 3);
				}
			} else if (getScreenMode() == 105)
				setRotateMode(getPlayerId(), 4);
			else if (getScreenMode() == 102) {
				setRotateMode(getPlayerId(), 2);
			}
		}

		this.rotating = rotated;
	}

	@Override
	public boolean isCrossed() {
		// False when there is no info or no "isCrossed" key.
		return (this.currentVideoInfo != null) && (this.currentVideoInfo.mExtraData.containsKey("isCrossed")) ? this.currentVideoInfo.mExtraData
				.getBoolean("isCrossed") : false;
	}

	public boolean isActive() {
		return this.active;
	}

	public boolean isPlayerInMyVideo() {
		// A type 1 proxy is never counted; otherwise the host decides from the screen controller's
		// host object.
		if (this.mProxy.getProxyType() == 1) {
			return false;
		}
		return VideoManager.getInstance().getVideoHost().isPlayerInMyVideo(this.screenController.getHostObject());
	}

	public boolean isVideoPlaying() {
		return isPlaying();
	}

	public void postTvPlayerState(String id) {
		Message msg = this.handler.obtainMessage(125);
		msg.obj = id;
		this.handler.sendMessage(msg);
	}

	/**
	 * In hardware acceleration the surface texture is released (from Android 4.0 on) and dropped,
	 * and the proxy is told only when releaseSurface is set. Otherwise a hardware-decoding view
	 * releases its own surface.
	 */
	public void releaseSurface(boolean releaseSurface) {
		if (isHardwareAccelerated()) {
			if (this.mSurfaceTexture != null) {
				if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					((SurfaceTexture) this.mSurfaceTexture).release();
				}
				this.mSurfaceTexture = null;
				if (releaseSurface)
					this.mProxy.releaseSurfaceTexture();
			}
		} else if ((this.mViewPresenter != null) && (this.decodeType == IMediaPlayer.DecodeType.HARDWARE))
			this.mViewPresenter.releaseSurface();
	}

	@Override
	public boolean isAppBackground() {
		return this.playerEnv.isAppBackground();
	}

	/**
	 * Leaving the lite window for full screen needs the host's consent, and the host is told when
	 * it is given; every other switch is allowed.
	 */
	@Override
	public boolean canSwitchScreen(int newScreen) {
		if ((isFullscreenScreenMode(newScreen)) && (getScreenMode() == 103)
				&& (!VideoManager.getInstance().getVideoHost().checkCanSwitchScreen())) {
			return false;
		}
		if ((isFullscreenScreenMode(newScreen)) && (getScreenMode() == 103))
			VideoManager.getInstance().getVideoHost().onPlayerFullScreen();
		return true;
	}

	/**
	 * The surface is detached before the window is released and the view destroyed, and the view
	 * reference is dropped so ensureVideoView builds a new one.
	 */
	public void destroyView() {
		if (this.mViewPresenter != null)
			this.mViewPresenter.detachSurface(true);
		releaseScreen();
		if (this.mViewPresenter != null)
			this.mViewPresenter.destroy();
		this.mViewPresenter = null;
		this.uiController.release();
	}

	public void setPlayStep(int msg) {
		// Step 2 allows the start (see canStartPlay) and also clears an earlier user cancel.
		if (msg == 2) {
			this.userCanceled = false;
		}
		this.playStep = msg;
	}

	public void postDanmu(String seriesId) {
		if (this.handler == null) {
			return;
		}
		// A queued message 128 is replaced, so only the latest series id is handled.
		this.handler.removeMessages(128);
		Message msg = this.handler.obtainMessage(128);
		msg.obj = seriesId;
		this.handler.sendMessage(msg);
	}

	public int switchSubtitle(int subtitleIndex) {
		// Without a subtitle controller, or for the current index, nothing changes; the current
		// index is returned in both cases.
		if ((this.subtitleIndex != subtitleIndex) && (this.subtitleController != null)) {
			this.subtitleIndex = subtitleIndex;
			this.subtitleController.switchSubtitle(subtitleIndex);
		}
		return this.subtitleIndex;
	}

	public void acquireWakeLock() {
		if (this.released)
			return;
		VideoManager.getInstance().getWakeLockManager().acquire(this.wakeLockKey, getActivity());
	}

	public void postPluginMessage(String key) {
		if (this.handler == null) {
			return;
		}
		this.handler.removeMessages(302);
		Message msg = this.handler.obtainMessage(302);
		msg.obj = key;
		this.handler.sendMessage(msg);
	}

	public String getSiteDisplayName(String site) {
		if (TextUtils.isEmpty(site)) {
			return null;
		}
		String name = null;
		String lowerUrl = site.toLowerCase();
		if (lowerUrl.indexOf(".tudou.com") != -1)
			name = TESResources.getString("video_site_name_tudou");
		else if (lowerUrl.indexOf("v.qq.com") != -1)
			name = TESResources.getString("video_site_name_qq");
		else if (lowerUrl.indexOf(".letv.com") != -1)
			name = TESResources.getString("video_site_name_letv");
		else if (lowerUrl.indexOf(".sohu.com") != -1)
			name = TESResources.getString("video_site_name_sohu");
		else if (lowerUrl.indexOf(".youku.com") != -1)
			name = TESResources.getString("video_site_name_youku");
		else if (lowerUrl.indexOf(".iqiyi.com") != -1)
			name = TESResources.getString("video_site_name_iqiyi");
		else if (lowerUrl.indexOf(".ku6.com") != -1)
			name = TESResources.getString("video_site_name_ku6");
		else if (lowerUrl.indexOf(".56.com") != -1)
			name = TESResources.getString("video_site_name_56");
		else if (lowerUrl.indexOf(".fun.tv") != -1)
			name = TESResources.getString("video_site_name_fun");
		else if (lowerUrl.indexOf(".pptv.com") != -1)
			name = TESResources.getString("video_site_name_pptv");
		else if (lowerUrl.indexOf(".pps.tv") != -1)
			name = TESResources.getString("video_site_name_pps");
		else if (lowerUrl.indexOf("video.sina.cn") != -1) {
			name = TESResources.getString("video_site_name_sina");
		}
		return name;
	}

	/**
	 * Creates the player container once and attaches the controls to it. A container not yet
	 * attached gets the frame mode, is handed to the screen controller and, with a cache file,
	 * shows the cache cover.
	 */
	void ensureVideoView() {
		if (this.mViewPresenter == null) {
			this.mViewPresenter = new PlayerContainer(VideoManager.getInstance().getApplicationContext(), this);

			this.uiController.attachToPlayer();
			this.viewCreated = true;
		}
		if (!this.mViewPresenter.isAttachedOrPending()) {
			this.mViewPresenter.setScaleMode(this.frameMode);
			this.screenController.setPlayerView(this.mViewPresenter);
		}
		if ((!this.mViewPresenter.isAttachedOrPending()) && (hasCacheFile())) {
			this.mViewPresenter.showCacheCover();
			this.mViewPresenter.setBackgroundColor(0);
		}
		if (this.decodeType != null)
			this.mViewPresenter.setDecodeType(this.decodeType);
	}

	/**
	 * Without a content provider controller every flag is refused.
	 */
	public boolean canUseCp(int nFlag) {
		Bundle data = new Bundle();
		data.putString("cp_info", getCpInfo());
		return this.cpInfoController != null ? this.cpInfoController.can(nFlag, data) : false;
	}

	public void loadUrl(String uri) {
		this.mProxy.loadUrl(uri, null);
	}

	public boolean canStartPlay() {
		// A type 1 proxy may start only after play step 2; other proxies always may.
		return (this.mProxy.getProxyType() != 1) || (this.playStep == 2);
	}

	@Override
	public View getControllerView() {
		return this.uiController.controlView;
	}

	public void onAppExit() {
		if (isMttVideoEnv())
			handOffAndRelease();
	}

	/**
	 * Marks that data arrived and shows the network toast once after a network change. Percentages
	 * from 1 to 99 report Loading to the proxy, while 0 and 100 report Loaded.
	 */
	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		this.hasBufferData = true;
		if (this.wifiAlert) {
			if (isWifi()) {
				this.uiController.makeText(TESResources.getString("video_wifi_to_2g3g_msg"));
			}
			this.wifiAlert = false;
		}
		// The controls show buffering progress only while isWifi() is false.
		if ((!isWifi()) && (percent > 0) && (percent <= 100)) {
			this.uiController.setBufferingProgress(percent);
		}
		if ((percent > 0) && (percent < 100))
			this.mProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Loading);
		else {
			this.mProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Loaded);
		}
		this.mProxy.onBufferingUpdate(percent);
		this.bufferPercent = percent;
	}

	/**
	 * Marks completion (state 6, progressLevel 100) and releases the wake lock. With list [a, b,
	 * c] and b playing, c plays next in the current mode, or in 102 when the state is 0. Otherwise
	 * the next episode or file plays, and without one the proxy is told of completion.
	 */
	@Override
	public void onCompletion(IMediaPlayer mp) {
		super.onCompletion(mp);
		this.completed = true;
		TBSStatManager.getInstance().userBehaviorStatistics("ADNP7");
		this.stateCode = 6;
		this.progressLevel = 100;
		this.statistics.putState("PlayerState", 6);
		notifyState();
		releaseWakeLock();
		boolean bPlaylistMode = false;
		if (this.playlist != null) {
			int index = this.playlist.indexOf(this.videoUrl);
			if ((index >= 0) && (index + 1 < this.playlist.size())) {
				String url = this.playlist.get(index + 1);
				if ((!TextUtils.isEmpty(url)) && (!TextUtils.equals(this.videoUrl, url))) {
					playSniffedUrl(url, null, this.screenController.getState() == 0 ? 102 : this.screenController.getState());

					bPlaylistMode = true;
				}
			}
		}

		if (!bPlaylistMode) {
			if (playNext(false)) {
				// A type 1 proxy that moved on to the next item also dispatches a pause.
				if (this.mProxy.getProxyType() == 1)
					dispatchPause(1);
			} else {
				this.mProxy.onCompletion();
				this.playerState = 1;
				if (this.subtitleController != null) {
					this.subtitleController.setPause();
				}
			}
		}
		this.uiController.onCompletion(getWebUrl());
	}

	/**
	 * Strategy 1 stores the confirm time, so later checks within the period skip the dialog;
	 * playback then resumes with confirmation turned off for this video.
	 */
	public void onContinuePlay(int strategy) {
		if (strategy == 1) {
			VideoManager.getInstance().setCheck2g3gConfirmTime(
					System.currentTimeMillis());
		}
		this.confirmAllowed = false;
		resumeCache(true);
		resetPauseReason();
		dispatchPlayAndRefresh(1);
	}

	public void onContinuePlayCanceled() {
		this.confirmAllowed = true;
		// Before prepare the user leaves playback; after prepare only a user pause is dispatched.
		if (this.mState < 2) {
			doExitPlay(false);
		} else
			pauseAndDispatch(1);
	}

	public void onCustomViewHidden() {
		this.screenController.onCustomViewHidden();
	}

	/**
	 * Environments 5 and 6 leave playback when destroyed in full screen.
	 */
	public void onDestroy(Activity act) {
		if (this.released)
			return;
		if (((this.playerEnv.getPlayerEnvType() == 5)
				|| (this.playerEnv.getPlayerEnvType() == 6))
				&& (isFullscreen()))
			doExitPlay(false);
	}

	public void onDownloadCreateed(String downloadId, String downloadDir) {
	}

	/**
	 * Download progress and start go to the handler as messages 110 and 109 with the value in
	 * arg1; releaseAll removes both.
	 */
	public void onDownloadProgress(String downloadId, int percent, int downloadState) {
		Message msg = this.handler.obtainMessage(110);
		msg.arg1 = percent;
		msg.sendToTarget();
	}

	public void onDownloadSoCanceled() {
		this.mediaPlayerManager.stopPlugin(this, true);
	}

	public void onDownloadSoConfirmed() {
		this.confirmAllowed = false;
		this.mediaPlayerManager.loadPlugin(this, false);
	}

	public void onDownloadStart(String downloadId, int totalLen) {
		Message msg = this.handler.obtainMessage(109);
		msg.arg1 = totalLen;
		msg.sendToTarget();
	}

	public void onDownloadSuccessed(String downloadId, String fileName) {
	}

	/**
	 * With retryOnError the page is sniffed again and false is returned. Otherwise the error is
	 * reported unless the player is already reset, playback is failed, and on an unsupported CPU
	 * the host is told for non-QVOD players. True is returned.
	 */
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		super.onError(mp, what, extra);
		if (this.retryOnError) {
			resniff();

			return false;
		}

		if (this.mState != -1) {
			reportPlayerError(mp, what, extra);
		}
		onPlayError(what);

		if ((!CpuInfoUtils.isSupportedCPU()) && (this.mPlayerType != IMediaPlayer.PlayerType.QVOD_PLAYER)) {
			VideoManager.getInstance().getVideoHost().onVideoCanNotSupport(this.videoUrl);
		}

		return true;
	}

	@Override
	public void onHaveVideoData(IMediaPlayer mp) {
		// Data arrived, so the no-data timeout (message 133) is removed.
		this.uiController.onHaveVideoData();

		removeTimeoutMessage();
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		// 701 and 702 turn the buffering flag on and off. Because this is an else-if chain, the
		// final in-page check runs for any other code, pausing when the page may not play in
		// place.
		super.onInfo(mp, what, extra);
		if (what == 701)
			this.bufferingFlag = true;
		else if (what == 702)
			this.bufferingFlag = false;
		else if ((this.mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER) && (what == 790))
			this.uiController.onBufferingInfo(extra);
		else if (what == 810) {
			checkMobileConfirm(true);
		} else if ((getScreenMode() == 101) && (!canPlayInPage())) {
			pauseAndDispatch(1);
		}
		return false;
	}

	public void onNeedDownloadNotify(String fileName, boolean confirmed) {
		if (!confirmed)
			showDownloadConfirm(fileName);
	}

	@Override
	public void onNoVideoData(IMediaPlayer mp) {
		this.uiController.onPlayerEvent(this.stateCode);
		this.uiController.onNoVideoData(isLocalUrl(this.videoUrl));
		// The no-data timeout fires after five seconds unless data arrives first.
		scheduleTimeoutMessage(5000);
	}

	/**
	 * Ignored without a view. Key 28 starts the play statistics with QVOD decoding; key -100021
	 * fails playback.
	 */
	public void onP2PEvent(int key, int value) {
		if (this.mViewPresenter == null) {
			return;
		}
		if (28 == key) {
			reportPlayStart();

			setDecodeType(IMediaPlayer.DecodeType.QVOD, true);
		} else if (-100021 == key) {
			onPlayError(key);
		}
	}

	public void onPackageAdd(String pkgPath, int pkgId) {
	}

	public void onPackageRemove(String pkgPath, int pkgId) {
	}

	public void onPause(Activity act) {
		if (this.released)
			return;
		onActivityPause(act);
	}

	public void onPlayCanceled() {
		releaseVideoView(false);

		cancelPlay();
	}

	public void onPlayConfirmed(int strategy) {
		confirmAndPlay();
		if (strategy == 1) {
			VideoManager.getInstance().setCheck2g3gConfirmTime(
					System.currentTimeMillis());
		}
	}

	public void onPrepareCanceled() {
		cancelPlay();
	}

	public void onPrepareConfirmed(int strategy) {
		if (strategy == 1) {
			VideoManager.getInstance().setCheck2g3gConfirmTime(
					System.currentTimeMillis());
		}
		confirmAndPlay();
	}

	/**
	 * Success (0) sends the play start. Failure sends message 213 with 201 and the media code, and
	 * code 3014 sets prepareFailed, which makes prepareForReplay mark the plugin as confirmed.
	 */
	@Override
	public void onPrepareFinished(String name, QBPluginItemInfo info, int success, int mediaCode) {
		this.pluginConfirmed = false;
		if (success == 0) {
			this.qvodStarted = false;
			this.prepareFailed = false;
			sendPlayStart();
		} else {
			if (mediaCode == 3014)
				this.prepareFailed = true;
			Message msg = this.handler.obtainMessage(213);
			msg.arg1 = 201;
			msg.arg2 = mediaCode;
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Message 111 is sent only while a play is pending.
	 */
	public void onPrepareStart(String moduleName) {
		if (this.pendingPlay)
			this.handler.obtainMessage(111).sendToTarget();
	}

	/**
	 * Reports the prepare, then restores a saved position that lies within the duration: directly
	 * when it came from the video info, through the proxy otherwise.
	 */
	@Override
	public void onPrepared(IMediaPlayer mp) {
		super.onPrepared(mp);
		IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
		if (this.mPlayer != null) {
			decodeType = ((FallbackMediaPlayer) this.mPlayer).getDecodeType();
		}
		this.statistics.reportPrepared(this, mp, mp.getVideoWidth(), mp.getVideoHeight(), decodeType);
		TbsWupManager.getInstance().doMultiWupRequest();

		if (!TextUtils.isEmpty(this.title)) {
			try {
				this.statistics.titleBytes = this.title.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				this.statistics.titleBytes = this.title.getBytes();
			}

		}

		if ((this.savedPosition >= 0) && (this.savedPosition <= getDuration())) {
			if (this.hasStartPos)
				seek(this.savedPosition);
			else
				requestSeek(this.savedPosition, false);
		}

		// A prepared player pauses when the page may not play it or play was not asked for
		// (playerState other than 0), and starts otherwise; it also pauses while the activity is
		// inactive, and a live stream sends message 119.
		if (this.mPrepared) {
			if ((getScreenMode() == 101) && (!canPlayInPage()))
				pauseInternal(false, true);
			else if (this.playerState != 0)
				pauseInternal(false, true);
			else
				startPlaybackIfReady();

			if (!VideoManager.getInstance().isActivityActived())
				pauseAndDispatch(2);

			if (isLiveStreaming())
				this.handler.sendEmptyMessageDelayed(119, 0L);
		}
	}

	public void onResume(Activity act) {
		if (this.released)
			return;
		onActivityResume(act, true);
	}

	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		super.onSeekComplete(mp);
		if (this.vipPlayController != null) {
			this.vipPlayController.onSeekCompleted();
		}
		onCachedPlaybackReady();
		this.uiController.onSeekComplete(mp);
		try {
			if (this.subtitleController != null) {
				this.subtitleController.seekReset();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Only in surface mode and with a known decode type. A null texture, or a different one while
	 * one is held, restarts playback keeping the proxy's surface; a new texture is stored and a
	 * surface-ready task posted.
	 */
	public void onSurfaceTextureCreated(Object surfaceTexture) {
		if ((!isSurfaceMode()) || (this.decodeType == null)) {
			return;
		}
		if ((this.mSurfaceTexture == null) || (this.mSurfaceTexture != surfaceTexture)) {
			if ((surfaceTexture == null)
					|| ((this.mSurfaceTexture != null) && (this.mSurfaceTexture != surfaceTexture))) {
				restartPlayback(false);
			}
			this.mSurfaceTexture = surfaceTexture;
			if (this.mSurfaceTexture != null)
				this.handler.post(new SurfaceReadyTask(this));
		}
	}

	/**
	 * The Wonder player decodes in software, every other type in hardware. pos becomes the start
	 * position for the next setDataSource.
	 */
	@Override
	public void onUpdateSurface(IMediaPlayer.PlayerType type, int code, int pos) {
		this.statistics.putState("PlayerState", 15);

		this.mPlayerType = type;
		IMediaPlayer.DecodeType decodeType;
		if (this.mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER)
			decodeType = IMediaPlayer.DecodeType.SOFTWARE;
		else {
			decodeType = IMediaPlayer.DecodeType.HARDWARE;
		}
		this.uiController.resetState();
		this.startPos = pos;
		if (this.mViewPresenter != null) {
			setDecodeType(decodeType, true);
		}
		if (IMediaPlayer.DecodeType.HARDWARE == decodeType) {
			this.systemPlayerCode = code;
			// For hardware decoding the code is kept and encoded with the proxy digit: code -3
			// with playerCode 12 gives 3*100 + 10 + 2 = 312.
			this.statistics.playerCode = (Math.abs(this.systemPlayerCode) * 100 + 10 + this.statistics.playerCode % 10);
		}
		this.statistics.setDecodeInfo(this.mPlayer, decodeType);
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
		// A new size allows applyAutoScreenMode to run again for it.
		if ((this.mVideoWidth != width) || (this.mVideoHeight != height)) {
			this.sizeApplied = false;
		}
		this.mVideoWidth = width;
		this.mVideoHeight = height;
		applyAutoScreenMode();
		this.mProxy.onVideoSizeChanged(width, height);
		if (this.mViewPresenter != null) {
			this.mViewPresenter.setVideoSize(width, height);
		}
	}

	/**
	 * First frame: state 3 is sent, the visit and play start are saved, statistics start, the pdd
	 * time and connect time are recorded once, and the wake lock is held.
	 */
	@Override
	public void onVideoStartShowing(IMediaPlayer wdpPlayer) {
		super.onVideoStartShowing(wdpPlayer);
		this.switchingHD = false;
		this.stateCode = 3;
		notifyState();
		WonderPlayer wp = getWonderPlayer(this.mPlayer);
		// A Wonder player using the file cache for format 11 and not live posts the file cache
		// task after 200 ms.
		if ((wp != null) && (wp.isUseFileCache()) && (this.currentFormat == 11) && (!isLiveStreaming())) {
			this.handler.postDelayed(new FileCacheTask(this), 200L);
		}
		this.ipResolver.record(this.mPlayerTag);
		this.episodeManager.saveVisit(this.originalUrl);
		this.episodeManager.onPlayStart(isLiveStreaming());
		this.screenController.onVideoStartShowing();

		reportPlayStart();
		this.statistics.markFirstFrame();
		this.statistics.errorFlag = 0;
		if (this.pddStart > 0L) {
			long delta = SystemClock.elapsedRealtime() - this.pddStart;
			this.statistics.putTime("pdd", String.valueOf(delta));
			this.pddStart = 0L;
		}
		if ((this.statistics.connTime == -1L) && (wp != null)) {
			this.statistics.connTime = wp.getConnTime();
		}
		acquireWakeLock();
		// With further local files available, the state is re-sent and the next file queued.
		if ((this.localFileLister != null) && (this.localFileLister.fetchNextLocalInfo())) {
			notifyState();
			scheduleNextLocal();
		}

		this.uiController.onVideoStartShowing();
		if (this.vipPlayController != null) {
			this.vipPlayController.onVideoShowing();
		}
		// In full screen on Wi-Fi or Ethernet the floating elements attach to the controls.
		if ((isFullscreen()) && (isLocalEnvAllowed())) {
			FloatElementManager.getInstance().attach(this.uiController);
		}
		requestAdStat();
	}

	public void pausePlayer() {
		if (isPlaying())
			this.mPlayer.pause();

		this.uiController.onPause();
	}

	/**
	 * Ignored after release. playerState becomes 1; a pause while the activity is paused records
	 * reason 6; reasons 1 and 3 count as user pauses.
	 */
	public void pause(int msg) {
		if (this.released)
			return;
		this.playerState = 1;
		if ((this.screenState == 4) && (this.pauseReason == 0)) {
			this.pauseReason = 6;
		}

		pauseInternal(false, (msg == 1) || (msg == 3));
	}

	/**
	 * Entry point for a video. Ignored after release or for a null info. The first call starts the
	 * duration clock, and the info is normalized before use.
	 */
	public void play(H5VideoInfo videoinfo, int type) {
		if ((this.released) || (videoinfo == null)) {
			return;
		}
		if (this.startTime == 0L) {
			this.startTime = SystemClock.elapsedRealtime();
		}
		normalizeVideoInfo(videoinfo);

		// A type 2 proxy without a video URL, or with forced sniffing, resets and sniffs the page
		// URL instead; without a page URL nothing happens.
		if ((this.mProxy.getProxyType() == 2)
				&& ((TextUtils.isEmpty(videoinfo.mVideoUrl)) || (videoinfo.mIsForceSniff))) {
			if (!TextUtils.isEmpty(videoinfo.mWebUrl)) {
				resetState();

				this.currentVideoInfo = videoinfo;
				sniffAndPlay(videoinfo.mWebUrl, this.screenController.getState() == 0 ? this.currentVideoInfo.mScreenMode : this.screenController
						.getState());
			}
			return;
		}

		// An in-page auto request (type 3) for the same, not-clicked video that may not play in
		// the page only dispatches the idle pause.
		if ((this.playerState != -1)
				&& (getScreenMode() == 101) && (!canPlayInPage()) && (type == 3)
				&& (!videoinfo.mHasClicked) && (this.currentVideoInfo != null)
				&& (TextUtils.equals(videoinfo.mVideoUrl, this.currentVideoInfo.mVideoUrl))) {
			dispatchIdlePause();
			return;
		}
		this.playerState = 0;
		// After a user cancel while isWifi() holds, or in a prefetch page, only the pause is
		// dispatched.
		if ((this.userCanceled) && (isWifi()))
			pauseAndDispatch(2);
		else if (this.mProxy.isInPrefetchPage())
			pauseAndDispatch(2);
		else {
			// A page-mode video that may not attach to the web view is paused; the state's mode is
			// used, or the info's mode when the state is 0.
			if ((videoinfo != null) && (!canAttachToWebView()) && ((this.screenController.getState() != 0
					? this.screenController.getState() == 101
					: videoinfo.mScreenMode == 101))) {
				pauseAndDispatch(2);
			} else {
				// A different URL resets state. In environment 1 with a type 2 proxy, the new
				// video is instead played from a posted task with pendingPlay set, so it runs
				// after the layout reset.
				if ((this.currentVideoInfo != null)
						&& (!TextUtils.isEmpty(this.currentVideoInfo.mVideoUrl))
						&& (!TextUtils.isEmpty(videoinfo.mVideoUrl))
						&& (!TextUtils.equals(videoinfo.mVideoUrl, this.currentVideoInfo.mVideoUrl))) {
					if ((this.playerEnv.getPlayerEnvType() == 1)
							&& (this.mProxy.getProxyType() == 2)) {
						resetVideoLayout();
						this.pendingPlay = true;
						this.handler.post(new PlayInfoTask(this, videoinfo));
						return;
					}
					resetState();
				}

				// In a type 1 proxy a click, auto-play or type 1 allows the start (step 2);
				// otherwise the video is marked not started and waits.
				if (this.mProxy.getProxyType() == 1) {
					if ((videoinfo.mHasClicked) || (videoinfo.mAutoPlayVideo) || (type == 1))
						this.playStep = 2;
					else {
						this.notStarted = true;
					}
				}

				if (videoinfo.mAutoPlayVideo) {
					videoinfo.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
				}

				// A fresh player is initialized; a released one (skipStart) starts a new attempt;
				// a prepared one resumes, switching a page video that may not play in place to
				// full screen first.
				if (needsInit()) {
					initVideo(videoinfo);
				} else if (this.skipStart)
					startPlayback();
				else if (this.mState == 2) {
					if ((isMttVideoEnv()) || (this.screenController.isStandalone()) || (this.mProxy
							.getContext() == this.playerEnv.getContext())) {
						if ((this.screenController.getState() == 101) && (!canPlayInPage())
								&& (canAttachToWebView()) && (canStartPlay()))
							switchScreen(getFullscreenMode());
						resetPauseReason();
						if (!isConfirmDialogShowing()) {
							requestPlayStart();
						}

						// A TBS full-screen player resumed while the app is in the background
						// brings its task to the front.
						if ((isAppBackground()) && (isFullscreen()) && (isTbsVideoEnv())) {
							moveTaskForeground();
						}
					} else {
						pauseAndDispatch(2);
					}
				}
			}
		}
	}

	/**
	 * A null episode, or one without page URL and without a valid video id and source, shows the
	 * address error and posts error 206. One without page URL but with both ids is requested as a
	 * series episode.
	 */
	public void playEpisode(H5VideoEpisodeInfo episode) {
		if (episode == null) {
			this.uiController.makeText(TESResources.getString("video_error_adress"));
			postError(206, 0);
			return;
		}
		if (TextUtils.isEmpty(episode.mWebUrl)) {

			long vid = StringUtils.parseLong(episode.mVideoId, 0L);

			int src = VideoDbUtils.getSrcFromDramaId(episode.mDramaId);

			if ((vid <= 0L) || (src <= 0)) {
				this.uiController.makeText(TESResources.getString("video_error_adress"));
				postError(206, 0);
				return;
			}
			playSeriesEpisode(episode.mVideoId, VideoDbUtils.getSrcFromDramaId(episode.mDramaId), episode.mSubId);

			return;
		}
		// The video playing is let go first: currentVideoInfo below already holds the episode's
		// URL when play() compares it, so play() would resume the old video instead.
		stopPlayback();

		this.playerState = 0;

		int screenMode = applyEpisodeInfo(episode);

		this.currentVideoInfo = VideoManager.initH5VideoFromEpisodeInfo(episode, null);

		this.episodeManager.setEpisode(episode);

		String curWebUrl = episode.mWebUrl;

		// Drama types 1 and 2 need their URL resolved by sniffing; others play their video URL
		// directly.
		boolean needResolveUrl = (episode.mDramaType == 1) || (episode.mDramaType == 2);

		H5VideoVisitInfo playedInfo = VideoManager.getInstance().getDataManager().getVideoVisitInfo(episode.mVideoId);

		if (playedInfo != null) {
			this.definition = playedInfo.mDramaHD;
			if ((needResolveUrl) && (!TextUtils.isEmpty(episode.mVideoUrl))) {
				boolean curClarity = episode.mVideoUrl.startsWith("clarity");
				int urlClarity = 0;
				if (curClarity) {
					CharSequence cs = episode.mVideoUrl.subSequence("clarity".length(), "clarity".length() + 1);
					if (cs != null) {
						urlClarity = StringUtils.parseInt(cs.toString(), 0);
					}
				}

				if ((System.currentTimeMillis() - playedInfo.mVisitTime < 43200000L)
						&& (this.definition == urlClarity)) {
					if (curClarity) {
						episode.mVideoUrl = episode.mVideoUrl.substring("clarity".length() + 1);
					}

					this.retryOnError = true;
					curWebUrl = episode.mVideoUrl;

					needResolveUrl = false;
				}
			}
		}

		if (!needResolveUrl) {
			curWebUrl = episode.mVideoUrl;
		}

		if (!needResolveUrl) {
			playSniffedUrl(curWebUrl, null, screenMode);
		} else {
			sniffAndPlay(curWebUrl, screenMode);
		}

		acquireWakeLock();
	}

	/**
	 * A type 1 proxy passes the live video to the host with the current mode and default
	 * full-screen mode; otherwise the layout is reset and the live play is posted.
	 */
	public void playLive(H5VideoInfo videoInfo) {
		if (this.mProxy.getProxyType() == 1) {
			videoInfo.mScreenMode = getScreenMode();
			videoInfo.mExtraData.putInt("defaultFullScreenMode", this.defaultFullscreenMode);
			VideoManager.getInstance().getVideoHost().play(videoInfo);
			return;
		}
		this.livePlay = true;
		resetVideoLayout();
		this.handler.post(new PlayLiveTask(this, videoInfo));
	}

	/**
	 * Preloads only HTTP URLs, without the Mtt proxy, with preload enabled, on Wi-Fi, with image
	 * loading enabled, and for a URL other than the one already resolved.
	 */
	public void preload(H5VideoInfo videoInfo) {
		if ((videoInfo == null) || (videoInfo.mVideoUrl == null)) {
			return;
		}
		if (!videoInfo.mVideoUrl.toLowerCase().startsWith("http")) {
			return;
		}
		if (VideoManager.getInstance().isMttproxyActive()) {
			return;
		}
		if (!VideoSettings.getInstance().isPreloadEnabled()) {
			return;
		}
		if (!NetworkStatus.getInstance().isWifiNetwork()) {
			return;
		}
		if (!VideoManager.getInstance().getVideoHost().isEnableLoadImage()) {
			return;
		}
		if (videoInfo.mVideoUrl.equals(getResolvedUrl())) {
			return;
		}
		prefetchVideo(videoInfo);
	}

	public boolean isPlayerReset() {
		return this.mState == -1;
	}

	/**
	 * pddStart is set here so the "pdd" time runs from listener attachment to the first frame.
	 */
	@Override
	public void attachListeners() {
		this.pddStart = SystemClock.elapsedRealtime();
		this.mPlayer.setOnVideoSizeChangedListener(this);
		this.mPlayer.setOnUpdateSurfaceListener(this);
		this.mPlayer.setPlayerListener(this);
		this.mPlayer.setOnBufferingUpdateListener(this);
		super.attachListeners();
	}

	public void refreshCtrl() {
		this.handler.post(new RefreshCtrlTask(this));
	}

	/**
	 * The position is saved first. The system player is released with its view and waits
	 * (skipStart); the Wonder player detaches its surface and is released; -1 only marks the state
	 * as 0.
	 */
	@Override
	public void releaseVideo(int playerTpe, boolean autoPlay) {
		this.savedPosition = getCurrentPosition();
		if (IMediaPlayer.PlayerType.SYSTEM_PLAYER.value() == playerTpe) {
			releaseVideoView(autoPlay);

			this.skipStart = true;
		} else if (IMediaPlayer.PlayerType.WONDER_PLAYER.value() == playerTpe) {
			if (this.mViewPresenter != null)
				this.mViewPresenter.detachSurface(true);
			releasePlayerAndSurface(autoPlay);
		} else if (-1 == playerTpe)
			this.mState = 0;
	}

	public boolean renderRelease() {
		if (this.released) {
		}
		return false;
	}

	/**
	 * Without a player nothing happens. After preparing, the title and play URL go to the
	 * statistics, and local files get a new subtitle controller when the plugin is ready. Any
	 * failure posts the recovery task, and startPos is always reset to -1.
	 */
	@Override
	public void prepareSource() {
		if (this.mPlayer == null)
			return;
		try {
			super.prepareSource();
			if (this.retryOnError)
				this.handler.sendEmptyMessageDelayed(131, 2000L);
			this.statistics.playUrl = getPlayUrl();
			updateTitle();
			WonderPlayer wp = getWonderPlayer(this.mPlayer);
			if (wp != null) {
				wp.setWebTitle(this.title);
			}
			if ((FileUtils.isLocalFile(this.videoUrl)) && (this.mediaPlayerManager.isPluginReady())) {
				if (this.subtitleController != null)
					this.subtitleController.releaseNativeSubSource();
				this.subtitleController = new SubtitleController(this.appContext, this);

				this.subtitleController.setDataSource(this.videoUrl);
			}
		} catch (Exception e) {
			this.handler.post(new ErrorRecoverTask(this));
		} finally {
			this.startPos = -1;
		}
	}

	/**
	 * Ignored after release, for a negative position or without a player. Before prepare the
	 * position is only stored for onPrepared.
	 */
	public void seek(int msec) {
		if ((this.released) || (msec < 0) || (this.mPlayer == null)) {
			return;
		}
		if (this.mState == 2) {
			// A seek while paused for a confirmation that was already given resumes the cache and
			// clears the pause reason.
			if ((isWifi()) && (!isLocalUrl(this.videoUrl)) && (this.pauseReason != 0) && (!this.confirmAllowed)
					&& (this.seekPending) && (!isPlaying())) {
				resumeCache(false);
				resetPauseReason();
			}
			if (this.mPrepared)
				this.mPlayer.seekTo(msec);

			// A seek that asked for play dispatches it when the player is not playing; a type 1
			// proxy also sends the seek again.
			if (this.seekPending) {
				this.seekPending = false;
				if (!isPlaying()) {
					dispatchPlayAndRefresh(1);

					if (this.mProxy.getProxyType() == 1)
						requestSeek(msec, false);
				}
			}
		} else {
			this.savedPosition = msec;
		}
	}

	public void setExtraAbilityHolder(IVideoExtraAbilityControllerHolder hd) {
	}

	/**
	 * The holder must not be null: its controllers are read at once, and the VIP and content
	 * provider controllers are replaced.
	 */
	public void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder hd) {
		this.qbAbilityHolder = hd;

		this.uiController.attachControllers(this.qbAbilityHolder);
		this.cpInfoController = this.qbAbilityHolder.getVideoCpInfoController();
		this.vipPlayController = this.qbAbilityHolder.getVipPlayController();
	}

	public void setVideoProxy(IH5VideoProxy videoProxy) {
		this.mProxy = videoProxy;
	}

	public void setVolume(float left, float right) {
	}

	public void showPlayer() {
		if (this.mViewPresenter != null) {
			this.mViewPresenter.setVisibility(View.VISIBLE);
			this.mViewPresenter.onActivate();

			this.uiController.onShow();
		}
	}

	/**
	 * Ignored after release. The view is ensured first. Moves between 101 and 106, and moves into
	 * or out of full screen from the page without hardware acceleration, ignore window events
	 * during the switch, so the layout change is not taken as a user event.
	 */
	public void switchScreen(int newScreen) {
		if (this.released)
			return;
		ensureVideoView();
		int oScreen = this.screenController.getState();
		boolean widgetSizeChanged = false;
		boolean incompatibleFullscreen = ((oScreen == 101) && (newScreen == 106))
				|| ((oScreen == 106) && (newScreen == 101));
		if ((incompatibleFullscreen) || (isEnteringFullscreen(oScreen, newScreen))
				|| (isLeavingFullscreen(oScreen, newScreen))) {
			widgetSizeChanged = true;
		}
		if (widgetSizeChanged) {
			this.mViewPresenter.setIgnoreWindowEvents(true);
		}
		if (this.currentVideoInfo != null) {
			this.screenController.setWindowBounds(this.currentVideoInfo.mLiteWndWidth,
					this.currentVideoInfo.mLiteWndHeight, this.currentVideoInfo.mLiteWndPosX,
					this.currentVideoInfo.mLiteWndPosY);
		}

		this.screenController.setState(newScreen, false);

		if (widgetSizeChanged) {
			this.mViewPresenter.setIgnoreWindowEvents(false);
		}
	}

	public void restoreRotate() {
		if (!isStandardFullScreen())
			RotateManager.getInstance().restore(getPlayerId(), this.playerEnv);
	}

	public boolean isSwitchSupported() {
		return this.featureSupport.support(2L);
	}

	/**
	 * The resolved URL's cache is cancelled unless a Wonder player uses it or the current player
	 * plays it. Type 3 proxies release everything; type 1 hands off to the lite window in the Mtt
	 * environment, switches proxy when standalone, or releases.
	 */
	public void unmountProxy() {
		String url = getResolvedUrl();
		if (!TextUtils.isEmpty(url)) {
			WonderPlayer wp = getWonderPlayer(this.mPlayer);
			H5VideoPlayer curActiveVideoPlayer = VideoManager.getInstance().getCurrentPlayer();
			boolean wpSuppor = (wp != null) || ((curActiveVideoPlayer != null)
					&& (url.equals(curActiveVideoPlayer.getVideoUrl())));
			if (!wpSuppor) {
				cancelUrlCache(url);
			}
		}
		if (this.mProxy.getProxyType() == 3)
			releaseAll();
		if (this.mProxy.getProxyType() == 1)
			if (isMttVideoEnv()) {
				handOffAndRelease();
			} else if (this.screenController.isStandalone())
				requestSwitchProxy();
			else
				releaseAll();
	}

	/**
	 * False unless prepared and the player reports playing.
	 */
	public boolean isPlaying() {
		return (this.mState == 2) && (this.mPlayer != null) ? this.mPlayer.isPlaying() : false;
	}

	/**
	 * Returns the player to a blank state for a new video: playback is stopped and every per-video
	 * field cleared. The old URL is kept in lastUrl so isUrlChanged can compare.
	 */
	void resetState() {
		stopPlayback();
		removeTimeoutMessage();
		this.decodeType = null;
		this.hasBufferData = false;
		this.retryOnError = false;
		releaseSurface(true);
		this.bufferPercent = 0;
		this.mSurfaceMode = false;
		this.canPagePlay = true;
		this.completed = false;
		this.mPrepared = false;
		this.lastUrl = this.videoUrl;
		this.videoUrl = null;
		this.currentVideoInfo = null;
		this.mPlayerTag = null;
		this.switchingHD = false;
		this.playStep = 0;
		this.episodeManager.reset();
		this.finished = false;
		this.mVideoWidth = (this.mVideoHeight = 0);
		this.sizeApplied = false;
		this.savedPosition = -1;
		this.hasStartPos = false;
		this.pdsTime = (this.pddStart = this.sniffStart = 0L);
		if (this.localFileLister != null) {
			this.localFileLister.reset();
		}
		this.screenController.reset();
		this.statRecorded = false;
	}

	/**
	 * Releases the player and view, resets the controls, sends state -1, reports the statistics
	 * and unregisters from the fallback player.
	 */
	protected void stopPlayback() {
		releaseVideoView(true);
		this.uiController.resetState();
		this.pendingPlay = false;
		this.stateCode = -1;
		this.statistics.putState("PlayerState", -1);
		notifyState();
		reportStatistics();
		FallbackMediaPlayer.clearListener(this);
	}

	/**
	 * Only after play started. With feature 16 and an error, the pdd and sniff times still running
	 * are reported under their "no" keys once; the duration is reported and the statistics
	 * committed.
	 */
	public void reportStatistics() {
		if (this.statistics.started) {
			if (this.featureSupport.support(16L)) {
				if (this.statistics.errorFlag != 0) {
					if (this.pddStart > 0L) {
						long delta = SystemClock.elapsedRealtime() - this.pddStart;
						this.statistics.putTime("nopdd", String.valueOf(delta));
						this.pddStart = 0L;
					}
					if (this.sniffStart > 0L) {
						long delta = SystemClock.elapsedRealtime() - this.sniffStart;
						this.statistics.putTime("nosnifftime", String.valueOf(delta));
						this.sniffStart = 0L;
					}
				}
				this.statistics.reportDuration(this.startTime);
			}
			this.statistics.commit();
		}
	}

	public int getBufferPercent() {
		if ((this.bufferPercent == 0) && (isLocalUrl(this.videoUrl))) {
			this.bufferPercent = 100;
		}
		return this.bufferPercent;
	}

	public boolean switchPending;
	public boolean hasPreAd;
	private int playReason;
	private boolean userInteracting;
	private boolean ringPaused;

	/** State 3 (started) is the playing state of the controls. */
	public static boolean isPlayingState(int state) {
		return state == 3;
	}

	/** Player events and extras at or above 0 are normal; negative codes are errors. */
	public static boolean isNormalEvent(int code) {
		return code >= 0;
	}

	/** The page plays its video itself in the page (in-page play allowed and the page's surface used). */
	public boolean isInlinePlay() {
		return this.canPagePlay && isHardwareAccelerated();
	}

	/** Full screen is the only mode: the standard full screen of the environment, or a blocked switch. */
	public boolean isScreenSwitchLocked() {
		return isStandardFullScreen() || !isSwitchSupported();
	}

	public boolean isFullscreenLocked() {
		return isStandardFullScreen();
	}

	/** Leaving from the page goes through full screen first when the page may not play in place. */
	public boolean shouldSwitchOnExit() {
		return !this.canPagePlay && !isScreenSwitchLocked();
	}

	/** Before an exit: the played time is kept and, for a normal exit, the statistics are sent. */
	public void prepareExit(boolean normalExit) {
		this.episodeManager.savePlayedTime();
		if (normalExit)
			reportStatistics();
	}

	/** Why play was asked for (1 the page, 2 the user's button ...), kept for the statistics. */
	public void setPlayReason(int reason) {
		this.playReason = reason;
		this.statistics.putState("PlayReason", reason);
	}

	/** A live stream can't be paused; everything else can once it plays. */
	public boolean isPausable() {
		return !isLiveStreaming() && isPlayStarted();
	}

	public boolean isAdPlaying() {
		return this.hasPreAd && !isPlayStarted();
	}

	public boolean canCollect() {
		return !isLocalUrl(this.videoUrl) && !this.livePlay;
	}

	public boolean canFullscreen() {
		return !isStandardFullScreen() || !isFullscreen();
	}

	public boolean canSwitchWindow() {
		return isLiteWndEnabled();
	}

	/** The in-page play button is hidden while the video plays or the page plays it itself. */
	public boolean isPlayButtonHidden() {
		return isPlaying() || isInlinePlay();
	}

	/** 1 normal playback, 2 playback in the floating window. */
	public void setPlayMode(int mode) {
		this.playMode = mode;
	}

	/** Option 1 moves the video into the floating window. */
	public void showFloatOption(int option) {
		if (option == 1 && canSwitchWindow())
			switchScreen(103);
	}

	/** How many clarities the content provider offers for the page (0 unknown). */
	public int getHDClarityCount() {
		if (this.cpInfoController == null)
			return 0;
		Bundle data = new Bundle();
		data.putString("cp_info", getCpInfo());
		return this.cpInfoController.getClarity(data);
	}

	public boolean hasMultiAudioTrack() {
		return false;
	}

	/** The video plays from a finished local copy. */
	public boolean isVideoDownloaded() {
		return isLocalUrl(this.videoUrl) || (hasCacheFile() && this.finished);
	}

	public boolean isVideoFromMttProxy() {
		return VideoManager.getInstance().isMttproxyActive() && this.mProxy.getProxyType() == 1;
	}

	/** A player handed over from an SDK environment (crossed) keeps that environment's controls. */
	public boolean isCrossedPlayerFromSdk() {
		return isCrossed() && isTbsVideoEnv();
	}

	/** The tip an SDK host shows for the cache button. */
	public String getTipData() {
		return TESResources.getString("video_download_qb_hint");
	}

	/** level: 0 to 255; the activity window's brightness follows. */
	public void setBrightness(int level) {
		Activity act = getActivity();
		// 128 gives about 0.502; values below 1 are clamped to 1 and above 255 to 255.
		if (act != null)
			RotateManager.setBrightness(act.getWindow(), Math.max(1, Math.min(255, level)) / 255f);
	}

	public void setVideoTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			this.title = title;
			notifyState();
		}
	}

	/** The user is touching the controls: the stall timeout waits. */
	public void setUserInteracting(boolean interacting) {
		this.userInteracting = interacting;
		// While touching, the no-data timeout (message 133) is removed.
		if (interacting)
			removeTimeoutMessage();
	}

	/** Playback pauses for something outside (a call); autoPlayIfNeed resumes it. */
	public void autoPauseIfNeed() {
		if (isPlaying()) {
			// ringPaused remembers that this pause came from here, so autoPlayIfNeed resumes only
			// pauses it made.
			this.ringPaused = true;
			pauseAndDispatch(2);
		}
	}

	public void autoPlayIfNeed() {
		if (this.ringPaused) {
			this.ringPaused = false;
			resumeIfAllowed();
		}
	}

	public void onCallRingPause() {
		autoPauseIfNeed();
	}

	/** A player message from the controls. */
	public void postEvent(int event) {
		// The event code is handled on the main thread by the player's handler.
		this.handler.sendEmptyMessage(event);
	}

	long lastStateTime;
	DecodeHelper decodeHelper = new DecodeHelper();
	int playMode = DecodeHelper.PLAY_MODE_NORMAL;
	boolean fallbackDisabled;
	boolean errorOccurred;
	int errorCode;
	private boolean styleApplied;

	/** A rotation asked for by the device or the user is going on. */
	public boolean isOrientationChanging() {
		return this.rotating;
	}

	/** A player drawing into the page's surface keeps its view while the device turns. */
	public boolean shouldSwitchViewOnRotate() {
		return !isHardwareAccelerated();
	}

	public void onStateChanging(int oldState, int newState) {
		onScreenModeChangeBefore(newState, getCurrentPosition());
	}

	public boolean isSwitchMode() {
		return isHardwareAccelerated();
	}

	/** Leaves drawing into the page's surface: the surface texture goes back to the page. */
	public void exitSwitchMode() {
		releaseSurface(true);
	}

	/**
	 * Style 1: the player places its view itself (the page holds it in mode 101, the player's
	 * window in the other modes); the page's proxy is only told.
	 */
	public int getPlayerStyle() {
		return 1;
	}

	public void setStyleApplied(boolean applied) {
		this.styleApplied = applied;
	}

	/** The text shown beside an error for its extra code. */
	static String mapErrorExtra(int extra) {
		// 0 gives an empty string; 12 gives "(12)".
		return extra == 0 ? "" : "(" + extra + ")";
	}

	/** No data came after opening: the page is sniffed again for a working stream. */
	void resetAndRetry() {
		resniff();
	}

	/** Playback stalled: it goes back ms and loads from there again. */
	void backward(int ms) {
		// Before play has started nothing happens. From 5000 ms going back 8000 ms gives 0, since
		// the target is clamped at the start.
		if (!isPlayStarted())
			return;
		requestSeek(Math.max(0, getCurrentPosition() - ms), false);
	}

	void handleUrlEvent(String url) {
		if (!TextUtils.isEmpty(url))
			loadUrl(url);
	}

	/** The same video from another address, from where it stands now. */
	void changeVideoUrl(String url) {
		// Ignored for an empty or unchanged URL or without a current video. The copy keeps the
		// current position, so the new address plays from there.
		if (TextUtils.isEmpty(url) || (this.currentVideoInfo == null)
				|| TextUtils.equals(url, this.videoUrl))
			return;
		H5VideoInfo info = H5VideoInfo.copy(this.currentVideoInfo);
		info.mVideoUrl = url;
		info.mPostion = getCurrentPosition();
		stopPlayback();
		play(info, 1);
	}

	/**
	 * A state to show: 208 asks to play the current episode again, the others are errors (the
	 * error state is set and the controls show it).
	 */
	void onPlayStateChanged(int state, int extra) {
		if (state == 208) {
			resetState();
			dispatchPlay(1);
			return;
		}
		postError(state, extra);
	}

	/** An episode that can't be played here: the address error is shown. */
	void onDownloadFail(String webUrl) {
		this.uiController.makeText(TESResources.getString("video_error_adress"));
		postError(206, 0);
	}

	/** The device turned: the window and the video's scaling follow. */
	public void onResumeCore(int orientation) {
		updateLayout();
		if (this.mViewPresenter != null)
			this.mViewPresenter.applyScaleMode(this.frameMode);
	}

	/** The video's window became visible: playback goes on if it may. */
	public void playIfActive() {
		resumeIfAllowed();
	}

	/** The video's window left the screen (the app's foreground moved on): playback pauses. */
	public void onForeground() {
		pauseForBackground();
	}

	/** The container's surface went away: a view-mode player rebinds when a new one comes. */
	public void reloadSurface() {
		this.mSurfaceBound = false;
	}

	/**
	 * Mode 0 plays the sniffed result; mode 1 (see sniffCurrentPage) only records it and refreshes
	 * the sources.
	 */
	public class SnifferObserver implements ISnifferObserver {
		public int mode = 0;

		public SnifferObserver() {
		}

		/**
		 * retcode selects the URL in the list; a negative code gives no result. Results for a page
		 * other than the current one are ignored. Without a result the current video URL is tried,
		 * and with neither the sniff fails.
		 */
		public void onSniffCompleted(List<String> urlList, int retcode, int sniffId, String url, String userAgent) {
			String returnalUrl = null;
			if ((urlList != null) && (retcode >= 0)) {
				returnalUrl = urlList.get(retcode);
			}

			if ((H5VideoPlayer.this.currentVideoInfo != null)
					&& (!TextUtils.equals(url, H5VideoPlayer.this.currentVideoInfo.mWebUrl))) {
				return;
			}

			boolean hasResult = !TextUtils.isEmpty(returnalUrl);

			if (H5VideoPlayer.this.sniffStart > 0L) {
				long delta = SystemClock.elapsedRealtime() - H5VideoPlayer.this.sniffStart;
				H5VideoPlayer.this.statistics.putTime("snifftime", String.valueOf(delta));
				H5VideoPlayer.this.sniffStart = 0L;
			}
			if (hasResult) {
				H5VideoPlayer.this.recordSniffId(sniffId, url);
				if (H5VideoPlayer.this.isFullscreen()) {
					H5VideoPlayer.this.uiController.refreshSources();
				}
			}
			if (this.mode != 1) {
				if ((!hasResult) && (H5VideoPlayer.this.currentVideoInfo != null)) {
					returnalUrl = H5VideoPlayer.this.currentVideoInfo.mVideoUrl;
				}
				if ((!hasResult) && (TextUtils.isEmpty(returnalUrl))) {
					H5VideoPlayer.this.onSniffFailed(url);
				} else if (H5VideoPlayer.this.active) {
					if (H5VideoPlayer.this.currentVideoInfo != null) {
						H5VideoPlayer.this.currentVideoInfo.mIsForceSniff = false;
						H5VideoPlayer.this.currentVideoInfo.mFromWhere = 1;
					}
					// A list of more than one URL becomes the playlist that onCompletion walks.
					if ((urlList != null) && (urlList.size() > 1)) {
						H5VideoPlayer.this.playlist = urlList;
					}
					H5VideoPlayer.this.statistics.sniffResult = (hasResult ? 2 : 3);
					H5VideoPlayer.this.playSniffedUrl(returnalUrl, userAgent,
							H5VideoPlayer.this.screenController.getState() == 0 ? H5VideoPlayer.this.getFullscreenMode()
									: H5VideoPlayer.this.screenController.getState());
				}
			}
		}
	}

	/**
	 * Resolves the URL's domain IP off the main thread at the lowest priority and returns it to
	 * the handler as message 300, with the URL and IP in the bundle.
	 */
	private class IpLookupThread extends Thread {
		String url = null;

		public IpLookupThread(String url) {
			super("videoGetIpThread");
			this.url = url;
			setPriority(1);
		}

		@Override
		public void run() {
			String mStr = UrlUtils.getDomainIp(this.url);
			Message msg = H5VideoPlayer.this.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("key_get_ip_url", this.url);
			bundle.putString("key_url_ip", mStr);
			msg.setData(bundle);
			msg.what = 300;
			H5VideoPlayer.this.handler.sendMessage(msg);
		}
	}
}
