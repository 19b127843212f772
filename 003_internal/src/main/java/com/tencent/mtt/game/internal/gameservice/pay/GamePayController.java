/*
 * Runs an in-game purchase from order creation through deduction or recharge, and reports each
 * outcome as JSON to the caller's ValueCallback. createOrder or pay stores the callback and sends
 * a createOrder HTTPS request through GameHttpsTaskProxy. Replies and failures come back through
 * onHttpsTaskSuccess and onHttpsTaskFail, which handleOrderResponse or reportFailure route to the
 * create, confirm or cancel callback. createOrderCallback then either shows ConfirmPayView or
 * starts a recharge through GamePayMidasHelper; recharge results return through the onMidasPay
 * methods or onActivityResult to rechargeCallBack. The credentials parsed by requestCreateOrder
 * are reused by every later request, so an order must be created before cancel, confirm or
 * recharge.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameservice.GamePlayerDefaultService;
import com.tencent.mtt.game.internal.gameservice.account.GameAccountManager;
import com.tencent.mtt.game.internal.gameservice.account.LoadingDialog;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsCertificatesUtils;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsRequest;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsResponse;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsTaskProxy;
import com.tencent.mtt.game.internal.gameservice.network.IGameHttpsRequestCallBack;
import com.tencent.mtt.game.internal.gameservice.utils.GameThreadUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for its own HTTPS requests, for activity results passed on by
 * GamePlayerDefaultService, and for GamePayMidasHelper order events, so every asynchronous step of
 * a purchase ends in one of its methods.
 */
public class GamePayController implements Handler.Callback, GamePlayerDefaultService.onActivityResultListener, IGameHttpsRequestCallBack, GamePayMidasHelper.IMidasOrderRequestListener {

    /**
     * Tags stored on each GameHttpsRequest with setType and read back when the reply arrives. This
     * class only sets the create, cancel and confirm types; each _H5 variant differs from its
     * plain one only by the h5Call flag it writes into the callback JSON.
     */
    public static final byte REQUEST_TYPE_NOTHING = 0x00;
    public static final byte REQUEST_TYPE_GET_ROOT_PUBLICK_KEY = 0x01;
    public static final byte REQUEST_TYPE_GET_APP_PUBLICK_KEY = 0x02;
    public static final byte REQUEST_TYPE_BEGIN_SESSION = 0x03;
    public static final byte REQUEST_TYPE_SECURE_CALL = 0x04;
    public static final byte REQUEST_TYPE_QUERY_ACCOUNT_COINT = 0x05;
    public static final byte REQUEST_TYPE_QUERY_ACCOUNT_ORDER = 0x06;
    public static final byte REQUEST_TYPE_CREATE_ORDER = 0x07;
    public static final byte REQUEST_TYPE_CANCEL_ORDER = 0x08;
    public static final byte REQUEST_TYPE_CONFIRM_ORDER = 0x09;
    public static final byte REQUEST_TYPE_REQUEST_RECHARGE = 0x0a;
    public static final byte REQUEST_TYPE_QUERY_ACCOUNT_COINT_H5 = 0x32;
    public static final byte REQUEST_TYPE_QUERY_ACCOUNT_ORDER_H5 = 0x33;
    public static final byte REQUEST_TYPE_CREATE_ORDER_H5 = 0x34;
    public static final byte REQUEST_TYPE_CANCEL_ORDER_H5 = 0x35;
    public static final byte REQUEST_TYPE_CONFIRM_ORDER_H5 = 0x36;
    public static final byte REQUEST_TYPE_REQUEST_RECHARGE_H5 = 0x37;

    /**
     * Bound to the main looper with this class as its callback; handleMessage returns false for
     * every message.
     */
    private Handler mHandler;
    private static GamePayController sInstance = null;
    private String currentOrderNo = null;

    /**
     * Receives result JSON from every path that reports to the caller. createOrder sets it and
     * confirmOrderCallback clears it, so a result arriving after a confirm reaches no one until
     * createOrder is called again.
     */
    private ValueCallback<JSONObject> resultCallback = null;
    /**
     * Set by createOrder; startRecharge copies it into the recharge data as payItem.
     */
    private String payItem = null;
    /**
     * Set by createOrder and passed to ConfirmPayView for display.
     */
    String payInfo = null;
    /**
     * Optional; copied into each CouponInfo as mCurrentGame and empty when the caller omits it.
     */
    private String gameName = null;

    /**
     * Filled by requestCreateOrder and sent again as stUserInfo by cancel, confirm and recharge;
     * they stay null until a create order request has been parsed.
     */
    private String appSig = null;
    private String appId = null;
    private String url = null;
    private String appSigData = null;

    /**
     * Besides stUserInfo, qbOpenId is the sign key for each request and the key
     * jumpToRechargeInMainProcess uses to find the account.
     */
    private String qbOpenId = null;
    private String qbOpenKey = null;

    /**
     * Last vPCouponInfo array seen by createOrderCallback; it may be null when the reply carried
     * no coupons.
     */
    private JSONArray couponArray = null;

    /**
     * Hosts the loading dialog, the confirm view and the certificate dialog; createOrderCallback
     * does nothing when it is null.
     */
    Activity activity = null;

