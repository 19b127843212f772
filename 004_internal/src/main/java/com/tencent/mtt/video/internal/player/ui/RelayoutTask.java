/*
 * Posted by the container when its size changes. It reruns applyScaleMode with the container's
 * current scale mode.
 */
package com.tencent.mtt.video.internal.player.ui;

 class RelayoutTask implements Runnable {

    final PlayerContainer owner;

    RelayoutTask(PlayerContainer target) {
        owner = target;
    }

    @Override
    public void run() {
        this.owner.applyScaleMode(this.owner.scaleMode);
    }
}
