/*
 * Declares the calls a game makes to its player, each answered later through a ValueCallback that
 * carries a result object, and the result types that turn those answers into JSON. Most results
 * extend BaseResult, whose composeJSON writes result and msg and which subclasses extend with
 * their own fields; ShareResult, LoginResult and LoginType stand alone. Several results can also
 * be rebuilt from JSON, falling back to RET_FAILED, empty strings or zero when keys are missing.
 * Only the keys a type reads survive such a round trip, except in LoginResult, which keeps its
 * whole JSON.
 */
package com.tencent.mtt.game.export;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The services a game asks its player for. The last argument of each call is the game's request
 * as JSON text; every result answers the game as JSON through composeJSON.
 */
public interface IGamePlayerService {

    void doCreateShortCut(String title, Bitmap icon, ValueCallback<CreateShortCutResult> result,
            String gameUID);

    void doGetUserInfo(String openid, String openkey, String appid,
            ValueCallback<UserInfoResult> result, String gameUID);

    void doLogin(String loginType, String param, String gameKey, String loginStype,
            ValueCallback<LoginResult> result, String gameUID);

    void doLogout(String param1, String param2, String param3, ValueCallback<LogoutResult> result,
            String gameUID);

    void doGetFriendIds(String param1, String param2, String param3, String appidDesc,
            ValueCallback<GetFriendIdsResult> result, String gameUID);

    void doRefreshToken(String accessToken, String refreshToken, String localChannel,
            ValueCallback<RefreshTokenResult> result, String gameUID);

    /**
     * toApp comes back in ShareResult, so the game learns which app the share went to.
     */
    void doShare(String url, String title, String desc, String imgUrl, String imgTitle,
            String cusText, int toApp, ValueCallback<ShareResult> result, String gameUID);

    /**
     * The number actually saved is answered as realSaveNum in PayResult.
     */
    void doPay(String bargainorId, String tokenId, String productName, String productDesc,
            String callbackUrl, String sign, int saveYb, long timestamp, String payInfoExt,
            ValueCallback<PayResult> result, String gameUID);

    /**
     * Answers with one LoginType entry for each way to log in.
     */
    void doGetAvailableLoginType(String scopeQQ, ValueCallback<AvailableLoginTypeResult> result,
            String gameUID);

    /** A result code and its message; the results that carry more add it to composeJSON. */
    class BaseResult {
        /**
         * A code such as those in GameResultCode; constructors that read JSON fall back to
         * RET_FAILED.
         */
        public int result;
        public String msg;

        public BaseResult(int result, String msg) {
            this.result = result;
            this.msg = msg;
        }

        /**
         * Builds a new object on each call, so subclasses can call super and add their own keys to
         * it without affecting later calls.
         */
        public JSONObject composeJSON() {
            JSONObject json = new JSONObject();
            JSONUtils.putJsonValueSafe(json, "result", result);
            JSONUtils.putJsonValueSafe(json, "msg", msg);
            return json;
        }
    }

    /**
     * Adds no fields, so its JSON holds only result and msg.
     */
    class CreateShortCutResult extends BaseResult {

        public CreateShortCutResult(int result, String msg) {
            super(result, msg);
        }
    }

    /**
     * Not a BaseResult, so it has no msg: its JSON holds only result and toApp.
     */
    class ShareResult {
        public int result;
        public int toApp;

        public ShareResult(int result, int toApp) {
            this.result = result;
            this.toApp = toApp;
        }

        /**
         * With both keys missing this reads as a failed share to app -1.
         */
        public ShareResult(JSONObject json) {
            this.result = json.optInt("result", GameResultCode.RET_FAILED);
            this.toApp = json.optInt("toApp", -1);
        }

        public JSONObject composeJSON() {
            JSONObject json = new JSONObject();
            JSONUtils.putJsonValueSafe(json, "result", result);
            JSONUtils.putJsonValueSafe(json, "toApp", toApp);
            return json;
        }
    }

    class UserInfoData {
        /**
         * Every field starts as "", so a field left unset is written as "" rather than left out.
         */
        public String nickName = "";
        public String avatarUrl = "";
        public String city = "";
        public String country = "";
        public String language = "";
        public String province = "";
        public String sex = "";

        public UserInfoData() {
        }
    }

    class UserInfoResult extends BaseResult {
        public UserInfoData userInfo;

        public UserInfoResult(int result, String msg, UserInfoData userInfo) {
            super(result, msg);
            this.userInfo = userInfo;
        }

        @Override
        public JSONObject composeJSON() {
            JSONObject json = super.composeJSON();
            // With a null userInfo the game gets only result and msg, with none of the profile
            // keys.
            if (userInfo != null) {
                JSONUtils.putJsonValueSafe(json, "nickName", userInfo.nickName);
                JSONUtils.putJsonValueSafe(json, "avatarUrl", userInfo.avatarUrl);
                JSONUtils.putJsonValueSafe(json, "city", userInfo.city);
                JSONUtils.putJsonValueSafe(json, "country", userInfo.country);
                JSONUtils.putJsonValueSafe(json, "language", userInfo.language);
                JSONUtils.putJsonValueSafe(json, "province", userInfo.province);
                JSONUtils.putJsonValueSafe(json, "sex", userInfo.sex);
            }
            return json;
        }
    }

    /**
     * The login answer as the login controller composed it: result, msg, qbopenid, nickName,
     * avatarUrl, qbopenkey, expire, refreshToken, rspsig.
     */
    class LoginResult {
        public int result;
        public String msg;
        /**
         * The whole answer is kept, so the public result and msg are only copies read at
         * construction: changing them later does not change what composeJSON returns.
         */
        private final JSONObject json;

