package com.tencent.mtt.video.browser.export.data;

/**
 * The last visit of one video as the local video data keeps it: when (ms since 1970), which
 * episode, how far it was played (ms), the definition (mDramaHD), clarity and quality chosen, and
 * whether it is a favourite.
 */
public class H5VideoVisitInfo {
    public String mVideoId;
    public String mDramaId;
    public int mSubId;
    public int mDramaHD;
    public int mClarity;
    public int mQuality;
    public long mVisitTime;
    public int mPlayedTime;
    public boolean mFavorite;

    public boolean isFavorite() {
        return mFavorite;
    }
}
