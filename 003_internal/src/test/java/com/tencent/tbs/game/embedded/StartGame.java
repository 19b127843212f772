package com.tencent.tbs.game.embedded;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.game.GameRun;
import com.tencent.mtt.game.GameWebViewShadow;
import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.smtt.jsApi.export.IWebviewNotifyListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the web engine core and no more. The WUP server stand-in with the game
 * servants starts on 127.0.0.1; the host starts the base module (MidPage.init), shows its web
 * view in an Activity, and a page's script asks for game 10001 of the stand-in's data through
 * EmbeddedGameFramework.createInstance(webView, listeners).run(...). Prints what the screen shows
 * while the game loads and once it is shown, and saves screenshots to
 * target/screens/game-loading.png and target/screens/game.png. Then the game asks to sign in: the
 * launcher opens its login page in the host's web view, and the host hands the page's result back
 * with onResult (an account of the game centre stand-in's data); the game gets its game account.
 * Not a test: run it with -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameWebViewShadow.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        final Activity host = GameRun.boot();
        System.out.println("WUP server stand-in: " + GameRun.server().url());
        ArrayList<IWebviewNotifyListener> listeners = new ArrayList<IWebviewNotifyListener>();
        EmbeddedGameFramework framework = EmbeddedGameFramework.createInstance(GameRun.hostWebView(host),
                listeners);
        framework.run(GameRun.GAME, 1, null, "example", "", GameRun.url("/games/portal.html"));

        final View screen = host.getWindow().getDecorView();
        GameRun.waitFor("the loading screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameRun.texts(screen).contains("%");
            }
        });
        GameRun.idle(1000);
        System.out.println("---- loading, the screen shows:\n" + GameRun.texts(screen) + "----");
        System.out.println("screenshot: " + GameRun.screenshot(screen, "game-loading"));

        GameRun.waitFor("the game page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = GameRun.gameWebView(host);
                return web != null && shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        WebView game = GameRun.gameWebView(host);
        String page = shadowOf(game).getLastLoadedUrl();
        // the engine core tells the game's web view that its page loaded
        GameRun.pageLoads(game, page);
        GameRun.waitFor("the game shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GameRun.texts(screen).contains("%");
            }
        });
        GameRun.idle(1000);
        List<GamePlayerView> players = GameRun.find(screen, GamePlayerView.class);
        GamePlayerView player = players.get(0);
        System.out.println("---- game \"" + player.getGameInfo().gameName + "\" (" + player.getGameInfo().gameId
                + ") shown over the host page, its web view at " + page + "; server calls: "
                + GameRun.server().calls() + "\n----");
        System.out.println("screenshot: " + GameRun.screenshot(screen, "game"));

        // the game's page asks to sign in with QQ
        GameRun.pageCalls(game, "login", "{\"appid\":\"10001\",\"loginType\":\"qq\",\"gameName\":\"方块消除\","
                + "\"game_run_url\":\"" + page + "\"}", "onLogin");
        GameRun.waitFor("the login page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = GameRun.hostLoaded(host);
                return url != null && url.contains("/html5game/qbapi/login.html");
            }
        });
        String loginPage = GameRun.hostLoaded(host);
        System.out.println("the game asks to sign in; the host's web view loads " + loginPage);
        String reqCode = Uri.parse(loginPage).getQueryParameter("reqCode");
        JSONObject account = new JSONObject("{\"loginType\":1,\"uin\":\"50001\",\"token\":\"qq-token-50001\","
                + "\"tokenType\":0,\"avatar\":\"\",\"nickName\":\"小明\",\"appid\":\"host-qq-app\",\"result\":0}");
        framework.onResult(reqCode, 0, 1, account);
        System.out.println("the login page's result handed back; the game gets " + GameRun.pageAnswer(game, "onLogin"));
        framework.finish();
        GameRun.idle(500);
        System.out.println("closed; the host page loads " + GameRun.hostLoaded(host));
    }
}
