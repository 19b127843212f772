package com.tencent.mtt.miniqb.basemodule.wup;

/**
 * What a callback learns about the request that ended: its function, the transport's network
 * status and failure reason, and what the sender attached to it. WUPRequest is the request.
 */
public abstract class WUPRequestBase {

    public abstract String getFuncName();

    public abstract int getNetworkStatus();

    public abstract String getFailedReason();

    public abstract byte getType();

    public abstract Object getBindObject();
}
