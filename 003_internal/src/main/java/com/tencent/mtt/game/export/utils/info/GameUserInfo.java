package com.tencent.mtt.game.export.utils.info;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's account: the host account (uin and token of the "qq" or "wx" login type) and the game
 * centre identity (qbId, qbOpenId) it signed in as. composeJSON and the JSON constructor are each
 * other's inverse, so accounts can be saved and read back.
 */
public class GameUserInfo {

    public static final int TYPE_QQ = 1;
    public static final int TYPE_WX = 2;

    public String nickName = "";
    public String avatarUrl = "";
    public String tencentUin = "";
    public String tencentToken = "";
    public String qbId = "";
    public String qbOpenId = "";
    /** 1 the "qq" login type, 2 the "wx" one. */
    public int type = 0;
    public int tencentTokenType = 0;
    /** 1 once the account has logged out. */
    public int valid = 0;

    public GameUserInfo() {
    }

    public GameUserInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        nickName = json.optString("nickName", "");
        avatarUrl = json.optString("avatarUrl", "");
        tencentUin = json.optString("tencentUin", "");
        tencentToken = json.optString("tencentToken", "");
        qbId = json.optString("qbId", "");
        qbOpenId = json.optString("qbOpenId", "");
        type = json.optInt("type", 0);
        tencentTokenType = json.optInt("tencentTokenType", 0);
        valid = json.optInt("valid", 0);
    }

    public boolean isQQAccount() {
        return type == TYPE_QQ;
    }

    public boolean isWXAccount() {
        return type == TYPE_WX;
    }

    /**
     * Signed in and not logged out since: the host account and the game centre identity are
     * both known.
     */
    public boolean isLogined() {
        return valid != 1 && !TextUtils.isEmpty(tencentUin) && !TextUtils.isEmpty(qbOpenId);
    }

    public JSONObject composeJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nickName", nickName);
        json.put("avatarUrl", avatarUrl);
        json.put("tencentUin", tencentUin);
        json.put("tencentToken", tencentToken);
        json.put("qbId", qbId);
        json.put("qbOpenId", qbOpenId);
        json.put("type", type);
        json.put("tencentTokenType", tencentTokenType);
        json.put("valid", valid);
        return json;
    }
}
