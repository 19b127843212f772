package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the screen on while any player holds a key; the flag goes on the holder's activity window.
 */
public class WakeLockManager {

	private final Set<Object> holders = new HashSet<Object>();

	public synchronized void acquire(Object key, Activity activity) {
		if (key == null)
			return;
		holders.add(key);
		if (activity != null)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public synchronized void release(Object key, Activity activity) {
		holders.remove(key);
		if (holders.isEmpty() && activity != null)
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public synchronized boolean isHeld() {
		return !holders.isEmpty();
	}
}
