package com.tencent.mtt.miniqb.basemodule.wup;

import android.os.IInterface;

/**
 * Told how a WUPRequest ended: with the decoded response, or with failure of the transport.
 * The request is the WUPRequest that was sent and the response a WUPResponse.
 */
public interface IWUPRequestCallBack extends IInterface {
    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response);

    void onWUPTaskFail(WUPRequestBase request);
}
