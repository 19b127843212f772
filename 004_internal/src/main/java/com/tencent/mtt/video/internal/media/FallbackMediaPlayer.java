/*
 * Wraps one inner IMediaPlayer, either a WonderPlayer from the decoder plug-in or a
 * SystemMediaPlayer chosen in the constructor, and forwards nearly every call to it. Static state
 * tracks one active instance in sActivePlayer, the one decoding in hardware or using the system
 * player. Before a new system player is built, the previous active instance is asked to release
 * its video UI through its own ICallBackForReleaseUI. Errors from the inner player pass through
 * PlayerErrorListener, which can ask this wrapper to rebuild on WonderPlayer or switch to the
 * system player (via the release callback and OnUpdateSurfaceListener) before the caller's error
 * listener sees them. Play time is summed across start, pause and release.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class FallbackMediaPlayer implements IMediaPlayer {
	private String name = "";
	IMediaPlayer player = null;
	private Context context = null;
	private Uri uri;
	private Map<String, String> headers;
	private SurfaceHolder surfaceHolder = null;
	DecodeType decodeType = DecodeType.SOFTWARE;
	/**
	 * Bit set: 1 after setDisplay(null), 2 after reset, 4 after release, and 0 means live.
	 * PlayerErrorListener tries recovery only at 0. Since only these bits are ever set, stateFlags
	 * < 4 means not yet released, and < 2 means neither reset nor released.
	 */
	int stateFlags = 0;
	private ICallBackForReleaseUI releaseCallback = null;
	/**
	 * Holds SystemClock.elapsedRealtime at the last start, or -1 when not timing. pause and
	 * release add the gap to elapsedPlayTime and set this back to -1.
	 */
	private long playStartTime = -1;
	private long elapsedPlayTime = -1;
	private static Object sPlayerLock = new Object();
	/**
	 * Raised by reset while any active instance exists and lowered in resetPlayer. While it is
	 * raised, clearActivePlayer leaves sActivePlayer in place.
	 */
	private static boolean sFallbackActive = false;
	/**
	 * Guarded by sPlayerLock. selectDecodeType, the constructor and setDisplay read or replace it.
	 */
	private static FallbackMediaPlayer sActivePlayer = null;
	private static Object sListenerLock = new Object();
	private static PlaybackListener sCallback;
	
	private OnCompletionListener completionListener;
	private OnPreparedListener preparedListener;
	private OnSeekCompleteListener seekCompleteListener;
	private PlayerListener playerListener;
	private OnVideoSizeChangedListener videoSizeListener;
	private OnInfoListener infoListener;
	private OnUpdateSurfaceListener surfaceListener;
	
	OnErrorListener errorListener = null;
	/**
	 * Installed on the inner player in place of errorListener, so recovery is tried before the
	 * caller's listener is reached.
	 */
	private OnErrorListener internalErrorListener = new PlayerErrorListener(this);
	
	/**
	 * Throws RuntimeException when the plugin is not ready on the Wonder path or no player could
	 * be created. releaseUiCallback must be an ICallBackForReleaseUI or null.
	 */
	public FallbackMediaPlayer(Context ctx, DecodeType dt, PlayerType pt, String url, Object releaseUiCallback) {
		// Any argument other than null or an ICallBackForReleaseUI fails here with
		// ClassCastException.
		releaseCallback = (ICallBackForReleaseUI) releaseUiCallback;
		if (context != ctx) context = ctx;
		
		// UNKNOW defers to selectDecodeType, which yields SOFTWARE whenever another instance is
		// active.
		if (dt != DecodeType.UNKNOW) {
			decodeType = dt;
		} else {
			decodeType = selectDecodeType(context);
		}
		
		// The Wonder path also needs a supported CPU. A Wonder request on an unsupported CPU falls
		// to the else branch and gets a system player.
		if (pt == PlayerType.WONDER_PLAYER && CpuInfoUtils.isSupportedCPU()) {
			DecoderPluginManager dpm = DecoderPluginManager.getInstance(context);
			if (!dpm.isPluginReady()) {
				throw new RuntimeException("failed to sw loadlibs: ");
			}
			// hardwareDt is the second decode type handed to WonderPlayer. It is HWNALU when
			// hardware is wanted and the plug-in reports NALU support for 1; otherwise it equals
			// decodeType.
			DecodeType hardwareDt = decodeType;
			if (decodeType == DecodeType.HARDWARE) {
				if (dpm.supportsNalu(1)) hardwareDt = DecodeType.HWNALU;
			}
			
			String cacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
			// Single-pass block in which each break skips the crash-file check. The check runs
			// only for hardware decoding with a non-empty cache dir and URL.
			do {
				if (decodeType != DecodeType.HARDWARE) break;
				if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(url)) break;
				String crashFilePath = cacheDir + "/" + "nativeCrash.txt";
				
				final String CRASH_URL = "webURL:";
				final String CRASH_END = "\n";
				File f = new File(crashFilePath);
				boolean exist = false;
				int len = CRASH_URL.length();
				final int maxBytes = 512;
				// Only the first 512 characters of a longer URL take part in the comparison below.
				if (url.length() > maxBytes) {
					url = url.substring(0, maxBytes);
				}
				// Expected layout: records made of the 7-byte "webURL:" prefix and a writeUTF
				// string (2-byte length, then modified UTF-8), each later record preceded by one
				// newline byte. Any exception, such as EOFException at the end, stops the scan and
				// keeps what was found so far.
				if (f.exists()) {
					RandomAccessFile raf = null;
					try {
						raf = new RandomAccessFile(f, "rw");
						raf.skipBytes(len);
						String line = raf.readUTF();
						if (!TextUtils.isEmpty(line) && line.equalsIgnoreCase(url)){
							exist = true;
						} else {
							while (raf.getFilePointer() < raf.length()) {
								raf.skipBytes(CRASH_END.length());
								raf.skipBytes(len);
								line = raf.readUTF();
								if (!TextUtils.isEmpty(line) && line.equalsIgnoreCase(url)) {
									exist = true;
									break;
								}
							}
						}
					} catch (Exception e) {} finally {
						FileUtils.closeQuietly(raf);
					}
				}
				// A URL listed in the native crash file forces software decoding for both types.
				// This instance then does not become the active player below.
				if (exist) hardwareDt = decodeType = DecodeType.SOFTWARE;
			} while (false);
			
			if (decodeType == DecodeType.HARDWARE) {
				setActivePlayer(this);
			}
			
			// The first argument is always SOFTWARE; the decode type chosen above travels in
			// hardwareDt.
			player = WonderPlayer.newInstance(DecodeType.SOFTWARE.value(), hardwareDt.value());
		} else {
			// The previous active instance gives up its UI through its own callback. A Wonder one
			// is asked only while its stateFlags is 0, with releaseAll false. A system one is
			// always asked, with releaseAll true.
			FallbackMediaPlayer fbPlayer = getActivePlayer();
			if (fbPlayer != null) {
				if (fbPlayer.getPlayerType() == PlayerType.WONDER_PLAYER) {
					if (fbPlayer.stateFlags == 0) {
						fbPlayer.notifyRelease(PlayerType.WONDER_PLAYER.value(), false);
					}
				} else {
					fbPlayer.notifyRelease(PlayerType.SYSTEM_PLAYER.value(), true);
				}
			}
			setActivePlayer(this);
			// The system player counts as hardware decoding, which setDisplay and
			// PlayerErrorListener test for.
			decodeType = DecodeType.HARDWARE;
			
			try {
				player = new SystemMediaPlayer();
			} catch (Error e) {
				player = null;
			}
		}
		
		if (player == null) {
			String msg = "failed to create player: type=" + pt + ",DecodeTye=" + decodeType;
			throw new RuntimeException(msg);
		}
	}
	
	/**
	 * Returns SOFTWARE whenever an active instance exists, so the plug-in's choice for 1 is used
	 * only when none is active.
	 */
	public static DecodeType selectDecodeType(Context context) {
		DecodeType dt = DecodeType.SOFTWARE;
		if (FallbackMediaPlayer.getActivePlayer() == null) {
			DecoderPluginManager dpm = DecoderPluginManager.getInstance(context);
			dt = dpm.getDecodeType(1);
		}
		return dt;
	}
	
	private void notifyRelease(int playerType, boolean releaseAll) {
		if (releaseCallback != null) {
			releaseCallback.releaseVideo(playerType, releaseAll);
		}
	}
	
	private void notifySurfaceUpdate(PlayerType pt, int errCode, int subErrCode) {
		if (surfaceListener != null) {
			surfaceListener.onUpdateSurface(pt, errCode, subErrCode);
		}
	}
	
	public static void setListener(PlaybackListener callback) {
		synchronized (sListenerLock) {
			sCallback = callback;
		}
	}
	
	private static void setFallbackActive(boolean active) {
		sFallbackActive = active;
	}

	public static void clearListener(PlaybackListener callback) {
		synchronized (sListenerLock) {
			if (callback == sCallback) {
				sCallback = null;
			}
		}
	}
	
	private static void setActivePlayer(FallbackMediaPlayer player) {
		synchronized (sPlayerLock) {
			sActivePlayer = player;
		}
	}
	
	public static boolean isFallbackActive() {
		return sFallbackActive;
	}
	
	private static void clearActivePlayer(FallbackMediaPlayer player) {
		synchronized (sPlayerLock) {
			// Clears only when the given instance is the active one and no reset has raised the
			// fallback flag.
			if (sActivePlayer == player && !isFallbackActive()) {
				sActivePlayer = null;
			}
		}
	}
	
	private static FallbackMediaPlayer getActivePlayer() {
		synchronized (sPlayerLock) {
			return sActivePlayer;
		}
	}
	
	static void notifyListenerEvent() {
		synchronized (sListenerLock) {
			if (sCallback != null) {
				sCallback.flushPlayStart();
			}
		}
	}
	
	/**
	 * Tears down the inner player. The fallback flag is lowered before clearActivePlayer, so that
	 * call can drop this instance from sActivePlayer.
	 */
	final void resetPlayer() {
		player.reset();
		player.release();
		FallbackMediaPlayer.setFallbackActive(false);
		FallbackMediaPlayer.clearActivePlayer(this);
	}

	public long getElapsedPlayTime() {
		return elapsedPlayTime;
	}

	/**
	 * Called from PlayerErrorListener. Only a Wonder inner player on a supported CPU can switch:
	 * the UI releases the Wonder video entirely, and the surface listener is told SYSTEM_PLAYER
	 * with subErrCode -1. Returning true marks the error handled.
	 */
	boolean switchToSystemPlayer(int errCode) {
		if (player.getPlayerType() == PlayerType.WONDER_PLAYER && CpuInfoUtils.isSupportedCPU()) {
			if (releaseCallback != null) {
				releaseCallback.releaseVideo(PlayerType.WONDER_PLAYER.value(), true);
			}
			notifySurfaceUpdate(PlayerType.SYSTEM_PLAYER, errCode, -1);
			return true;
		}
		return false;
	}

	boolean tryRecoverPlayer(IMediaPlayer mp, int errCode, int subErrCode) {
		// Combined, these tests pass only when the inner player is not SYSTEM_PLAYER, the CPU is
		// supported, the plug-in is ready and decodeType is SOFTWARE or HARDWARE. In that case the
		// UI releases the Wonder video and the surface listener is asked for WONDER_PLAYER.
		if ((decodeType == DecodeType.SOFTWARE || decodeType == DecodeType.HARDWARE) &&
				DecoderPluginManager.getInstance(context).isPluginReady() &&
				(player.getPlayerType() != PlayerType.SYSTEM_PLAYER || !CpuInfoUtils.isSupportedCPU())) {
			if (CpuInfoUtils.isSupportedCPU()) {
				if (releaseCallback != null) {
					releaseCallback.releaseVideo(PlayerType.WONDER_PLAYER.value(), true);
				}
				notifySurfaceUpdate(PlayerType.WONDER_PLAYER, errCode, subErrCode);
				return true;
			}
		}
			
		return false;
	}

	public IMediaPlayer getPlayer() {
		return player;
	}

	public DecodeType getDecodeType() {
		return decodeType;
	}
	
	@Override
	protected void finalize() {
	}

	@Override
	public byte[] getByteData(int key) {
		return player.getByteData(key);
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public String getData(int key) {
		return player.getData(key);
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	public void getMetadata(boolean updateOnly, boolean applyFilter) {
	}

	@Override
	public PlayerType getPlayerType() {
		return player.getPlayerType();
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public boolean isLiveStreaming() {
		return player.isLiveStreaming();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void pause() throws IllegalStateException {
		// Example: start at 10000 ms and pause at 13000 ms adds 3000 ms. Setting playStartTime to
		// -1 makes a second pause without a start add nothing.
		long now = SystemClock.elapsedRealtime();
		if (playStartTime > 0) {
			elapsedPlayTime += now - playStartTime;
		}
		playStartTime = -1;
		
		player.pause();
	}

	@Override
	public void pause_player_and_download() throws IllegalStateException {
		player.pause_player_and_download();
    }
	
	@Override
	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	@Override
	public void prepareAsyncEx() throws IllegalStateException {
		player.prepareAsyncEx();
	}

	@Override
	public void release() {
		// Only the first release reaches the inner player and adds any running time; later calls
		// just keep bit 4 set.
		if (stateFlags < 4) {
			if (playStartTime > 0) {
				long now = SystemClock.elapsedRealtime();
				elapsedPlayTime += now - playStartTime;
				playStartTime = -1;
			}
			player.release();
		}
		stateFlags |= 4;
	}

	@Override
	public void reset() {
		// Inner teardown runs only if neither reset nor release has happened. The fallback flag is
		// raised while any active instance exists, so a setDisplay(null) during teardown cannot
		// clear sActivePlayer until resetPlayer lowers the flag. A WonderPlayer is handed to a
		// ResetThread; the system player is torn down inline.
		if (stateFlags < 2) {
			setFallbackActive(FallbackMediaPlayer.getActivePlayer() != null);
			if (player.getPlayerType() == PlayerType.WONDER_PLAYER) {
				new ResetThread(this, "video_reset").start();
			} else {
				resetPlayer();
			}
		}
		// Listeners are detached on every call, also after an earlier reset or release.
		setOnCompletionListener(null);
		setOnPreparedListener(null);
		setOnErrorListener(null);
		setOnInfoListener(null);
		setOnSeekCompleteListener(null);
		stateFlags |= 2;
	}

	@Override
	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	@Override
	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (this.context != context) this.context = context;
		this.uri = uri;
		this.headers = headers;
		player.setDataSource(context, uri, headers);
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// A new surface on a hardware instance makes it the active one and sets stateFlags back to
		// 0, which lets release, reset and error recovery act again. Removing the surface drops it
		// as active, and setting bit 1 stops error recovery.
		if (holder != null && decodeType == DecodeType.HARDWARE) {
			FallbackMediaPlayer.setActivePlayer(this);
			stateFlags = 0;
		} else if (holder == null && decodeType == DecodeType.HARDWARE) {
			FallbackMediaPlayer.clearActivePlayer(this);
		}
		
		if (holder == null)
			stateFlags |= 1;
		surfaceHolder = holder;
		player.setDisplay(holder);
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener);
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		player.setOnCompletionListener(listener);
		completionListener = listener;
	}
	
	public void setOnDepInfoListener(OnDepInfoListener datasource) {
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		// The caller's listener is kept here and reached through internalErrorListener only when
		// recovery does not handle the error. Passing null detaches both.
		errorListener = listener;
		if (listener != null) {
			player.setOnErrorListener(internalErrorListener);
		} else {
			player.setOnErrorListener(null);
		}
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		player.setOnInfoListener(listener);
		infoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		player.setOnPreparedListener(listener);
		preparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		player.setOnSeekCompleteListener(listener);
		seekCompleteListener = listener;
	}
	
	public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {
	}

	@Override
	public void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener) {
		surfaceListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(listener);
		videoSizeListener = listener;
	}

	@Override
	public void setOnVideoStartShowingListener(OnVideoStartShowingListener listener) {
		player.setOnVideoStartShowingListener(listener);
	}

	@Override
	public void setPlayerListener(PlayerListener listener) {
		player.setPlayerListener(listener);
		playerListener = listener;
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	public boolean setSwitchStream(int streamID, int startPos) {
		return false;
	}

	@Override
	public void setWakeMode(Context context, int mode) {
		player.setWakeMode(context, mode);
	}

	@Override
	public void set_pause_when_back() throws IllegalStateException {
		player.set_pause_when_back();
	}

	@Override
	public void setupDecode(int width, int height) {
		player.setupDecode(width, height);
	}

	@Override
	public void start() throws IllegalStateException {
		// Starts the clock that pause and release read.
		playStartTime = SystemClock.elapsedRealtime();
		player.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		player.stop();
	}
}
