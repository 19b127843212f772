/*
 * Posted 500 ms after a ready URL is intercepted; it destroys the pause controller's web proxy.
 */
package com.tencent.mtt.video.internal.player.ui;

class ProxyTimeoutTask implements Runnable {
	final PausePopController.PauseWebViewClient client;

	ProxyTimeoutTask(PausePopController.PauseWebViewClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		this.client.owner.destroyWebProxy();
	}
}
