/*
 * Launches games through EmbeddedGameFramework from a booted host Activity and checks what the
 * window shows. The tests cover the loading screen and its tips, the allow list kept in the host
 * preference game_allow_start_list, which web views may create a framework, relaunching a running
 * game, login with an account, closing, state notifications and minimising while a login waits.
 * launch creates the framework with the shared listener list and runs a game with an exit URL;
 * played waits until the game page is shown. Page login calls go through GameRun.pageCalls, and
 * their answers are read back with pageAnswer under the callback name onLogin.
 */
package com.tencent.tbs.game.embedded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.game.GameRun;
import com.tencent.mtt.game.GameWebViewShadow;
import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.smtt.jsApi.export.IWebviewNotifyListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web engine core starts a game over its page with EmbeddedGameFramework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameWebViewShadow.class)
public class EmbeddedLaunchTest {

    /**
     * Account JSON passed to run for a type 0 launch; the login test expects the game to be signed
     * in with it while the host loads no login page.
     */
    private static final String QQ_ACCOUNT = "{\"loginType\":1,\"uin\":\"50001\",\"token\":\"qq-token-50001\","
            + "\"tokenType\":0,\"avatar\":\"\",\"nickName\":\"小明\",\"appid\":\"host-qq-app\"}";

    private Activity mHost;
    /**
     * Passed to createInstance; the framework is in this list while the game runs and is removed
     * on exit, as webViewNotificationsPauseResumeAndExit asserts.
     */
    private ArrayList<IWebviewNotifyListener> mListeners;

    @Before
    public void setUp() throws Exception {
        mHost = GameRun.boot();
        mListeners = new ArrayList<IWebviewNotifyListener>();
    }

    /**
     * The last argument to run, the portal URL plus ?from=game, is what closing and the exit
     * notification later load in the host web view; the 100 ms idle lets the launch's posted work
     * run before callers inspect the screen.
     */
    private EmbeddedGameFramework launch(String gameId, int type, String account) throws Exception {
        EmbeddedGameFramework framework = EmbeddedGameFramework.createInstance(GameRun.hostWebView(mHost),
                mListeners);
        assertNotNull(framework);
        framework.run(gameId, type, account, "test", "", GameRun.url("/games/portal.html?from=game"));
        GameRun.idle(100);
        return framework;
    }

    /**
     * Returns the first GamePlayerView under the decor view, or null when none is attached; the
     * tests use null to tell a refused or closed game from a running one.
     */
    private GamePlayerView player() {
        List<GamePlayerView> players = GameRun.find(mHost.getWindow().getDecorView(), GamePlayerView.class);
        return players.isEmpty() ? null : players.get(0);
    }

    /** Runs the game until its page is shown in the H5 engine's web view; returns that web view. */
    private WebView played() throws Exception {
        return GameRun.gameShown(mHost);
    }

