package com.tencent.mtt.video.browser.export.player;

import android.app.Activity;

/**
 * The host's confirmation dialogs for a player. Types: 1 download the decoder plug-in (text = its
 * size in MiB), 2 continue on a metered network, 3 play on a metered network. The answers go to
 * the OnPlayConfirmListener the controller was made for.
 */
public interface IPlayConfirmController {
    void showConfirmDlg(int type, String text, Activity activity);

    boolean isShowing(int type);

    boolean isAlertDialogShowing();

    void dismiss();
}
