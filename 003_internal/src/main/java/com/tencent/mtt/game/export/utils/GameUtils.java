package com.tencent.mtt.game.export.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.internal.gameservice.account.GameLoginUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;

/**
 * The servers of the game services: WUP servant names (the sandbox ones for a game started in
 * the sandbox) and the address of the HTTPS game-centre proxy, release or test by the game env.
 */
public class GameUtils {

    public static final String OPEN_WEB_SERVER = "qbopenwebserver";
    public static final String GAME_CENTER_SERVER = "qbgamecenter";
    public static final String GAME_CENTER_SANDBOX_SERVER = "qbgamecentersandbox";
    public static final String GAME_PAY_SERVER = "qbgamepay";
    public static final String GAME_PAY_SANDBOX_SERVER = "qbgamepaysandbox";

    /** Setting that replaces the HTTPS proxy's address (scheme, host and port). */
    public static final String KEY_HTTPS_SERVER = "game_https_server";

    private static boolean isSandbox(GameStartInfo startInfo) {
        return startInfo != null && startInfo.sandboxEnv == 1;
    }

    public static String getOpenWebServer(GameStartInfo startInfo) {
        return OPEN_WEB_SERVER;
    }

    public static String getGameCenterServer(GameStartInfo startInfo) {
        return isSandbox(startInfo) ? GAME_CENTER_SANDBOX_SERVER : GAME_CENTER_SERVER;
    }

    public static String getGamePayServer(GameStartInfo startInfo) {
        return isSandbox(startInfo) ? GAME_PAY_SANDBOX_SERVER : GAME_PAY_SERVER;
    }

    /**
     * The HTTPS proxy's address: the one in the settings if set, else the release or test one.
     */
    public static String getUrl() {
        String server = null;
        SharedPreferences settings = GameStaticUtils.getSettings();
        if (settings != null) {
            server = settings.getString(KEY_HTTPS_SERVER, null);
        }
        if (TextUtils.isEmpty(server)) {
            server = GameStaticUtils.getGameEnv() == 0 ? GameLoginUtils.REAL_URL
                    : GameLoginUtils.TEST_URL;
        }
        return server + GameLoginUtils.HTTP_PATH;
    }

    /**
     * The address with the request signed: the server name, the caller's key and the MD5 of the
     * server name, the method, the body, the key and the proxy key.
     */
    public static String getSignedUrl(String body, String signKey) {
        String sign = Md5Utils.getMD5(GameLoginUtils.serverName + "&" + GameLoginUtils.HTTP_METHOD
                + "&" + body + "&" + signKey + "&" + GameLoginUtils.tKey);
        String url = getUrl();
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "sn=" + GameLoginUtils.serverName
                + "&key=" + GameStaticUtils.encode(signKey) + "&sig=" + sign;
    }
}
