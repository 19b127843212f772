/*
 * Runs games through the head-less IGamePlayer, with no player view, and checks what it reports to
 * its client. The host side is the anonymous client: it records each change of loading step with
 * its detail code and keeps the game view it is asked to attach. Each test builds a player wired
 * to that client, passes a run JSON naming the game, engine and page, and then polls the recorded
 * steps. The built-in engine ends at step 8 with its page in a WebView. A run JSON missing a
 * required key ends at -2, an engine that cannot be had ends at -1 with detail 3001, and a local
 * zip is unpacked into the engine's plugin folder before the install ends at -5.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.game.GameRun;
import com.tencent.mtt.game.export.GamePlayerEngine;
import com.tencent.mtt.game.export.IGamePlayer;
import com.tencent.mtt.game.export.IGamePlayerClient;
import com.tencent.mtt.game.export.IGamePlayerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host without a page runs a game from its run JSON with the head-less player and is told
 * the loading steps; also the engines the player loads (the built-in H5 engine, a plug-in engine,
 * an engine from a local zip).
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlessPlayerTest {

    private Activity mActivity;
    /**
     * Parallel lists: the detail at an index was reported with the step at the same index in
     * mSteps.
     */
    private final List<Integer> mSteps = new ArrayList<Integer>();
    private final List<Integer> mDetails = new ArrayList<Integer>();
    private View mGameView;

    /** The host's side of the player: keeps the steps and the game view it is handed. */
    private final IGamePlayerClient mClient = new IGamePlayerClient() {
        @Override
        public void onGamePrepareProgress(int state, int detail, String name,
                GameEngineLoaderDelegate delegate, JSONObject runningGame) {
            // Only a change of state is recorded, so reports of 4, 5, 7, 7, 8 give [4, 5, 7, 8];
            // the last Integer is unboxed, so the comparison is by value.
            if (mSteps.isEmpty() || mSteps.get(mSteps.size() - 1) != state) {
                mSteps.add(state);
                mDetails.add(detail);
            }
        }

        @Override
        public void doAttachGameView(View gameView, JSONObject runningGame) {
            // The view last handed over for attaching; detaching sets it back to null, so null
            // means no game view is held.
            mGameView = gameView;
        }

        @Override
        public void doDetachGameView(View gameView, JSONObject runningGame) {
            mGameView = null;
        }

        @Override
        public void doCloseGamePlayer(JSONObject runningGame) {
        }

        @Override
        public boolean doOpenUrl(String url, JSONObject runningGame) {
            return false;
        }

        @Override
        public IGamePlayerService getGamePlayerService() {
            // The head-less player is given no service by this host.
            return null;
        }

        @Override
        public void onHoverMenuStateChanged(boolean shown) {
        }
    };

    @Before
    public void setUp() throws Exception {
        mActivity = GameRun.boot();
        // The lists and the view are reset because some tests call setUp once per loop pass.
        mSteps.clear();
        mDetails.clear();
        mGameView = null;
    }

    private IGamePlayer player() {
        // A new player per call, all wired to the one client, so every run adds its steps to the
        // lists that setUp cleared.
        IGamePlayer player = GamePlayerEngine.getInstance().getGamePlayerManager().createGamePlayer(mActivity);
        player.setGamePlayerClient(mClient);
        return player;
    }

    /**
     * Run JSON for the second test game with the engine chosen by the caller; the page and icon
     * are served under /games/10002 by the test server.
     */
    private JSONObject runJson(String engine) throws Exception {
        JSONObject json = new JSONObject();
        json.put("gameId", GameRun.GAME2);
        json.put("engineName", engine);
        json.put("gameName", "极速赛车");
        json.put("gameIconUrl", GameRun.url("/games/10002/icon.png"));
        json.put("gameUrl", GameRun.url("/games/10002/index.html"));
        json.put("orientation", "landscape");
        return json;
    }

    private void waitForStep(final int step) throws Exception {
        // The failure message includes the steps recorded so far.
        GameRun.waitFor("step " + step + " (steps " + mSteps + ")", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mSteps.contains(step);
            }
        });
    }

    @Test
    public void runReportsTheLoadingStepsAndHandsOverTheGameInTheH5EnginesWebView() throws Exception {
        player().run(runJson("x5GamePlayer"));
        GameRun.waitFor("the game view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the handed-over view is a WebView and has been asked to load an
                // address.
                return mGameView instanceof WebView && shadowOf((WebView) mGameView).getLastLoadedUrl() != null;
            }
        });
        WebView web = (WebView) mGameView;
        assertEquals(GameRun.url("/games/10002/index.html"), shadowOf(web).getLastLoadedUrl());
        // Reports the page as loaded so the player can reach the shown step 8.
        GameRun.pageLoads(web, shadowOf(web).getLastLoadedUrl());
        waitForStep(8);
        // Because the client drops repeats, this is the exact ordered sequence, with no error step
        // in it.
        assertEquals("install, installed, runtime loading, shown", "[4, 5, 7, 8]", mSteps.toString());
    }

    @Test
    public void aRunJsonWithoutARequiredKeyReportsMinusTwoAndLoadsNothing() throws Exception {
        // Each required key is removed in turn from an otherwise complete run JSON.
        for (String key : new String[] {"engineName", "gameUrl"}) {
            setUp();
            JSONObject json = runJson("x5GamePlayer");
            json.remove(key);
            IGamePlayer player = player();
            player.run(json);
            // There is nothing to wait for after -2, so the test idles 1.5 s to see that no later
            // step or view follows.
            GameRun.idle(1500);
            assertEquals("without " + key, "[-2]", mSteps.toString());
            assertNull(mGameView);
            // The player's misc method reports its start step; it stays -2, so no engine loading
            // began.
            assertEquals("no engine is loaded", "-2",
                    String.valueOf(player.invokeMiscMethod("x5gameframework_getStartStep", null)));
        }
    }

    @Test
    public void aPlugInEngineThatCannotBeHadEndsInTheDownloadErrorStep() throws Exception {
        // cocos-v3 names a plug-in engine that the test's plug-in system cannot supply.
        player().run(runJson("cocos-v3"));
        waitForStep(-1);
        // The detail reported with step -1 sits at the same index in the detail list.
        assertEquals(Integer.valueOf(3001), mDetails.get(mSteps.indexOf(-1)));
        GameRun.idle(500);
        assertNull(mGameView);
        assertFalse(mSteps.contains(8));
    }

    @Test
    public void anEngineFromALocalZipIsUnzippedIntoItsPluginFolderEachTime() throws Exception {
        // The plugin folder the egret engine is unpacked into; both passes use the same folder.
        File folder = new File(mActivity.getFilesDir(), "plugins/com.tencent.qb.plugin.egret");
        // Two versions with different contents show that the folder is rewritten on every run, not
        // only the first.
        for (String version : new String[] {"1", "2"}) {
            setUp();
            File zip = new File(mActivity.getCacheDir(), "egret-" + version + ".zip");
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            out.putNextEntry(new ZipEntry("egret.jar"));
            out.write(("engine " + version).getBytes("UTF-8"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("lib/libegret.so"));
            out.write(("library " + version).getBytes("UTF-8"));
            out.closeEntry();
            out.close();
            IGamePlayer player = player();
            // The zip's path is handed over before run, so the install takes the engine from it.
            player.useLocalEngine("egret", zip.getAbsolutePath());
            player.run(runJson("egret"));
            // the zip holds no loadable engine: the install ends in its failure step
            waitForStep(-5);
            // Both files hold this pass's version, so the second pass replaced what the first
            // unpacked.
            assertEquals("engine " + version, new String(java.nio.file.Files.readAllBytes(
                    new File(folder, "egret.jar").toPath()), "UTF-8"));
            assertEquals("library " + version, new String(java.nio.file.Files.readAllBytes(
                    new File(folder, "lib/libegret.so").toPath()), "UTF-8"));
        }
    }
}
