/*
 * Tests the default game services a host creates through IGamePlayerManager against the server
 * objects MiniQbHost provides, with DesktopHost as the host client. setUp boots the Activity,
 * creates the service with the host, reports the start of game 10001 and keeps the service as an
 * IGamePlayerService for direct calls. Each call passes nulls or zeros for the typed arguments and
 * puts everything in the JSON string built by json(). Answers are collected by Answers and taken
 * in arrival order. Checks count server calls by name before and after a step, so calls made
 * earlier in the run do not matter. The later tests cover token renewal, malformed requests,
 * refresh and friend errors, a missing host token, and the embedded launcher's page-based login
 * and share.
 */
package com.tencent.mtt.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mtt.game.export.GamePlayerEngine;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerDefaultService;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.smtt.jsApi.export.IWebviewNotifyListener;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.game.embedded.EmbeddedGameFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.GameCenterServants;
import stubs.server.PayServer;
import stubs.server.WupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game services a host hands the player (IGamePlayerManager.createGamePlayerDefaultService)
 * sign in at the game centre stand-in, keep the account, and bill at the pay server stand-in, which
 * leaves every purchase unpaid; share and shortcut go to the host. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameWebViewShadow.class)
public class GameServicesTest {

    /**
     * The game id every test starts with; the same value as GameRun.GAME.
     */
    static final String GAME = "10001";
    /**
     * The QB id expected for the signed-in host user; GameCenterServants.openId derives the game's
     * open id from it.
     */
    static final String QB_ID = "qb-20001";

    private Activity mActivity;
    private WupServer mServer;
    private DesktopHost mHost;
    private IGamePlayerService mService;

    @After
    public void tearDown() {
        mHost.restoreToken();
    }

    /**
     * The service is told the game started before any test calls it. The cast requires the default
     * service object to also implement IGamePlayerService, or setUp fails with ClassCastException.
     */
    @Before
    public void setUp() throws Exception {
        Activity activity = DesktopHost.boot();
        mActivity = activity;
        mServer = MiniQbHost.server();
        mHost = new DesktopHost(mServer);
        IGamePlayerDefaultService service = GamePlayerEngine.getInstance().getGamePlayerManager()
                .createGamePlayerDefaultService(activity, mHost);
        GameStartInfo start = new GameStartInfo();
        start.gameId = GAME;
        start.ch = "ch01";
        service.onGameStart(start);
        mService = (IGamePlayerService) service;
    }

    /** Collects the answers of a service call; next() waits for the next one. */
    static final class Answers<T> implements ValueCallback<T> {
        /**
         * Synchronized because answers may be delivered on threads other than the test's.
         */
        final List<T> mValues = Collections.synchronizedList(new ArrayList<T>());
        /**
         * Index of the next unread answer; only next() touches it, on the test thread.
         */
        private int mRead = 0;

        @Override
        public void onReceiveValue(T value) {
            mValues.add(value);
        }

