package com.tencent.mtt.miniqb.download.business;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;

import java.util.ArrayList;

/**
 * What a download is started with: the page's url and file, and what the safety check found.
 */
public class DownloadInfo {
	public String url;
	public String originalUrl;
	public String mWebUrl;
	public String safeUrl;
	public String fileName;
	public String mRealFileName;
	public String fileFolderPath;
	public String referer;
	public String mimeType;
	public String postData;
	public String annotation;
	public String annotationExt;
	public String skinName;
	public String mIconUrl;
	public String mCookie;
	public String mChannel;
	public String mChannelPkgName;
	public String mDownloadPkgName;
	public String mMarketPkgName;
	public String mBackupApkUrl;
	public String mNewVersion;

	public long fileSize;
	public long createTime;
	public long saveFlowSize;
	public long mSafeUrlFileSize;

	public int taskId = -1;
	public int statusCache;
	public int flag;
	public int fromWhere;
	public int mApkType;
	public int mPkgSwitch;

	public boolean alreadyCompleted;
	public boolean autoInstall;
	public boolean deleteTaskIfCompleted;
	public boolean hasToast = true;
	public boolean isFileSizeReal;
	public boolean hasChooserDlg = true;

	public TaskObserver observer;
	public ArrayList<String> retryUrls;

	/**
	 * The file name to use for the safe url: the given name, with the extension of fileName when it
	 * has none.
	 */
	public void setRealFileName(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		String ext = DLFileUtils.getFileExt(fileName);
		if (!TextUtils.isEmpty(ext) && TextUtils.isEmpty(DLFileUtils.getFileExt(name))) {
			name = name + "." + ext;
		}
		mRealFileName = name;
	}
}
