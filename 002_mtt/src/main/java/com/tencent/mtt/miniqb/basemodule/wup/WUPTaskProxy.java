/*
 * Sends WUPRequest objects through SmttService and routes the replies back to each request's
 * callback. send picks an id, encodes the request, copies its settings into a Bundle and hands all
 * of it to SmttService. On a reply, handleWUPCallback takes the request and callback as plain
 * Objects and chooses the failure or success path. The success path builds a WUPResponse with
 * decode, and any exception there becomes a failure callback. An object that is not a WUPRequest
 * is passed on as null, and a callback that is not an IWUPRequestCallBack is skipped.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import android.os.Bundle;

import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacketEx;

public class WUPTaskProxy {
    
    private static final String TAG = "MiniQBWUPTaskProxy";
    
    /**
     * Counter shared by all requests that have no id of their own; the first such request gets 0
     * and the post-increment advances it for the next.
     */
    private static int sRequestID = 0;
    
    public static boolean send(WUPRequest request) {
        if (request == null)
            return false;
        
        boolean hasSend = false;
        WUPRequest oRequest = request;
        IWUPRequestCallBack oCallback = request.getRequestCallBack();
        int requestId = request.getRequstID() != Integer.MIN_VALUE ? request.getRequstID() : sRequestID++;
        // data is null if encoding threw, and it is still passed on to the service.
        byte[] data = request.getPostDataFromWUPRequest(requestId);

        Bundle bundle = new Bundle();
        bundle.putString("EncodeName", request.getEncodeName());
        bundle.putString("FailedReason", request.getFailedReason());
        bundle.putString("FuncName", request.getFuncName());
        bundle.putString("RequestName", request.getRequestName());
        bundle.putString("ServerName", request.getServerName());
        bundle.putString("Url", request.getUrl());
        bundle.putBoolean("HasReplied", request.getHasReplied());
        bundle.putBoolean("IsBackGroudTask", request.getIsBackGroudTask());
        bundle.putBoolean("IsFromService", request.getIsFromService());
        bundle.putBoolean("IsPacketRequest", request.getIsPacketRequest());
        bundle.putBoolean("NeedCloseConnection", request.getNeedCloseConnection());
        bundle.putBoolean("NeedEncrypt", request.getNeedEncrypt());
        bundle.putBoolean("NeedRetry", request.getNeedRetry());
        bundle.putBoolean("NeedStatFlow", request.getNeedStatFlow());
        bundle.putInt("NetworkStatus", request.getNetworkStatus());
        bundle.putInt("PackageSize", request.getPackageSize());
        // This stores the request's own id, which is still Integer.MIN_VALUE when the counter
        // supplied one; the generated id appears only in the encoded bytes.
        bundle.putInt("RequstID", request.getRequstID());
        bundle.putByte("Type", request.getType());

        hasSend = SmttService.getInstance().doSendRequest(oRequest, oCallback, data, bundle);

        return hasSend;
    }
    
    public static void handleWUPCallback(Object oRequest, Object oCallback, byte[] data, boolean isSuccess) {
        if (oCallback == null)
            return;
        
        // A null request, null data or a reported failure each lead to onWUPTaskFail; a null
        // callback, checked above, drops the reply without any call.
        if (oRequest == null || data == null || !isSuccess)
            handleWupTaskFailed(oRequest, oCallback);
        else
            handleWupTaskSuccess(oRequest, oCallback, data);
    }

    private static void handleWupTaskFailed(Object oRequest, Object oCallback) {
        if (oCallback == null)
            return;
        
        try {
            IWUPRequestCallBack oCallBack = null;
            if (oCallback instanceof IWUPRequestCallBack)
                oCallBack = (IWUPRequestCallBack) oCallback;

            WUPRequest request = null;
            if (oRequest instanceof WUPRequest)
                request = (WUPRequest) oRequest;

            if (oCallBack != null)
                oCallBack.onWUPTaskFail(request);
        } catch (Exception e) {

        }
    }

    private static void handleWupTaskSuccess(Object oRequest, Object oCallback, byte[] data) {
        if (oCallback == null)
            return;
        
        try {
            IWUPRequestCallBack oCallBack = null;
            if (oCallback instanceof IWUPRequestCallBack)
                oCallBack = (IWUPRequestCallBack) oCallback;

            WUPRequest request = null;
            if (oRequest instanceof WUPRequest)
                request = (WUPRequest) oRequest;

            // decode dereferences the request, so a null request throws here; the failure
            // callback then fires.
            WUPResponse response;
            try {
                response = decode(data, request);
            } catch (Exception e) {
                handleWupTaskFailed(oRequest, oCallback);
                return;
            }

            if (oCallBack != null)
                oCallBack.onWUPTaskSuccess(request, response);
        } catch (Exception e) {

        }
    }
    
    public static WUPResponse decode(byte[] data, WUPRequest request) {
        WUPResponse response = null;
        // Null data or a reply of 4 bytes or fewer gives a null response, which onWUPTaskSuccess
        // then receives as is.
        if (data == null || data.length <= 4)
            return response;

        // get origin error code
        UniPacket uniPacketS = new UniPacket();
        try {
            uniPacketS.setEncodeName("UTF-8");
            // Decode errors are swallowed, so the return-code lookup below runs on whatever the
            // packet holds.
            uniPacketS.decode(data);
        } catch (Exception e) {
        } catch (java.lang.OutOfMemoryError e) {
        }

        // Defaults to 0; the lookup below sets it, with or without a class loader.
        Integer ret = 0;
        ClassLoader cl = request.getClassLoader();
        // Without a class loader, a failed lookup or cast returns a null response. With one, the
        // exception escapes to the caller, where handleWupTaskSuccess turns it into a failure
        // callback.
        if (cl == null) {
            try {
                ret = (Integer) uniPacketS.get("");
            } catch (Exception e) {
                return response;
            }
        } else {
            ret = (Integer) uniPacketS.get("", false, cl);
        }


        if (cl != null) {
            response = new WUPResponse(uniPacketS, cl);
        } else {
            response = new WUPResponse(uniPacketS);
        }

        //  add for handle extend data object

       UniPacketEx uniPacketSE = new UniPacketEx();
       // A second decode of the same bytes as UniPacketEx sets the context feature only when that
       // packet's own return code is 0. Every error here is swallowed, so the response is still
       // returned without the feature.
       try {
            uniPacketSE.setEncodeName("utf8");
            uniPacketSE.decode(data);
            Integer retEx = 0;
            if (cl == null) {
                retEx = (Integer) uniPacketSE.get("");
            } else {
                retEx = (Integer) uniPacketSE.get("", false, cl);
            }

            if (retEx != null && retEx == 0)
                response.setContextFeature(uniPacketSE.getContext("CMD_FEATURE"));
        } catch (Exception e) {
        } catch (java.lang.OutOfMemoryError e) {
        }

        // ret is null when the lookup yields null, and isSuccess treats that as failure.
        response.setReturnCode(ret);
        return response;
    }

}
