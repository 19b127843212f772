/*
 * Starts a payment by handing it to GamePayController when the given context is an Activity. For
 * any other context it returns without starting anything, and the callback is never called.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.utils.JSONUtils;

public class GamePayUtils {
    public static void doPay(IGamePlayerDefaultServiceClient gameClient,Context context, String productId, String sn, String type, String iapId, String productName, String productDesc,
                             int price, long priceType, String currencyType, ValueCallback<IGamePlayerService.PayResult> callback, String openid,GameStartInfo gameStartInfo) {
        if(context instanceof Activity){
            // The openid string is parsed with JSONUtils.convertJsonSafa and passed to pay
            // together with the callback.
            GamePayController paycontroller = new GamePayController((Activity)context,gameClient,gameStartInfo);
            paycontroller.pay(JSONUtils.convertJsonSafa(openid),callback);
        }
    }
}
