package com.tencent.mtt.video.browser.export.player.ui;

/**
 * Places the floating ad bar of a provider over the player.
 */
public interface IFloatAdvController {
    void reqShowFloatAdv(IFloatAdvProvider provider);

    void reqHideAdv(IFloatAdvProvider provider);
}