        T next() throws Exception {
            // Polls through MiniQbHost.waitFor until more answers have arrived than have been
            // read. The answer is then returned in arrival order and never handed out twice.
            MiniQbHost.waitFor("an answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mValues.size() > mRead;
                }
            });
            return mValues.get(mRead++);
        }
    }

    /**
     * Builds a JSON request from alternating keys and values; an odd argument count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static String json(Object... keysAndValues) {
        // The fastjson ordered constructor keeps insertion order, so json("appid", "10001",
        // "loginType", "qq") gives {"appid":"10001","loginType":"qq"} and json() gives {}.
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json.toJSONString();
    }

    private org.json.JSONObject login(String appid) throws Exception {
        Answers<IGamePlayerService.LoginResult> answers = new Answers<IGamePlayerService.LoginResult>();
        // All the service reads comes from the JSON. game_run_url is built from the server's own
        // address, giving for example <server url>/games/10001/index.html.
        mService.doLogin(null, null, null, null, answers, json("appid", appid, "loginType", "qq",
                "appsig", "sig-" + appid, "appsigData", "data", "game_run_url",
                mServer.url() + "/games/" + appid + "/index.html", "gameName", "方块消除"));
        // composeJSON turns the typed result into the org.json form the page would receive, so
        // tests read result, qbopenid, qbopenkey and refreshToken by key.
        return answers.next().composeJSON();
    }

    private IGamePlayerService.RefreshTokenResult refresh(String appid, String openId, String refreshToken) throws Exception {
        Answers<IGamePlayerService.RefreshTokenResult> answers = new Answers<IGamePlayerService.RefreshTokenResult>();
        mService.doRefreshToken(null, null, null, answers,
                json("appid", appid, "qbopenid", openId, "refreshToken", refreshToken));
        return answers.next();
    }

    private IGamePlayerService.GetFriendIdsResult friends(String appid, String openId, String key) throws Exception {
        Answers<IGamePlayerService.GetFriendIdsResult> answers = new Answers<IGamePlayerService.GetFriendIdsResult>();
        mService.doGetFriendIds(null, null, null, null, answers,
                json("appid", appid, "qbopenid", openId, "qbopenkey", key));
        return answers.next();
    }

    private IGamePlayerService.PayResult pay(String openId, String key) throws Exception {
        Answers<IGamePlayerService.PayResult> answers = new Answers<IGamePlayerService.PayResult>();
        // The ten typed arguments are null or zero. reqTime is the current time in milliseconds,
        // so each pay request carries a different request time.
        mService.doPay(null, null, null, null, null, null, 0, 0L, null, answers,
                json("appid", GAME, "appsig", "sig-" + GAME, "qbopenid", openId, "qbopenkey", key,
                        "payInfo", "100 钻石", "payItem", "diamond100*10*1",
                        "reqTime", String.valueOf(System.currentTimeMillis()), "customMeta", "order-meta",
                        "url", mServer.url() + "/games/10001/index.html", "gameName", "方块消除"));
        return answers.next();
    }

    private int calls(String call) {
        // Counts how often the server log holds this exact call name; tests compare counts taken
        // before and after a step.
        return Collections.frequency(mServer.calls(), call);
    }

    @Test
    public void servicesSignInAtTheGameCentreAndBillingLeavesThePurchaseUnpaid() throws Exception {
        int asked = calls("idcenter4client.getQBId");
        int signedIn = calls("qbgamecenter.login");
        org.json.JSONObject login = login(GAME);
        String openId = GameCenterServants.openId(GAME, QB_ID);
        assertEquals(GameResultCode.RET_SUCCESS, login.getInt("result"));
        assertEquals(openId, login.getString("qbopenid"));
        assertEquals(mServer.gameCenter().currentKey(openId), login.getString("qbopenkey"));
        // The first sign-in asks the id centre for the QB id once and the game centre for a login
        // once.
        assertEquals(asked + 1, calls("idcenter4client.getQBId"));
        assertEquals(signedIn + 1, calls("qbgamecenter.login"));

        // the stored account and its QB id are reused: the id centre is not asked again
        login = login(GAME);
        assertEquals(GameResultCode.RET_SUCCESS, login.getInt("result"));
        assertEquals(asked + 1, calls("idcenter4client.getQBId"));
        assertEquals(signedIn + 2, calls("qbgamecenter.login"));
        String key = login.getString("qbopenkey");

        Answers<IGamePlayerService.UserInfoResult> info = new Answers<IGamePlayerService.UserInfoResult>();
        mService.doGetUserInfo(null, null, null, info, json("appid", GAME));
        assertEquals("小明", info.next().userInfo.nickName);

        // the host has a QQ app id only
        Answers<IGamePlayerService.AvailableLoginTypeResult> types = new Answers<IGamePlayerService.AvailableLoginTypeResult>();
        // An empty JSON request; the single "qq" entry reflects what the host offers, carrying the
        // nickname already seen by doGetUserInfo.
        mService.doGetAvailableLoginType(null, types, json());
        IGamePlayerService.AvailableLoginTypeResult loginTypes = types.next();
        assertEquals(1, loginTypes.loginTypes.size());
        assertEquals("qq", loginTypes.loginTypes.get(0).loginType);
        assertEquals("小明", loginTypes.loginTypes.get(0).nickName);

        // of the two friends only one plays the game
        IGamePlayerService.GetFriendIdsResult friends = friends(GAME, openId, key);
        assertEquals(GameResultCode.RET_SUCCESS, friends.result);
        assertEquals(Arrays.asList(GameCenterServants.openId(GAME, "qb-20002")), friends.friends);

        IGamePlayerService.RefreshTokenResult refreshed = refresh(GAME, openId, login.getString("refreshToken"));
        assertEquals(GameResultCode.RET_SUCCESS, refreshed.result);
        // A successful refresh must issue a new key that differs from the old one and matches the
        // server's current key for this open id.
        assertNotEquals(key, refreshed.qbopenkey);
        assertEquals(mServer.gameCenter().currentKey(openId), refreshed.qbopenkey);

        PayServer payServer = DesktopHost.payServer();
        // Orders counted first, so the new order is at index orders whatever earlier tests left
        // behind.
        int orders = payServer.orders().size();
        IGamePlayerService.PayResult paid = pay(openId, refreshed.qbopenkey);
        assertEquals(GameResultCode.RET_FAILED, paid.result);
        assertEquals(0, paid.realSaveNum);
        JSONObject order = payServer.orders().get(orders);
        assertEquals("unpaid", order.getString("state"));
        assertEquals(openId, order.getString("qbopenid"));
        // The payItem "diamond100*10*1" is checked against an amount of 10 on the stored order.
        assertEquals(10L, order.getLongValue("amount"));
        List<String> payCalls = payServer.calls();
        // The last two pay server calls must be createOrder then createMidasOrder, in that order.
        assertEquals(Arrays.asList("qbgamepay.createOrder", "qbgamepay.createMidasOrder"),
                payCalls.subList(payCalls.size() - 2, payCalls.size()));

        Answers<IGamePlayerService.ShareResult> shared = new Answers<IGamePlayerService.ShareResult>();
        mService.doShare("http://127.0.0.1/share", "来玩方块消除", "我得了100分", "http://127.0.0.1/i.png",
                "", "", 1, shared, json("url", "http://127.0.0.1/share", "to_app", 1));
        IGamePlayerService.ShareResult share = shared.next();
        assertEquals(GameResultCode.RET_SUCCESS, share.result);
        assertEquals(1, share.toApp);
        assertEquals("http://127.0.0.1/share", mHost.mShares.get(0)[0]);
        assertEquals("来玩方块消除", mHost.mShares.get(0)[2]);
        // the host's statistics hear which app it went to
        Map<?, ?> shareStat = null;
        // Scans every statWithBeacon record for the share event and keeps the last one whose
        // eventResult is "0". If none matches, shareStat stays null and the next line fails with a
        // NullPointerException.
        for (TBSStatManager.Record record : TBSStatManager.getInstance().getRecords("statWithBeacon",
                "MTT_STAT_H5_GAME_SHARE")) {
            Map<?, ?> values = (Map<?, ?>) record.values[3];
            if ("0".equals(values.get("eventResult"))) {
                shareStat = values;
            }
        }
        assertEquals("1", shareStat.get("app"));

        // the shortcut waits for the user's yes
        Answers<IGamePlayerService.CreateShortCutResult> shortcut = new Answers<IGamePlayerService.CreateShortCutResult>();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        mService.doCreateShortCut("方块消除", icon, shortcut,
                json("gameName", "方块消除", "url", "http://games.example/h5Detail.html?gameId=10001", "gameId", GAME));
        // Runs the main looper so the confirmation dialog is posted and shown before the host log
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        String created = "doCreateShortcut http://games.example/h5Detail.html?gameId=10001 方块消除";
        assertTrue(!mHost.calls().contains(created));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, shortcut.next().result);
        assertTrue(mHost.calls().toString(), mHost.calls().contains(created));
        // a question left with Back is answered too
        mService.doCreateShortCut("方块消除", icon, shortcut,
                json("gameName", "方块消除", "url", "http://games.example/h5Detail.html?gameId=10001", "gameId", GAME));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Cancelling the dialog without a choice still answers the caller, with -1.
        assertEquals(-1, shortcut.next().result);

        // after a logout the next sign-in goes through the host's own login; a logout that names
        // no login type is refused
        Answers<IGamePlayerService.LogoutResult> logout = new Answers<IGamePlayerService.LogoutResult>();
        mService.doLogout(null, null, null, logout, json("appid", GAME));
        // Without a loginType the logout answers RET_FAILED. Only the second request, naming "qq",
        // succeeds.
        assertEquals(GameResultCode.RET_FAILED, logout.next().result);
        mService.doLogout(null, null, null, logout, json("appid", GAME, "loginType", "qq"));
        assertEquals(GameResultCode.RET_SUCCESS, logout.next().result);
        // Before the logout the host's own doLogin was never used; the sign-in after it goes
        // through the host's login.
        assertTrue(!mHost.mAccountCalls.contains("doLogin qq"));
        assertEquals(GameResultCode.RET_SUCCESS, login(GAME).getInt("result"));
        assertTrue(mHost.mAccountCalls.contains("doLogin qq"));
    }

    @Test
    public void signInRenewsAnExpiredHostTokenOnceAndGivesUpOnOneThatNeverPasses() throws Exception {
        assertEquals(GameResultCode.RET_SUCCESS, login(GAME).getInt("result"));
        int signedIn = calls("qbgamecenter.login");
        // the host app signed in again: the stored account's token is refused (11), the host
        // renews it and the same sign-in goes through
        mHost.renewToken("qq-token-renewed");
        org.json.JSONObject renewed = login(GAME);
        assertEquals(GameResultCode.RET_SUCCESS, renewed.getInt("result"));
        assertTrue(mHost.mAccountCalls.contains("refreshToken qq"));
        // Two game centre logins for one sign-in: the refused attempt and the retry with the
        // renewed token.
        assertEquals(signedIn + 2, calls("qbgamecenter.login"));

        // a host token the id centre never takes (402): one fresh host login, then failure
        Answers<IGamePlayerService.LogoutResult> logout = new Answers<IGamePlayerService.LogoutResult>();
        mService.doLogout(null, null, null, logout, json("appid", GAME, "loginType", "qq"));
        logout.next();
        // Replaces the token the server expects for this host user, so every host token the id
        // centre is asked about fails.
        mServer.gameCenter().changeHostToken("qq", DesktopHost.UIN, "a-token-the-host-never-had");
        int asked = calls("idcenter4client.getQBId");
        org.json.JSONObject refused = login(GAME);
        assertEquals(GameResultCode.RET_FAILED, refused.getInt("result"));
        // Exactly two id centre lookups: the first try, then one after a fresh host login, and
        // then the sign-in gives up with RET_FAILED.
        assertEquals(asked + 2, calls("idcenter4client.getQBId"));
    }

    @Test
    public void aSignInRequestThatIsNotJsonIsRefused() throws Exception {
        Answers<IGamePlayerService.LoginResult> answers = new Answers<IGamePlayerService.LoginResult>();
        // The request text is not JSON, so the service answers RET_FAILED instead of throwing.
        mService.doLogin(null, null, null, null, answers, "appid=10001");
        assertEquals(GameResultCode.RET_FAILED, answers.next().result);
    }

    @Test
    public void refreshErrorsAnswerEveryCallerWithTheCentresReason() throws Exception {
        // no account stored for the game: sign in again, and a second caller is answered too
        assertEquals(GameResultCode.RET_NEED_RELOGIN, refresh("10002", "nobody", "r").result);
        assertEquals(GameResultCode.RET_NEED_RELOGIN, refresh("10002", "nobody", "r").result);

        org.json.JSONObject login = login(GAME);
        IGamePlayerService.RefreshTokenResult stale = refresh(GAME, login.getString("qbopenid"), "not-the-refresh-token");
        assertEquals(GameResultCode.RET_NEED_RELOGIN, stale.result);
        // The message in the answer is passed through unchanged from the centre's reply.
        assertEquals("refresh token not valid, sign in again", stale.msg);
    }

    @Test
    public void friendsFailOnAnEmptyReplyAndRetryWithTheRenewedHostToken() throws Exception {
        org.json.JSONObject login = login(GAME);
        String openId = login.getString("qbopenid");
        String key = login.getString("qbopenkey");

        // a game the centre does not serve gets a reply without a body: failure, every time
        int sent = calls("qbgamecenter.getFriends");
        // Game 99999 gets a reply with no body. Both calls fail, and both still reach the server,
        // as the count shows.
        assertEquals(GameResultCode.RET_FAILED, friends("99999", openId, key).result);
        assertEquals(GameResultCode.RET_FAILED, friends("99999", openId, key).result);
        assertEquals(sent + 2, calls("qbgamecenter.getFriends"));

        // the host token changed (10): the host renews it and the request is sent again with it
        mHost.renewToken("qq-token-renewed");
        // After the renewal the friend request succeeds and the host's refreshToken was called for
        // "qq".
        IGamePlayerService.GetFriendIdsResult friends = friends(GAME, openId, key);
        assertEquals(GameResultCode.RET_SUCCESS, friends.result);
        assertEquals(Arrays.asList(GameCenterServants.openId(GAME, "qb-20002")), friends.friends);
        assertTrue(mHost.mAccountCalls.contains("refreshToken qq"));
    }

    @Test
    public void payWithoutAHostTokenAsksToSignInAgain() throws Exception {
        org.json.JSONObject login = login(GAME);
        // Clears the host's token flag, so pay ends with RET_NEED_RELOGIN rather than a plain
        // failure.
        mHost.mHasToken = false;
        IGamePlayerService.PayResult paid = pay(login.getString("qbopenid"), login.getString("qbopenkey"));
        assertEquals(GameResultCode.RET_NEED_RELOGIN, paid.result);
    }

    /** The address the embedded launcher opened in the page's web view once it starts with the page. */
    private String hostOpened(final String page) throws Exception {
        // Polls the last URL the host's web view was asked to load until it starts with the given
        // prefix, then returns that full URL with its query.
        GameRun.waitFor(page, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = GameRun.hostLoaded(mActivity);
                return url != null && url.startsWith(page);
            }
        });
        return GameRun.hostLoaded(mActivity);
    }

    @Test
    public void embeddedHostClientAnswersThroughItsLoginAndSharePages() throws Exception {
        // a configured share address may hold a percent-encoded character
        String sharePage = GameRun.url("/html5game/qbapi/share%4Diddle.html");
        // The configured share address contains a percent-encoded character. The later check
        // expects the page to be opened with that address unchanged, followed by a query.
        MiniQbHost.hostService().setPreference("tbs_game_fw_share_url", sharePage);
        // The framework drives the host's own web view and is started with game 10001 over the
        // portal page.
        EmbeddedGameFramework framework = EmbeddedGameFramework.createInstance(GameRun.hostWebView(mActivity),
                new ArrayList<IWebviewNotifyListener>());
        framework.run(GAME, 1, null, "test", "", GameRun.url("/games/portal.html"));
        WebView web = GameRun.gameShown(mActivity);

        // no account yet: the launcher's login page, whose result the web engine core hands back
        GameRun.pageCalls(web, "login", json("appid", GAME, "loginType", "qq", "appsig", "s", "appsigData", "d"), "onLogin");
        String loginPage = hostOpened(GameRun.url("/html5game/qbapi/login.html"));
        // Hands the login result back with the reqCode taken from the login page's query, which is
        // how the framework matches it to the pending page login.
        framework.onResult(Uri.parse(loginPage).getQueryParameter("reqCode"), 0, 1, new org.json.JSONObject(
                json("loginType", 1, "uin", DesktopHost.UIN, "token", DesktopHost.FIRST_TOKEN, "avatar", "",
                        "nickName", "小明", "appid", DesktopHost.HOST_APP_ID)));
        org.json.JSONObject login = GameRun.pageAnswer(web, "onLogin");
        assertEquals(login.toString(), GameResultCode.RET_SUCCESS, login.getInt("result"));
        assertEquals(GameCenterServants.openId(GAME, QB_ID), login.getString("qbopenid"));

        GameRun.pageCalls(web, "share", json("url", "http://127.0.0.1/s", "title", "来玩", "description", "100分",
                "img_url", "http://127.0.0.1/i.png", "to_app", 1), "onShare");
        // The "?" makes the prefix match only the configured address followed directly by a query
        // string.
        sharePage = hostOpened(sharePage + "?");
        assertEquals("1", Uri.parse(sharePage).getQueryParameter("to_app"));
        assertEquals("http://127.0.0.1/s", Uri.parse(sharePage).getQueryParameter("url"));
        // The share page's result, carrying toApp 1, is returned under its own reqCode and becomes
        // the answer to onShare.
        framework.onResult(Uri.parse(sharePage).getQueryParameter("reqCode"), 0, 3,
                new org.json.JSONObject(json("toApp", 1)));
        org.json.JSONObject share = GameRun.pageAnswer(web, "onShare");
        assertEquals(GameResultCode.RET_SUCCESS, share.getInt("result"));
        assertEquals(1, share.getInt("toApp"));
    }
}
