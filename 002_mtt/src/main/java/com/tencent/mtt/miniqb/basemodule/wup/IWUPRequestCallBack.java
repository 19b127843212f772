package com.tencent.mtt.miniqb.basemodule.wup;

/**
 * Told how a WUPRequest ended: with the decoded response, or with failure of the transport.
 */
public interface IWUPRequestCallBack {
    void onWUPTaskSuccess(WUPRequest request, WUPResponse response);

    void onWUPTaskFail(WUPRequest request);
}
