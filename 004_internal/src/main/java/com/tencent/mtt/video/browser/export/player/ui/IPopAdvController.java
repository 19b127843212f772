package com.tencent.mtt.video.browser.export.player.ui;

/**
 * Shows one pop-up ad panel at a time over the player, for the provider of the highest ad type.
 */
public interface IPopAdvController {
    void reqShowAdv(IPopAdvProvider provider);

    void reqHideAdv(IPopAdvProvider provider);

    boolean isAdvShowing(IPopAdvProvider provider);

    void hideAdv();
}
