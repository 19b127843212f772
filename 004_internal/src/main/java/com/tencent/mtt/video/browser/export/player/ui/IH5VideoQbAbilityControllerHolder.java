package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IVipPlayController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;

/**
 * The host browser's abilities a player may use. Each getter may answer null when the host lacks
 * the ability.
 */
public interface IH5VideoQbAbilityControllerHolder {

    /** Caching (downloading) the video; showDownloadController opens the host's download view. */
    abstract class VideoMediaCacheAbilityController extends VideoMediaAbilityControllerBase {
        public VideoMediaCacheAbilityController(Context context, IH5VideoMediaController mediaController) {
            super(context, mediaController);
        }

        public abstract void showDownloadController();
    }

    /** Playing on another screen; told when the video starts showing. */
    abstract class VideoMediaDlnaAbilityController extends VideoMediaAbilityControllerBase {
        public VideoMediaDlnaAbilityController(Context context, IH5VideoMediaController mediaController) {
            super(context, mediaController);
        }

        public abstract void onVideoStartShowing();
    }

    /** The host's handling of errors the player cannot mend. */
    interface IH5VideoErrorController {
        void onNotFoundVideoUrl(String webUrl);

        void onSdcardNoSpace(boolean cache);
    }

    VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaController mediaController);

    VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaController mediaController);

    VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaController mediaController);

    VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaController mediaController);

    VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaController mediaController);

    VideoMediaAbilityControllerBase getShareController(IH5VideoMediaController mediaController);

    IH5VideoErrorController getErrorController(IH5VideoMediaController mediaController);

    IVideoCpInfoController getVideoCpInfoController();

    IVipPlayController getVipPlayController();

    /** The lister of the local files beside videoUrl. */
    ILocalFileLister getLocalFileLister(String videoUrl);

    /** The confirmation dialogs of a player; the answers go to listener. */
    IPlayConfirmController getPlayerConfirmController(OnPlayConfirmListener listener);
}
