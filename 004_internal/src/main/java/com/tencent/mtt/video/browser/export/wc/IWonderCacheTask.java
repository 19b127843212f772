package com.tencent.mtt.video.browser.export.wc;

/**
 * A cache task that downloads one video URL for one or more owners (players) and hands the bytes
 * out through fillBuffer/seek. The master owner decides UA, cookies and private browsing.
 */
public interface IWonderCacheTask {

    enum TaskState {
        State_Pause, State_Pause_NETWORKCHANGED, State_Downloading, State_Failed, State_Completed, State_Stop
    }

    void addOwner(IWonderCacheTaskOwner owner);

    void setAsMaster(IWonderCacheTaskOwner owner);

    /** Removes the owner; returns true when it was the last one and the task stopped. */
    boolean stop(IWonderCacheTaskOwner owner);

    void stop();

    void pause(boolean networkChanged);

    void resume(boolean networkChanged);

    void resetState(boolean restart);

    /**
     * Reads up to length bytes; returns the count read, 0 when nothing is buffered yet, -1 at the
     * end, -2 after a failure.
     */
    int fillBuffer(byte[] data, int offset, int length);

    /** Moves the read position; needJson selects a piece (-1 the playlist) in piece tasks. */
    long seek(int needJson, long position, int returnLen);

    long getContentLength();

    long getCostTime();

    int getHttpStatus();

    String getJumpUrl();

    long getLastestConnectTime();

    long getReadPos();

    TaskState getState();

    String getUrl();

    boolean isSupportResume();

    boolean isUseFileCache();

    boolean isComplete();

    void setVideoRate(int rate);

    /** Bytes per second over the last half second, -1 when unknown. */
    int updateCurrentSpeed();

    long getRemainingSize();

    /** -1 unknown, otherwise an IMediaPlayer.VideoType code (2 = playlist). */
    int getVideoType();

    int getBufferedPercent();

    long getDownloadedSize();
}
