package com.tencent.mtt.video.browser.export.player.ui;

/**
 * A source of pop-up ads. A later type in AdvType takes the panel over from an earlier one.
 */
public interface IPopAdvProvider {

    enum AdvType {
        PAUSE_ADV, LOADING_ADV
    }

    AdvType getAdvType();

    void setPopAdvController(IPopAdvController controller);
}
