package com.tencent.mtt.miniqb.basemodule.wup;

/**
 * What a callback reads from a reply: the server's return code and the values by name.
 * WUPResponse is the reply.
 */
public abstract class WUPResponseBase {

    public abstract Integer getReturnCode();

    public abstract Object get(String name);

    public abstract Object getResponseData(String name);
}
