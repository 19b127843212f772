package com.tencent.mtt.video.browser.export.player.ui;

import android.text.SpannableString;

/**
 * Shows an ad in the control view's bottom bar: a styled text, or a title with a picture.
 */
public interface IBottomBarAdvController {
    void setBottomBarAdv(SpannableString text);

    void setBottomBarAdv(String title, String picUrl);
}
