/*
 * Gives static helpers that post a Runnable to the Android main thread's Handler, either at once
 * or after a delay in milliseconds.
 */
package com.tencent.mtt.game.internal.gameservice.utils;

import android.os.Handler;
import android.os.Looper;

public class GameThreadUtils {

	static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void runOnUiThread(Runnable runnable)
	{
		mainHandler.post(runnable);
	}

	public static void runOnUiThread(Runnable runnable, long delayTime)
	{
		mainHandler.postDelayed(runnable, delayTime);
	}
	
}