    /**
     * The JSON given to pay, kept so getPayJson can return it.
     */
    private JSONObject payJson = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Set when the user presses back on the loading dialog; createOrderCallback checks it before
     * recharging on its own.
     */
    private boolean cancelled = false;
    /**
     * Copied from the last successful request and set on each new one, so a certificate choice
     * made once carries over to the rest of the flow.
     */
    private boolean trustCertificate = false;

    /**
     * Created again for each recharge in jumpToRechargeInMainProcess.
     */
    private GamePayMidasHelper midasHelper = null;

    private static final String TAG = GamePayController.class.getSimpleName();
    /**
     * Answers whether the host supports the payment SDK and which offer id it uses; both feed
     * sMdsAppid when an order is created.
     */
    private IGamePlayerDefaultServiceClient serviceClient = null;
    /**
     * Gives the pay server name through GameUtils and the optional channel ch; it may be null,
     * which only drops sChannel.
     */
    private GameStartInfo startInfo = null;

    /**
     * The loading dialog appears at construction, before any request, so the user can press back
     * while the create order request is still running.
     */
    public GamePayController(Activity activity, IGamePlayerDefaultServiceClient serviceClient, GameStartInfo gameStartInfo) {
        this.activity = activity;
        this.serviceClient = serviceClient;
        this.startInfo = gameStartInfo;

        mHandler = new Handler(Looper.getMainLooper(), this);
        showLoadingDialog();
    }

    /**
     * Builds the dialog only once; if it already exists it is just shown again.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.updateText(TESResources.getString("game_player_paying"));
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back sends RET_CANCEL right away; the order itself is cancelled later, when
                    // createOrderCallback sees the cancelled flag.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        cancelled = true;
                        sendResult(GameResultCode.RET_CANCEL, "user cancel", 0);
                    }
                    // Returning true consumes every key, back included, so the dialog never closes
                    // by itself; sendResult dismisses it.
                    return true;
                }
            });
        }
        loadingDialog.show();
    }

    /**
     * Builds {result, msg, realSaveNum}, closes the dialog and hands the JSON to resultCallback if
     * one is set. Used for local errors and cancels, where the server gave no fields to pass on.
     */
    private void sendResult(int result, String msg, int realSaveNum) {
        dismissLoadingDialog();
        JSONObject retJson = new JSONObject();
        JSONUtils.putJsonValueSafe(retJson, "result", result);
        JSONUtils.putJsonValueSafe(retJson, "msg", msg);
        JSONUtils.putJsonValueSafe(retJson, "realSaveNum", realSaveNum);
        if (null != resultCallback) {
            resultCallback.onReceiveValue(retJson);
        }
    }

