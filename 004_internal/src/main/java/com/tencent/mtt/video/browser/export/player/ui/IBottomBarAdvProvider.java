package com.tencent.mtt.video.browser.export.player.ui;

/**
 * A source of bottom-bar ads; it shows them through the controller it is given.
 */
public interface IBottomBarAdvProvider {
    void setBottomBarAdvController(IBottomBarAdvController controller);
}
