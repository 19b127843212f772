package com.tencent.mtt.game.export.stat;

import android.text.TextUtils;

import com.tencent.mtt.game.export.utils.GameStatUtils;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The game player's quality, service and share statistics, reported for the game and channel
 * registered by the running player view.
 */
public class GamePlayerStatistics {

    public static final String STAT_GAME_QUALITY = "MTT_STAT_H5_GAME_QUALITY";
    public static final String STAT_GAME_EVENT = "MTT_STAT_H5_GAME_EVENT";
    public static final String STAT_GAME_SHARE = "MTT_STAT_H5_GAME_SHARE";

    private static GamePlayerStatistics sInstance = null;

    private String mGameId = "";
    private String mChannel = "";

    public static synchronized GamePlayerStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new GamePlayerStatistics();
        }
        return sInstance;
    }

    private GamePlayerStatistics() {
    }

    public synchronized void registerGame(String gameId) {
        mGameId = gameId == null ? "" : gameId;
    }

    public synchronized void registerChannel(String channel) {
        mChannel = channel == null ? "" : channel;
    }

    public synchronized void deRegister() {
        mGameId = "";
        mChannel = "";
    }

    public void statGameQuality(GameStatEventInfo info) {
        statGameQuality(info, null);
    }

    /**
     * Reports the event for the given game, else the event's own game, else the registered one.
     */
    public void statGameQuality(GameStatEventInfo info, String appId) {
        if (info == null) {
            return;
        }
        String gameId = appId;
        if (TextUtils.isEmpty(gameId)) {
            gameId = info.gameId;
        }
        List<GameStatUtils.PieceStaticInfo> pieces = basePieces(gameId);
        add(pieces, "eventType", info.eventType);
        add(pieces, "eventResult", info.eventResult);
        add(pieces, "errorCode", info.errorCode);
        add(pieces, "extraErrCode", info.extraErrCode);
        add(pieces, "phase", info.phase);
        add(pieces, "loginType", info.loginType);
        pieces.add(new GameStatUtils.PieceStaticInfo("cost", String.valueOf(info.cost)));
        pieces.add(new GameStatUtils.PieceStaticInfo("expand", info.expand));
        GameStatUtils.doStat(STAT_GAME_QUALITY, pieces, false);
    }

    /**
     * A service event (pay order, confirm, recharge ...): its type, result (0 success, 1 error,
     * 2 request), error codes and message.
     */
    public void statEvent(int eventType, int eventResult, int errorCode, int extraErrCode,
            String msg) {
        List<GameStatUtils.PieceStaticInfo> pieces = basePieces(null);
        add(pieces, "eventType", eventType);
        add(pieces, "eventResult", eventResult);
        add(pieces, "errorCode", errorCode);
        add(pieces, "extraErrCode", extraErrCode);
        pieces.add(new GameStatUtils.PieceStaticInfo("msg", msg));
        GameStatUtils.doStat(STAT_GAME_EVENT, pieces, false);
    }

    /**
     * A share: its type, result (0 success, 1 error or cancel, 2 request), error codes, the
     * statistic id of the app shared to, and a message.
     */
    public void statShare(int eventType, int eventResult, int errorCode, int extraErrCode,
            int app, String msg) {
        List<GameStatUtils.PieceStaticInfo> pieces = basePieces(null);
        add(pieces, "eventType", eventType);
        add(pieces, "eventResult", eventResult);
        add(pieces, "errorCode", errorCode);
        add(pieces, "extraErrCode", extraErrCode);
        add(pieces, "app", app);
        pieces.add(new GameStatUtils.PieceStaticInfo("msg", msg));
        GameStatUtils.doStat(STAT_GAME_SHARE, pieces, false);
    }

    /**
     * The statistic id of the app a share went to: its numeric id, -1 when unknown.
     */
    public static int shareAppIdToStaticsId(String appId) {
        if (appId != null) {
            try {
                return Integer.parseInt(appId.trim());
            } catch (NumberFormatException e) {
            }
        }
        return -1;
    }

    private synchronized List<GameStatUtils.PieceStaticInfo> basePieces(String gameId) {
        List<GameStatUtils.PieceStaticInfo> pieces = new ArrayList<GameStatUtils.PieceStaticInfo>();
        pieces.add(new GameStatUtils.PieceStaticInfo("gameId",
                TextUtils.isEmpty(gameId) ? mGameId : gameId));
        pieces.add(new GameStatUtils.PieceStaticInfo("channel", mChannel));
        return pieces;
    }

    private static void add(List<GameStatUtils.PieceStaticInfo> pieces, String key, int value) {
        pieces.add(new GameStatUtils.PieceStaticInfo(key, String.valueOf(value)));
    }
}
