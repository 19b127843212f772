/*
 * Exercises the player's JavaScript bridge and its engine-side proxy together under Robolectric,
 * with GameWebViewShadow recording the script URLs the player sends back to the page. setUp boots
 * the host Activity and builds a player view for it. It wires one DesktopHost in as both the view
 * client and the default service's client, attaches the view to the content area and starts game
 * 10001. Each test first waits in GameRun.gameShown for the game's own web view to finish loading.
 * It then calls the registered x5GamePlayer object by reflection and reads the answers the player
 * writes into page callbacks.
 */
package com.tencent.mtt.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mtt.game.export.GamePlayerEngine;
import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.mtt.game.export.GameRuntimeEnv;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerManager;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.internal.gameplayer.GameEngineProxy;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;
import com.tencent.mtt.game.internal.gameplayer.view.GamePlayerViewImpl;
import com.tencent.mtt.game.internal.h5game.cache.H5GameCacheManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.GameCenterServants;
import stubs.server.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runtime bridge. A host without a page plays game 10001 in the player view; the game's
 * page calls its script object x5GamePlayer, and the engine side of GameEngineProxy (what a plug-in
 * engine calls) opens pages, reports loading and stops the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameWebViewShadow.class)
public class GameBridgeTest {

    /**
     * The Activity DesktopHost.boot() returns; the player view is added to its content area, and
     * GameRun helpers search its window for the game's web view.
     */
    private Activity mActivity;
    /**
     * Receives every host-side request from both the view and the default service; tests read its
     * calls() log and its mShares list.
     */
    private DesktopHost mHost;
    /**
     * The player view under test; engineProxy() reaches into its private player to get the
     * engine-side proxy.
     */
    private GamePlayerView mView;

    /**
     * JUnit runs this after every test, whether it passed or failed, so restoreToken runs on the
     * host before the next setUp.
     */
    @After
    public void tearDown() {
        mHost.restoreToken();
    }

