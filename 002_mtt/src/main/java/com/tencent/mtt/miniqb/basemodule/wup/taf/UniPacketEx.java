package com.tencent.mtt.miniqb.basemodule.wup.taf;

/**
 * A packet that also gives access to the context the server sent with it.
 */
public class UniPacketEx extends UniPacket {

    /**
     * The context value under the key, or null when the packet carried none.
     */
    public String getContext(String key) {
        return mContext.get(key);
    }
}
