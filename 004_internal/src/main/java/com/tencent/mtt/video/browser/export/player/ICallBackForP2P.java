package com.tencent.mtt.video.browser.export.player;

/**
 * Events of a peer-to-peer player (key, value).
 */
public interface ICallBackForP2P {
    void onP2PEvent(int key, int value);
}
