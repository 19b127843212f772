/*
 * Handles messages for a PlayerContainer. Message 1 makes the container ask its parent to lay out
 * again, and any other message is ignored.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;

class ContainerHandler extends Handler {

    final PlayerContainer owner;

    ContainerHandler(PlayerContainer target) {
        this.owner = target;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Sent by onWindowFocusChanged with an 800 ms delay.
            case 1:
                this.owner.requestParentLayout();
                break;
            default:
                break;
        }
    }
}
