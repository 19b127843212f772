/*
 * Receives each system broadcast that BroadcastReceiverManager passes on.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Intent;

public interface BroadcastListener {
	void onBroadcastReceived(Intent intent);
}
