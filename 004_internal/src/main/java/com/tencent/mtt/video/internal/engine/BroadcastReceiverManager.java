/*
 * Listeners are kept in a list under the object's lock. Each change of the list or of the paused
 * flag calls updateReceivers, which registers or unregisters the two receivers when the wanted
 * state differs from the recorded one. Both receivers hand the intent to dispatch. Paused starts
 * true, so connectivity and battery broadcasts are heard only after setPaused(false).
 */
package com.tencent.mtt.video.internal.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * The engine's one receiver for system broadcasts (connectivity, battery, package installs),
 * passed on to registered BroadcastListeners. While paused (no control panel on screen) the
 * connectivity and battery broadcasts are not listened to; package installs always are.
 */
public class BroadcastReceiverManager {

	private final Context context;
	private final ArrayList<BroadcastListener> listeners = new ArrayList<BroadcastListener>();
	private boolean paused = true;
	/**
	 * These flags track what is registered, so a receiver is unregistered only when it was
	 * registered.
	 */
	private boolean deviceReceiverOn;
	private boolean packageReceiverOn;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			dispatch(intent);
		}
	};

	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			dispatch(intent);
		}
	};

	public BroadcastReceiverManager(Context context) {
		this.context = context;
	}

	void dispatch(Intent intent) {
		ArrayList<BroadcastListener> copy;
		synchronized (this) {
			// A copy is walked so listeners may register or unregister from their callbacks, and
			// they run outside the lock.
			copy = new ArrayList<BroadcastListener>(listeners);
		}
		for (BroadcastListener l : copy) {
			l.onBroadcastReceived(intent);
		}
	}

	public synchronized void register(BroadcastListener listener) {
		// Null and repeated listeners are ignored, so each is called once per broadcast.
		if (listener == null || listeners.contains(listener))
			return;
		listeners.add(listener);
		updateReceivers();
	}

	public synchronized void unregister(BroadcastListener listener) {
		listeners.remove(listener);
		updateReceivers();
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
		updateReceivers();
	}

	/** 0 no connection, 1 to 3 mobile (2G, 3G, 4G), 4 wifi, 5 another connection. */
	public int getNetworkType() {
		NetworkStatus ns = NetworkStatus.getInstance();
		if (!ns.isConnected())
			return 0;
		if (ns.isWifiNetwork())
			return 4;
		if (ns.isMobileNetwork())
			return ns.getMobileGeneration();
		return 5;
	}

	/** System broadcasts only; from Android 13 a receiver says whether other apps may reach it. */
	void register(BroadcastReceiver r, IntentFilter f) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(r, f, Context.RECEIVER_EXPORTED);
		else
			context.registerReceiver(r, f);
	}

	void updateReceivers() {
		// Without a context nothing is registered and both flags stay false.
		if (context == null)
			return;
		// Example: one listener with paused false registers both receivers; setPaused(true) then
		// removes only the connectivity and battery one.
		boolean wantDevice = !listeners.isEmpty() && !paused;
		if (wantDevice != deviceReceiverOn) {
			if (wantDevice) {
				IntentFilter f = new IntentFilter();
				f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				f.addAction(Intent.ACTION_BATTERY_CHANGED);
				register(receiver, f);
			} else {
				context.unregisterReceiver(receiver);
			}
			deviceReceiverOn = wantDevice;
		}
		boolean wantPackage = !listeners.isEmpty();
		if (wantPackage != packageReceiverOn) {
			if (wantPackage) {
				IntentFilter f = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				// Package broadcasts carry a package: data URI, which a filter matches only when
				// it names that scheme.
				f.addDataScheme("package");
				register(packageReceiver, f);
			} else {
				context.unregisterReceiver(packageReceiver);
			}
			packageReceiverOn = wantPackage;
		}
	}
}
