/*
 * Declares the login contract and the two serializable records that travel through it:
 * LoginRequestData says what to log into and with which account type, and LoginResultData carries
 * the outcome and the returned credentials. Both records convert to and from JSONObject using key
 * names that match their fields, and their toString returns that JSON text. Implementers take a
 * request through login and report the outcome through onLoginFinish.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import com.tencent.mtt.game.export.GameStartInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface IGameLoginController {

    /**
     * Nested in an interface, so it is implicitly public and static; result is -1 until a
     * constructor sets it.
     */
    static class LoginResultData implements Serializable {

        public static final long serialVersionUID = -8523663152978077250L;

        public int result = -1;
        public String msg = "";
        public String qbopenid = "";
        public String nickName = "";
        public String avatarUrl = "";
        public String qbopenkey = "";
        public long expire = 0;
        public String refreshToken = "";
        public String rspsig = "";
        public String qbid = "";
        public String appId = "";

        /**
         * Short form used for failures and cancels; every credential field keeps its default.
         */
        public LoginResultData(int result, String msg) {
            this.result = result;
            this.msg = msg;
        }

        public LoginResultData(int result, String msg, String qbopenid, String nickName, String avatarUrl,
                               String qbopenkey, long expire, String refreshToken, String qbid, String appId,
                               String rspsig) {
            this.result = result;
            this.msg = msg;
            this.qbopenid = qbopenid;
            this.nickName = nickName;
            this.avatarUrl = avatarUrl;
            this.qbopenkey = qbopenkey;
            this.expire = expire;
            this.refreshToken = refreshToken;
            this.qbid = qbid;
            this.appId = appId;
            this.rspsig = rspsig;
        }

        /**
         * Missing keys fall back to the field defaults; qbid and appId are not read, so they stay
         * empty.
         */
        public LoginResultData(JSONObject json) {
            result = json.optInt("result", -1);
            msg = json.optString("msg", "");
            qbopenid = json.optString("qbopenid", "");
            nickName = json.optString("nickName", "");
            avatarUrl = json.optString("avatarUrl", "");
            qbopenkey = json.optString("qbopenkey", "");
            expire = json.optLong("expire", 0);
            refreshToken = json.optString("refreshToken", "");
            rspsig = json.optString("rspsig", "");
        }

        /**
         * Writes nine keys and leaves out qbid and appId, so a round trip through this method and
         * the JSON constructor loses them. A put that throws JSONException is ignored and the
         * partly filled object is returned.
         */
        public JSONObject toJson() {
            JSONObject retData = new JSONObject();
            try {
                retData.put("result", result);
                retData.put("msg", msg);
                retData.put("qbopenid", qbopenid);
                retData.put("nickName", nickName);
                retData.put("avatarUrl", avatarUrl);
                retData.put("qbopenkey", qbopenkey);
                retData.put("expire", expire);
                retData.put("refreshToken", refreshToken);
                retData.put("rspsig", rspsig);
            } catch (JSONException e) {
            }
            return retData;
        }

        public String toString() {
            return this.toJson().toString();
        }
    }

    /**
     * GameNormalLoginController reads appid, loginType and ignoreExistAuth from this record and
     * may set ignoreExistAuth itself during doLogin.
     */
    static class LoginRequestData implements Serializable {
        public static final long serialVersionUID = -3389708293407194943L;
        public String appid = "";
        public boolean ignoreExistAuth = false;
        public String appsigData = "";
        public String game_run_url = "";
        public String gameName = "";
        public String appsig = "";
        public String loginType = "";
        public String gameIconUrl = "";
        public GameStartInfo mStartInfo = null;

        public LoginRequestData() {
        }

        public LoginRequestData(String appid, boolean ignoreExistAuth, String appsigData, String game_run_url,
                         String gameName, String appsig, String loginType, String gameIconUrl) {
            this.appid = appid;
            this.ignoreExistAuth = ignoreExistAuth;
            this.appsigData = appsigData;
            this.game_run_url = game_run_url;
            this.gameName = gameName;
            this.appsig = appsig;
            this.loginType = loginType;
            this.gameIconUrl = gameIconUrl;
        }

        /**
         * mStartInfo is neither read from nor written to JSON, so it is null after this
         * constructor and dropped by toJson.
         */
        public LoginRequestData(JSONObject json) {
            appid = json.optString("appid", "");
            ignoreExistAuth = json.optBoolean("ignoreExistAuth", false);
            appsigData = json.optString("appsigData", "");
            game_run_url = json.optString("game_run_url", "");
            gameName = json.optString("gameName", "");
            appsig = json.optString("appsig", "");
            loginType = json.optString("loginType", "");
            gameIconUrl = json.optString("gameIconUrl", "");
        }

        public JSONObject toJson() {
            JSONObject retData = new JSONObject();
            try {
                retData.put("appid", appid);
                retData.put("ignoreExistAuth", ignoreExistAuth);
                retData.put("appsigData", appsigData);
                retData.put("game_run_url", game_run_url);
                retData.put("gameName", gameName);
                retData.put("appsig", appsig);
                retData.put("loginType", loginType);
                retData.put("gameIconUrl", gameIconUrl);
            } catch (JSONException e) {
            }
            return retData;
        }

        public String toString() {
            return this.toJson().toString();
        }

    }

    /**
     * Interface fields are implicitly public static final.
     */
    static final String EXTRA_KEY_OBJECT = "object";


    /**
     * Login.
     *
     * @param loginData the login data
     */
    public void login(IGameLoginController.LoginRequestData loginData);

    /**
     * On login finish.
     *
     * @param data the data
     */
    public void onLoginFinish(IGameLoginController.LoginResultData data);
}
