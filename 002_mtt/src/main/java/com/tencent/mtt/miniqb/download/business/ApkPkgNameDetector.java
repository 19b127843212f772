package com.tencent.mtt.miniqb.download.business;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Asks the security service what an installable package url is (its package, the safe channel url,
 * icon, version, size) before the download sheet is shown. Each url has at most one pending
 * detection; a removed one reports nothing.
 */
public class ApkPkgNameDetector {
	static ApkPkgNameDetector sInstance = null;

	/** Bytes at the end of a package file whose MD5 identifies it (see DownloadManager). */
	public int mSegmentSize = 4096;

	final HashMap<String, DetectListener> mPending = new HashMap<String, DetectListener>();

	public interface DetectListener {
		void onResult(DetectStatus status);
	}

	public static class DetectResult {
		public String packageName;
		public String marketPkgName;
		public String channelUrl;
		public String backupUrl;
		public String apkIconUrl;
		public String appVersionName;
		public String appName;
		public long apkFileSize;
		public int apkType;
		public int apkSwitch;
	}

	/**
	 * mStatus is -1 when the detection failed, otherwise the security level found.
	 */
	public static class DetectStatus {
		public int mStatus = -1;
		public String mUrl;
		public DetectResult mDetectResult = new DetectResult();
	}

	public static synchronized ApkPkgNameDetector getInstance() {
		if (sInstance == null) {
			sInstance = new ApkPkgNameDetector();
		}
		return sInstance;
	}

	public void addDetectorTask(DownloadInfo info, DetectListener listener) {
		if (info == null || TextUtils.isEmpty(info.url) || listener == null) {
			return;
		}
		final String url = info.url;
		synchronized (mPending) {
			mPending.put(url, listener);
		}
		MttSecurityManager.getInstance().securityFileCheck(url, info.referer, info.fileName,
				MttSecurityManager.SecurityCheckType._SCT_SOFT_DOWNLOADING, new MttSecurityManager.SecurityCheckListener() {
					@Override
					public void onSecurityCheckCompleted(MttSecurityManager.SecurityLevel level, boolean asyn) {
						DetectStatus status = new DetectStatus();
						status.mUrl = url;
						if (level != null && level.level != MttSecurityManager.SECURITY_LEVEL_NOTEXIST) {
							status.mStatus = level.level;
							DetectResult result = status.mDetectResult;
							result.packageName = level.mDownloadPkgName;
							result.marketPkgName = level.mMarketPkgName;
							result.channelUrl = level.safeDownloadUrl;
							result.backupUrl = level.mBackupApkUrl;
							result.apkIconUrl = level.mIconUrl;
							result.appVersionName = level.mNewVersion;
							result.appName = level.mRealFileName;
							result.apkFileSize = level.mSafeUrlFileSize;
							result.apkType = level.mApkType;
							result.apkSwitch = level.mApkSwitch;
						}
						report(url, status);
					}

					@Override
					public void onSecurityCheckFail() {
						DetectStatus status = new DetectStatus();
						status.mUrl = url;
						report(url, status);
					}
				}, false);
	}

	public void removeDetectorTask(String url) {
		if (url == null) {
			return;
		}
		synchronized (mPending) {
			mPending.remove(url);
		}
	}

	void report(String url, DetectStatus status) {
		DetectListener listener;
		synchronized (mPending) {
			listener = mPending.remove(url);
		}
		if (listener != null) {
			listener.onResult(status);
		}
	}
}