    /**
     * Every key read with getString or getBoolean is required: appid, appsig, qbopenid, qbopenkey,
     * payInfo, payItem, reqTime, customMeta, appSigData, url and h5Call. A missing key throws
     * JSONException and ends in RET_FAILED "Json parse error". The credentials are saved to fields
     * before sending, because cancel, confirm and recharge read them from there.
     */
    private void requestCreateOrder(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            String appId = jsonData.getString("appid");
            String appSig = jsonData.getString("appsig");
            qbOpenId = jsonData.getString("qbopenid");
            qbOpenKey = jsonData.getString("qbopenkey");
            String payInfo = jsonData.getString("payInfo");
            String payItem = jsonData.getString("payItem");
            // reqTime arrives as a string and is parsed into the long lReqTime, so a value like
            // "1700000000" becomes the number 1700000000.
            long reqTime = Long.parseLong(jsonData.getString("reqTime"));
            String customMeta = jsonData.getString("customMeta");
            this.appSig = appSig;
            this.appId = appId;
            this.appSigData = jsonData.getString("appSigData");
            this.url = jsonData.getString("url");
            boolean h5Call = jsonData.getBoolean("h5Call");

            JSONObject createOrderData = new JSONObject();
            createOrderData.put("lReqTime", reqTime);
            createOrderData.put("sCustomMeta", customMeta);
            createOrderData.put("sPayInfo", payInfo);
            createOrderData.put("sPayItem", payItem);

            // A host without payment support, or one whose offer id is empty, gets the fixed
            // default id; otherwise the host's own offer id is sent.
            if (!serviceClient.getHostMidasSupport()) {
                createOrderData.put("sMdsAppid", "YOUR_MIDAS_APP_ID");
            } else {
                String midasId = serviceClient.getHostMidasOfferId();
                if (TextUtils.isEmpty(midasId)) {
                    createOrderData.put("sMdsAppid", "YOUR_MIDAS_APP_ID");
                } else {
                    createOrderData.put("sMdsAppid", midasId);
                }
            }
            // sChannel is added only when startInfo exists and its ch is not empty.
            if (startInfo != null && !TextUtils.isEmpty(startInfo.ch)) {
                createOrderData.put("sChannel", startInfo.ch);
            }
            // The same five user fields are rebuilt from the saved fields by requestCancelOrder,
            // requestReceiveDeduct and startRecharge.
            JSONObject userinfo = new JSONObject();
            userinfo.put("sAppSig", appSig);
            userinfo.put("sUrl", jsonData.getString("url"));
            userinfo.put("sAppid", appId);
            userinfo.put("sQBOpenKey", jsonData.getString("qbopenkey"));
            userinfo.put("sQBOpenid", jsonData.getString("qbopenid"));
            createOrderData.put("stUserInfo", userinfo);

            // The body names the server object and function again inside the envelope, next to the
            // data, as the request setters also do.
            JSONObject createOrderObj = new JSONObject();
            createOrderObj.put("obj", GameUtils.getGamePayServer(startInfo));
            createOrderObj.put("func", "createOrder");
            createOrderObj.put("data", createOrderData);

            // The type travels with the request so handleOrderResponse or reportFailure can choose
            // the create order branch and set h5Call to match.
            byte type = h5Call ? REQUEST_TYPE_CREATE_ORDER_H5 : REQUEST_TYPE_CREATE_ORDER;
            GameHttpsRequest request = new GameHttpsRequest();
            request.setServerName(GameUtils.getGamePayServer(startInfo));
            request.setFuncName("createOrder");
            request.setHttpsCallBack(this);
            // The user's qbOpenId is the sign key here, as it is in the cancel and confirm
            // requests.
            request.setSignKey(qbOpenId);
            request.put(createOrderObj);
            request.setType(type);
            request.setTrustCertificate(trustCertificate);
            GameHttpsTaskProxy.send(request);
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "Json parse error", 0);
            GamePlayerStatistics.getInstance().statEvent(4, 1, 500, 0, "json parse error " + e.getMessage());
        }
    }

    /**
     * Clears the reference after dismissing, so repeated calls do nothing and a later
     * showLoadingDialog builds a fresh dialog.
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * data must carry orderNo and h5Call. createOrderCallback passes its own input string, which
     * handleOrderResponse filled with both keys, so the same order and H5 mode are cancelled.
     */
    private void requestCancelOrder(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            String orderNo = jsonData.getString("orderNo");
            boolean h5Call = jsonData.getBoolean("h5Call");
            JSONObject requestData = new JSONObject();
            requestData.put("sOrderNo", orderNo);
            JSONObject userInfo = new JSONObject();
            // These fields are only set once requestCreateOrder has run; they are read from the
            // saved state, not from data.
            userInfo.put("sAppSig", appSig);
            userInfo.put("sUrl", url);
            userInfo.put("sAppid", appId);
            userInfo.put("sQBOpenKey", qbOpenKey);
            userInfo.put("sQBOpenid", qbOpenId);
            requestData.put("stUserInfo", userInfo);

            JSONObject retJson = new JSONObject();
            retJson.put("obj", GameUtils.getGamePayServer(startInfo));
            retJson.put("func", "userCancelOrder");
            retJson.put("data", requestData);
            byte type = h5Call ? REQUEST_TYPE_CANCEL_ORDER_H5 : REQUEST_TYPE_CANCEL_ORDER;

            GameHttpsRequest request = new GameHttpsRequest();
            request.setServerName(GameUtils.getGamePayServer(startInfo));
            request.setFuncName("userCancelOrder");
            request.setHttpsCallBack(this);
            request.setSignKey(qbOpenId);
            request.put(retJson);
            request.setType(type);
            request.setTrustCertificate(trustCertificate);
            GameHttpsTaskProxy.send(request);
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "json parse error", 0);
        }
    }

    /**
     * Sends receiveDeductConfirm for orderNo with the current time in milliseconds as lReqTime.
     * Returns true once the request has been given to the proxy, or false after a JSON error,
     * which has already been reported as RET_FAILED.
     */
    private boolean requestReceiveDeduct(String data, CouponInfo couponInfo) {
        try {
            GamePlayerStatistics.getInstance().statEvent(5, 2, -1, 0, "");
            JSONObject jsonData = new JSONObject(data);
            String orderNo = jsonData.getString("orderNo");
            boolean h5Call = jsonData.getBoolean("h5Call");
            JSONObject requestData = new JSONObject();
            requestData.put("sOrderNo", orderNo);
            requestData.put("lReqTime", System.currentTimeMillis());
            // Only the chosen coupon's number goes into vPaymentCoupon, so at most one coupon is
            // sent per confirm.
            if (null != couponInfo) {
                JSONArray couponArray = new JSONArray();
                couponArray.put(couponInfo.mCouponNo);
                requestData.put("vPaymentCoupon", couponArray);
            }
            JSONObject userInfo = new JSONObject();
            userInfo.put("sAppSig", appSig);
            userInfo.put("sUrl", url);
            userInfo.put("sAppid", appId);
            userInfo.put("sQBOpenKey", qbOpenKey);
            userInfo.put("sQBOpenid", qbOpenId);
            requestData.put("stUserInfo", userInfo);
            JSONObject request = new JSONObject();
            request.put("obj", GameUtils.getGamePayServer(startInfo));
            request.put("func", "receiveDeductConfirm");
            request.put("data", requestData);
            byte type = h5Call ? REQUEST_TYPE_CONFIRM_ORDER_H5 : REQUEST_TYPE_CONFIRM_ORDER;

            GameHttpsRequest httpsRequest = new GameHttpsRequest();
            httpsRequest.setServerName(GameUtils.getGamePayServer(startInfo));
            httpsRequest.setFuncName("receiveDeductConfirm");
            httpsRequest.setHttpsCallBack(this);
            httpsRequest.setSignKey(qbOpenId);
            httpsRequest.put(request);
            httpsRequest.setType(type);
            httpsRequest.setTrustCertificate(trustCertificate);
            GameHttpsTaskProxy.send(httpsRequest);
            GamePlayerStatistics.getInstance().statEvent(5, 0, -1, 0, "");
            return true;
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "json parse error", 0);
            GamePlayerStatistics.getInstance().statEvent(5, 1,
                    600, 0, "json parse error " + e.getMessage());
        }
        return false;
    }

    /**
     * Turns a failed HTTPS task into the JSON a server reply would have produced, with the HTTP
     * code as sResult, so failures reach resultCallback through the same callbacks. Types other
     * than create, confirm and cancel are ignored.
     */
    void reportFailure(int errorCode, String errorMessage, byte type) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("result", GameResultCode.RET_FAILED);
            jsonData.put("msg", errorMessage);
            jsonData.put("sResult", errorCode);

            switch (type) {
                case REQUEST_TYPE_CONFIRM_ORDER:
                case REQUEST_TYPE_CONFIRM_ORDER_H5:
                    jsonData.put("h5Call", type == REQUEST_TYPE_CONFIRM_ORDER_H5);
                    confirmOrderCallback(jsonData.toString());
                    break;
                case REQUEST_TYPE_CREATE_ORDER:
                case REQUEST_TYPE_CREATE_ORDER_H5:
                    jsonData.put("h5Call", type == REQUEST_TYPE_CREATE_ORDER_H5);
                    createOrderCallback(jsonData.toString());
                    break;
                // cancelOrderCallback overwrites result with RET_CANCEL, so a failed cancel
                // request still reports RET_CANCEL and keeps the error in sResult and msg.
                case REQUEST_TYPE_CANCEL_ORDER:
                case REQUEST_TYPE_CANCEL_ORDER_H5:
                    jsonData.put("h5Call", type == REQUEST_TYPE_CANCEL_ORDER_H5);
                    cancelOrderCallback(jsonData.toString());
                    break;
            }
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "json parse error", 0);
        }
    }

    /**
     * Maps the server's iResult to a GameResultCode and copies the reply fields the callbacks
     * read. For create order, iResult 0 or 9 is success, 3 asks for a token refresh and anything
     * else fails; confirm and cancel treat only 0 as success. The raw iResult is always kept as
     * sResult, so iResult 9 gives RET_SUCCESS with sResult 9.
     */
    void handleOrderResponse(String data, byte type) {
        try {
            JSONObject jsonData = new JSONObject(data);
            JSONObject callbackJson = new JSONObject();
            int iResult;

            switch (type) {
                case REQUEST_TYPE_CREATE_ORDER:
                case REQUEST_TYPE_CREATE_ORDER_H5:
                    callbackJson.put("h5Call", type == REQUEST_TYPE_CREATE_ORDER_H5);
                    iResult = jsonData.getInt("iResult");
                    if (iResult == 0 || iResult == 9) {
                        callbackJson.put("result", GameResultCode.RET_SUCCESS);
                    } else if (iResult == 3) {
                        callbackJson.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
                    } else {
                        callbackJson.put("result", GameResultCode.RET_FAILED);
                    }
                    callbackJson.put("sResult", iResult);
                    // sErrMsg, sOrderNo, lPayAmount, lRechargeAmount, lCoin, sCustomMeta and
                    // lRmbPayAmount are required; if any is missing the catch below reports "data
                    // parse error".
                    callbackJson.put("msg", jsonData.getString("sErrMsg"));
                    callbackJson.put("orderNo", jsonData.getString("sOrderNo"));
                    callbackJson.put("payAmount", jsonData.getLong("lPayAmount"));
                    callbackJson.put("rechargeAmount", jsonData.getLong("lRechargeAmount"));
                    callbackJson.put("coins", jsonData.getLong("lCoin"));
                    callbackJson.put("customMeta", jsonData.getString("sCustomMeta"));
                    callbackJson.put("rmbPayAmount", jsonData.getLong("lRmbPayAmount"));
                    // optJSONArray returns null when vCouponInfo is absent, and put with a null
                    // value leaves the key out, so createOrderCallback then finds no coupons.
                    callbackJson.put("vPCouponInfo", jsonData.optJSONArray("vCouponInfo"));
                    if (jsonData.optJSONObject("stMdsInfo") != null) {
                        callbackJson.put("legacyMdsAppId", jsonData.optJSONObject("stMdsInfo").optString("sMdsAppId"));
                    }
                    // coinsUnit is taken from sGoodsDesc only when stIosOrderInfo is present;
                    // otherwise it is absent and createOrderCallback's optString gives an empty
                    // string.
                    JSONObject iosOrderJSON = jsonData.optJSONObject("stIosOrderInfo");
                    if (iosOrderJSON != null) {
                        callbackJson.put("coinsUnit", iosOrderJSON.optString("sGoodsDesc"));
                    }
                    // The cent amounts are optional and default to 0, but createOrderCallback
                    // reads them with getLong, so writing the 0 here keeps that read from failing.
                    callbackJson.put("payCentAmount", jsonData.optLong("lPayCentAmount", 0));
                    callbackJson.put("rechargeCentAmount", jsonData.optLong("lRechargeCentAmount", 0));
                    callbackJson.put("centCoin", jsonData.optLong("lCentCoin", 0));
                    createOrderCallback(callbackJson.toString());
                    break;
                case REQUEST_TYPE_CONFIRM_ORDER:
                case REQUEST_TYPE_CONFIRM_ORDER_H5:
                    callbackJson.put("h5Call", type == REQUEST_TYPE_CONFIRM_ORDER_H5);
                    iResult = jsonData.getInt("iResult");
                    if (iResult == 0) {
                        callbackJson.put("result", GameResultCode.RET_SUCCESS);
                    } else if (iResult == 3) {
                        callbackJson.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
                    } else {
                        callbackJson.put("result", GameResultCode.RET_FAILED);
                    }
                    callbackJson.put("sResult", iResult);
                    callbackJson.put("msg", jsonData.getString("sErrMsg"));

                    confirmOrderCallback(callbackJson.toString());
                    break;
                case REQUEST_TYPE_CANCEL_ORDER:
                case REQUEST_TYPE_CANCEL_ORDER_H5:
                    callbackJson.put("h5Call", type == REQUEST_TYPE_CANCEL_ORDER_H5);
                    iResult = jsonData.getInt("iResult");
                    if (iResult == 0) {
                        callbackJson.put("result", GameResultCode.RET_SUCCESS);
                    } else if (iResult == 3) {
                        callbackJson.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
                    } else {
                        callbackJson.put("result", GameResultCode.RET_FAILED);
                    }
                    callbackJson.put("sResult", iResult);
                    callbackJson.put("msg", jsonData.getString("sErrMsg"));

                    cancelOrderCallback(callbackJson.toString());
                    break;
            }
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "data parse error", 0);
            switch (type) {
                case REQUEST_TYPE_CREATE_ORDER:
                case REQUEST_TYPE_CREATE_ORDER_H5:
                    GamePlayerStatistics.getInstance().statEvent(4, 1,
                            500, 0, "json parse error " + e.getMessage());
                    break;
                case REQUEST_TYPE_CONFIRM_ORDER:
                case REQUEST_TYPE_CONFIRM_ORDER_H5:
                    GamePlayerStatistics.getInstance().statEvent(6, 1,
                            700, 0, "json parse error " + e.getMessage());
                    break;
            }
        }
    }


    /**
     * The extra statistics event is logged only when the deduct request was actually sent.
     */
    void confirmDeduct(String data, CouponInfo couponInfo) {
        if (requestReceiveDeduct(data, couponInfo)) {
            GamePlayerStatistics.getInstance().statEvent(6, 2, -1, 0, "");
        }
    }

    /**
     * data is the create order result from createOrderCallback, which holds orderNo and the
     * amounts. payToken and reqTime are blanked and payItem is restored from createOrder before
     * GamePayMidasHelper gets it. Any exception, not only JSON ones, ends in RET_FAILED.
     */
    void startRecharge(JSONObject data, CouponInfo couponInfo) {
        try {
            GamePlayerStatistics.getInstance().statEvent(7, 2, -1, 0, "");
            JSONObject jsonData = new JSONObject(data.toString()); // make a copy before operate
            jsonData.put("payToken", "");
            jsonData.put("reqTime", "");
            jsonData.put("payItem", payItem);

            JSONObject midasRequestData = new JSONObject();
            midasRequestData.put("sAppSig", appSig);
            midasRequestData.put("sUrl", url);
            midasRequestData.put("sAppid", appId);
            midasRequestData.put("sQBOpenKey", qbOpenKey);
            midasRequestData.put("sQBOpenid", qbOpenId);

            // A false result means no account with a qbId matched qbOpenId; RET_NEED_RELOGIN has
            // already been sent by then.
            boolean success = jumpToRechargeInMainProcess(jsonData, midasRequestData, couponInfo);
            if (success) {
                GamePlayerStatistics.getInstance().statEvent(7, 0, -1, 0,
                        null != couponInfo ? couponInfo.mCouponNo + ":" + couponInfo.mCoin : "");
            } else {
                GamePlayerStatistics.getInstance().statEvent(7, 1,
                        800, 0, "Qbid is empty");
            }
        } catch (Exception e) {
            sendResult(GameResultCode.RET_FAILED, "json parse error", 0);
            GamePlayerStatistics.getInstance().statEvent(7, 1,
                    800, 0, "json parse error " + e.getMessage());
        }
    }


    public void cancelOrder(String data) {
        requestCancelOrder(data);
    }

    /**
     * Always replaces result with RET_CANCEL and forwards the rest of the reply, such as sResult
     * and msg. Unlike confirmOrderCallback it leaves resultCallback set.
     */
    public void cancelOrderCallback(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            jsonData.put("result", GameResultCode.RET_CANCEL);
            dismissLoadingDialog();
            if (null != resultCallback) {
                resultCallback.onReceiveValue(jsonData);
            }
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "json parse error", 0);
        }
    }

    /**
     * Forwards the reply as it is, then logs success or failure from its result field. The
     * callback is cleared afterwards in every case, including a parse error, which ends the flow
     * for this controller.
     */
    public void confirmOrderCallback(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            dismissLoadingDialog();
            if (null != resultCallback) {
                resultCallback.onReceiveValue(jsonData);
            }
            if (jsonData.optInt("result") == GameResultCode.RET_SUCCESS) {
                GamePlayerStatistics.getInstance().statEvent(6, 0,
                        -1, jsonData.optInt("sResult", 0), jsonData.optString("msg", ""));
            } else {
                GamePlayerStatistics.getInstance().statEvent(6, 1,
                        700,
                        jsonData.optInt("sResult", 0), jsonData.optString("msg", ""));
            }

        } catch (JSONException e) {
            GamePlayerStatistics.getInstance().statEvent(6, 1,
                    700, 0, "json parse error " + e.getMessage());
            sendResult(GameResultCode.RET_FAILED, "json parse failed", 0);
        }
        currentOrderNo = null;
        resultCallback = null;
    }

    /**
     * The callback is stored before parsing, so a missing payItem or payInfo is still reported to
     * it as RET_FAILED. requestCreateOrder gets a copy with h5Call false and appSigData empty, so
     * the caller's JSON is left unchanged and must hold the other keys requestCreateOrder
     * requires.
     */
    public void createOrder(JSONObject jsonObject, ValueCallback<JSONObject> valueCallback) {
        resultCallback = valueCallback;
        try {
            GamePlayerStatistics.getInstance().statEvent(4, 2, -1, 0, "");
            payItem = jsonObject.getString("payItem");
            payInfo = jsonObject.getString("payInfo");
            gameName = jsonObject.optString("gameName", "");
            JSONObject requestJson = new JSONObject(jsonObject.toString());
            requestJson.put("h5Call", false);
            requestJson.put("appSigData", "");
            requestCreateOrder(requestJson.toString());
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "Json parse error", 0);
            GamePlayerStatistics.getInstance().statEvent(4, 1, 500, 0, "json parse error " + e.getMessage());
        }
    }

    /**
     * Reads the JSON built by handleOrderResponse or reportFailure. On success it decides between
     * the confirm view and a direct recharge. A token refresh request or a failure is passed to
     * resultCallback instead.
     */
    public void createOrderCallback(final String data) {
        if (activity != null) {
            try {
                JSONObject result = new JSONObject(data);
                int ret = result.getInt("result");
                if (ret == GameResultCode.RET_SUCCESS) {
                    final String orderNo = result.getString("orderNo");
                    final long payAmount = result.getLong("payAmount");
                    final long rechargeAmount = result.getLong("rechargeAmount");
                    final long rmbPayAmount = result.getInt("rmbPayAmount");
                    final long coins = result.getLong("coins");
                    final boolean h5Call = result.getBoolean("h5Call");
                    // Defaults to 10 when lRmbExchange is absent, then goes to ConfirmPayView as
                    // macroCoin.
                    final int macroCoin = result.optInt("lRmbExchange", 10);
                    final String coinUnit = result.optString("coinsUnit");

                    final long payCentAmount = result.getLong("payCentAmount");
                    final long rechargeCentAmount = result.getLong("rechargeCentAmount");
                    final long centCoin = result.getLong("centCoin");

                    // Only coupons with chStatus 0 are kept. The map is keyed by sCouponNo, so a
                    // repeated coupon number keeps the last entry. A coupon missing any required
                    // key throws, and the whole result becomes a parse error.
                    couponArray = result.optJSONArray("vPCouponInfo");
                    final Map<String, CouponInfo> couponMap = new HashMap<String, CouponInfo>();
                    if (null != couponArray && couponArray.length() > 0) {
                        for (int i = 0; i < couponArray.length(); ++i) {
                            JSONObject couponJson = couponArray.getJSONObject(i);
                            CouponInfo couponInfo = new CouponInfo();
                            couponInfo.mCurrentGame = gameName;
                            couponInfo.mCoin = couponJson.getInt("lCoin");
                            couponInfo.mCouponName = couponJson.getString("sCouponName");
                            couponInfo.mCouponNo = couponJson.getString("sCouponNo");
                            couponInfo.mRule = couponJson.optString("sRule", "");
                            couponInfo.mValidDay = couponJson.getInt("lValidDay");
                            couponInfo.mEnableCombined = couponJson.getInt("chEnableCombined");
                            couponInfo.mStatus = couponJson.getInt("chStatus");
                            if (couponInfo.mStatus == 0) {
                                couponInfo.mSupportGames = 0;
                                // mSupportGames stays 0 unless chAppIdListFlag is 1 and vAppIdList
                                // exists, in which case it is that list's length.
                                if (couponJson.optInt("chAppIdListFlag", 0) == 1) {
                                    JSONArray appIdArray = couponJson.optJSONArray("vAppIdList");
                                    if (appIdArray != null) {
                                        couponInfo.mSupportGames = appIdArray.length();
                                    }
                                }
                                // Falls back to now in seconds plus lValidDay days when
                                // lInvalidTime is absent; lValidDay 7 gives now + 604800.
                                couponInfo.mDeadline = couponJson.optLong("lInvalidTime", System.currentTimeMillis() / 1000 + couponInfo.mValidDay * 24 * 60 * 60);
                                couponMap.put(couponInfo.mCouponNo, couponInfo);
                            }
                        }
                    }
                    // The confirm view appears when any usable coupon exists or either coin
                    // balance is positive. With no coupons and coins and centCoin both 0, the flow
                    // goes straight to recharge.
                    if (couponMap.size() > 0 || coins > 0 || centCoin > 0)
                    {
                        GameThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view is attached to the activity's decor view, which this
                                // code casts to FrameLayout.
                                FrameLayout content = (FrameLayout) activity.getWindow().getDecorView();
                                ConfirmPayView rechargeView = new ConfirmPayView(activity, new IConfirmPayViewListener() {
                                    @Override
                                    public void OnCancelPay() {
                                        // data still carries orderNo and h5Call, so the order
                                        // shown in the view is the one cancelled.
                                        cancelOrder(data);
                                        // The cancel is logged under the recharge event when any
                                        // recharge amount was due, and under the deduct event
                                        // otherwise.
                                        if (rechargeAmount > 0 || rechargeCentAmount > 0) {
                                            GamePlayerStatistics.getInstance().statEvent(7, 2, -1, 0, "");
                                            GamePlayerStatistics.getInstance().statEvent(7, 1, 0, 0, "");
                                        } else {
                                            GamePlayerStatistics.getInstance().statEvent(5, 2, -1, 0, "");
                                            GamePlayerStatistics.getInstance().statEvent(5, 1, 0, 0, "");
                                        }
                                    }

                                    @Override
                                    public void OnConfirmPay(boolean isRecharge, CouponInfo couponInfo) {
                                        if (isRecharge) {
                                            startRecharge(result, couponInfo);
                                        } else {
                                            confirmDeduct(data, couponInfo);
                                        }
                                    }
                                });
                                rechargeView.setUserPayInfo(couponMap,  coins, payAmount, centCoin, payInfo, macroCoin, coinUnit);
                                rechargeView.showConfirmPayView(content);
                            }
                        });
                    } else {
                        // If the user pressed back while loading, RET_CANCEL was already sent from
                        // the dialog; this branch only asks the server to cancel the order.
                        if (!cancelled) {
                            startRecharge(result, null);
                        } else {
                            cancelOrder(data);
                            GamePlayerStatistics.getInstance().statEvent(7, 2, -1, 0, "");
                            GamePlayerStatistics.getInstance().statEvent(7, 1, 0, 0, "Canceled when loading");
                        }
                    }

                    // stat
                    GamePlayerStatistics.getInstance().statEvent(4, 0, -1,
                            result.optInt("sResult", 0), null == couponMap ? "" : "coupons:" + couponMap.size());
                } else if (ret == GameResultCode.RET_NEED_REFRESH_TOKEN) {
                    // Parses data again and forwards it with result set to RET_NEED_REFRESH_TOKEN,
                    // so the caller gets the reply's sResult and msg along with the code.
                    JSONObject retJson = new JSONObject(data);
                    retJson.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
                    dismissLoadingDialog();
                    if (null != resultCallback) {
                        resultCallback.onReceiveValue(retJson);
                    }

                    GamePlayerStatistics.getInstance().statEvent(4, 1,
                            502, result.optInt("sResult", 0), result.optString("msg", ""));
                } else {
                    // The failure JSON is forwarded as it is, so the caller sees the server's
                    // sResult and msg.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (null != resultCallback) {
                        resultCallback.onReceiveValue(result);
                    }

                    GamePlayerStatistics.getInstance().statEvent(4, 1,
                            500, result.optInt("sResult", 0), result.optString("msg", ""));
                }

            } catch (JSONException e) {
                GamePlayerStatistics.getInstance().statEvent(4, 1,
                        500, 0, "json parse error " + e.getMessage());
                sendResult(GameResultCode.RET_FAILED, "json parse error", 0);
            }
            // Runs after every branch; for the confirm view it may run before the posted Runnable
            // has shown the view.
            dismissLoadingDialog();
        }
    }

    /**
     * No message is handled here, so the main looper Handler has no effect.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    public JSONObject getPayJson() {
        return payJson;
    }


    /**
     * Looks up the account by the sQBOpenid in userData. Only an account with a non-empty qbId
     * starts a recharge, on a new GamePayMidasHelper; otherwise RET_NEED_RELOGIN is sent and false
     * is returned.
     */
    public boolean jumpToRechargeInMainProcess(JSONObject rechargeData, JSONObject userData, CouponInfo activite) {
        boolean success = false;
        String qbOpenId = JSONUtils.getStringSafe(userData, "sQBOpenid");
        GameUserInfo userInfo = GameAccountManager.getInstance().getGameAccountByQbOpenId(qbOpenId);
        if (null != userInfo && !TextUtils.isEmpty(userInfo.qbId)) {
            midasHelper = new GamePayMidasHelper(this, activity, serviceClient, startInfo);
            midasHelper.recharge(rechargeData, userData, activite, userInfo.qbId, false);
            success = true;
        } else {
            sendResult(GameResultCode.RET_NEED_RELOGIN, "QbId is empty.", 0);
        }

        return success;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled. A result other than RESULT_OK, or a null intent, becomes
        // result 2, which rechargeCallBack maps to RET_CANCEL with realSaveNum 0.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                String json = null;
                try {
                    // An exception while reading the extra leaves json null, which is reported as
                    // RET_FAILED below.
                    json = data.getStringExtra("json");
                } catch (Exception e) {
                }
                if (null == json) {
                    sendResult(GameResultCode.RET_FAILED, "failed", 0);
                    return;
                }
                JSONObject result = JSONUtils.convertJsonSafa(json);
                rechargeCallBack(result.toString());
            } else {
                JSONObject result = new JSONObject();
                JSONUtils.putJsonValueSafe(result, "result", 2);
                JSONUtils.putJsonValueSafe(result, "realSaveNum", 0);
                rechargeCallBack(result.toString());
            }
        }
    }

    @Override
    public void onHttpsAlert(GameHttpsRequest request) {
        // Shows the certificate prompt with the default listener; this class decides nothing
        // itself here.
        GameHttpsCertificatesUtils.showCertificateNotifyDialog(activity, request, GameHttpsCertificatesUtils.getDefaultUserCertificatesListener());
    }

    @Override
    public void onHttpsTaskFail(GameHttpsRequest request) {
        // The HTTP response code becomes sResult and the failure reason becomes msg in the JSON
        // that reportFailure routes by request type.
        reportFailure(request.getHttpRspCode(), request.getFailedReason(), request.getType());
    }

    @Override
    public void onHttpsTaskSuccess(GameHttpsRequest request, GameHttpsResponse response) {
        // Keeps the trust decision from the request that succeeded, so the requests that follow in
        // this purchase use it too.
        trustCertificate = request.getTrustCertificate();
        // Only the "rsp" object of the response is parsed by handleOrderResponse.
        JSONObject jsonData = response.getResponseData("rsp");
        handleOrderResponse(jsonData.toString(), request.getType());
    }

    @Override
    public void onMidasPayCancel() {
        // A payment SDK cancel skips rechargeCallBack and sends RET_CANCEL with realSaveNum 0.
        sendResult(GameResultCode.RET_CANCEL, "user cancel", 0);
    }

    @Override
    public void onMidasPayFailed(JSONObject payResult) {
        // Failed and successful payments both go through rechargeCallBack, which sets the code
        // from the payResult's own result field.
        rechargeCallBack(payResult.toString());
    }

    @Override
    public void onMidasPayPrepair() {
    }

    @Override
    public void onMidasPayPrepairFinish() {
        // Closes the loading dialog once the helper's preparation has finished.
        dismissLoadingDialog();
    }

    @Override
    public void onMidasPaySuccess(JSONObject payResult) {
        rechargeCallBack(payResult.toString());
    }

    /////////////////////// internal pay ///////////////////////
    public void pay(JSONObject jsonObject, final ValueCallback<IGamePlayerService.PayResult> payResultValueCallback) {
        // pay turns createOrder's JSON results into IGamePlayerService.PayResult values built from
        // result, msg and realSaveNum.
        payJson = jsonObject;
        createOrder(payJson, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject jsonObject) {
                IGamePlayerService.PayResult payResult = new IGamePlayerService.PayResult(JSONUtils.getIntSafe(jsonObject, "result"),
                        JSONUtils.getStringSafe(jsonObject, "msg"),
                        JSONUtils.getIntSafe(jsonObject, "realSaveNum"));
                payResultValueCallback.onReceiveValue(payResult);
            }
        });
    }


    /**
     * Maps the payment result code: 0 is success, 2 is user cancel, -3 needs relogin and any other
     * value fails. realSaveNum is passed through, so {"result":0,"realSaveNum":60} becomes
     * RET_SUCCESS with realSaveNum 60. A missing result key throws and ends in RET_FAILED;
     * resultCallback stays set afterwards.
     */
    public void rechargeCallBack(String data) {
        try {
            JSONObject result = new JSONObject();
            JSONObject jsonObject = new JSONObject(data);
            int ret = jsonObject.getInt("result");
            int realSaveNum = JSONUtils.getIntSafe(jsonObject, "realSaveNum");
            if (ret == 0) {
                result.put("result", GameResultCode.RET_SUCCESS);
                result.put("msg", "sucess");
            } else if (ret == 2) {
                result.put("result", GameResultCode.RET_CANCEL);
                result.put("msg", "user cancel");
            } else if (ret == -3) {
                result.put("result", GameResultCode.RET_NEED_RELOGIN);
                result.put("msg", "need relogin");
            } else {
                result.put("result", GameResultCode.RET_FAILED);
                result.put("msg", "pay failed");
            }
            result.put("realSaveNum", realSaveNum);
            if (resultCallback != null)
                resultCallback.onReceiveValue(result);
        } catch (JSONException e) {
            sendResult(GameResultCode.RET_FAILED, "json parse error", 0);
        }
    }

}
