/*
 * Bridges a running game engine, which calls in through IGameEngineRuntimeProxy, to the owning
 * GamePlayer. Login, payment, share and desktop-shortcut requests are forwarded to the player's
 * proxies on the UI thread, and key lookups for engine directories are answered here. The
 * constructor derives the token, cache, sdcard-cache and dex roots from the context and stores the
 * engine name. The cache and token paths handed to the engine add that name as a subdirectory,
 * while the so and jar paths stay null until setJarSoPath is called. Cache cleanup renames a
 * directory to a timestamped trash name and deletes the trash afterwards. Loading messages from
 * the engine drive the player's loading and game views.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.game.export.utils.GamePathUtils;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.internal.gameplayer.share.ShareInfo;
import com.tencent.mtt.game.internal.gameplayer.utils.ThreadUtils;
import com.tencent.smtt.gameengine.IGameEngineRuntimeProxy;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngineProxy
        implements IGameEngineRuntimeProxy {
    private static String TAG = "GameEngineProxy";
    private boolean gameRunning;
    private boolean gamePaused;
    /**
     * Reset to 0 each time a progress message raises loadingProgress.
     */
    private long lastProgressTime;
    /**
     * Last progress the engine reported, kept as is when a new value fails to parse.
     */
    private int loadingProgress;
    private Context context;
    private String tokenDir;
    private String cacheDir;
    private String sdcardCacheDir;
    private String dexDir;
    private String soPath;
    private String jarPath;
    private String gameEngineName;
    /**
     * Created by the first setOption call.
     */
    private HashMap<String, String> options;
    private GamePlayer gamePlayer;

    /**
     * The defaults are overwritten right away. If context is null, initDirs leaves the directory
     * roots as "", so every derived path becomes relative.
     */
    public GameEngineProxy(GamePlayer gamePlayer, Context context, String engineName) {
        this.gameRunning = false;
        this.gamePaused = false;
        this.lastProgressTime = 0L;
        this.loadingProgress = 0;
        this.context = null;
        this.tokenDir = "";
        this.cacheDir = "";
        this.sdcardCacheDir = "";
        this.dexDir = "";
        this.soPath = null;
        this.jarPath = null;
        this.gameEngineName = null;
        this.options = null;
        this.gamePlayer = null;

        this.gamePlayer = gamePlayer;
        this.context = context;
        setGameEngineName(engineName);
        initDirs(context);
    }

    private String getJarPath() {
        return this.jarPath;
    }

    /**
     * Each root ends with "/" so subpaths can be appended directly; the data and sdcard caches
     * both use a "game_cache/" folder under their own root.
     */
    private void initDirs(Context context) {
        if (context != null) {
            this.tokenDir = (GamePathUtils.getRootGamePathInData(context) + "game_token/");
            this.cacheDir = (GamePathUtils.getRootGamePathInData(context) + "game_cache/");
            this.sdcardCacheDir = (GamePathUtils.getRootGamePathInSdcard(context) + "game_cache/");
            this.dexDir = (GamePathUtils.getRootGamePathInData(context) + "game_dex/");
        }
    }

    /**
     * The sdcard copy and the data copy are handled independently. Each directory is renamed to
     * its path plus currentTimeMillis, e.g. ".../cocos/res" becomes "res" followed by the
     * millisecond count, then deleted. Exceptions from FileUtils.delete are swallowed, and the
     * final delete removes the emptied trash folder. This runs on the calling thread; deleteCache
     * moves it to a worker.
     */
    private void deleteCacheDir(String engineName, String subDirName) {
        String sdcardPath = this.sdcardCacheDir + engineName + File.separator + subDirName;
        File sdcardDir = new File(sdcardPath);
        if ((sdcardDir.exists()) && (sdcardDir.isDirectory())) {
            String sdcardTrashPath = sdcardPath + System.currentTimeMillis();
            File sdcardTrashDir = new File(sdcardTrashPath);
            sdcardDir.renameTo(sdcardTrashDir);
            try {
                FileUtils.delete(sdcardTrashDir.getAbsoluteFile());
            } catch (Exception e) {
            }
            sdcardTrashDir.delete();
        }
        String dataPath = this.cacheDir + engineName + File.separator + subDirName;
        File dataDir = new File(dataPath);
        if ((dataDir.exists()) && (dataDir.isDirectory())) {
            String dataTrashPath = dataPath + System.currentTimeMillis();
            File dataTrashDir = new File(dataTrashPath);
            dataDir.renameTo(dataTrashDir);
            try {
                FileUtils.delete(dataTrashDir.getAbsoluteFile());
            } catch (Exception e) {
            }
            dataTrashDir.delete();
        }
    }

    private String getSoPath() {
        return this.soPath;
    }

    /**
     * Checks sdcard first and returns true as soon as either location holds at least one entry; a
     * null listFiles result counts as empty.
     */
    public boolean cacheExist(String engineName, String subDirName) {
        String sdcardPath = this.sdcardCacheDir + engineName + File.separator + subDirName;
        File sdcardDir = new File(sdcardPath);
        if ((sdcardDir.exists()) && (sdcardDir.isDirectory())) {
            File[] sdcardFiles = sdcardDir.listFiles();
            if ((sdcardFiles != null) && (sdcardFiles.length != 0)) {
                return true;
            }
        }
        String dataPath = this.cacheDir + engineName + File.separator + subDirName;
        File dataDir = new File(dataPath);
        if ((dataDir.exists()) && (dataDir.isDirectory())) {
            File[] dataFiles = dataDir.listFiles();
            if ((dataFiles != null) && (dataFiles.length != 0)) {
                return true;
            }
        }
        return false;
    }

    public void deleteAllCache() {
        File sdcardDir = new File(this.sdcardCacheDir);
        if ((sdcardDir.exists()) && (sdcardDir.isDirectory())) {
            // The trash name drops the last two characters of the root, so ".../game_cache/"
            // becomes ".../game_cach" plus the millisecond count plus "/". The rename runs on the
            // caller's thread and only the deletion is moved to a worker.
            String sdcardTrashPath = this.sdcardCacheDir.substring(0, -2 + this.sdcardCacheDir.length()) + System.currentTimeMillis() + File.separator;
            File sdcardTrashDir = new File(sdcardTrashPath);
            sdcardTrashDir.mkdir();
            sdcardDir.renameTo(sdcardTrashDir);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        FileUtils.delete(sdcardTrashDir.getAbsoluteFile());
                    } catch (Exception e) {
                    }
                    sdcardTrashDir.delete();
                }
            }, "deleteAllCache").start();
        }
        File dataDir = new File(this.cacheDir);
        if ((dataDir.exists()) && (dataDir.isDirectory())) {
            // Here only the trailing slash is dropped: ".../game_cache" plus the millisecond
            // count.
            String dataTrashPath = this.cacheDir.substring(0, this.cacheDir.length() - 1) + System.currentTimeMillis();
            File dataTrashDir = new File(dataTrashPath);
            dataDir.renameTo(dataTrashDir);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        FileUtils.delete(dataTrashDir.getAbsoluteFile());
                    } catch (Exception e) {
                    }
                    dataTrashDir.delete();
                }
            }, "deleteAllCache").start();
        }
    }

    /**
     * Returns at once; deleteCacheDir runs on a new thread named "deleteCache", so callers cannot
     * tell when it finishes.
     */
    public void deleteCache(final String engineName, final String subDirName) {
        new Thread(new Runnable() {
            public void run() {
                GameEngineProxy.this.deleteCacheDir(engineName, subDirName);
            }
        }, "deleteCache").start();
    }

    public GamePlayer getGamePlayer() {
        return this.gamePlayer;
    }

    public boolean isGamePaused() {
        return this.gamePaused;
    }

    public boolean isGameRunning() {
        return this.gameRunning;
    }

    public void setGameEngineName(String engineName) {
        this.gameEngineName = engineName;
    }

    public void setJarSoPath(String jarPath, String soPath) {
        this.jarPath = jarPath;
        this.soPath = soPath;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void setOption(String key, String value) {
        if (this.options == null) this.options = new HashMap<>();
        this.options.put(key, value);
    }

    /**
     * Get list of available login methods
     * @param jsonObject Caller passed in parameter
     * @param valueCallback Result callback
     */
    @Override
    public void x5GamePlayer_getAvailableLoginType(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {
        // The request is posted to the UI thread, so this returns before the login proxy runs, and
        // valueCallback is invoked by that proxy later.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getLoginProxy().getAvailableLoginType(jsonObject, valueCallback);
            }
        });
    }

    /**
     * Get user info
     * @param jsonObject Parameter passed by caller
     * @param valueCallback Result callback
     */
    @Override
    public void x5GamePlayer_getUserInfo(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {
        // Like the other login calls, this is handed to the login proxy on the UI thread and the
        // caller's objects pass through unchanged.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getLoginProxy().getUserInfo(jsonObject, valueCallback);
            }
        });
    }

    /**
     * Get player's game friends list
     * @param param Caller passed in parameter
     * @param resultCallback Result callback
     */
    @Override
    public void x5GamePlayer_get_game_friends(final JSONObject param, final ValueCallback<JSONObject> resultCallback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getLoginProxy().getGameFriends(param, resultCallback);
            }
        });
    }

    /**
     * Get internal attributes
     * @param key key name
     * @return value
     */
    @Override
    public Object x5GamePlayer_get_value(String key) {
        // Keys match case-insensitively except "jarPath", which must match exactly. "version"
        // always yields Integer 63, and unknown keys yield null.
        if (key.equalsIgnoreCase("version")) return Integer.valueOf(63);
        if ((key.equalsIgnoreCase("SoPath")) || (key.equalsIgnoreCase("LibDir"))) {
            // Stays null until setJarSoPath has been called.
            return getSoPath();
        }
        if (key.equalsIgnoreCase("TokenDir")) {
            // For example, a token root ".../game_token/" and engine "cocos-v2" give
            // ".../game_token/cocos-v2/"; the directory itself is not created here.
            return this.tokenDir + this.gameEngineName + File.separator;
        }
        if (key.equalsIgnoreCase("CacheDirInSdcard")) {
            // mkdirs creates ".nomedia" in the sdcard cache root as a directory, following the
            // Android naming convention for folders that media scanners skip. The per-engine
            // subdirectory returned below is not created.
            File noMediaFile = new File(this.sdcardCacheDir + ".nomedia");
            if (!noMediaFile.exists()) {
                noMediaFile.mkdirs();
            }
            return this.sdcardCacheDir + this.gameEngineName + File.separator;
        }
        if (key.equalsIgnoreCase("CacheDir")) {
            return this.cacheDir + this.gameEngineName + File.separator;
        }
        if (key.equals("jarPath")) {
            return getJarPath();
        }
        // Unlike the cache and token keys, the dex path gets no engine-name suffix. mkdir creates
        // only the last level and its failure is ignored.
        if (key.equalsIgnoreCase("DexDir")) {
            String dexPath = this.dexDir;
            File dexDirFile = new File(dexPath);
            if (!dexDirFile.exists()) {
                try {
                    dexDirFile.mkdir();
                } catch (Exception e) {
                }
            }
            return dexPath;
        }
        return null;
    }

    /**
     * Call method
     * @param methodName Method name
     * @param paramBundle Parameter
     * @return Result
     */
    @Override
    public Object x5GamePlayer_invoke_Method(String methodName, Bundle paramBundle) {

        // Open new page
        if ("loadUrl".equals(methodName)) {
            // Only "loadUrl" is handled. The bundle's "data" string must be JSON with a "url"
            // field; a missing player, client or bundle, invalid JSON or an empty url all give
            // Boolean false, and any other method name gives null.
            if ((this.gamePlayer != null) && (this.gamePlayer.getGamePlayerClient() != null) && (paramBundle != null)) {
                String data = paramBundle.getString("data", "");
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    data = jsonObj.optString("url", "");
                    if (TextUtils.isEmpty(data)) {
                        return false;
                    }
                    // Returns whatever doOpenUrl reports, passing along the game currently running
                    // in the player.
                    return this.gamePlayer.getGamePlayerClient().doOpenUrl(data, this.gamePlayer.getRunningGame());
                } catch (JSONException e) {
                }
            }
            return false;
        }
        return null;
    }

    /**
     * Login
     * @param param Caller passed in parameter
     * @param resultCallback result callback
     */
    @Override
    public void x5GamePlayer_login(final JSONObject param, final ValueCallback<JSONObject> resultCallback) {

        // These fields are written into the caller's param on the calling thread, before posting,
        // so the caller's object is changed.
        JSONUtils.putJsonValueSafe(param, "game_run_url", this.gamePlayer.getGameInfo().runUrl);
        JSONUtils.putJsonValueSafe(param, "gameName", this.gamePlayer.getGameInfo().gameName);
        JSONUtils.putJsonValueSafe(param, "gameIconUrl", this.gamePlayer.getGameInfo().gameIconUrl);
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getLoginProxy().login(param, resultCallback);
            }
        });
    }

    /**
     * Logout
     * @param param Caller passed in parameter
     * @param resultCallback result callback
     */
    @Override
    public void x5GamePlayer_logout(final JSONObject param, final ValueCallback<JSONObject> resultCallback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getLoginProxy().logout(param, resultCallback);
            }
        });
    }

    /**
     * Open the game's topic circle page
     * @param param Caller passed in parameter
     * @param resultCallback result callback
     */
    @Override
    public void x5GamePlayer_open_topicCircle(final JSONObject param, final ValueCallback<JSONObject> resultCallback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                // The callback always gets result 0 with "OK", even when gamePlayer is null and
                // nothing was opened; a null callback is skipped.
                if (GameEngineProxy.this.gamePlayer != null) {
                    GameEngineProxy.this.gamePlayer.openGameTopicCircle();
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("result", 0);
                    result.put("msg", "OK");
                    if (resultCallback != null) {
                        resultCallback.onReceiveValue(result);
                    }
                } catch (JSONException ex) {
                }
            }
        });
    }

    /**
     * Call pay
     * @param param Caller passed in parameter
     * @param resultCallback result callback
     */
    @Override
    public void x5GamePlayer_pay(final JSONObject param, final ValueCallback<JSONObject> resultCallback) {

        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                // Unlike login, the run URL and game name are added to param inside the UI-thread
                // runnable, just before the pay proxy gets it.
                JSONUtils.putJsonValueSafe(param, "url", GameEngineProxy.this.gamePlayer.getGameInfo().runUrl);
                JSONUtils.putJsonValueSafe(param, "gameName", GameEngineProxy.this.gamePlayer.getGameInfo().gameName);
                GameEngineProxy.this.gamePlayer.getPayProxy().pay(param, resultCallback);
            }
        });
    }

    /**
     * Refresh login status
     * @param param Caller passed in parameter
     * @param valueCallback result callback
     */
    @Override
    public void x5GamePlayer_refresh_token(final JSONObject param, final ValueCallback<JSONObject> valueCallback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getLoginProxy().refreshToken(param, valueCallback);
            }
        });
    }

    /**
     * Send message to game container
     * @param jsonObject Message content
     */
    @Override
    public void x5GamePlayer_send_msg(JSONObject jsonObject) {
        // Dispatches on the "type" string. A missing "type" or "progress" throws JSONException,
        // which is swallowed so the message is dropped; unknown types are ignored.
        try {
            if (null != jsonObject) {
                String s = jsonObject.getString("type");
                if (s.equals("ge_load_game_start")) {
                    if (null != this.gamePlayer) {
                        // Load start shows the loading view at 0 percent.
                        this.gamePlayer.showLoadingViewForRuntimeLoadGame(0);
                    }
                    return;
                }
                if (s.equals("ge_load_game_end")) {
                    if (null != this.gamePlayer) {
                        this.gamePlayer.showGameView();
                    }
                    return;
                }
                if (s.equals("ge_loading_progress")) {
                    // The progress value arrives as a string. Starting from 40, "55" sets
                    // loadingProgress to 55 and resets lastProgressTime; "abc" keeps 40 and resets
                    // nothing, yet the view is still refreshed with 40.
                    String s1 = jsonObject.getString("progress");
                    int oldProgress = this.loadingProgress;
                    try {
                        this.loadingProgress = Integer.parseInt(s1);
                    } catch (NumberFormatException ex) {
                    }
                    if (this.loadingProgress > oldProgress) {
                        this.lastProgressTime = 0L;
                    }
                    if (null != this.gamePlayer) {
                        this.gamePlayer.showLoadingViewForRuntimeLoadGame(this.loadingProgress);
                    }
                    return;
                }
                if (s.equals("ge_network_err")) {
                    this.gamePlayer.showNetworkErrForLoadingGame();
                    return;
                }
                // This and the next three types each show a fixed long toast through the stored
                // context and change no state.
                if (s.equals("ge_storage_full")) {
                    Toast.makeText(this.context, "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u540e\u518d\u8fd0\u884c\u6e38\u620f", Toast.LENGTH_LONG).show();
                    return;
                }
                if (s.equals("ge_runtime_check_fail")) {
                    Toast.makeText(this.context, "\u6e38\u620f\u5f15\u64ce\u6821\u9a8c\u5931\u8d25", Toast.LENGTH_LONG).show();
                    return;
                }
                if (s.equals("ge_game_res_check_fail")) {
                    Toast.makeText(this.context, "\u6e38\u620f\u8d44\u6e90\u6821\u9a8c\u5931\u8d25", Toast.LENGTH_LONG).show();
                    return;
                }
                if (s.equals("ge_game_need_update_runtime")) {
                    Toast.makeText(this.context, "\u8bf7\u91cd\u65b0\u542f\u52a8\u6d4f\u89c8\u5668", Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }
            return;
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Send shortcut to desktop
     * @param param Caller passed in parameter
     * @param resultCallback Result callback
     */
    @Override
    public void x5GamePlayer_send_to_desktop(JSONObject param, final ValueCallback<JSONObject> resultCallback) {
        // The incoming param is ignored; the shortcut JSON is built from the game's name, scheme
        // URL and id. The icon is read before posting, and the share proxy gets the name again on
        // the UI thread.
        final JSONObject json = new JSONObject();
        JSONUtils.putJsonValueSafe(json, "gameName", this.gamePlayer.mGameInfo.gameName);
        JSONUtils.putJsonValueSafe(json, "url", this.gamePlayer.mGameInfo.gameSchemeUrl);
        JSONUtils.putJsonValueSafe(json, "gameId", this.gamePlayer.mGameInfo.gameId);
        final Bitmap icon = this.gamePlayer.mGameInfo.gameIconBitmap;
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getShareProxy().sendToDesktop(GameEngineProxy.this.gamePlayer.mGameInfo.gameName, json.toString(), icon, resultCallback);
            }
        });
    }

    /**
     * Accepts no keys and always reports false.
     */
    @Override
    public boolean x5GamePlayer_set_value(String key, Object value) {
        return false;
    }
    
    /**
     * Send shared message
     * @param param Caller passed in parameter
     * @param resultCallback Result callback
     */
    @Override
    public void x5GamePlayer_share(final JSONObject param, final ValueCallback<JSONObject> resultCallback) {
        // Tags the caller's param as coming from a game; it is turned into a string only inside
        // the UI-thread runnable.
        JSONUtils.putJsonValueSafe(param, "from_where", Integer.valueOf(ShareInfo.FROM_GAME));
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                GameEngineProxy.this.gamePlayer.getShareProxy().share(param.toString(), resultCallback, GameEngineProxy.this.gamePlayer.getGameInfo());
            }
        });
    }

    /**
     * Close engine
     */
    @Override
    public void x5GamePlayer_stop_game_engine() {
        // Unlike the forwarding methods, this calls exit directly on the engine's calling thread.
        this.gamePlayer.exit();
    }
}
