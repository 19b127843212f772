package com.tencent.mtt.video.browser.export.player.ui;

/**
 * Further abilities an embedding environment may hand a player.
 */
public interface IVideoExtraAbilityControllerHolder {
}
