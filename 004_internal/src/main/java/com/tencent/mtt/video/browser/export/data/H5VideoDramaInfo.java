package com.tencent.mtt.video.browser.export.data;

/**
 * A drama (series) record of the local video data; type 8 marks a page holding several videos.
 */
public class H5VideoDramaInfo {
    public String mDramaId;
    public int mDramaType;
}
