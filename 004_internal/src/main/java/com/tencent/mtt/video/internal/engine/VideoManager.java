/*
 * Holds, for the whole process, the host context and VideoHost, the list of live players with the
 * active one, and services built lazily on the application context. Players enter the list in
 * createVideoPlayer and leave it in destroyVideoPlayer; requestActive moves playback from one to
 * another. An activity-lifecycle counter, installed on the first init with an Application context,
 * tells whether the host is in the foreground. A stored timestamp makes a consent to play over the
 * mobile network last thirty minutes.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.internal.cache.WonderCacheManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import java.util.ArrayList;

/**
 * The engine root. The host calls init once with its context and video host, then
 * createVideoPlayer for each page video; the manager keeps the players, which one is active, and
 * the engine services (local video data, wake lock, broadcasts, caches).
 */
public class VideoManager {

	/** How long a "go on over the mobile network" answer stands, in ms. */
	static final long CONFIRM_2G3G_PERIOD = 30L * 60L * 1000L;
	/**
	 * The key under which the engine preferences hold the wall-clock ms of the last mobile-network
	 * consent; 0 or absent means no consent.
	 */
	static final String KEY_CONFIRM_TIME = "check_2g3g_confirm_time";

	private static VideoManager sInstance;

	private Context appContext;
	private VideoHost videoHost;
	private int videoHostType;
	private H5VideoDataManager dataManager;
	private WakeLockManager wakeLockManager;
	private BroadcastReceiverManager broadcastManager;
	private WonderCacheManager cacheManager;
	private final ArrayList<H5VideoPlayer> players = new ArrayList<H5VideoPlayer>();
	private H5VideoPlayer currentPlayer;
	/**
	 * -1 means activities are not being counted (no Application context yet); from 0 up, it holds
	 * resumes minus pauses seen by ActivityCounter.
	 */
	private int resumedActivities = -1;
	/**
	 * The activity init was called from, already counted as resumed, so that its own next resume
	 * is not counted a second time.
	 */
	private Activity countedActivity;
	private boolean mttProxyActive;

	public static synchronized VideoManager getInstance() {
		if (sInstance == null)
			sInstance = new VideoManager();
		return sInstance;
	}

	/**
	 * hostType: 1 the full browser, 3 an SDK host; other values for other embedders.
	 */
	public synchronized void init(Context context, VideoHost host, int hostType) {
		// Falls back to the given context when it has no application context. A later init
		// replaces the host and its type, but the callbacks are registered only once, because
		// resumedActivities is no longer negative.
		this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.videoHost = host;
		this.videoHostType = hostType;
		if (appContext instanceof Application && resumedActivities < 0) {
			resumedActivities = 0;
			((Application) appContext).registerActivityLifecycleCallbacks(new ActivityCounter());
			// An Activity passed to init is taken as already resumed, because its resume happened
			// before the callbacks were registered.
			if (context instanceof Activity) {
				resumedActivities = 1;
				countedActivity = (Activity) context;
			}
		}
	}

	public H5VideoPlayer createVideoPlayer(Context context, IH5VideoProxy proxy, PlayerEnv env,
			FeatureSupport featureSupport) {
		// Without an earlier init, the first player's context becomes the engine context, and the
		// host and its type stay as they are, which may be null and 0.
		if (appContext == null)
			init(context, videoHost, videoHostType);
		H5VideoPlayer player = new H5VideoPlayer(context, proxy, env, featureSupport);
		synchronized (this) {
			players.add(player);
		}
		// proxy must not be null; the player is listed before the proxy is linked to it.
		proxy.setVideoPlayer(player);
		return player;
	}

	public Context getApplicationContext() {
		return appContext;
	}

	public VideoHost getVideoHost() {
		return videoHost;
	}

	public int getVideoHostType() {
		return videoHostType;
	}

	public synchronized H5VideoDataManager getH5VideoDataManager() {
		if (dataManager == null)
			dataManager = new H5VideoDataManager(appContext);
		return dataManager;
	}

	public H5VideoDataManager getDataManager() {
		return getH5VideoDataManager();
	}

	public synchronized WakeLockManager getWakeLockManager() {
		if (wakeLockManager == null)
			wakeLockManager = new WakeLockManager();
		return wakeLockManager;
	}

	public synchronized BroadcastReceiverManager getBroadcastReceiverManager() {
		if (broadcastManager == null)
			broadcastManager = new BroadcastReceiverManager(appContext);
		return broadcastManager;
	}

	public synchronized IWonderCacheTaskMgr getWonderCacheMgr() {
		if (cacheManager == null)
			cacheManager = new WonderCacheManager(appContext);
		return cacheManager;
	}

	public synchronized H5VideoPlayer getCurrentPlayer() {
		return currentPlayer;
	}

	synchronized H5VideoPlayer findPlayerInMode(int screenMode) {
		// Searches from newest to oldest and skips released players, so the most recently created
		// live player in that mode is returned.
		for (int i = players.size() - 1; i >= 0; i--) {
			H5VideoPlayer p = players.get(i);
			if (!p.isReleased() && p.getScreenMode() == screenMode)
				return p;
		}
		return null;
	}

