package com.tencent.mtt.video.export;

import android.os.Bundle;

/**
 * What the host tells a player about the video to play: the stream and its page, how to show it,
 * where to start, and the state handed on from another player (cache file and position, floating
 * window bounds). mExtraData carries further keys (isHardwareAccelerated, isCanPagePlay,
 * defaultFullScreenMode, isCrossed, isPlaying, isTBS, cookie, backupUrl, isMiniQB,
 * mMiniQBSourcePosID).
 */
public class H5VideoInfo {
    public String mVideoUrl;
    public String mWebUrl;
    public String mWebTitle;
    /** 101 in page, 102/104/105 full screen, 103 floating window, 100 the host's default, 0 none. */
    public int mScreenMode;
    /** Start position in ms. */
    public int mPostion;
    public String mUA;
    public String mSnifferReffer;
    public boolean mPrivateBrowsingEnabled;
    public String mMimeType;
    /** 1 found by sniffing a page, 2 an item of a playlist file. */
    public int mFromWhere;
    public boolean mIsForceSniff;
    public boolean mHasClicked;
    public boolean mAutoPlayVideo;
    /** Read position of the cache file handed on, -1 when there is none. */
    public long mCacheFilePos = -1L;
    public String mVideoCachePath;
    public int mLiteWndPosX;
    public int mLiteWndPosY;
    public int mLiteWndWidth;
    public int mLiteWndHeight;
    public int mCurrentClassifyId = -1;
    public Long mCurrentLiveID = -1L;
    public boolean mLivePlay;
    public Bundle mExtraData = new Bundle();

    /** A copy with its own extra data, so changing the copy leaves the original as it was. */
    public static H5VideoInfo copy(H5VideoInfo src) {
        if (src == null) {
            return null;
        }
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = src.mVideoUrl;
        info.mWebUrl = src.mWebUrl;
        info.mWebTitle = src.mWebTitle;
        info.mScreenMode = src.mScreenMode;
        info.mPostion = src.mPostion;
        info.mUA = src.mUA;
        info.mSnifferReffer = src.mSnifferReffer;
        info.mPrivateBrowsingEnabled = src.mPrivateBrowsingEnabled;
        info.mMimeType = src.mMimeType;
        info.mFromWhere = src.mFromWhere;
        info.mIsForceSniff = src.mIsForceSniff;
        info.mHasClicked = src.mHasClicked;
        info.mAutoPlayVideo = src.mAutoPlayVideo;
        info.mCacheFilePos = src.mCacheFilePos;
        info.mVideoCachePath = src.mVideoCachePath;
        info.mLiteWndPosX = src.mLiteWndPosX;
        info.mLiteWndPosY = src.mLiteWndPosY;
        info.mLiteWndWidth = src.mLiteWndWidth;
        info.mLiteWndHeight = src.mLiteWndHeight;
        info.mCurrentClassifyId = src.mCurrentClassifyId;
        info.mCurrentLiveID = src.mCurrentLiveID;
        info.mLivePlay = src.mLivePlay;
        info.mExtraData = src.mExtraData != null ? new Bundle(src.mExtraData) : new Bundle();
        return info;
    }
}
