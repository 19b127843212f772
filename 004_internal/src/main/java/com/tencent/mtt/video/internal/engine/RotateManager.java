/*
 * Remembers, per player id, the orientation the host activity had before that player first turned
 * it, and later calls from the same player never overwrite that first value. restore removes the
 * entry and applies it once. currentPlayerId holds the last player that asked, and cancel clears
 * it only when the same player asks. All state is guarded by the instance lock. The activity is
 * taken from the player environment's context, so calls without an Activity context change no
 * orientation.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.video.export.PlayerEnv;

import java.util.HashMap;

/**
 * Turns the host activity for full-screen playback and turns it back. requestRotate remembers the
 * activity's orientation for the player; setOrientation applies a mode (2 landscape, 3 portrait,
 * 4 by sensor, 5 landscape, 6 reverse landscape); cancel forgets the player's request and restore
 * gives the activity its remembered orientation again.
 */
public class RotateManager {

	private static RotateManager sInstance;
	private final HashMap<String, Integer> savedOrientations = new HashMap<String, Integer>();
	private String currentPlayerId;

	public static synchronized RotateManager getInstance() {
		if (sInstance == null)
			sInstance = new RotateManager();
		return sInstance;
	}

	static Activity getActivity(PlayerEnv env) {
		if (env == null)
			return null;
		Context ctx = env.getContext();
		return ctx instanceof Activity ? (Activity) ctx : null;
	}

	/**
	 * For example, mode 2 lets the sensor choose either landscape side, while 5 and 6 fix one
	 * side. Any other value, such as 1 or 7, gives UNSPECIFIED and leaves the choice to the
	 * system.
	 */
	static int toOrientation(int mode) {
		switch (mode) {
		case 2:
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		case 3:
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case 4:
			return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		case 5:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case 6:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		default:
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
	}

	public synchronized void requestRotate(String playerId, PlayerEnv env) {
		Activity act = getActivity(env);
		if (act == null || playerId == null)
			return;
		// Only the first request is stored, so repeated requests still restore the orientation
		// from before the player's first turn.
		if (!savedOrientations.containsKey(playerId))
			savedOrientations.put(playerId, act.getRequestedOrientation());
		currentPlayerId = playerId;
	}

	public synchronized void setOrientation(String playerId, int mode, PlayerEnv env) {
		Activity act = getActivity(env);
		if (act == null)
			return;
		// With a null playerId the activity still turns, but nothing is remembered, so no restore
		// can undo it.
		if (playerId != null && !savedOrientations.containsKey(playerId))
			savedOrientations.put(playerId, act.getRequestedOrientation());
		currentPlayerId = playerId;
		act.setRequestedOrientation(toOrientation(mode));
	}

	public synchronized void cancel(String playerId, PlayerEnv env) {
		if (playerId != null && playerId.equals(currentPlayerId))
			currentPlayerId = null;
	}

	public synchronized void restore(String playerId, PlayerEnv env) {
		// The entry is removed before the activity is checked, so a restore without an activity
		// drops the remembered orientation for good.
		Integer saved = savedOrientations.remove(playerId);
		Activity act = getActivity(env);
		if (saved == null || act == null)
			return;
		act.setRequestedOrientation(saved.intValue());
		if (env != null)
			env.resumePlayerRotateStatus();
	}

	public static void setBrightness(Window window, float brightness) {
		if (window == null)
			return;
		WindowManager.LayoutParams lp = window.getAttributes();
		// Uses the window attribute's scale: 0 to 1 for a fixed level, or a negative value for the
		// system default.
		lp.screenBrightness = brightness;
		window.setAttributes(lp);
	}
}