    @Before
    public void setUp() throws Exception {
        // Boots the Activity first, because the manager call, the runtime env and the view below
        // are all built against it.
        mActivity = DesktopHost.boot();
        // GameRun.server() returns MiniQbHost's server after GameServants.of has been applied to
        // it, and the host is built on that server.
        mHost = new DesktopHost(GameRun.server());
        IGamePlayerManager manager = GamePlayerEngine.getInstance().getGamePlayerManager();
        mView = manager.createGamePlayerView(mActivity, new GameRuntimeEnv(mActivity));
        mView.setGamePlayerViewClient(mHost);
        // The default service gets the same host as its client, so login, pay, share and shortcut
        // requests land in the same calls() log as the view's requests.
        mView.setGamePlayerService(manager.createGamePlayerDefaultService(mActivity, mHost));
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView);
        // The start info must be complete and both client and service set before run(), which
        // starts the game these tests wait for.
        GameStartInfo info = new GameStartInfo();
        info.gameId = GameRun.GAME;
        info.ch = "ch01";
        mView.run(info);
    }

    /** The engine's runtime proxy, as the player handed it to the engine. */
    private GameEngineProxy engineProxy() throws Exception {
        // Reads the private mGamePlayer field of GamePlayerViewImpl. Field.get throws
        // IllegalArgumentException if the manager ever returns another GamePlayerView class.
        Field player = GamePlayerViewImpl.class.getDeclaredField("mGamePlayer");
        player.setAccessible(true);
        return ((GamePlayer) player.get(mView)).getGameEngineProxy();
    }

    private String lastCall() {
        // calls() hands back a copy, so taking the last element cannot race with new calls being
        // recorded.
        List<String> calls = mHost.calls();
        // An empty log gives "" rather than throwing, so the polling lambda in the topic-circle
        // step simply keeps waiting.
        return calls.isEmpty() ? "" : calls.get(calls.size() - 1);
    }

    private static String getValue(WebView web, String key) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("x5GamePlayer");
        // getMethod finds only public methods. setAccessible still matters, because invoking a
        // public method of a non-public class from this package would otherwise be refused.
        java.lang.reflect.Method getValue = bridge.getClass().getMethod("getValue", String.class);
        getValue.setAccessible(true);
        return (String) getValue.invoke(bridge, key);
    }

    @Test
    public void pageAndEngineCallsReachThePlayerTheServicesAndTheHost() throws Exception {
        // the page has loaded: its web view client reports the end of loading and the game is shown
        final WebView web = GameRun.gameShown(mActivity);
        // Taken after the game is shown, so the player behind the view already exists.
        final GameEngineProxy proxy = engineProxy();
        // A message sent by the engine side. Its effect is checked through the toast Robolectric
        // records, not through the page.
        proxy.x5GamePlayer_send_msg(new JSONObject("{\"type\":\"ge_storage_full\"}"));
        assertEquals("存储空间不足，请清理后再运行游戏", ShadowToast.getTextOfLatestToast());

        // Reads two bridge values directly; TokenDir is only checked for its fixed suffix, since
        // its leading part depends on the run's file system.
        assertEquals("63", getValue(web, "version"));
        assertTrue(getValue(web, "TokenDir"), getValue(web, "TokenDir").endsWith("/game_token/x5GamePlayer/"));

        // The page passes its parameters as JSON text plus the name of its callback; pageAnswer
        // later parses the JSON the player passes to window['onLogin'].
        GameRun.pageCalls(web, "login", "{\"appid\":\"10001\",\"loginType\":\"qq\",\"appsig\":\"s\","
                + "\"appsigData\":\"d\"}", "onLogin");
        JSONObject login = GameRun.pageAnswer(web, "onLogin");
        assertEquals(login.toString(), GameResultCode.RET_SUCCESS, login.getInt("result"));
        assertEquals(GameCenterServants.openId(GameRun.GAME, "qb-20001"), login.getString("qbopenid"));

        PayServer payServer = DesktopHost.payServer();
        // Records the order count first, so the order this pay creates is found at index orders
        // even if earlier orders exist.
        int orders = payServer.orders().size();
        GameRun.pageCalls(web, "pay", "{\"appid\":\"10001\",\"appsig\":\"s\",\"qbopenid\":\""
                + login.getString("qbopenid") + "\",\"qbopenkey\":\"" + login.getString("qbopenkey")
                + "\",\"payInfo\":\"100 钻石\",\"payItem\":\"diamond100*10*1\",\"reqTime\":\"1765000000\","
                + "\"customMeta\":\"m\"}", "onPay");
        // The page receives RET_FAILED while the server still holds the new order as "unpaid"
        // under this game's appid.
        assertEquals(GameResultCode.RET_FAILED, GameRun.pageAnswer(web, "onPay").getInt("result"));
        assertEquals("unpaid", payServer.orders().get(orders).getString("state"));
        assertEquals(GameRun.GAME, payServer.orders().get(orders).getString("appid"));

        GameRun.pageCalls(web, "share", "{\"url\":\"http://127.0.0.1/s\",\"title\":\"来玩\","
                + "\"description\":\"100分\",\"img_url\":\"http://127.0.0.1/i.png\",\"to_app\":1}", "onShare");
        JSONObject share = GameRun.pageAnswer(web, "onShare");
        assertEquals(GameResultCode.RET_SUCCESS, share.getInt("result"));
        // The to_app value 1 sent by the page must come back as toApp in the answer.
        assertEquals(1, share.getInt("toApp"));
        assertEquals("http://127.0.0.1/s", mHost.mShares.get(0)[0]);

        // the shortcut to the game's page, once the user says yes
        GameRun.pageCalls(web, "createShortCut", "{}", "onShortcut");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Until the positive button is clicked, the host is not asked to create a shortcut and
        // onShortcut gets no answer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, GameRun.pageAnswer(web, "onShortcut").getInt("result"));
        assertTrue(mHost.calls().toString(), mHost.calls().contains(
                "doCreateShortcut http://games.example/h5Detail.html?gameId=10001 方块消除"));

        GameRun.pageCalls(web, "openTopicCircle", "{}", "onCircle");
        assertEquals(0, GameRun.pageAnswer(web, "onCircle").getInt("result"));
        final String circle = "doOpenUrl " + GameRun.url("/games/circle.html?");
        // The topic circle's URL is opened after the page has been answered, so the test polls the
        // last host call instead of checking it at once.
        GameRun.waitFor("the topic circle opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastCall().startsWith(circle);
            }
        });

        Bundle open = new Bundle();
        // The engine passes its arguments as a JSON string under the Bundle key "data".
        open.putString("data", "{\"url\":\"" + GameRun.url("/games/ops/forum.html") + "\"}");
        // loadUrl answers TRUE and has already reached the host by the time it returns, so the
        // last call can be checked without waiting.
        assertEquals(Boolean.TRUE, proxy.x5GamePlayer_invoke_Method("loadUrl", open));
        assertEquals("doOpenUrl " + GameRun.url("/games/ops/forum.html"), lastCall());

        assertFalse(mHost.calls().contains("doCloseGamePlayer"));
        proxy.x5GamePlayer_stop_game_engine();
        // Stopping the engine closes the player later on the main looper; idling 300 ms lets that
        // run before the host log is checked.
        GameRun.idle(300);
        assertTrue(mHost.calls().contains("doCloseGamePlayer"));
    }

    @Test
    public void aSilentPreloadIsAnsweredWhenThePackageIsReady() throws Exception {
        WebView web = GameRun.gameShown(mActivity);
        // the stand-in's package fails the fixed certificate, so the first preload ends in an error
        GameRun.pageCalls(web, "preloadResources", "{\"resName\":\"main\",\"silent\":true}", "onFailed");
        // -2 is the error result the page gets when the preload fails.
        assertEquals(-2, GameRun.pageAnswer(web, "onFailed").getInt("result"));
        // with the server's version cached the package is ready without a download
        File cfg = new File(H5GameCacheManager.getDataCacheFolder(GameRun.GAME), "main.json");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), "{\"version\":3,\"resources\":[]}".getBytes("UTF-8"));
        // The file sits on disk, so the finally block deletes it even when the assertion fails;
        // otherwise it would persist into other tests' runs.
        try {
            GameRun.pageCalls(web, "preloadResources", "{\"resName\":\"main\",\"silent\":true}", "onReady");
            assertEquals(3, GameRun.pageAnswer(web, "onReady").getInt("version"));
        } finally {
            cfg.delete();
        }
    }
}
