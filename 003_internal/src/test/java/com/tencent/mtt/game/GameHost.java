/*
 * Implements both client interfaces a host gives the player: the view client, which opens pages,
 * closes the player and reboots the activity, and the default-service client, which handles
 * account, pay, share and shortcut requests. Most requests are appended to a synchronized log as a
 * readable line. All account, token, pay and share requests answer synchronously with a failure
 * result. Shortcut creation succeeds at once and remembers the game id, so a later
 * isGameShortcutExist for that id returns true.
 */
package com.tencent.mtt.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.IGamePlayerViewClient;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.utils.info.GameResultCode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A host app that shows the player full screen in its own Activity (env mode 0) for the tests:
 * it keeps what the player asks of it ("doOpenUrl URL", "doCloseGamePlayer", "doCreateShortcut
 * ID NAME" ...), makes shortcuts (remembering which games have one) and has no account of its own
 * (a login, token or pay request is refused).
 */
public class GameHost implements IGamePlayerViewClient, IGamePlayerDefaultServiceClient {

    /**
     * Guarded by this; every write goes through called(), which is synchronized.
     */
    private final List<String> mCalls = new ArrayList<String>();
    /**
     * Ids of games whose shortcut was created, guarded by this like mCalls.
     */
    private final Set<String> mShortcuts = new HashSet<String>();

    /** What the player asked of the host, oldest first. */
    public synchronized List<String> calls() {
        // Returns a copy, so callers can iterate or index it while the player keeps adding calls
        // on other threads.
        return new ArrayList<String>(mCalls);
    }

    private synchronized void called(String call) {
        mCalls.add(call);
    }

    private static JSONObject refused() {
        JSONObject rsp = new JSONObject();
        // JSONObject.put declares JSONException, which cannot arise for these fixed non-null keys
        // and values; the catch only satisfies the compiler.
        try {
            rsp.put("result", GameResultCode.RET_FAILED);
            rsp.put("msg", "no account in this host");
        } catch (Exception e) {
        }
        return rsp;
    }

    @Override
    public void doRebootGameActivity(Intent intent, boolean finishCurrent) {
        called("doRebootGameActivity");
    }

    @Override
    public boolean doOpenUrl(String url) {
        called("doOpenUrl " + url);
        return true;
    }

    @Override
    public void doCloseGamePlayer(JSONObject runningGame, boolean noLoadingShown) {
        called("doCloseGamePlayer");
    }

    @Override
    public void doCreateGameShortcut(String gameId, Bitmap icon, String gameName) {
        called("doCreateGameShortcut " + gameId + " " + gameName);
    }

    @Override
    public void doLogin(String loginType, ValueCallback<JSONObject> callback) {
        called("doLogin " + loginType);
        callback.onReceiveValue(refused());
    }

    @Override
    public void getExistAccount(String loginType, ValueCallback<JSONObject> callback) {
        // Token and account lookups answer with a refusal without being logged, so calls() only
        // shows requests that reach the user.
        callback.onReceiveValue(refused());
    }

    @Override
    public void getToken(String loginType, String uin, ValueCallback<JSONObject> callback) {
        callback.onReceiveValue(refused());
    }

    @Override
    public void refreshToken(String loginType, String uin, ValueCallback<JSONObject> callback) {
        callback.onReceiveValue(refused());
    }

    @Override
    public String getHostAppId(String loginType) {
        // An empty app id for every login type means the host offers no account of its own.
        return "";
    }

    @Override
    public String getHostMidasOfferId() {
        return "";
    }

    @Override
    public String getHostMidasPf(String loginType) {
        return "";
    }

    @Override
    public boolean getHostMidasSupport() {
        // With both pay support checks false, neither host payment path is offered.
        return false;
    }

    @Override
    public void doPayMidasOrder(String loginType, String uin, String offerId, String params,
            boolean isTestEnv, ValueCallback<JSONObject> callback) {
        callback.onReceiveValue(refused());
    }

    @Override
    public boolean getHostWxPaySupport() {
        return false;
    }

    @Override
    public void doPayWxPayOrder(String payParam, String payUrl, boolean isTestEnv,
            ValueCallback<JSONObject> callback) {
        callback.onReceiveValue(refused());
    }

    @Override
    public void doShare(String url, String imageUrl, String title, String description, int toApp,
            ValueCallback<JSONObject> callback) {
        // The share is logged but still refused, so a caller can see the attempt and also the
        // failed answer.
        called("doShare " + url + " " + title);
        callback.onReceiveValue(refused());
    }

    @Override
    public void doSharePicture(String url, String imageUrl, String title, String description,
            int toApp, ValueCallback<JSONObject> callback) {
        called("doSharePicture " + imageUrl);
        callback.onReceiveValue(refused());
    }

    @Override
    public synchronized boolean isGameShortcutExist(String gameId) {
        return mShortcuts.contains(gameId);
    }

    @Override
    public boolean canCreateShortcut() {
        return true;
    }

    @Override
    public void doCreateShortcut(String gameId, Bitmap icon, String title,
            ValueCallback<JSONObject> callback) {
        // The call is logged before the id is stored, and the success answer is sent synchronously
        // on the calling thread.
        called("doCreateShortcut " + gameId + " " + title);
        synchronized (this) {
            mShortcuts.add(gameId);
        }
        JSONObject rsp = new JSONObject();
        try {
            rsp.put("result", GameResultCode.RET_SUCCESS);
        } catch (Exception e) {
        }
        callback.onReceiveValue(rsp);
    }
}
