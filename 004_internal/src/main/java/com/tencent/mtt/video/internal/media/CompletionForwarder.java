/*
 * Relays completion from the platform player to the owner's completion listener, passing the
 * owner.
 */
package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final SystemMediaPlayer owner;

    CompletionForwarder(SystemMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleared before the listener runs, so the listener already sees the owner as not started.
        this.owner.started = false;
        if (this.owner.completionListener != null) {
            this.owner.completionListener.onCompletion(this.owner);
        }
    }
}
