/*
 * Adapts the platform MediaPlayer to the IMediaPlayer interface. Each listener setter stores the
 * caller's listener in a package field and registers a forwarder on the platform player only for a
 * non-null listener; the forwarder classes read those fields and the state flags. The ready flag
 * gates the getters, pause, seekTo and stop so the platform player is not queried before it is
 * prepared or started; reset and release clear it. setDataSource must run before prepareAsync, and
 * it also decides whether the source is live streaming.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.utils.MediaPlayerCompat;
import com.tencent.mtt.video.internal.utils.ScreenUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer implements IMediaPlayer {
    private MediaPlayer player = null;
    /**
     * prepared is set after the prepared callback has finished, and start reads it. started
     * records that start was called and is ORed into isPlaying. ready is set by the prepared
     * forwarder or by start.
     */
    boolean prepared = false;
    boolean started = false;
    boolean ready = false;

    private String userAgent = "";
    private String cookie = "";

    /**
     * Set only by setDataSource for rtsp, mms, mmsh and mmst URIs; nothing in this class clears it
     * afterwards.
     */
    boolean liveStreaming = false;

    IMediaPlayer.OnPreparedListener preparedListener = null;
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
    IMediaPlayer.OnInfoListener infoListener = null;
    private MediaPlayer.OnInfoListener internalInfoListener = new InfoForwarder(this);
    IMediaPlayer.OnCompletionListener completionListener = null;
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
    IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    private MediaPlayer.OnBufferingUpdateListener internalBufferingUpdateListener = new BufferingUpdateForwarder(this);
    IMediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
    private MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = new SeekCompleteForwarder(this);
    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = null;
    MediaPlayer.OnVideoSizeChangedListener internalVideoSizeChangedListener = new VideoSizeChangedForwarder(this);
    IMediaPlayer.OnErrorListener errorListener = null;
    MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);
    /**
     * Has no platform counterpart: it is fired by the prepared forwarder and by start.
     */
    IMediaPlayer.OnVideoStartShowingListener videoStartShowingListener = null;

    public SystemMediaPlayer() {
        this.player = new MediaPlayer();
        this.player.setAudioStreamType(3);

        this.liveStreaming = false;
    }

    @Override
    public byte[] getByteData(int key) {
        return null;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before the player is ready instead of calling the platform player.
        if (this.ready)
            return this.player.getCurrentPosition();
        return 0;
    }

    @Override
    public String getData(int key) {
        return "";
    }

    @Override
    public int getDuration() {
        if (this.ready)
            return this.player.getDuration();
        return 0;
    }

    public void getMetadata(boolean update_only, boolean apply_filter) {
    }

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {
        return IMediaPlayer.PlayerType.SYSTEM_PLAYER;
    }

    @Override
    public int getVideoHeight() {
        if (this.ready)
            return this.player.getVideoHeight();
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (this.ready)
            return this.player.getVideoWidth();
        return 0;
    }

    @Override
    public boolean isLiveStreaming() {
        return this.liveStreaming;
    }

    @Override
    public boolean isPlaying() {
        // Also true once start has run, even if the platform player reports that it is not
        // playing, until pause, stop or reset clears started.
        if (this.ready)
            return this.player.isPlaying() | this.started;
        return false;
    }

    @Override
    public void pause() {
        if (this.ready) {
            this.player.pause();
        }
        // started is cleared even when the player is not ready and no platform pause happens.
        this.started = false;
    }

    @Override
    public void pause_player_and_download() {
        if (this.ready) {
            this.player.pause();
        }
        this.started = false;
    }

    @Override
    public void prepareAsync()
            throws IllegalStateException {
        // Both prepare variants call the platform prepareAsync; the prepared forwarder then sets
        // ready.
        this.player.prepareAsync();
    }

    @Override
    public void prepareAsyncEx()
            throws IllegalStateException {
        this.player.prepareAsync();
    }

    @Override
    public void release() {
        this.ready = false;
        // An IllegalStateException from the platform call is swallowed, so release and reset never
        // throw it.
        try {
            this.player.release();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void reset() {
        this.started = false;
        this.ready = false;
        try {
            this.player.reset();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void seekTo(int position) {
        try {
            // Seeks requested before ready are dropped, and platform exceptions are swallowed.
            if (this.ready)
                this.player.seekTo(position);
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> httpHeaders)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The scheme check is case-insensitive because the whole URI string is lowercased first.
        if ((uri.toString().toLowerCase().startsWith("rtsp://")) || (uri.toString().toLowerCase().startsWith("mms://")) || (uri.toString().toLowerCase().startsWith("mmsh://")) || (uri.toString().toLowerCase().startsWith("mmst://"))) {
            this.liveStreaming = true;
        }
        // When the map has no user-agent, it uses the video host's UA and writes it back if that
        // is non-empty, so the caller's map is changed in place.
        if (httpHeaders != null) {
            this.userAgent = httpHeaders.get("user-agent");
            if (this.userAgent == null) {
                this.userAgent = VideoManager.getInstance().getVideoHost().getUa();
            }
            if (!TextUtils.isEmpty(this.userAgent)) {
                httpHeaders.put("user-agent", userAgent);
            }
            // The cookie is remembered so that an absent or empty Cookie entry can be removed
            // before the map is handed to the player.
            this.cookie = httpHeaders.get("Cookie");
        }
        String scheme = uri.getScheme();
        // A URI without a scheme, or with the file scheme, goes straight to the URI-based source.
        // The call is chosen by SDK level: MediaPlayerCompat from 14, the header overload from 8,
        // and the plain overload below that.
        if ((scheme == null) || (scheme.equals("file"))) {
            if ((httpHeaders != null) && ((this.cookie == null) || (this.cookie.equals("")))) {
                httpHeaders.remove("Cookie");
            }
            if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                MediaPlayerCompat.setDataSource(this.player, context, uri, httpHeaders);
            } else if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                this.player.setDataSource(context, uri, httpHeaders);
            } else {
                this.player.setDataSource(context, uri);
            }
            return;
        }
        // Other schemes are first opened through a file descriptor; on failure fall back to the URI source.
        AssetFileDescriptor fd = null;
        // A null descriptor returns without setting any source. A negative declared length means
        // the length is unknown, so the whole descriptor is used; otherwise only the declared
        // range is used.
        try {
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd == null) {
                return;
            }
            if (fd.getDeclaredLength() < 0L) {
                this.player.setDataSource(fd.getFileDescriptor());
            } else {
                this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
            return;
        } catch (SecurityException ignored) {
        } catch (IOException ignored) {
        } finally {
            // The descriptor is closed on every path, including success, and an IOException from
            // close propagates to the caller.
            if (fd != null) {
                fd.close();
            }
        }
        // Reached only after a SecurityException or IOException; it falls back to the URI source
        // with the same SDK-based selection as above.
        if ((httpHeaders != null) && ((this.cookie == null) || (this.cookie.equals("")))) {
            httpHeaders.remove("Cookie");
        }
        if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaPlayerCompat.setDataSource(this.player, context, uri, httpHeaders);
        } else if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
            this.player.setDataSource(context, uri, httpHeaders);
        } else {
            this.player.setDataSource(context, uri);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // A null holder is ignored rather than clearing the display.
        if (null != holder)
            this.player.setDisplay(holder);
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
        // The forwarder is registered only for a non-null listener, so the platform callback stays
        // off while nobody listens; the other setters follow the same pattern.
        if (listener != null) {
            this.player.setOnBufferingUpdateListener(this.internalBufferingUpdateListener);
        } else {
            this.player.setOnBufferingUpdateListener(null);
        }
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
        if (listener != null) {
            this.player.setOnCompletionListener(this.internalCompletionListener);
        } else {
            this.player.setOnCompletionListener(null);
        }
    }

    public void setOnDepInfoListener(IMediaPlayer.OnDepInfoListener listener) {
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
        if (listener != null) {
            this.player.setOnErrorListener(this.internalErrorListener);
        } else {
            this.player.setOnErrorListener(null);
        }
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
        if (listener != null) {
            this.player.setOnInfoListener(this.internalInfoListener);
        } else {
            this.player.setOnInfoListener(null);
        }
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
        if (listener != null) {
            this.player.setOnPreparedListener(this.internalPreparedListener);
        } else {
            this.player.setOnPreparedListener(null);
        }
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
        if (listener != null) {
            this.player.setOnSeekCompleteListener(this.internalSeekCompleteListener);
        } else {
            this.player.setOnSeekCompleteListener(null);
        }
    }

    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {
    }

    @Override
    public void setOnUpdateSurfaceListener(IMediaPlayer.OnUpdateSurfaceListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
        if (listener != null) {
            this.player.setOnVideoSizeChangedListener(this.internalVideoSizeChangedListener);
        } else {
            this.player.setOnVideoSizeChangedListener(null);
        }
    }

    @Override
    public void setOnVideoStartShowingListener(IMediaPlayer.OnVideoStartShowingListener listener) {
        // Only stored; it fires from the prepared forwarder, or from start once prepared is set.
        this.videoStartShowingListener = listener;
    }

    @Override
    public void setPlayerListener(IMediaPlayer.PlayerListener listener) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean onOff) {
        this.player.setScreenOnWhilePlaying(onOff);
    }

    @Override
    public void setSurface(Surface surface) {
        this.player.setSurface(surface);
    }

    public boolean setSwitchStream(int from, int to) {
        return false;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public void set_pause_when_back() {
    }

    @Override
    public void setupDecode(int heap_size_KB, int fps_level) {
    }

    @Override
    public void start() {
        // start marks the player ready itself, so the getters work after start even if no prepared
        // callback ran. The start-showing callback fires here only when prepared was already set.
        this.player.start();

        if ((this.videoStartShowingListener != null) && (this.prepared)) {
            this.videoStartShowingListener.onVideoStartShowing(this);
        }

        this.started = true;
        this.ready = true;
    }

    @Override
    public void stop() {
        // The platform stop runs only when the player is ready, but started is cleared in every
        // case.
        if (this.ready)
            this.player.stop();
        this.started = false;
    }
}
