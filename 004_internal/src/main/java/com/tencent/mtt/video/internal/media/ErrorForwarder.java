package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final SystemMediaPlayer owner;

    ErrorForwarder(SystemMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Without a listener, false lets the platform player go on to its completion callback.
        if (this.owner.errorListener != null) {
            return this.owner.errorListener.onError(this.owner, what, extra);
        }
        return false;
    }
}
