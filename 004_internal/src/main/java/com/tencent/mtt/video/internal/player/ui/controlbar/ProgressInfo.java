package com.tencent.mtt.video.internal.player.ui.controlbar;

/** One progress update for the control bar: position and buffer on a 0..1000 scale, and the time text. */
public class ProgressInfo {
	public int position;
	public int bufferProgress;
	public CharSequence text;
}
