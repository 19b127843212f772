package com.tencent.mtt.video.browser.export.player;

/**
 * The answers of the confirmation dialogs IPlayConfirmController shows. strategy 1 means "remember
 * this answer for a while".
 */
public interface OnPlayConfirmListener {
    /** Dialog 3: play on a metered network. */
    void onPlayConfirmed(int strategy);

    void onPlayCanceled();

    /** Dialog 2: continue on a metered network after leaving Wi-Fi. */
    void onContinuePlay(int strategy);

    void onContinuePlayCanceled();

    /** Preparing the player on a metered network. */
    void onPrepareConfirmed(int strategy);

    void onPrepareCanceled();

    /** Dialog 1: download the decoder plug-in. */
    void onDownloadSoConfirmed();

    void onDownloadSoCanceled();
}
