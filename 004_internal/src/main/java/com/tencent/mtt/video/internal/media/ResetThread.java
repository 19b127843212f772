package com.tencent.mtt.video.internal.media;

/**
 * Resets and releases a native player off the calling thread; the native reset may block.
 */
class ResetThread extends Thread {

	final FallbackMediaPlayer owner;

	ResetThread(FallbackMediaPlayer owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.resetPlayer();
		FallbackMediaPlayer.notifyListenerEvent();
	}
}
