/*
 * Bridges a native decoder to the IMediaPlayer interface and to the cache layer. The host drives
 * playback through the public methods, each of which calls a native method. For any URI whose
 * scheme is not file, native code pulls its bytes through readData and seekData from a cache task
 * obtained in setDataSource. Native events come in through postEventFromNative, are queued as
 * Messages on a handler bound to a looper, and handleEvent turns each code into at most one
 * listener call. The cache task is the shared state: reset and release hand it back to the cache
 * manager, and the statistics getters read it, with fixed fallbacks when it is absent.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.cache.HttpCacheTask;
import com.tencent.mtt.video.internal.cache.MediaCacheTask;
import com.tencent.mtt.video.internal.cache.WonderCacheManager;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The Java side of the native player that the decoder plug-in brings (libwonderplayer_*). The
 * native code decodes and renders; it reads the stream through this object's cache task
 * (readData/seekData, called from native) and reports its events through postEventFromNative.
 * Without the plug-in's libraries getVersion answers -1 and newInstance gives null.
 */
public class WonderPlayer implements IMediaPlayer, IWonderCacheTaskOwner {

	/**
	 * Event codes shared with native code: postEventFromNative passes them as Message.what and
	 * handleEvent switches on them; any other code falls to the default branch and is dropped.
	 */
	static final int EVENT_PREPARED = 1;
	static final int EVENT_COMPLETION = 2;
	static final int EVENT_BUFFERING = 3;
	static final int EVENT_SEEK_COMPLETE = 4;
	static final int EVENT_SIZE_CHANGED = 5;
	static final int EVENT_START_SHOWING = 6;
	static final int EVENT_HAVE_DATA = 7;
	static final int EVENT_NO_DATA = 8;
	static final int EVENT_UPDATE_SURFACE = 9;
	static final int EVENT_ERROR = 100;
	static final int EVENT_INFO = 200;

	private long mNativeContext;
	private final EventHandler eventHandler;
	/**
	 * Null before setDataSource, for file or scheme-less URIs, after reset or release, or when the
	 * cache manager returns none; readData then answers -2 and seekData -1.
	 */
	private IWonderCacheTask cacheTask;
	private String url;
	private String userAgent;
	private String cookie;
	private String videoCacheDir;
	private String webTitle;
	private boolean privateBrowsing;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Stays -1 until setDataSource has timed native_setDataSource; getConnTime falls back to it
	 * only when the cache task has no connect time of its own.
	 */
	private long connTime = -1;

	/**
	 * Set only through the setOn... methods and read only by handleEvent, which runs on the
	 * handler's looper.
	 */
	OnPreparedListener preparedListener;
	OnCompletionListener completionListener;
	OnBufferingUpdateListener bufferingUpdateListener;
	OnSeekCompleteListener seekCompleteListener;
	OnVideoSizeChangedListener videoSizeChangedListener;
	OnErrorListener errorListener;
	OnInfoListener infoListener;
	OnVideoStartShowingListener videoStartShowingListener;
	OnUpdateSurfaceListener updateSurfaceListener;
	PlayerListener playerListener;

	/**
	 * Events go to the constructing thread's looper when it has one, otherwise to the main looper,
	 * so a player built on a thread without a looper calls its listeners on the main thread.
	 */
	private WonderPlayer() {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		eventHandler = new EventHandler(this, looper);
	}

	/** A native player with the given software and hardware decode levels, or null without the plug-in. */
	public static IMediaPlayer newInstance(int swDecodeValue, int hwDecodeValue) {
		// The libraries are checked first, so a missing plug-in yields null instead of a throw.
		if (getVersion() < 0)
			return null;
		WonderPlayer player = new WonderPlayer();
		try {
			// Native code receives a weak reference rather than the player, so postEventFromNative
			// can reach the player without keeping it alive; a link error here also yields null.
			player.native_setup(new WeakReference<WonderPlayer>(player), swDecodeValue, hwDecodeValue);
		} catch (UnsatisfiedLinkError e) {
			return null;
		}
		return player;
	}

	/** The native player's version, or -1 when its libraries are not loaded. */
	public static int getVersion() {
		try {
			// UnsatisfiedLinkError is an Error, not an Exception, so it is caught by name; any
			// other failure propagates to the caller.
			return native_getVersion();
		} catch (UnsatisfiedLinkError e) {
			return -1;
		}
	}

	/**
	 * A frame of file at ms as RGB 565 bytes (outInfo: width, height, duration); ms -100 fills
	 * outInfo only. Null without the plug-in or on failure.
	 */
	public static byte[] getFrameAtTime(Object unused, String file, int ms, int[] outInfo) {
		try {
			return native_getFrameAtTime(file, ms, outInfo);
		} catch (UnsatisfiedLinkError e) {
			return null;
		}
	}

