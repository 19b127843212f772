package com.tencent.mtt.video.browser.export.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * A media player as the video engine drives it: the native player of the decoder plug-in, the
 * platform player, or a wrapper around either. Callbacks hand the IMediaPlayer they come from.
 */
public interface IMediaPlayer {

    /**
     * How the frames are decoded. value() is the code handed to the native player; the extra value
     * is the decode level the plug-in chose with it.
     */
    enum DecodeType {
        SOFTWARE(0), HARDWARE(1), MEDIACODEC(2), HWANDMC(3), HWNALU(4), QVOD(5), UNKNOW(-1);

        private final int value;
        private int extravalue = -1;

        DecodeType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public void setExtravalue(int extravalue) {
            this.extravalue = extravalue;
        }

        public int getExtravalue() {
            return extravalue;
        }
    }

    /**
     * Which player plays; value() is what ICallBackForReleaseUI.releaseVideo receives.
     */
    enum PlayerType {
        WONDER_PLAYER(0), SYSTEM_PLAYER(1), QVOD_PLAYER(2), UNKNOW(-1);

        private final int value;

        PlayerType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * The kind of stream; the codes match IWonderCacheTask.getVideoType (2 = a playlist).
     */
    enum VideoType {
        MP4(1), M3U8(2), M3U8LIVE(3);

        private final int value;

        VideoType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /** Returns true when the error was handled. */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /** Returns true when the information was handled. */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /** The first frame is on screen. */
    interface OnVideoStartShowingListener {
        void onVideoStartShowing(IMediaPlayer mp);
    }

    /** The player asks for its surface to be rebuilt for the given player type after an error. */
    interface OnUpdateSurfaceListener {
        void onUpdateSurface(PlayerType type, int errorCode, int subErrorCode);
    }

    /** Whether data for the video keeps coming. */
    interface PlayerListener {
        void onHaveVideoData(IMediaPlayer mp);

        void onNoVideoData(IMediaPlayer mp);
    }

    /** Dependency information of the native player; the platform player reports none. */
    interface OnDepInfoListener {
    }

    /** Timed text of the stream; the platform player reports none. */
    interface OnTimedTextListener {
    }

    byte[] getByteData(int key);

    int getCurrentPosition();

    /** Key 1 is the container format (e.g. "mpegts"), key 4 the stream's video id. */
    String getData(int key);

    int getDuration();

    PlayerType getPlayerType();

    int getVideoHeight();

    int getVideoWidth();

    boolean isLiveStreaming();

    boolean isPlaying();

    void pause() throws IllegalStateException;

    void pause_player_and_download() throws IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void prepareAsyncEx() throws IllegalStateException;

    void release();

    void reset();

    void seekTo(int msec);

    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnVideoStartShowingListener(OnVideoStartShowingListener listener);

    void setPlayerListener(PlayerListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setWakeMode(Context context, int mode);

    void set_pause_when_back() throws IllegalStateException;

    void setupDecode(int width, int height);

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;
}
