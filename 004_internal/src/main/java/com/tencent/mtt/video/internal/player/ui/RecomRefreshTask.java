/*
 * Posted to the main looper after a successful recommendation response so that PrecoController's
 * four handlers re-evaluate showing with their newly enabled flags.
 */
package com.tencent.mtt.video.internal.player.ui;

class RecomRefreshTask implements Runnable
{

    final PrecoController owner;

    RecomRefreshTask(PrecoController precoController)
    {
        owner = precoController;
    }

	@Override
	public void run() {
		owner.productHandler.scheduleShow();
		owner.floatAdvHandler.scheduleCheckNow();
        owner.webPageHandler.onTimerTick();
        owner.precoBarHandler.onTimerTick();
	}

}
