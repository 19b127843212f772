package com.tencent.mtt.video.browser.export.player.ui;

/**
 * Shows the hint that the floating window needs the system's permission.
 */
public interface IMiUIFloatWndHinter {
    void show();
}
