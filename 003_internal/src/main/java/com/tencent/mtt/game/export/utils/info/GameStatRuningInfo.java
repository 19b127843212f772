package com.tencent.mtt.game.export.utils.info;

/**
 * What the play-time statistic reports when a game exits.
 */
public class GameStatRuningInfo {
    public String appid = "";
    public String channel = "";
    public String qua = "";
    public String qbopenid = "";
    public long logintime = 0;
}