        public LoginResult(JSONObject json) {
            // A null answer becomes an empty object, so result reads RET_FAILED and msg "".
            this.json = json == null ? new JSONObject() : json;
            this.result = this.json.optInt("result", GameResultCode.RET_FAILED);
            this.msg = this.json.optString("msg", "");
        }

        public JSONObject composeJSON() {
            try {
                // Reparsing the stored text returns a separate object, so a caller that edits it
                // leaves the stored answer untouched; if parsing fails, an empty object is
                // returned.
                return new JSONObject(json.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    class LogoutResult extends BaseResult {

        public LogoutResult(int result, String msg) {
            super(result, msg);
        }
    }

    class GetFriendIdsResult extends BaseResult {
        /**
         * The list constructor never sets this, so results built that way send qbopenid as "".
         */
        public String qbopenid = "";
        public List<String> friends;

        public GetFriendIdsResult(int result, String msg, List<String> friends) {
            super(result, msg);
            this.friends = friends;
        }

        /** Reads result, msg, qbopenid and the friends array. */
        public GetFriendIdsResult(JSONObject json) {
            super(json.optInt("result", GameResultCode.RET_FAILED), json.optString("msg", ""));
            this.qbopenid = json.optString("qbopenid", "");
            // The list is never null after this constructor, and it is empty when "friends" is
            // missing or not an array; for example ["a", 7] gives "a" and "7".
            this.friends = new ArrayList<String>();
            JSONArray array = json.optJSONArray("friends");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    friends.add(array.optString(i));
                }
            }
        }

        @Override
        public JSONObject composeJSON() {
            JSONObject json = super.composeJSON();
            JSONUtils.putJsonValueSafe(json, "qbopenid", qbopenid);
            JSONArray array = new JSONArray();
            // A null list still writes "friends" as an empty array, so the key is present in every
            // answer.
            if (friends != null) {
                for (String friend : friends) {
                    array.put(friend);
                }
            }
            JSONUtils.putJsonValueSafe(json, "friends", array);
            return json;
        }
    }

    class RefreshTokenResult extends BaseResult {
        public String qbopenkey;
        /**
         * Missing from the JSON, it reads as 0.
         */
        public long expire;
        public String rspsig;

        public RefreshTokenResult(int result, String msg, String qbopenkey, long expire,
                String rspsig) {
            super(result, msg);
            this.qbopenkey = qbopenkey;
            this.expire = expire;
            this.rspsig = rspsig;
        }

        /** Reads result, msg, qbopenkey, expire and rspsig. */
        public RefreshTokenResult(JSONObject json) {
            // Delegates to the field constructor, so both ways of building the result set the same
            // fields.
            this(json.optInt("result", GameResultCode.RET_FAILED), json.optString("msg", ""),
                    json.optString("qbopenkey", ""), json.optLong("expire", 0),
                    json.optString("rspsig", ""));
        }

        @Override
        public JSONObject composeJSON() {
            JSONObject json = super.composeJSON();
            JSONUtils.putJsonValueSafe(json, "qbopenkey", qbopenkey);
            JSONUtils.putJsonValueSafe(json, "expire", expire);
            JSONUtils.putJsonValueSafe(json, "rspsig", rspsig);
            return json;
        }
    }

    class PayResult extends BaseResult {
        public int realSaveNum;

        public PayResult(int result, String msg, int realSaveNum) {
            super(result, msg);
            this.realSaveNum = realSaveNum;
        }

        @Override
        public JSONObject composeJSON() {
            JSONObject json = super.composeJSON();
            // Written after result and msg, so the pay answer carries all three keys.
            JSONUtils.putJsonValueSafe(json, "realSaveNum", realSaveNum);
            return json;
        }
    }

    /** A way to log in ("qq" or "wx"), with the account already known for it if any. */
    class LoginType {
        public String loginType;
        /**
         * Stays "" when only the login type is given, and is still written, so each entry has all
         * three keys.
         */
        public String nickName = "";
        public String avatarUrl = "";

        public LoginType(String loginType) {
            this.loginType = loginType;
        }

        public LoginType(String loginType, String nickName, String avatarUrl) {
            this.loginType = loginType;
            this.nickName = nickName;
            this.avatarUrl = avatarUrl;
        }

        public JSONObject composeJSON() {
            JSONObject json = new JSONObject();
            JSONUtils.putJsonValueSafe(json, "loginType", loginType);
            JSONUtils.putJsonValueSafe(json, "nickName", nickName);
            JSONUtils.putJsonValueSafe(json, "avatarUrl", avatarUrl);
            return json;
        }
    }

    class AvailableLoginTypeResult extends BaseResult {
        public List<LoginType> loginTypes;

        public AvailableLoginTypeResult(int result, String msg, List<LoginType> loginTypes) {
            super(result, msg);
            this.loginTypes = loginTypes;
        }

        @Override
        public JSONObject composeJSON() {
            JSONObject json = super.composeJSON();
            JSONArray array = new JSONArray();
            // A null list gives an empty array; each entry writes its own object, so new
            // LoginType("qq") alone gives [{loginType:"qq", nickName:"", avatarUrl:""}].
            if (loginTypes != null) {
                for (LoginType type : loginTypes) {
                    array.put(type.composeJSON());
                }
            }
            JSONUtils.putJsonValueSafe(json, "loginTypes", array);
            return json;
        }
    }
}