    @Test
    public void allowedGameIsPlayedOverThePageWithLoadingProgressAndRotatingTips() throws Exception {
        launch(GameRun.GAME, 1, null);
        GameRun.waitFor("the loading screen with a tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player() != null && GameRun.texts(player()).contains("%")
                        && GameRun.texts(player()).contains("小提示");
            }
        });
        // Each sample keeps the tip text only up to the first '(' or newline, so anything that
        // follows on the screen does not make equal tips look different; three samples taken 3.1 s
        // apart must hold at least two distinct tips.
        java.util.Set<String> tips = new java.util.HashSet<String>();
        for (int i = 0; i < 3; i++) {
            String shown = GameRun.texts(player());
            assertTrue(shown, shown.contains("小提示"));
            tips.add(shown.substring(shown.indexOf("小提示")).replaceAll("[(\n].*", ""));
            GameRun.idle(3100);
        }
        assertTrue("the tips rotate: " + tips, tips.size() >= 2);

        WebView web = played();
        assertEquals(GameRun.url("/games/10001/index.html"), shadowOf(web).getLastLoadedUrl());
        assertTrue(MiniQbHost.server().calls().contains("qbopenwebserver.getH5AppDesc"));
        assertEquals(View.VISIBLE, player().getVisibility());
        assertEquals(GameRun.GAME, player().getGameInfo().gameId);
    }

    @Test
    public void allowListFirstMatchDecidesMinusBlocksPlusAndStarAllowNoMatchBlocks() throws Exception {
        // The first entry that matches the game decides: '-' refuses, while '+', a bare id or '*'
        // allows; no match and the empty list refuse. So "10001,-10001" allows 10001 because the
        // bare entry comes first, and "-10001,*" refuses 10001 but allows 10002 through the star.
        String[][] cases = {
                // list, game id, allowed?
                {"-10001,*", GameRun.GAME, "no"},
                {"-10001,*", GameRun.GAME2, "yes"},
                {"+10002", GameRun.GAME2, "yes"},
                {"+10002", GameRun.GAME, "no"},
                {"10001,-10001", GameRun.GAME, "yes"},
                {"", GameRun.GAME, "no"}};
        for (String[] c : cases) {
            // Each row gets a fresh host and listener list, and ShadowToast.reset clears the
            // previous row's toast, so the toast assertions see only this row's launch.
            setUp();
            MiniQbHost.hostService().setPreference("game_allow_start_list", c[0]);
            ShadowToast.reset();
            launch(c[1], 1, null);
            GameRun.idle(300);
            String what = "list \"" + c[0] + "\", game " + c[1];
            if ("yes".equals(c[2])) {
                assertNotNull(what, player());
                assertNull(what, ShadowToast.getLatestToast());
            } else {
                assertNull(what, player());
                assertEquals(what, "该游戏暂不支持在此打开", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void onlyAHostWebViewInAnActivityCanLaunchGames() throws Exception {
        // Both a web view adapter built on the application context and the plain Android web view
        // inside the host's web view get null, so only the view returned by GameRun.hostWebView is
        // accepted here.
        assertNull(EmbeddedGameFramework.createInstance(
                new com.tencent.smtt.webkit.adapter.X5WebViewAdapter(mHost.getApplicationContext()), mListeners));
        assertNull(EmbeddedGameFramework.createInstance(GameRun.hostWebView(mHost).getAndroidWebView(), mListeners));
    }

    @Test
    public void runningTheLoadedGameAgainBringsItBackAndCancelsTheWaitingLogin() throws Exception {
        EmbeddedGameFramework framework = launch(GameRun.GAME, 1, null);
        WebView web = played();
        // The wx login hides the player behind a login page; running the same game again must show
        // the player again and answer the pending onLogin with -2, without another getH5AppDesc
        // call (counted below).
        GameRun.pageCalls(web, "login", "{\"appid\":\"10001\",\"loginType\":\"wx\"}", "onLogin");
        GameRun.waitFor("the player hidden behind the login page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player().getVisibility() == View.GONE;
            }
        });
        int descriptions = java.util.Collections.frequency(MiniQbHost.server().calls(), "qbopenwebserver.getH5AppDesc");

        framework.run(GameRun.GAME, 1, null, "test", "", GameRun.url("/games/portal.html?from=game"));
        GameRun.idle(500);
        assertEquals(View.VISIBLE, player().getVisibility());
        assertEquals(-2, GameRun.pageAnswer(web, "onLogin").getInt("result"));
        assertEquals("not launched again", descriptions,
                java.util.Collections.frequency(MiniQbHost.server().calls(), "qbopenwebserver.getH5AppDesc"));
        // The game web view is the same object as before, so the second run reused the loaded
        // game.
        assertEquals(web, GameRun.gameWebView(mHost));
    }

    @Test
    public void launchWithTokenSignsTheGameInWithTheAccountJson() throws Exception {
        // Type 0 with the account JSON: the login answers result 0 with the openId that the game
        // centre servants derive for app 10001, and the host web view stays on the portal page.
        launch(GameRun.GAME, 0, QQ_ACCOUNT);
        WebView web = played();
        GameRun.pageCalls(web, "login", "{\"appid\":\"10001\",\"loginType\":\"qq\",\"gameName\":\"方块消除\","
                + "\"game_run_url\":\"" + GameRun.url("/games/10001/index.html") + "\",\"appsig\":\"s\","
                + "\"appsigData\":\"d\"}", "onLogin");
        JSONObject answer = GameRun.pageAnswer(web, "onLogin");
        assertEquals(answer.toString(), 0, answer.getInt("result"));
        assertEquals(stubs.server.GameCenterServants.openId("10001", "qb-20001"), answer.getString("qbopenid"));
        assertEquals("no login page was opened", GameRun.url("/games/portal.html"), GameRun.hostLoaded(mHost));
    }

    @Test
    public void closingTheGameLoadsTheExitUrl() throws Exception {
        EmbeddedGameFramework framework = launch(GameRun.GAME, 1, null);
        played();
        // a result that arrives as the game closes is dropped with its host client
        framework.onResult("1", 0, 1, new JSONObject());
        // finish removes the player and loads the launch's exit URL in the host web view; the test
        // polls because the load can complete after the short idle.
        framework.finish();
        GameRun.idle(100);
        GameRun.waitFor("the exit page", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return GameRun.url("/games/portal.html?from=game").equals(GameRun.hostLoaded(mHost));
            }
        });
        assertNull(player());
    }

    @Test
    public void webViewNotificationsPauseResumeAndExit() throws Exception {
        EmbeddedGameFramework framework = launch(GameRun.GAME, 1, null);
        WebView web = played();
        assertTrue(mListeners.contains(framework));

        // stateChange 1 pauses the game web view, 2 resumes it, and 3 closes the game, loads the
        // exit URL and removes the framework from the listeners; each step gets 300 ms to take
        // effect.
        framework.OnWebviewNotify("{\"listenName\":\"stateChange\",\"value\":1}");
        GameRun.idle(300);
        assertTrue(shadowOf(web).wasOnPauseCalled());

        framework.OnWebviewNotify("{\"listenName\":\"stateChange\",\"value\":2}");
        GameRun.idle(300);
        assertTrue(shadowOf(web).wasOnResumeCalled());

        framework.OnWebviewNotify("{\"listenName\":\"stateChange\",\"value\":3}");
        GameRun.idle(300);
        assertNull(player());
        assertEquals(GameRun.url("/games/portal.html?from=game"), GameRun.hostLoaded(mHost));
        assertFalse(mListeners.contains(framework));
    }

    @Test
    public void minimizeWhileALoginWaitsAsksThenCancelsTheLogin() throws Exception {
        launch(GameRun.GAME, 1, null);
        WebView web = played();
        // Without appsig data, this qq login opens the login.html page in the host web view,
        // unlike the login with an account JSON.
        GameRun.pageCalls(web, "login", "{\"appid\":\"10001\",\"loginType\":\"qq\",\"gameName\":\"方块消除\","
                + "\"game_run_url\":\"" + GameRun.url("/games/10001/index.html") + "\"}", "onLogin");
        GameRun.waitFor("the login page", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = GameRun.hostLoaded(mHost);
                return url != null && url.startsWith(GameRun.url("/html5game/qbapi/login.html"));
            }
        });
        GameRun.idle(300);
        GameRun.idle(3000);
        // After the 3.3 s of idling, the minimise control must be attached and shown while the
        // login page waits.
        View minimize = GameRun.find(mHost.getWindow().getDecorView(),
                com.tencent.mtt.game.internal.gameplayer.view.menu.GameMinimizeContainer.class).get(0);
        assertTrue(minimize.isShown());
        GameRun.tap(minimize);
        AlertDialog dialog = null;
        // Keeps the last AlertDialog among the shown dialogs and skips other dialog types.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                dialog = (AlertDialog) shown;
            }
        }
        assertNotNull(dialog);
        assertEquals("正在登录，返回游戏将取消登录，是否返回？", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        // Confirming answers the waiting login with result -2 and msg cancel, and hides the
        // minimise control.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRun.idle(300);
        JSONObject answer = GameRun.pageAnswer(web, "onLogin");
        assertEquals(-2, answer.getInt("result"));
        assertEquals("cancel", answer.getString("msg"));
        assertFalse(minimize.isShown());
    }
}
