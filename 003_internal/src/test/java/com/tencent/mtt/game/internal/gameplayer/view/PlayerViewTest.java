/*
 * Drives GamePlayerView as a host would and checks what the player shows, loads and reports. start
 * creates the view with a runtime environment whose mode puts it full screen as the activity's
 * content (0) or over the page (1), then runs a game by id. shown waits for the game WebView,
 * reports its first loaded address as loaded, and waits until the percent loading text is gone and
 * the hover menu button exists. Tests cover the described game's page, orientation and name, and
 * pause, resume and exit reaching the WebView and host. They also cover the error screens for an
 * undescribed game or a missing engine, the back key, the floating menu's items, and minimising
 * with screen mode 2.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mtt.game.GameHost;
import com.tencent.mtt.game.GameRun;
import com.tencent.mtt.game.GameWebViewShadow;
import com.tencent.mtt.game.export.GamePlayerEngine;
import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.mtt.game.export.GameRuntimeEnv;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerManager;
import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.game.internal.gameplayer.view.menu.GameMenuDataManager;
import com.tencent.mtt.game.internal.gameplayer.view.menu.GameMinimizeContainer;
import com.tencent.mtt.game.internal.gameplayer.view.menu.GamePlayerMenu;
import com.tencent.mtt.game.internal.gameplayer.view.menu.MenuHoverButton;
import com.tencent.mtt.miniqb.MiniQbHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host shows the player view (GamePlayerView) in its Activity and runs a game by id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameWebViewShadow.class)
public class PlayerViewTest {

    private Activity mActivity;
    private GameHost mHost;
    /**
     * Replaced by each start; a test that starts again keeps only the newest view.
     */
    private GamePlayerView mPlayer;

    @Before
    public void setUp() throws Exception {
        // Called again in the middle of a test so a second start gets a fresh activity and a host
        // with no recorded calls.
        mActivity = GameRun.boot();
        mHost = new GameHost();
    }

    /** The host's start: the player full screen in its Activity (env mode 0), or over its page (mode 1). */
    private void start(String gameId, int envMode) {
        IGamePlayerManager manager = GamePlayerEngine.getInstance().getGamePlayerManager();
        // The mode is set on the environment before the view is created with it.
        GameRuntimeEnv env = new GameRuntimeEnv(mActivity);
        env.setEnvMode(envMode);
        mPlayer = manager.createGamePlayerView(mActivity, env);
        // Only mode 0 makes the player the activity's content; mode 1 places it by switching
        // screen mode after run.
        if (envMode == 0) {
            mActivity.setContentView(mPlayer);
        }
        mPlayer.setGamePlayerViewClient(mHost);
        mPlayer.setGamePlayerService(manager.createGamePlayerDefaultService(mActivity, mHost));
        GameStartInfo info = new GameStartInfo();
        info.gameId = gameId;
        info.ch = "test";
        mPlayer.run(info);
        if (envMode == 1) {
            // Switching to mode 1 after run puts the player over the page; the minimise test later
            // finds the window's decor view as its parent.
            mPlayer.swichScreenMode(1);
        }
        GameRun.idle(100);
    }

    private boolean loading() {
        // Loading is detected by a percent sign in any of the player's texts, the progress shown
        // while the game loads.
        return GameRun.texts(mPlayer).contains("%");
    }

    private WebView gameWebView() {
        List<WebView> views = GameRun.find(mPlayer, WebView.class);
        // Null until the engine creates the game page, and it stays null when loading ends in an
        // error.
        return views.isEmpty() ? null : views.get(0);
    }

    private WebView waitForGamePage() throws Exception {
        GameRun.waitFor("the game page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gameWebView() != null && shadowOf(gameWebView()).getLastLoadedUrl() != null;
            }
        });
        return gameWebView();
    }

    private WebView shown() throws Exception {
        WebView web = waitForGamePage();
        // the game page: the first address loaded, before any message script
        GameRun.pageLoads(web, ((GameWebViewShadow) Shadow.extract(web)).loaded().get(0));
        GameRun.waitFor("the game shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the button alone could appear while the percent text
                // is still shown.
                return !loading() && !GameRun.find(mPlayer, MenuHoverButton.class).isEmpty();
            }
        });
        return web;
    }

    @Test
    public void runByIdShowsTheDescribedGameThenPausesResumesAndExits() throws Exception {
        start(GameRun.GAME2, 0);
        WebView web = shown();
        assertEquals(GameRun.url("/games/10002/index.html"), shadowOf(web).getLastLoadedUrl());
        // The page address, orientation and name all come from the description fetched with
        // getH5AppDesc.
        assertTrue(MiniQbHost.server().calls().contains("qbopenwebserver.getH5AppDesc"));
        assertEquals("the description's orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                mActivity.getRequestedOrientation());
        assertEquals("极速赛车", mPlayer.getGameInfo().gameName);

        // Each lifecycle call gets 300 ms of idling before its effect on the WebView shadow is
        // checked; exit both tells the host to close and destroys the WebView.
        mPlayer.pause();
        GameRun.idle(300);
        assertTrue(shadowOf(web).wasOnPauseCalled());
        mPlayer.resume();
        GameRun.idle(300);
        assertTrue(shadowOf(web).wasOnResumeCalled());
        mPlayer.exit();
        GameRun.idle(300);
        assertTrue(mHost.calls().contains("doCloseGamePlayer"));
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void aGameTheServerDoesNotDescribeEndsOnTheLoadingErrorWithoutAnEngine() throws Exception {
        // An id the test server has no description for.
        start("99999", 0);
        GameRun.waitFor("the loading error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameRun.findText(mPlayer, "游戏信息获取失败") != null;
            }
        });
        assertNotNull(GameRun.findText(mPlayer, " 重新加载 "));
        assertTrue(MiniQbHost.server().calls().contains("qbopenwebserver.getH5AppDesc"));
        // No WebView in the player means no engine was started for it.
        assertTrue(GameRun.find(mPlayer, WebView.class).isEmpty());
    }

    @Test
    public void aPlugInEngineThatCannotBeHadShowsTheEngineErrorAndRetry() throws Exception {
        // game 10003 runs on a plug-in engine; the plug-in system answers at once that it has none
        start("10003", 0);
        GameRun.waitFor("the engine error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameRun.findText(mPlayer, "游戏引擎加载失败") != null;
            }
        });
        // After a further 1.5 s the error and its retry button must still be shown and the percent
        // text gone, so no loading screen has replaced the error.
        GameRun.idle(1500);
        assertNotNull(GameRun.texts(mPlayer), GameRun.findText(mPlayer, "游戏引擎加载失败"));
        assertNotNull(GameRun.findText(mPlayer, " 重新加载 "));
        assertFalse(loading());
    }

    @Test
    public void backKeyExitsWhileLoadingAndOpensTheMenuOnceTheGameIsShown() throws Exception {
        start(GameRun.GAME2, 0);
        waitForGamePage();
        // The page has not been reported loaded yet, so the percent text is still shown.
        assertTrue(loading());
        mPlayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameRun.idle(300);
        // Back pressed during loading closes the player through the host.
        assertTrue(mHost.calls().contains("doCloseGamePlayer"));

        // A fresh host, so the close recorded above does not count in the second half.
        setUp();
        start(GameRun.GAME2, 0);
        shown();
        // Once the game is shown, the view consumes back and opens the menu with its exit item
        // instead of asking the host to close.
        assertTrue(mPlayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        GameRun.idle(1000);
        assertFalse(mHost.calls().contains("doCloseGamePlayer"));
        assertNotNull("the menu is open:\n" + GameRun.texts(mPlayer), GameRun.findText(mPlayer, "退出"));
    }

    @Test
    public void floatingMenuHasTheBuiltInItemsAndTheServersRunningOperationItems() throws Exception {
        // the menu asks the server for its operation items and keeps them for the game's next start
        start(GameRun.GAME, 0);
        shown();
        GameRun.waitFor("the operation items kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GameMenuInfo info = GameMenuDataManager.getInstance().getGameMenuOperateInfo(GameRun.GAME);
                return info != null && !info.titleMap.isEmpty();
            }
        });
        // The number of operation items first kept; every later start must keep the same count.
        int kept = GameMenuDataManager.getInstance().getGameMenuOperateInfo(GameRun.GAME).titleMap.size();
        // on each later start the kept items stay as the server gave them and every item shows its icon
        for (int run = 0; run < 2; run++) {
            // Exits and starts again in the same activity, so the menu is built from the kept
            // items.
            mPlayer.exit();
            GameRun.idle(300);
            start(GameRun.GAME, 0);
            shown();
            GameRun.idle(1000);
            GameRun.tap(GameRun.find(mPlayer, MenuHoverButton.class).get(0));
            GameRun.idle(1000);
            assertEquals(kept, GameMenuDataManager.getInstance().getGameMenuOperateInfo(GameRun.GAME).titleMap.size());
            List<GamePlayerMenu.SubButtonView> items = GameRun.find(mPlayer, GamePlayerMenu.SubButtonView.class);
            assertFalse(items.isEmpty());
            for (GamePlayerMenu.SubButtonView item : items) {
                // Each menu item's first child is its icon image, which must have a drawable set.
                assertNotNull(item.mMenuItem + " has its icon", ((ImageView) item.getChildAt(0)).getDrawable());
            }
        }
        String menu = GameRun.texts(mPlayer);
        for (String item : new String[] {"新手礼包", "玩家论坛", "个人中心", "发送桌面", "分享", "退出"}) {
            assertTrue(item + " in:\n" + menu, menu.contains(item));
        }
        assertFalse("an ended item is not shown", menu.contains("过期活动"));
        assertFalse("the server's type-2 item stands for the community", menu.contains("社区"));

        // Clicking an operation item asks the host to open the item's address.
        TextView gift = GameRun.findText(mPlayer, "新手礼包");
        gift.performClick();
        GameRun.idle(500);
        assertTrue(mHost.calls().toString(), mHost.calls().contains("doOpenUrl " + GameRun.url("/games/ops/gift.html")));

        GameRun.tap(GameRun.find(mPlayer, MenuHoverButton.class).get(0));
        GameRun.idle(1000);
        // Closes are counted before clicking exit, because the loop's exits already recorded some;
        // exactly one more is expected.
        int closes = java.util.Collections.frequency(mHost.calls(), "doCloseGamePlayer");
        GameRun.findText(mPlayer, "退出").performClick();
        GameRun.idle(500);
        assertEquals(closes + 1, java.util.Collections.frequency(mHost.calls(), "doCloseGamePlayer"));
    }

    @Test
    public void screenModeTwoHidesThePlayerBehindTheMinimizeButtonAndModeOneBringsItBack() throws Exception {
        // Mode 1 places the player over the page instead of as the activity's content.
        start(GameRun.GAME, 1);
        // minimized while it still loads, and back
        mPlayer.swichScreenMode(2);
        GameRun.idle(500);
        mPlayer.swichScreenMode(1);
        shown();
        View decor = mActivity.getWindow().getDecorView();
        // In mode 1 the player is attached directly to the window's decor view.
        assertEquals(decor, mPlayer.getParent());

        mPlayer.swichScreenMode(2);
        // 3 s of idling lets the minimise finish before the player is checked to be gone and
        // exactly one minimise button to be shown.
        GameRun.idle(3000);
        assertEquals(View.GONE, mPlayer.getVisibility());
        List<GameMinimizeContainer> buttons = GameRun.find(decor, GameMinimizeContainer.class);
        assertEquals(1, buttons.size());
        assertTrue(buttons.get(0).isShown());
        // The minimise button shows some text; the failure message prints it.
        assertTrue(GameRun.texts(buttons.get(0)), GameRun.texts(buttons.get(0)).length() > 0);

        mPlayer.swichScreenMode(1);
        GameRun.idle(1000);
        assertEquals(View.VISIBLE, mPlayer.getVisibility());
        // Back in mode 1, the minimise button is either removed or hidden.
        assertTrue(GameRun.find(decor, GameMinimizeContainer.class).isEmpty()
                || !GameRun.find(decor, GameMinimizeContainer.class).get(0).isShown());

        // minimized, taken off the page (mode 0) and shown again: the player shows
        mPlayer.swichScreenMode(2);
        GameRun.idle(3000);
        // Mode 0 and then mode 1 with no idling in between: the player must still end up attached
        // to the decor view and visible.
        mPlayer.swichScreenMode(0);
        mPlayer.swichScreenMode(1);
        GameRun.idle(1000);
        assertEquals(decor, mPlayer.getParent());
        assertEquals(View.VISIBLE, mPlayer.getVisibility());
    }
}
