package com.tencent.mtt.video.export;

import android.os.Bundle;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;

/**
 * A video player as the full browser's video environment drives it: its abilities, episodes and
 * series, and the messages of its TV, danmu and plug-in services.
 */
public interface IMTTVideoPlayer {
    void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder);

    void playEpisode(H5VideoEpisodeInfo episode);

    void playSeriesEpisode(String seriesId, int site, int episode);

    void postTvPlayerState(String id);

    void postDanmu(String seriesId);

    void postPluginMessage(String key);

    Object invokeMiscCallback(String method, Bundle data);
}
