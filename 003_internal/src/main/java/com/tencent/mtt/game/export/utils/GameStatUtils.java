package com.tencent.mtt.game.export.utils;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Hands the game player's statistics to the host's statistics manager.
 */
public class GameStatUtils {

    /** One key and value of a statistic. */
    public static class PieceStaticInfo {
        public String key;
        public String value;

        public PieceStaticInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Reports the pieces under the event key; realtime asks the host to upload at once.
     */
    public static void doStat(String key, List<PieceStaticInfo> pieces, boolean realtime) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        HashMap<String, String> values = new HashMap<String, String>();
        if (pieces != null) {
            for (PieceStaticInfo piece : pieces) {
                if (piece != null && piece.key != null) {
                    values.put(piece.key, piece.value == null ? "" : piece.value);
                }
            }
        }
        TBSStatManager.getInstance().statWithBeacon(key, values, realtime);
    }

    /**
     * Counts one user action (the ASCD codes of the menu and the floating button).
     */
    public static void doUserBehaviorStat(String code) {
        if (!TextUtils.isEmpty(code)) {
            TBSStatManager.getInstance().userBehaviorStatistics(code);
        }
    }

    /**
     * What a crash report tells about the running game: its id, name, engine and address, and
     * the engine's own description when known.
     */
    public static String getCrashMessage(JSONObject runJson, JSONObject engineInfo) {
        StringBuilder message = new StringBuilder();
        message.append("gameId=").append(JSONUtils.getStringSafe(runJson, "gameId"));
        message.append(";gameName=").append(JSONUtils.getStringSafe(runJson, "gameName"));
        message.append(";engineName=").append(JSONUtils.getStringSafe(runJson, "engineName"));
        message.append(";gameUrl=").append(JSONUtils.getStringSafe(runJson, "gameUrl"));
        if (engineInfo != null) {
            message.append(";engineInfo=").append(engineInfo.toString());
        }
        return message.toString();
    }

    /**
     * Whether statistics should carry the host's QUA: only when the host has one.
     */
    public static boolean needQuaInfo() {
        return !TextUtils.isEmpty(GameStaticUtils.getQUAString());
    }
}
