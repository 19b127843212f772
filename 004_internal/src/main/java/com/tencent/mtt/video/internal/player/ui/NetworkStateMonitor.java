/*
 * Keeps the control panel's network icon and battery level in step with the connectivity and
 * battery broadcasts from the VideoManager broadcast manager. Each push to the panel reports
 * whether the panel accepted it. A refusal leaves iconUpdateNeeded or forceUpdate set, and refresh
 * retries. The constructor registers and unpauses the broadcast manager, and onDestroy unregisters
 * and pauses it, so the two calls must be paired.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.tencent.mtt.video.internal.engine.BroadcastListener;
import com.tencent.mtt.video.internal.engine.EngineSettings;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.controlbar.ControlView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class NetworkStateMonitor implements BroadcastListener {

	/**
	 * -1 matches no state, so the first updateNetworkState always updates the icon.
	 */
	private int lastState = -1;
	private boolean iconUpdateNeeded = true;
	private int batteryStatus = 3;
	private int batteryLevel = 100;
	/**
	 * Stays true until the panel accepts a battery update. While it is set, every battery event is
	 * pushed regardless of change.
	 */
	private boolean forceUpdate = true;
	
	ControlView panel;
	
	// States: 0 no network, 3 mobile, 4 wifi, 5 other connection
	private void updateNetworkIcon(int what) {
		
		Drawable img = null;
		
		switch (what) {
		
		case 0:
		case 5:
			img = TESResources.getDrawable("video_transparent");
			break;
		
		// Codes 1 and 2 can only come from getNetworkType in the constructor, since
		// updateNetworkState yields 0, 3, 4 or 5. An unlisted code passes a null drawable.
		case 1:
			img = TESResources.getDrawable("video_network_mobile");
			break;
			
		case 2:
			img = TESResources.getDrawable("video_network_mobile");
			break;
			
		case 3:
			img = TESResources.getDrawable("video_network_mobile");
			break;
			
		case 4:
			img = TESResources.getDrawable("video_network_wifi");
			break;
		
		default:
			break;
		}
		
		iconUpdateNeeded = !panel.setNetworkIcon(img);
	}
	
	private void updateBatteryLevel(int batteryStatus, int level) {
		
		boolean isCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
		boolean update = false;
		
		if (this.batteryStatus != batteryStatus || forceUpdate) {
			
			// Only the charging status (2) is treated as charging.
			isCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
			this.batteryStatus = batteryStatus;
			update = true;
						
		}
		
		// Check if the level has changed by more than 3 percent
		if (Math.abs(level - this.batteryLevel) > 3
				|| forceUpdate) {
			
			// Stored 80 against a new 77 differs by exactly 3 and is skipped; 76 is stored and
			// pushed.
			this.batteryLevel = level;
			update = true;
			
		}
		
		// When only the status changed, the new level is pushed but batteryLevel keeps the old
		// stored value.
		if (update) {
			forceUpdate = !panel.setBatteryLevel(level, isCharging);							
		}
	}
	
	public NetworkStateMonitor(ControlView panel) {		
		VideoManager.getInstance().getBroadcastReceiverManager().register(this);
		this.panel = panel;
		
		updateNetworkIcon(VideoManager.getInstance().getBroadcastReceiverManager().getNetworkType());
		// Broadcast delivery is unpaused only after the first icon has been set.
		VideoManager.getInstance().getBroadcastReceiverManager().setPaused(false);		
	}

	private void onBatteryChanged(Bundle extras) {
		
		if (extras == null) {
			return;
		}
		
		int curLevel = extras.getInt("level", -1);
		int maxLevel = extras.getInt("scale", -1);
		int status = extras.getInt("status", 0);
		int level = -1;
		
	    // The level becomes a percentage by integer division; for example, level 45 of scale 50
	    // gives 90. A missing or zero scale leaves -1, which is still passed on.
	    if (curLevel >= 0 && maxLevel > 0) {
	    	level = curLevel * 100 / maxLevel;
	    }
	    
	    updateBatteryLevel(status, level);
	}
	
	private void updateNetworkState() {
		
		int state;
		
		// Wifi takes priority over mobile. A network that is available but neither becomes 5.
		if(EngineSettings.getInstance().isWifi()) {
			state = 4;
		}
		else if(EngineSettings.getInstance().isMobile()) {
			state = 3;
		}
		else if (!EngineSettings.getInstance().isNetworkAvailable()) {
			state = 0;
		}
		else {
			state = 5;
		}
		
		if (lastState != state || iconUpdateNeeded) {
			updateNetworkIcon(state);
			lastState = state;
		}
	}
		
	public void onDestroy() {
		VideoManager.getInstance().getBroadcastReceiverManager().unregister(this);		
		VideoManager.getInstance().getBroadcastReceiverManager().setPaused(true);		
	}
	
	public void refresh() {
		
		// Replays the last stored status and level. With forceUpdate set, both change checks pass,
		// so the values are pushed again.
		if (forceUpdate) {
			updateBatteryLevel(batteryStatus, batteryLevel);
		}
		
		// Recomputes the state from EngineSettings, and the iconUpdateNeeded check inside forces
		// the push even if the state is unchanged.
		if (iconUpdateNeeded) {
			updateNetworkState();
		}
	}
	
	@Override
	public void onBroadcastReceived(Intent intent) {
		
		if (intent == null) {
			return;
		}
		
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			onBatteryChanged(intent.getExtras());			
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
				.getAction())) {
			updateNetworkState();
		}
	}
}
