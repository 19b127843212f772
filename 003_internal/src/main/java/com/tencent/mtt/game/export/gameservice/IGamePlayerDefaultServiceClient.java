package com.tencent.mtt.game.export.gameservice;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import org.json.JSONObject;

/**
 * What the host does for the player's default services: its own account login and tokens, its
 * pay channels, sharing, shortcuts and opening pages. Answers are JSON (result, msg and the data
 * of the call).
 */
public interface IGamePlayerDefaultServiceClient {

    void doLogin(String loginType, ValueCallback<JSONObject> callback);

    void getExistAccount(String loginType, ValueCallback<JSONObject> callback);

    void getToken(String loginType, String uin, ValueCallback<JSONObject> callback);

    void refreshToken(String loginType, String uin, ValueCallback<JSONObject> callback);

    String getHostAppId(String loginType);

    boolean doOpenUrl(String url);

    String getHostMidasOfferId();

    String getHostMidasPf(String loginType);

    boolean getHostMidasSupport();

    void doPayMidasOrder(String loginType, String uin, String offerId, String params,
            boolean isTestEnv, ValueCallback<JSONObject> callback);

    boolean getHostWxPaySupport();

    void doPayWxPayOrder(String payParam, String payUrl, boolean isTestEnv,
            ValueCallback<JSONObject> callback);

    void doShare(String url, String imageUrl, String title, String description, int toApp,
            ValueCallback<JSONObject> callback);

    void doSharePicture(String url, String imageUrl, String title, String description, int toApp,
            ValueCallback<JSONObject> callback);

    boolean isGameShortcutExist(String gameId);

    boolean canCreateShortcut();

    void doCreateShortcut(String gameId, Bitmap icon, String title,
            ValueCallback<JSONObject> callback);
}
