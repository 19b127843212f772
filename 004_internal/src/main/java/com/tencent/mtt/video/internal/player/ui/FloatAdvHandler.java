/*
 * Delivers VideoFloatAdvProvider's message 1 on the main looper to scheduleShowCheck, which either
 * posts it again after 3 s or builds the bar once the video nears its end; other codes are
 * ignored.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FloatAdvHandler extends Handler {
    final VideoFloatAdvProvider owner;

    FloatAdvHandler(VideoFloatAdvProvider videofloatadvprovider, Looper mainlooper) {
        super(mainlooper);
        owner = videofloatadvprovider;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // periodic check whether the bar may be shown
                owner.scheduleShowCheck();
                break;
            default:
                break;
        }
    }
}
