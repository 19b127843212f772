package com.tencent.mtt.video.internal.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Configuration changes for a container whose host delivers them only as a broadcast: the new
 * orientation is passed on as onConfigurationChanged would.
 */
class ConfigReceiver extends BroadcastReceiver {

    final PlayerContainer owner;

    ConfigReceiver(PlayerContainer owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.dispatchOrientation(context.getResources().getConfiguration());
    }
}
