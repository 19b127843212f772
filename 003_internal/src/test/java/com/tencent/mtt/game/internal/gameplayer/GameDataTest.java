/*
 * Checks data the game player keeps or reports: the loading tips from the game description, the
 * statistics it hands the host, and the menu items from the game menu servant. Each test boots the
 * test activity and runs a game through the full-screen player view with the play helper. It then
 * reads the test server's recorded requests, the stat manager's records, or files under the
 * activity's files folder. Calling setUp again in mid-test boots a fresh activity and host, so the
 * second run sees what the first left in files and singletons, as a later start of the process
 * would.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.app.Activity;
import android.webkit.WebView;

import com.tencent.mtt.game.GameHost;
import com.tencent.mtt.game.GameRun;
import com.tencent.mtt.game.GameWebViewShadow;
import com.tencent.mtt.game.export.GamePlayerEngine;
import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerManager;
import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.game.internal.gameplayer.splash.GameSplashTipsManager;
import com.tencent.mtt.game.internal.gameplayer.view.menu.GameMenuDataManager;
import com.tencent.mtt.game.internal.gameplayer.view.menu.MenuHoverButton;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.tbs.common.stat.TBSStatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.GameServants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loading tips kept from the description, the statistics the player hands the host,
 * and the topic circle and menu operation items from the game menu servant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameWebViewShadow.class)
public class GameDataTest {

    /**
     * Tips time stamp the test expects the served description to carry; once the tips are kept, it
     * becomes the last field of the next description request.
     */
    private static final long TIPS_TIME = 1765000000000L;

    private Activity mActivity;
    private GameHost mHost;
    /**
     * Set by each play call and used afterwards to pause, exit or search the running player's
     * views; a second play replaces it.
     */
    private GamePlayerView mPlayer;

    @Before
    public void setUp() throws Exception {
        // Also called in the middle of tests to stand for a later start, so a fresh activity and
        // host are made on every call.
        mActivity = GameRun.boot();
        mHost = new GameHost();
    }

    /** The host shows the player full screen and runs the game until it is shown. */
    private WebView play(String gameId) throws Exception {
        // The manager comes from the engine singleton, so both runs in one test share it.
        IGamePlayerManager manager = GamePlayerEngine.getInstance().getGamePlayerManager();
        mPlayer = manager.createGamePlayerView(mActivity);
        mActivity.setContentView(mPlayer);
        mPlayer.setGamePlayerViewClient(mHost);
        mPlayer.setGamePlayerService(manager.createGamePlayerDefaultService(mActivity, mHost));
        GameStartInfo info = new GameStartInfo();
        info.gameId = gameId;
        info.ch = "test";
        mPlayer.run(info);
        // Polls until the first WebView inside the player has been asked to load an address; until
        // then the view list can be empty and taking its first element below would fail.
        GameRun.waitFor("the game page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<WebView> views = GameRun.find(mPlayer, WebView.class);
                return !views.isEmpty() && shadowOf(views.get(0)).getLastLoadedUrl() != null;
            }
        });
        WebView web = GameRun.find(mPlayer, WebView.class).get(0);
        // Reports the address the player asked for as loaded, so the player can go on from loading
        // to showing the game.
        GameRun.pageLoads(web, shadowOf(web).getLastLoadedUrl());
        // The hover menu button appearing is taken as the sign that the game is shown.
        GameRun.waitFor("the game shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GameRun.find(mPlayer, MenuHoverButton.class).isEmpty();
            }
        });
        // Lets queued work run for another second before the test reads the server, the statistics
        // and the files.
        GameRun.idle(1000);
        return web;
    }

    /**
     * Each request the test server recorded reads as the game id, -1 and the tips time stamp the
     * request carried, separated by spaces; the tests read the last one.
     */
    private List<String> descRequests() throws Exception {
        return GameServants.of(MiniQbHost.server()).descRequests();
    }

    @Test
    public void theDescriptionsTipsAreKeptAndTheirTimeGoesWithTheNextDescriptionRequest() throws Exception {
        // Deleting the kept tips first makes the first request carry 1 as its time stamp; after
        // that run the file exists and holds the description's tips.
        File tipsFile = new File(mActivity.getFilesDir(), "x5_game_tips.dat");
        tipsFile.delete();
        play(GameRun.GAME2);
        List<String> requests = descRequests();
        assertEquals("no tips yet", GameRun.GAME2 + " -1 1", requests.get(requests.size() - 1));
        assertTrue(tipsFile.isFile());
        // The kept time stamp is the one the served description carried, not the time of the run.
        assertEquals(TIPS_TIME, GameSplashTipsManager.getInstance().getSplashTipsTimeStamp());

        // the next start of the process reads them back and tells the server their time
        setUp();
        // The engine's manager is fetched before the tips are reloaded from the file, the same
        // order play follows.
        GamePlayerEngine.getInstance().getGamePlayerManager();
        GameSplashTipsManager.getInstance().loadSplashTips();
        List<String> tips = GameSplashTipsManager.getInstance().getSplashTips();
        // Sorted so that only the set of kept tips is compared, not the order they are read back
        // in.
        java.util.Collections.sort(tips);
        assertEquals(Arrays.asList("小提示：横屏游戏请转动手机", "小提示：每天登录可以领取礼包", "小提示：连续消除三块可以得到加分"), tips);
        play(GameRun.GAME2);
        requests = descRequests();
        // The second run's request now ends in the kept time stamp instead of 1, e.g. the game id
        // followed by -1 and TIPS_TIME.
        assertEquals(GameRun.GAME2 + " -1 " + TIPS_TIME, requests.get(requests.size() - 1));
    }

    @Test
    public void theHostsStatisticsGetTheGamesStepsAndItsPlayTimeWithoutThePause() throws Exception {
        // Taken before play, so played is an upper bound on the time the game really ran.
        long started = System.currentTimeMillis();
        play(GameRun.GAME2);
        boolean quality = false;
        // Looks for any quality record whose fourth value, a map, names this game; the failure
        // message prints every record kept.
        for (TBSStatManager.Record record : TBSStatManager.getInstance().getRecords("statWithBeacon",
                "MTT_STAT_H5_GAME_QUALITY")) {
            quality |= GameRun.GAME2.equals(((Map<?, ?>) record.values[3]).get("gameId"));
        }
        assertTrue(TBSStatManager.getInstance().getRecords().toString(), quality);

        // Plays 1.2 s more, then pauses for 4 s before exiting; the reported time must leave out
        // the pause. Example: if played is 3500 ms, the reported seconds must lie between 1 and 3.
        Thread.sleep(1200);
        long played = System.currentTimeMillis() - started;
        mPlayer.pause();
        GameRun.idle(100);
        Thread.sleep(4000);
        mPlayer.exit();
        GameRun.idle(300);
        List<TBSStatManager.Record> playTime = TBSStatManager.getInstance().getRecords("statWithBeacon",
                "MTT_STAT_H5_PLAY_TIME");
        // Exactly one play time record is expected after the exit.
        assertEquals(1, playTime.size());
        Map<?, ?> values = (Map<?, ?>) playTime.get(0).values[3];
        assertEquals(GameRun.GAME2, values.get("appid"));
        // The play time comes as a string of whole seconds.
        int seconds = Integer.parseInt((String) values.get("playtime"));
        assertTrue("played at most " + played + " ms, then paused 4 s: " + seconds + " s",
                seconds >= 1 && seconds <= played / 1000);
    }

    @Test
    public void theTopicCircleAndTheMenuOperationItemsComeFromTheGameMenuServant() throws Exception {
        play(GameRun.GAME2);
        // Opens the floating menu and clicks the community item; the host should then be asked to
        // open the circle page for this game at its topic anchor.
        GameRun.tap(GameRun.find(mPlayer, MenuHoverButton.class).get(0));
        GameRun.idle(1000);
        GameRun.findText(mPlayer, "社区").performClick();
        final String circle = "doOpenUrl " + GameRun.url("/games/circle.html?from=011&ch=20&gameId="
                + GameRun.GAME2 + "#/topic");
        GameRun.waitFor("the topic circle opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mHost.calls().contains(circle);
            }
        });
        // The circle address came from the servant's getCircleConfig call.
        assertTrue(MiniQbHost.server().calls().contains("gamemenu.getCircleConfig"));

        setUp();
        // A fresh activity runs the other game, for which the server supplies menu operation
        // items.
        play(GameRun.GAME);
        GameRun.waitFor("the operation items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GameMenuInfo info = GameMenuDataManager.getInstance().getGameMenuOperateInfo(GameRun.GAME);
                return info != null && !info.titleMap.isEmpty();
            }
        });
        assertTrue(MiniQbHost.server().calls().contains("gamemenu.getH5OperateInfo"));
        GameMenuInfo info = GameMenuDataManager.getInstance().getGameMenuOperateInfo(GameRun.GAME);
        // The titles are compared in titleMap's own iteration order; urlMap and typeMap use byte
        // keys, and key 1 must hold the forum address and type 2.
        assertEquals(new ArrayList<String>(Arrays.asList("新手礼包", "玩家论坛")),
                new ArrayList<String>(info.titleMap.values()));
        assertEquals(GameRun.url("/games/ops/forum.html#/bbs"), info.urlMap.get((byte) 1));
        assertEquals(Integer.valueOf(2), info.typeMap.get((byte) 1));
        assertFalse(info.md5.isEmpty());

        // kept for the game (written on the work thread): the next process has them before asking the server
        final File kept = new File(mActivity.getFilesDir(), "game_menu/" + GameRun.GAME + ".json");
        // The file is written on another thread, so the test waits until it exists and ends in a
        // closing brace before reading it.
        GameRun.waitFor("the items written", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return kept.isFile() && new String(java.nio.file.Files.readAllBytes(kept.toPath()), "UTF-8").endsWith("}");
            }
        });
        GameRun.reset();
        // After GameRun.reset the info is read without running the game, so it can only come from
        // the kept file; its md5 and titles must equal what the server gave.
        GamePlayerEngine.getInstance().getGamePlayerManager();
        GameMenuInfo read = GameMenuDataManager.getInstance().getGameMenuOperateInfo(GameRun.GAME);
        assertNotNull(read);
        assertEquals(info.md5, read.md5);
        assertEquals(info.titleMap, read.titleMap);
    }
}