	/**
	 * These three static natives have no link-error guard, so calling them without the plug-in's
	 * libraries throws UnsatisfiedLinkError.
	 */
	public static native void setAndroidSDKVersion(int sdk);

	public static native void setMachineModel(String model);

	public static native void setCPUType(int cpuType);

	private static native int native_getVersion();

	private static native byte[] native_getFrameAtTime(String file, int ms, int[] outInfo);

	private native void native_setup(Object weakThis, int swDecodeValue, int hwDecodeValue);

	private native void native_setDataSource(String url, String[] keys, String[] values);

	private native void native_prepareAsync(boolean ex);

	private native void native_start();

	private native void native_pause(boolean alsoDownload);

	private native void native_stop();

	private native void native_seekTo(int ms);

	private native void native_reset();

	private native void native_release();

	private native void native_setSurface(Surface surface);

	private native void native_setupDecode(int width, int height);

	private native void native_setPauseWhenBack();

	private native int native_getCurrentPosition();

	private native int native_getDuration();

	private native boolean native_isPlaying();

	private native boolean native_isLiveStreaming();

	private native String native_getData(int key);

	private native byte[] native_getByteData(int key);

	/** Called from native: the next bytes of the stream, 0 when none yet, -1 at the end, -2 on failure. */
	int readData(byte[] data, int offset, int length) {
		return cacheTask == null ? -2 : cacheTask.fillBuffer(data, offset, length);
	}

	/** Called from native: moves the stream read position. */
	long seekData(int needJson, long pos, int returnLen) {
		// With no cache task the position answer is -1; otherwise the three arguments pass
		// unchanged to the cache task's seek.
		return cacheTask == null ? -1 : cacheTask.seek(needJson, pos, returnLen);
	}