	/**
	 * Makes player the one that plays: the player active before it is paused and its view
	 * deactivated.
	 */
	public void requestActive(H5VideoPlayer player) {
		if (player == null)
			return;
		H5VideoPlayer previous;
		// Only the swap happens under the lock; pausing and deactivating the previous player run
		// after it is released.
		synchronized (this) {
			previous = currentPlayer;
			currentPlayer = player;
			if (!players.contains(player))
				players.add(player);
		}
		// A player asking again while already current is not paused, and a released previous
		// player is left alone.
		if (previous != null && previous != player && !previous.isReleased()) {
			previous.pauseIfPlaying();
			previous.deactivateView();
		}
		if (!player.isActive())
			player.activate();
	}

	public synchronized void destroyVideoPlayer(H5VideoPlayer player) {
		players.remove(player);
		// Clears the active player if it is the one destroyed, so getCurrentPlayer stops returning
		// it.
		if (currentPlayer == player)
			currentPlayer = null;
	}

	public void requestAudioFocus() {
		if (appContext == null)
			return;
		AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// The request passes no listener, so later focus losses are not reported here.
		if (am != null)
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/** Whether an activity of the host is in the foreground (true when that can't be known). */
	public boolean isActivityActived() {
		// For example, -1 (not counting) gives true, 0 gives false, and 2 gives true.
		return resumedActivities < 0 || resumedActivities > 0;
	}

	public boolean isMttproxyActive() {
		return mttProxyActive;
	}

	public void setMttproxyActive(boolean active) {
		this.mttProxyActive = active;
	}

	public boolean is2g3gConfirmExpired() {
		long time = EngineSettings.getInstance().prefs() == null ? 0L
				: EngineSettings.getInstance().prefs().getLong(KEY_CONFIRM_TIME, 0L);
		long now = System.currentTimeMillis();
		// Expired when no time is stored, when more than thirty minutes have passed, or when the
		// clock now reads earlier than the stored time. For example, a consent at T is still valid
		// at T+20 min but expired at T+31 min.
		return time <= 0L || now - time > CONFIRM_2G3G_PERIOD || now < time;
	}

	public void setCheck2g3gConfirmTime(long time) {
		if (EngineSettings.getInstance().prefs() != null)
			EngineSettings.getInstance().prefs().edit().putLong(KEY_CONFIRM_TIME, time).apply();
	}

	public void clearCheck2g3gConfirmTime() {
		// Storing 0 makes is2g3gConfirmExpired return true at once.
		setCheck2g3gConfirmTime(0L);
	}

	DisplayMetrics metrics() {
		// Before init there is no context, so width and height both read as 0.
		return appContext == null ? null : appContext.getResources().getDisplayMetrics();
	}

	public int getWidth() {
		DisplayMetrics dm = metrics();
		return dm == null ? 0 : dm.widthPixels;
	}

	public int getHeight() {
		DisplayMetrics dm = metrics();
		return dm == null ? 0 : dm.heightPixels;
	}

	/** Opens url in the mini browser (part 002); false when it could not be opened. */
	public boolean openAdvUrlByMiniQb(Context context, String url) {
		if (context == null || url == null)
			return false;
		try {
			// A result of 0 counts as opened; any other result, or a runtime exception from the
			// call, gives false.
			return MidPage.startQBWeb(context, url) == 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public boolean oPenUrlByMiniQb(Context context, String url) {
		return openAdvUrlByMiniQb(context, url);
	}

	/**
	 * A play request for an episode: its URLs, title and played time; screen mode and sniff id
	 * from its extra data. base, when an H5VideoInfo, gives the other values.
	 */
	public static H5VideoInfo initH5VideoFromEpisodeInfo(H5VideoEpisodeInfo episode, Object base) {
		// With a null episode, the result carries only the base values, or defaults when base is
		// not an H5VideoInfo.
		H5VideoInfo info = base instanceof H5VideoInfo ? H5VideoInfo.copy((H5VideoInfo) base) : new H5VideoInfo();
		if (episode == null)
			return info;
		info.mVideoUrl = episode.mVideoUrl;
		info.mWebUrl = episode.mWebUrl;
		info.mWebTitle = episode.mTitle;
		// The episode's played time becomes the start position of the new play request.
		info.mPostion = episode.mPlayedTime;
		if (info.mExtraData == null)
			info.mExtraData = new Bundle();
		if (episode.mExtraData != null) {
			info.mExtraData.putAll(episode.mExtraData);
			// The episode's extras are merged over the base's, so on a shared key the episode's
			// value wins. A "screenMode" entry overrides the base mode, and without one the base
			// mode stays.
			info.mScreenMode = episode.mExtraData.getInt("screenMode", info.mScreenMode);
		}
		return info;
	}

	/**
	 * Adds one per resume and takes one per pause over all the application's activities, never
	 * going below zero.
	 */
	class ActivityCounter implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// The resume of the activity counted at init only clears the marker, so that activity
			// is counted once.
			if (activity == countedActivity)
				countedActivity = null;
			else
				resumedActivities++;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// That activity's pause clears the marker, then still lowers the count, since it was
			// counted at init.
			if (activity == countedActivity)
				countedActivity = null;
			if (resumedActivities > 0)
				resumedActivities--;
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Clears the marker when the counted activity ends without having been resumed or
			// paused again.
			if (activity == countedActivity)
				countedActivity = null;
		}
	}
}
