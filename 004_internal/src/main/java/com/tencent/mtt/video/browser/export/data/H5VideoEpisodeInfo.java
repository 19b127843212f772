package com.tencent.mtt.video.browser.export.data;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * One episode of a drama (series) as the local video data keeps it. mDramaId names the drama
 * (VideoDbUtils reads its source site and id from it), mSubId is the episode's number in it.
 * mVideoUrl may start with "clarity" and one digit, the definition it was resolved at. mExtraData
 * carries the player's hand-off values (screenMode, defaultFullscreenMode, sniffId, hasProxy,
 * switchHD, frameMode).
 */
public class H5VideoEpisodeInfo {
    public String mVideoId;
    public String mDramaId;
    public int mSubId;
    /** 1 and 2: the page must be sniffed for the stream address. */
    public int mDramaType;
    public String mDramaName;
    public String mTitle;
    public String mVideoFrom;
    public String mVideoUrl;
    public String mWebUrl;
    /** Played position in ms. */
    public int mPlayedTime;
    public Bundle mExtraData = new Bundle();

    /** True when the video is a numbered episode of a drama. */
    public boolean hasEpisodes() {
        return !TextUtils.isEmpty(mDramaId) && mSubId > 0;
    }
}
