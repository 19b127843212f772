package com.tencent.mtt.video.browser.export.player;

/**
 * Asked by a media player that takes the single hardware decoder: the player of the given type
 * (IMediaPlayer.PlayerType.value()) releases its decoder and surface, everything when releaseAll.
 */
public interface ICallBackForReleaseUI {
    void releaseVideo(int playerType, boolean releaseAll);
}
