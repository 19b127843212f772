package com.tencent.mtt.game.export.utils.info;

/**
 * Result codes shared by the game services, the engines and the host's service client.
 */
public class GameResultCode {
    public static final int RET_SUCCESS = 0;
    public static final int RET_CANCEL = -1;
    public static final int RET_FAILED = -2;
    public static final int RET_NEED_RELOGIN = -3;
    public static final int RET_NEED_REFRESH_TOKEN = -4;
    public static final int RET_SERVICE_UNAVAILABLE = -5;
}