	/** Called from native with an event for the listeners, on whatever thread it decodes on. */
	static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj) {
		// The referent is gone once the player has been collected; the event is then dropped
		// silently.
		@SuppressWarnings("unchecked")
		WonderPlayer p = ((WeakReference<WonderPlayer>) weakThis).get();
		if (p != null)
			p.eventHandler.sendMessage(p.eventHandler.obtainMessage(what, arg1, arg2, obj));
	}

	/**
	 * Hands each message's what, arg1 and arg2 to handleEvent on the looper chosen in the
	 * constructor; the obj that native code sends is not passed on.
	 */
	static class EventHandler extends Handler {
		final WonderPlayer owner;

		EventHandler(WonderPlayer owner, Looper looper) {
			super(looper);
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			owner.handleEvent(msg.what, msg.arg1, msg.arg2);
		}
	}

	/**
	 * A missing listener simply drops its event; only the size and error cases do more than one
	 * call.
	 */
	void handleEvent(int what, int arg1, int arg2) {
		switch (what) {
		case EVENT_PREPARED:
			if (preparedListener != null)
				preparedListener.onPrepared(this);
			break;
		case EVENT_COMPLETION:
			if (completionListener != null)
				completionListener.onCompletion(this);
			break;
		case EVENT_BUFFERING:
			if (bufferingUpdateListener != null)
				bufferingUpdateListener.onBufferingUpdate(this, arg1);
			break;
		case EVENT_SEEK_COMPLETE:
			if (seekCompleteListener != null)
				seekCompleteListener.onSeekComplete(this);
			break;
		case EVENT_SIZE_CHANGED:
			// The size is stored before the listener runs, so getVideoWidth and getVideoHeight
			// already return the new size inside the callback.
			videoWidth = arg1;
			videoHeight = arg2;
			if (videoSizeChangedListener != null)
				videoSizeChangedListener.onVideoSizeChanged(this, arg1, arg2);
			break;
		case EVENT_START_SHOWING:
			if (videoStartShowingListener != null)
				videoStartShowingListener.onVideoStartShowing(this);
			break;
		case EVENT_HAVE_DATA:
			if (playerListener != null)
				playerListener.onHaveVideoData(this);
			break;
		case EVENT_NO_DATA:
			if (playerListener != null)
				playerListener.onNoVideoData(this);
			break;
		case EVENT_UPDATE_SURFACE:
			// Passes the player type rather than this, with arg1 and arg2 as native code sent
			// them.
			if (updateSurfaceListener != null)
				updateSurfaceListener.onUpdateSurface(PlayerType.WONDER_PLAYER, arg1, arg2);
			break;
		case EVENT_ERROR:
			// An error turns into completion when there is no error listener or it returns false,
			// as with the platform MediaPlayer; e.g. a listener returning false for (1, -1004) is
			// followed by onCompletion.
			if (errorListener == null || !errorListener.onError(this, arg1, arg2)) {
				if (completionListener != null)
					completionListener.onCompletion(this);
			}
			break;
		case EVENT_INFO:
			if (infoListener != null)
				infoListener.onInfo(this, arg1, arg2);
			break;
		default:
			break;
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		this.url = uri.toString();
		String[] keys = null;
		String[] values = null;
		// The headers are flattened into parallel key and value arrays for native code, in the
		// map's iteration order; a null map passes two null arrays.
		if (headers != null) {
			keys = new String[headers.size()];
			values = new String[headers.size()];
			int i = 0;
			for (Map.Entry<String, String> e : headers.entrySet()) {
				keys[i] = e.getKey();
				values[i] = e.getValue();
				// Three headers are also kept, matched without regard to case: the user agent for
				// getUA, the cookie for the cache task below, and the log-hiding header, whose
				// presence alone turns privateBrowsing on whatever its value.
				if ("user-agent".equalsIgnoreCase(e.getKey()))
					userAgent = e.getValue();
				else if ("Cookie".equalsIgnoreCase(e.getKey()))
					cookie = e.getValue();
				else if ("x-hide-urls-from-log".equalsIgnoreCase(e.getKey()))
					privateBrowsing = true;
				i++;
			}
		}
		// A file or scheme-less URI leaves cacheTask as it was; any other scheme is read through a
		// cache task, so native code pulls its bytes via readData.
		String scheme = uri.getScheme();
		if (scheme != null && !"file".equals(scheme)) {
			WonderCacheManager mgr = (WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr();
			// videoCacheDir is read here, so setVideoCacheDir must be called before setDataSource
			// to take effect.
			cacheTask = mgr.getCacheTask(url, this, videoCacheDir, null);
			if (cacheTask != null) {
				// Makes this player the task's master; the cookie is handed only to the two task
				// types that accept one, and other types get none.
				cacheTask.setAsMaster(this);
				if (cacheTask instanceof HttpCacheTask)
					((HttpCacheTask) cacheTask).setCookie(cookie);
				else if (cacheTask instanceof MediaCacheTask)
					((MediaCacheTask) cacheTask).setCookie(cookie);
			}
		}
		// connTime covers only the blocking native call, in milliseconds; e.g. start 1000 and end
		// 1250 give 250.
		long start = System.currentTimeMillis();
		native_setDataSource(url, keys, values);
		connTime = System.currentTimeMillis() - start;
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// A cache task left paused, for example by pause_player_and_download, is resumed with
		// networkChanged false before native preparation starts reading.
		if (cacheTask != null && cacheTask.getState() == IWonderCacheTask.TaskState.State_Pause)
			cacheTask.resume(false);
		native_prepareAsync(false);
	}

	@Override
	public void prepareAsyncEx() throws IllegalStateException {
		// Unlike prepareAsync this does not resume a paused cache task; it only passes true to the
		// native preparation.
		native_prepareAsync(true);
	}

	@Override
	public void start() throws IllegalStateException {
		native_start();
	}

	@Override
	public void pause() throws IllegalStateException {
		native_pause(false);
	}

	@Override
	public void pause_player_and_download() throws IllegalStateException {
		// Pauses both native playback and the download; plain pause leaves the cache task running.
		native_pause(true);
		pauseCacheTask(true);
	}

	@Override
	public void stop() throws IllegalStateException {
		native_stop();
	}

	@Override
	public void seekTo(int msec) {
		native_seekTo(msec);
	}

	@Override
	public void reset() {
		// Native reset runs before the cache task is handed back; the header-derived fields are
		// cleared, while url, videoCacheDir, webTitle, connTime, the video size and the listeners
		// are kept.
		native_reset();
		releaseCacheTask();
		userAgent = null;
		cookie = null;
		privateBrowsing = false;
	}

	@Override
	public void release() {
		// Unlike reset, this also discards events already queued on the handler, so none of them
		// reaches a listener; the header-derived fields are left as they are.
		native_release();
		releaseCacheTask();
		eventHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Hands the task back under the same url and owner used to obtain it, then nulls the field, so
	 * a second call does nothing.
	 */
	void releaseCacheTask() {
		if (cacheTask != null) {
			((WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr()).releaseTask(url, this);
			cacheTask = null;
		}
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// A null holder detaches the surface by passing null to native code.
		native_setSurface(holder == null ? null : holder.getSurface());
	}

	@Override
	public void setSurface(Surface surface) {
		native_setSurface(surface);
	}

	@Override
	public void setupDecode(int width, int height) {
		native_setupDecode(width, height);
	}

	@Override
	public void set_pause_when_back() throws IllegalStateException {
		native_setPauseWhenBack();
	}

	@Override
	public int getCurrentPosition() {
		return native_getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return native_getDuration();
	}

	@Override
	public boolean isPlaying() {
		return native_isPlaying();
	}

	@Override
	public boolean isLiveStreaming() {
		return native_isLiveStreaming();
	}

	@Override
	public String getData(int key) {
		return native_getData(key);
	}

	@Override
	public byte[] getByteData(int key) {
		return native_getByteData(key);
	}

	@Override
	public PlayerType getPlayerType() {
		return PlayerType.WONDER_PLAYER;
	}

	@Override
	public int getVideoWidth() {
		// 0 until the first size-changed event; reset does not clear it.
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Empty: this player neither keeps the screen on nor takes a wake lock itself.
	 */
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	@Override
	public void setWakeMode(Context context, int mode) {
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		infoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	@Override
	public void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener) {
		updateSurfaceListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		videoSizeChangedListener = listener;
	}

	@Override
	public void setOnVideoStartShowingListener(OnVideoStartShowingListener listener) {
		videoStartShowingListener = listener;
	}

	@Override
	public void setPlayerListener(PlayerListener listener) {
		playerListener = listener;
	}

	public void setVideoCacheDir(String dir) {
		this.videoCacheDir = dir;
	}

	public void setWebTitle(String title) {
		this.webTitle = title;
	}

	public String getWebTitle() {
		return webTitle;
	}

	/**
	 * These getters read the cache task and fall back to fixed values without one: 0 for status,
	 * size and cost time, -1 for speed and read position, null for the jump URL.
	 */
	public int getHttpStatus() {
		return cacheTask == null ? 0 : cacheTask.getHttpStatus();
	}

	public String getJumpUrl() {
		return cacheTask == null ? null : cacheTask.getJumpUrl();
	}

	public String getConnException() {
		// Non-empty only while the task is in the failed state; e.g. status 404 gives "cache task
		// failed: http 404".
		return cacheTask != null && cacheTask.getState() == IWonderCacheTask.TaskState.State_Failed
				? "cache task failed: http " + cacheTask.getHttpStatus() : "";
	}

	public long getDownloadedSize() {
		return cacheTask == null ? 0 : cacheTask.getDownloadedSize();
	}

	public long getDownloadCostTime() {
		return cacheTask == null ? 0 : cacheTask.getCostTime();
	}

	public long getConnTime() {
		// The cache task's latest connect time wins when it is 0 or more; otherwise the native
		// setDataSource time is used, which is -1 if setDataSource has not run.
		return cacheTask != null && cacheTask.getLastestConnectTime() >= 0 ? cacheTask.getLastestConnectTime() : connTime;
	}

	public int getCurrentSpeed() {
		return cacheTask == null ? -1 : cacheTask.updateCurrentSpeed();
	}

	public long getCacheReadPosition() {
		return cacheTask == null ? -1 : cacheTask.getReadPos();
	}

	public boolean isUseFileCache() {
		return cacheTask != null && cacheTask.isUseFileCache();
	}

	/**
	 * networkChanged passes unchanged to the cache task; without a task, pause and resume do
	 * nothing.
	 */
	public void pauseCacheTask(boolean networkChanged) {
		if (cacheTask != null)
			cacheTask.pause(networkChanged);
	}

	public void resumeCacheTask(boolean networkChanged) {
		if (cacheTask != null)
			cacheTask.resume(networkChanged);
	}

	/**
	 * The cache-owner answers here are fixed values, apart from the user agent and privacy flag
	 * taken from the setDataSource headers.
	 */
	@Override
	public boolean canMemoryCache() {
		return true;
	}

	@Override
	public String getJumpUrl(String url) {
		return null;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean getPrivateBrowsing(String referrer) {
		return privateBrowsing;
	}

	@Override
	public String getUA() {
		return userAgent;
	}

	@Override
	public boolean supportParallelDownload() {
		return false;
	}

	/**
	 * Cache completion, error and info callbacks do nothing, so listeners hear of errors only
	 * through native events.
	 */
	@Override
	public void onCacheCompletion(IWonderCacheTask task, long totalDownloaded, long totalSize, boolean hlsCacheFinished) {
	}

	@Override
	public void onCacheError(IWonderCacheTask task, int errorCode, String errorMsg) {
	}

	@Override
	public void onCacheInfo(IWonderCacheTask task) {
	}

	@Override
	public void onCacheProgress(IWonderCacheTask task, int progress, long totalDownloaded, int bufferedPercent) {
		// Cache progress becomes a buffering event with bufferedPercent as arg1, so the buffering
		// listener gets it on the handler's looper just like a native buffering event; progress
		// and totalDownloaded are dropped.
		eventHandler.sendMessage(eventHandler.obtainMessage(EVENT_BUFFERING, bufferedPercent, 0));
	}
}
