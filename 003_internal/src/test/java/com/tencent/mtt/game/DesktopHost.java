package com.tencent.mtt.game;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.GamePlayerEngine;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PayServer;
import stubs.server.WupServer;

/**
 * The host app of GameHost (it enters 003 at IGamePlayerManager), signed in with one QQ account of
 * its own (the game centre stand-in's account 50001): it hands the account and its token to the
 * game services, renews the token as the host app would, and shares as a user who goes through
 * with it. What the player asks of it besides is kept by GameHost (calls()).
 */
final class DesktopHost extends GameHost {

    static final String UIN = "50001";
    static final String HOST_APP_ID = "host-qq-app";
    static final String FIRST_TOKEN = "qq-token-50001";

    private final WupServer mServer;

    private String mToken = FIRST_TOKEN;
    /** false: the host has no token to hand out (signed out of its own app) */
    boolean mHasToken = true;
    /** the token refreshToken hands out next; null: the host can't refresh */
    String mRenewedToken = null;
    final List<String> mAccountCalls = new ArrayList<String>();
    final List<Object[]> mShares = new ArrayList<Object[]>();

    /** The host app is signed in with its first token again (the game centre is told so too). */
    DesktopHost(WupServer server) {
        mServer = server;
        restoreToken();
    }

    private static PayServer sPayServer;

    /** One pay server stand-in for the whole run. */
    static PayServer payServer() throws Exception {
        if (sPayServer == null) {
            sPayServer = PayServer.start();
        }
        return sPayServer;
    }

    /**
     * Starts the host as GameRun does (base module, WUP server stand-in, the player's singletons of
     * an earlier test dropped), sets the pay address and runs GamePlayerEngine's start-up. Returns
     * the host's Activity.
     */
    static Activity boot() throws Exception {
        Activity activity = GameRun.boot();
        activity.getSharedPreferences(GameStaticUtils.SETTINGS_FILE, Context.MODE_PRIVATE).edit()
                .putString(GameUtils.KEY_HTTPS_SERVER, payServer().url()).commit();
        GamePlayerEngine.getInstance().getGamePlayerManager();
        return activity;
    }

    private JSONObject account(int result) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            if (result == GameResultCode.RET_SUCCESS) {
                json.put("loginType", 1);
                json.put("uin", UIN);
                json.put("token", mToken);
                json.put("tokenType", 5);
                json.put("avatar", "http://127.0.0.1/avatar.png");
                json.put("nickName", "小明");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public void doLogin(String loginType, ValueCallback<JSONObject> callback) {
        mAccountCalls.add("doLogin " + loginType);
        callback.onReceiveValue(account("qq".equals(loginType) ? GameResultCode.RET_SUCCESS : GameResultCode.RET_FAILED));
    }

    @Override
    public void getExistAccount(String loginType, ValueCallback<JSONObject> callback) {
        mAccountCalls.add("getExistAccount " + loginType);
        callback.onReceiveValue(account("qq".equals(loginType) ? GameResultCode.RET_SUCCESS : GameResultCode.RET_FAILED));
    }

    @Override
    public void getToken(String loginType, String uin, ValueCallback<JSONObject> callback) {
        mAccountCalls.add("getToken " + loginType);
        boolean has = mHasToken && "qq".equals(loginType) && UIN.equals(uin);
        callback.onReceiveValue(account(has ? GameResultCode.RET_SUCCESS : GameResultCode.RET_FAILED));
    }

    @Override
    public void refreshToken(String loginType, String uin, ValueCallback<JSONObject> callback) {
        mAccountCalls.add("refreshToken " + loginType);
        if (mRenewedToken != null && UIN.equals(uin)) {
            mToken = mRenewedToken;
            mRenewedToken = null;
            callback.onReceiveValue(account(GameResultCode.RET_SUCCESS));
        } else {
            callback.onReceiveValue(account(GameResultCode.RET_NEED_RELOGIN));
        }
    }

    /** The account's token at the game centre is the first one again (for the tests that follow). */
    void restoreToken() {
        mServer.gameCenter().changeHostToken("qq", UIN, FIRST_TOKEN);
    }

    /** The host app signs in again at QQ: the old token no longer passes at the game centre. */
    void renewToken(String token) {
        mServer.gameCenter().changeHostToken("qq", UIN, token);
        mRenewedToken = token;
    }

    @Override
    public String getHostAppId(String loginType) {
        return "qq".equals(loginType) ? HOST_APP_ID : "";
    }

    @Override
    public void doShare(String url, String imageUrl, String title, String description, int toApp,
            ValueCallback<JSONObject> callback) {
        mShares.add(new Object[] {url, imageUrl, title, description, toApp});
        JSONObject json = new JSONObject();
        try {
            json.put("result", GameResultCode.RET_SUCCESS);
            json.put("toApp", toApp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onReceiveValue(json);
    }

    @Override
    public void doSharePicture(String url, String imageUrl, String title, String description,
            int toApp, ValueCallback<JSONObject> callback) {
        doShare(url, imageUrl, title, description, toApp, callback);
    }

}
