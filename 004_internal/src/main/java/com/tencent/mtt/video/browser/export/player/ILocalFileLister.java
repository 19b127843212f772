package com.tencent.mtt.video.browser.export.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * The host's list of local video files around the one playing, for playing the next file.
 */
public interface ILocalFileLister {
    /** Whether the video the lister was made for is a local file. */
    boolean isLocalFile();

    /** Looks up the file after the current one; true when there is one. */
    boolean fetchNextLocalInfo();

    /** The file found by fetchNextLocalInfo, null when there is none. */
    H5VideoInfo getNextVideoInfo();

    /** Makes the local file at path the current one and finds its episode data. */
    void findEpisodeInfoForLocalFile(String path);

    /** The current local file as an episode, null when it has none. */
    H5VideoEpisodeInfo getLocalFileToEpisodeInfo();

    void reset();
}
