/*
 * Plain holder for one running game: its engine, id, URLs, orientation, and run JSON both as text
 * and parsed, plus its icon and running time. Every field starts as "", 0 or null.
 */
package com.tencent.mtt.game.export.utils.info;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * The game a player runs, as read from its run JSON.
 */
public class GameInfo {
    public String gameEngineName = "";
    public String gameId = "";
    public String gameSchemeUrl = "";
    public String gameName = "";
    public String gameIconUrl = "";
    public String gameUrl = "";
    public String runUrl = "";
    public String gameRunJsonStr = "";
    public String gameCommunityUrl = "";
    public int screenOrientation = 0;
    public JSONObject gameRunJson = null;
    public Bitmap gameIconBitmap = null;
    public long gameRunningTime = 0;
}
