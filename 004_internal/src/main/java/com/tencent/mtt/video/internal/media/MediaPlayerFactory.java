package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.EngineSettings;
import com.tencent.mtt.video.internal.engine.VideoManager;

public class MediaPlayerFactory {

    /** Returns null for QVOD or any other type, or when construction throws. */
    public static IMediaPlayer createPlayer(Context ctx, IMediaPlayer.DecodeType dt, IMediaPlayer.PlayerType pt,
                                                int width, int height, String url, Object releaseUiCallback) {
        IMediaPlayer player;
        try {
            if (pt == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
                player = new FallbackMediaPlayer(ctx, dt, pt, url, releaseUiCallback);
            } else if (pt == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                player = new FallbackMediaPlayer(ctx, dt, pt, url, releaseUiCallback);
            } else if (pt == IMediaPlayer.PlayerType.QVOD_PLAYER) {
                player = null;
            } else {
                player = null;
            }
        } catch (RuntimeException e) {
            player = null;
        }
        return player;
    }

    public static boolean isCpuSupported() {
        return CpuInfoUtils.isSupportedCPU();
    }

    /** The decoder plug-in's player can be used: a supported CPU and the plug-in ready to load. */
    public static boolean isWonderPlayerAvailable() {
        Context ctx = VideoManager.getInstance().getApplicationContext();
        return isCpuSupported() && ctx != null && DecoderPluginManager.getInstance(ctx).isPluginReady();
    }

    /** The platform player may stand in when the plug-in's player fails (an engine setting). */
    public static boolean isSystemPlayerAvailable() {
        return EngineSettings.getInstance().isSystemPlayerFallbackEnabled();
    }
}
