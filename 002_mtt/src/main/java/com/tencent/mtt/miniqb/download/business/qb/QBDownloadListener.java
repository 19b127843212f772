package com.tencent.mtt.miniqb.download.business.qb;

import android.os.Bundle;

/**
 * Progress of the full browser app's download, as the host's download proxy reports it.
 */
public interface QBDownloadListener {
	void onDownloadStart(boolean isSilent);

	void onDownloadProgress(boolean isSilent, int progress);

	void onDownloadPause(boolean isSilent, int progress);

	void onDownloadResume(boolean isSilent, int progress);

	void onDownloadFailed(boolean isSilent, Bundle params);

	void onDownloadSucess(boolean isSilent, String filePath, Bundle params);
}
