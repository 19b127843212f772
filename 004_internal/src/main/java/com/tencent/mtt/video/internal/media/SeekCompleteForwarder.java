/*
 * Relays seek completion from the platform player to the owner's seek-complete listener, if one is
 * set, passing the owner in place of the platform MediaPlayer.
 */
package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

class SeekCompleteForwarder implements MediaPlayer.OnSeekCompleteListener {
    final SystemMediaPlayer owner;

    SeekCompleteForwarder(SystemMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (this.owner.seekCompleteListener != null) {
            this.owner.seekCompleteListener.onSeekComplete(this.owner);
        }
    }
}
