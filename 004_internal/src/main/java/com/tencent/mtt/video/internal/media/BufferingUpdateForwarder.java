/*
 * Relays the platform player's buffering percent to the owner's buffering listener, if one is set,
 * passing the owner in place of the platform MediaPlayer and the percent unchanged.
 */
package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

class BufferingUpdateForwarder implements MediaPlayer.OnBufferingUpdateListener {
    final SystemMediaPlayer owner;

    BufferingUpdateForwarder(SystemMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (this.owner.bufferingUpdateListener != null) {
            this.owner.bufferingUpdateListener.onBufferingUpdate(this.owner, percent);
        }
    }
}
