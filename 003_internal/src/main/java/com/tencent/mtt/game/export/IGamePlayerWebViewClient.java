package com.tencent.mtt.game.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * The H5 engine's side of its web view: page events, and what the game page asks through the
 * script bridge (values, login, pay, share, cached resources ...).
 */
public interface IGamePlayerWebViewClient {

    void onPageStarted(String url, Bitmap icon);

    void onPageFinished(String url);

    void onPageReload();

    void onReceivedError(String url, int errorCode);

    void onGameInit(String gameUrl);

    void onInvalidGameUrl();

    Object getValue(String key);

    void doCreateShortCut(JSONObject param, ValueCallback<JSONObject> callback);

    void doOpenTopicCircle(JSONObject param, ValueCallback<JSONObject> callback);

    void doLogin(JSONObject param, ValueCallback<JSONObject> callback);

    void doLogout(JSONObject param, ValueCallback<JSONObject> callback);

    void doGetUserInfo(JSONObject param, ValueCallback<JSONObject> callback);

    void doGetFriendIds(JSONObject param, ValueCallback<JSONObject> callback);

    void doPay(JSONObject param, ValueCallback<JSONObject> callback);

    void doRefreshToken(JSONObject param, ValueCallback<JSONObject> callback);

    void doGetAvailableLoginType(JSONObject param, ValueCallback<JSONObject> callback);

    void doShare(JSONObject param, ValueCallback<JSONObject> callback);

    /** The cached file of the game appId that stands for url, null if none. */
    File loadResource(String url, String appId);

    /** Fetches the game's resource package resName into the cache. */
    void preloadResources(Context context, String appId, String resName, boolean silent,
            ValueCallback<JSONObject> callback);
}
