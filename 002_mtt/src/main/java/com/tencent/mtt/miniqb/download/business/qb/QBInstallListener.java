package com.tencent.mtt.miniqb.download.business.qb;

/**
 * Install state of the full browser app, as the host's download proxy reports it.
 */
public interface QBInstallListener {
	boolean onInstalling();

	boolean onInstallFinished();

	boolean onUninstallFinished();
}
