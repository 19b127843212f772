package com.tencent.mtt.video.internal.media;

/**
 * Told by FallbackMediaPlayer when the single decoder slot changes hands, so a start that waits
 * for it can go on.
 */
public interface PlaybackListener {
	void flushPlayStart();
}
