package com.tencent.mtt.video.export;

import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;

/**
 * A video player as the engine SDK's environment drives it beyond the page's calls.
 */
public interface ITBSVideoPlayer {
    void setExtraAbilityHolder(IVideoExtraAbilityControllerHolder holder);

    void sniffAndPlay(String pageUrl, int screenMode);

    void playLive(H5VideoInfo videoInfo);
}
