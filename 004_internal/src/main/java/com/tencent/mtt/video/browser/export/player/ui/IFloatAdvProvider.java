package com.tencent.mtt.video.browser.export.player.ui;

import android.view.View;

/**
 * A floating ad bar: its view, height, and where it goes (1 at the screen's bottom, 2 under the
 * video). It asks the controller it is given to show or hide it.
 */
public interface IFloatAdvProvider {
    int getBarShowPosType();

    View getFloatAdvView();

    int getFloatBarHeight();

    void setFloatAdvController(IFloatAdvController controller);
}
