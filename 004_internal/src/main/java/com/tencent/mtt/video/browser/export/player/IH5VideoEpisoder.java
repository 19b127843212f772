package com.tencent.mtt.video.browser.export.player;

/**
 * The episode keeper of a player, as the media controller hands it on.
 */
public interface IH5VideoEpisoder {
}
