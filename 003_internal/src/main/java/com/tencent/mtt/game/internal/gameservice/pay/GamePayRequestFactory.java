/*
 * Builds the JSON request that asks the game pay server to create an order, in the shape {obj,
 * func, data}. The single method first writes account fields into the caller's params object and
 * picks the pf value, either from the host client or from a built-in default. It then reads the
 * needed values back out of params. Finally it nests them, with the coupon, the user info and a
 * list of accepted pay platforms, under data.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.text.TextUtils;

import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePayRequestFactory {
    /**
     * Adds openid, pfkey and openkey to params, so the caller sees those keys afterwards. params
     * must already hold payToken and orderNo, because getString throws JSONException for any
     * missing key, and that exception propagates.
     */
    public static JSONObject getMidasOderRequst(JSONObject params, GameUserInfo gameUserInfo, CouponInfo couponInfo, JSONObject stUserInfo,
                                         GameStartInfo gameStartInfo,IGamePlayerDefaultServiceClient gameClient) throws JSONException {
        params.put("openid", gameUserInfo.tencentUin);
        params.put("pfkey", "pfKey");
        params.put("openkey", gameUserInfo.tencentToken);
        // Stays empty unless the host reports Midas support and returns an offer id. An empty id
        // selects the built-in pf strings below and the placeholder appid in vSupportPayPlat.
        String hostMidasOfferId = "";
        if(gameClient.getHostMidasSupport()){
            hostMidasOfferId = gameClient.getHostMidasOfferId();
        }
        if(TextUtils.isEmpty(hostMidasOfferId)){
            if(gameUserInfo.isQQAccount()){
                params.put("pf", "qq_m_qq-2001-html5-2011-h5sdk");
            }else {
                params.put("pf", "wx_m_wx-2001-html5-2011-h5sdk");
            }
        }else{
            if(gameUserInfo.isQQAccount()){
                params.put("pf", gameClient.getHostMidasPf("qq"));
            }else{
                params.put("pf", gameClient.getHostMidasPf("wx"));
            }
        }

        // Reading the values back through params means each one must be present. openid and
        // openkey come from gameUserInfo, and org.json drops a key put with a null value, so a
        // null tencentUin or tencentToken makes getString fail here.
        String openId = params.getString("openid");
        String openkey = params.getString("openkey");
        String payToken = params.getString("payToken");
        String pf = params.getString("pf");
        String pfKey = params.getString("pfkey");
        String orderNo = params.getString("orderNo");


        JSONObject data = new JSONObject();
        // Request time in epoch milliseconds, taken when the request is built.
        data.put("lReqTime", System.currentTimeMillis());
        data.put("sOrderNo", orderNo);
        // Without a coupon, the vPaymentCoupon key is left out entirely. With one, it holds a
        // one-element array containing its coupon number.
        if(couponInfo != null){
            JSONArray coupons = new JSONArray();
            coupons.put(couponInfo.mCouponNo);
            data.put("vPaymentCoupon", coupons);
        }

        JSONObject stMidasParams = new JSONObject();
        stMidasParams.put("sOpenid", openId);
        stMidasParams.put("sOpenkey", openkey);
        stMidasParams.put("sPayToken", payToken);
        stMidasParams.put("sPf", pf);
        stMidasParams.put("sPfkey", pfKey);
        data.put("stMidasParams", stMidasParams);

        data.put("stUserInfo", stUserInfo);

        // The platform type 0 entry is always listed first. A type 1 entry is appended only when
        // the host reports wx pay support, so the array holds one or two entries.
        JSONArray vSupportPayPlat = new JSONArray();
        JSONObject qb = new JSONObject();
        qb.put("iPlatType", 0);
        if(!TextUtils.isEmpty(hostMidasOfferId)){
            qb.put("sPlatAppid", hostMidasOfferId);
        }else{
            qb.put("sPlatAppid", "MIDAS_OFFER_ID");
        }

        vSupportPayPlat.put(qb);
        if(gameClient.getHostWxPaySupport()){
            JSONObject wx = new JSONObject();
            wx.put("iPlatType", 1);
            wx.put("sPlatAppid", gameClient.getHostAppId("wx"));
            vSupportPayPlat.put(wx);
        }
        data.put("vSupportPayPlat", vSupportPayPlat);

        // In the envelope, obj names the pay server resolved from gameStartInfo and func names the
        // remote call.
        JSONObject request = new JSONObject();
        request.put("obj", GameUtils.getGamePayServer(gameStartInfo));
        request.put("func", "createMidasOrder");
        request.put("data", data);
        return request;
    }
}
