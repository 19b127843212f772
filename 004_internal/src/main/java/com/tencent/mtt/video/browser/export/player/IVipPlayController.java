package com.tencent.mtt.video.browser.export.player;

import com.tencent.mtt.video.browser.export.player.ui.IBottomBarAdvProvider;
import com.tencent.mtt.video.browser.export.player.ui.IFloatAdvProvider;
import com.tencent.mtt.video.browser.export.player.ui.IPopAdvProvider;

/**
 * The host's membership (VIP) control of a playback: it may take over start and seek (returning
 * true), map the reported position, and supply its ad providers for non-members.
 */
public interface IVipPlayController {
    boolean reqStart();

    boolean reqSeek(int position);

    int getCurrentPosition(int position);

    void onSeekCompleted();

    void onVideoShowing();

    boolean isVipUser();

    IBottomBarAdvProvider getBottomBarAdvProvider();

    IPopAdvProvider getPopAdvProvider();

    IFloatAdvProvider getFloatAdvProvider();
}
