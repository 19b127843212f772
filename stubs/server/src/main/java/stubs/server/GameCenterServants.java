/*
 * Stand-in for the game centre the H5 game player (part 003) signs in at: the WUP servants
 * idcenter4client (the id centre) and qbgamecenter / qbgamecentersandbox (the game centre), served
 * by the WUP server stand-in. A plain sign-in service answering from its data file gamecenter.json
 * ("accounts": host accounts with their type qq|wx, uin, host token, host app id, QB id, the QB ids
 * of their friends and the games they play; "games": the game ids it serves and how long, in
 * seconds, a game key lives):
 *   idcenter4client.getQBId   the QB id of a host account whose token and app id match (200);
 *                             402 for a token that does not match, 404 for an unknown account
 *   login                     a game account (QB open id per game and QB id, a new key and refresh
 *                             token) for a QB id whose host token matches; 11 when it does not
 *   refresh                   a new key for a valid refresh token; 5 (sign in again) for an unknown
 *                             open id or refresh token, 11 when the host token does not match
 *   getFriends                the open ids, in this game, of the friends who play it; 6 for a
 *                             key that is not the current one, 10 when the host token does not match
 * A game it does not serve is answered with return code RET_UNKNOWN_GAME and no body. Signatures are
 * not checked. Keys and refresh tokens live in memory for the server's life.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;
import com.tencent.tbs.common.MTT.IDCenterQBIdStruct;
import com.tencent.tbs.common.MTT.IDCenterRspHeader;
import com.tencent.tbs.common.MTT.IDCenterTokenStruct;
import com.tencent.tbs.common.MTT.QBGameCenterFriendsRequest;
import com.tencent.tbs.common.MTT.QBGameCenterFriendsResponse;
import com.tencent.tbs.common.MTT.QBGameCenterLoginRequest;
import com.tencent.tbs.common.MTT.QBGameCenterLoginResponse;
import com.tencent.tbs.common.MTT.QBGameCenterRefreshRequest;
import com.tencent.tbs.common.MTT.QBGameCenterRefreshResponse;
import com.tencent.tbs.common.MTT.QBGameCenterResult;
import com.tencent.tbs.common.MTT.QBGameCenterTokenVerify;
import com.tencent.tbs.common.MTT.QBIdRequest;
import com.tencent.tbs.common.MTT.QBIdResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GameCenterServants {

    /** The WUP return code for a game the centre does not serve (the reply has no body). */
    public static final int RET_UNKNOWN_GAME = -2;

    public static final int CODE_OK = 200;
    public static final int CODE_TOKEN_INVALID = 402;
    public static final int CODE_NO_ACCOUNT = 404;

    public static final int RESULT_OK = 0;
    public static final int RESULT_RELOGIN = 5;
    public static final int RESULT_KEY_INVALID = 6;
    public static final int RESULT_HOST_TOKEN_FRIENDS = 10;
    public static final int RESULT_HOST_TOKEN = 11;

    private final JSONObject mData;
    private final SecureRandom mRandom = new SecureRandom();
    /** QB open id → the signed-in game account {appid, qbId, key, refreshToken} */
    private final Map<String, Map<String, String>> mSessions = new HashMap<>();
    /** host tokens replaced by changeHostToken: "type:uin" → token */
    private final Map<String, String> mHostTokens = new HashMap<>();

    GameCenterServants(JSONObject data) {
        mData = data != null ? data : new JSONObject();
    }

    /** The servants with the class path resource /server/gamecenter.json as their data. */
    static GameCenterServants load() {
        InputStream in = GameCenterServants.class.getResourceAsStream("/server/gamecenter.json");
        try {
            return new GameCenterServants(in != null ? JSON.parseObject(WupServer.readAll(in)) : null);
        } catch (IOException e) {
            return new GameCenterServants(null);
        }
    }

    /** Whether the servant is one of the game centre's. */
    static boolean serves(String servant) {
        return "idcenter4client".equals(servant) || "qbgamecenter".equals(servant)
                || "qbgamecentersandbox".equals(servant);
    }

    /**
     * The host renews an account's token (as the host app would after its own sign-in): from now on
     * the old one no longer passes.
     */
    public synchronized void changeHostToken(String type, String uin, String token) {
        mHostTokens.put(type + ":" + uin, token);
    }

    /** The key a signed-in game account holds now (null if none). */
    public synchronized String currentKey(String qbOpenId) {
        Map<String, String> session = mSessions.get(qbOpenId);
        return session != null ? session.get("key") : null;
    }

    /** The game's open id for the QB id: the same in every sign-in, different in every game. */
    public static String openId(String appid, String qbId) {
        return md5(appid + ":" + qbId);
    }

    /** Fills the reply for the servant's function. */
    synchronized void answer(String servant, String function, UniPacket request, UniPacket reply) {
        if ("idcenter4client".equals(servant)) {
            if ("getQBId".equals(function)) {
                QBIdRequest req = request.get("stReq");
                reply.put("", 0);
                reply.put("stRsp", qbId(req));
            } else {
                reply.put("", WupServer.RET_NO_FUNCTION);
            }
        } else if ("login".equals(function)) {
            QBGameCenterLoginRequest req = request.get("req");
            if (req == null || game(req.sAppid) == null) {
                reply.put("", RET_UNKNOWN_GAME);
                return;
            }
            reply.put("", 0);
            reply.put("resp", login(req));
        } else if ("refresh".equals(function)) {
            QBGameCenterRefreshRequest req = request.get("req");
            if (req == null || game(req.sAppid) == null) {
                reply.put("", RET_UNKNOWN_GAME);
                return;
            }
            reply.put("", 0);
            reply.put("resp", refresh(req));
        } else if ("getFriends".equals(function)) {
            QBGameCenterFriendsRequest req = request.get("req");
            if (req == null || game(req.sAppid) == null) {
                reply.put("", RET_UNKNOWN_GAME);
                return;
            }
            reply.put("", 0);
            reply.put("resp", friends(req));
        } else {
            reply.put("", WupServer.RET_NO_FUNCTION);
        }
    }

    // ---------------------------------------------------------------- functions

    private QBIdResponse qbId(QBIdRequest req) {
        QBIdResponse rsp = new QBIdResponse();
        rsp.stRspHeader = new IDCenterRspHeader();
        rsp.stQBId = new IDCenterQBIdStruct();
        if (req == null || req.stId == null) {
            rsp.stRspHeader.iCode = CODE_NO_ACCOUNT;
            return rsp;
        }
        String type = req.stId.eType == 2 ? "wx" : req.stId.eType == 1 ? "qq" : "";
        JSONObject account = account(type, req.stId.sId);
        if (account == null) {
            rsp.stRspHeader.iCode = CODE_NO_ACCOUNT;
            return rsp;
        }
        // the token map is keyed by token kind: 2 for a WeChat token, 5 for a QQ one
        IDCenterTokenStruct token = req.mapTokens != null
                ? req.mapTokens.get("wx".equals(type) ? 2 : 5) : null;
        if (token == null || !hostTokenMatches(account, token.sToken, token.sAppID)) {
            rsp.stRspHeader.iCode = CODE_TOKEN_INVALID;
            return rsp;
        }
        rsp.stRspHeader.iCode = CODE_OK;
        rsp.stQBId.sQBId = account.getString("qbId");
        return rsp;
    }

    private QBGameCenterLoginResponse login(QBGameCenterLoginRequest req) {
        QBGameCenterLoginResponse rsp = new QBGameCenterLoginResponse();
        JSONObject account = accountByQbId(req.sQBID);
        if (account == null || !account.getString("uin").equals(req.sID)) {
            rsp.stResult = result(RESULT_RELOGIN, "unknown account");
            return rsp;
        }
        if (!hostTokenMatches(account, req.stTokenInfo)) {
            rsp.stResult = result(RESULT_HOST_TOKEN, "host token check failed");
            return rsp;
        }
        String openId = openId(req.sAppid, req.sQBID);
        Map<String, String> session = new HashMap<>();
        session.put("appid", req.sAppid);
        session.put("qbId", req.sQBID);
        session.put("key", newSecret());
        session.put("refreshToken", newSecret());
        mSessions.put(openId, session);
        rsp.stResult = result(RESULT_OK, "ok");
        rsp.sQBOpenid = openId;
        rsp.sQBOpenKey = session.get("key");
        rsp.iExpireIn = expireIn(req.sAppid);
        rsp.sRefreshToken = session.get("refreshToken");
        rsp.sRspSig = md5(openId + "&" + rsp.sQBOpenKey + "&" + rsp.iExpireIn);
        return rsp;
    }

    private QBGameCenterRefreshResponse refresh(QBGameCenterRefreshRequest req) {
        QBGameCenterRefreshResponse rsp = new QBGameCenterRefreshResponse();
        Map<String, String> session = mSessions.get(req.sQBOpenid);
        if (session == null || !session.get("appid").equals(req.sAppid)
                || !session.get("refreshToken").equals(req.sRefreshToken)) {
            rsp.stResult = result(RESULT_RELOGIN, "refresh token not valid, sign in again");
            return rsp;
        }
        if (!hostTokenMatches(accountByQbId(session.get("qbId")), req.stTokenInfo)) {
            rsp.stResult = result(RESULT_HOST_TOKEN, "host token check failed");
            return rsp;
        }
        session.put("key", newSecret());
        rsp.stResult = result(RESULT_OK, "ok");
        rsp.sQBOpenKey = session.get("key");
        rsp.iExpireIn = expireIn(req.sAppid);
        rsp.sRspSig = md5(req.sQBOpenid + "&" + rsp.sQBOpenKey + "&" + rsp.iExpireIn);
        return rsp;
    }

    private QBGameCenterFriendsResponse friends(QBGameCenterFriendsRequest req) {
        QBGameCenterFriendsResponse rsp = new QBGameCenterFriendsResponse();
        rsp.sQBOpenid = req.sQBOpenid;
        // the list goes with every answer, empty with an error
        rsp.vQBOpenid = new ArrayList<>();
        Map<String, String> session = mSessions.get(req.sQBOpenid);
        if (session == null || !session.get("appid").equals(req.sAppid)
                || !session.get("key").equals(req.sQBOpenKey)) {
            rsp.stResult = result(RESULT_KEY_INVALID, "key not valid, refresh it");
            return rsp;
        }
        JSONObject account = accountByQbId(session.get("qbId"));
        QBGameCenterTokenVerify token = new QBGameCenterTokenVerify();
        if (req.stToken != null) {
            token.sToken = req.stToken.sToken;
            token.sAppID = req.stToken.sAppID;
        }
        if (!hostTokenMatches(account, token)) {
            rsp.stResult = result(RESULT_HOST_TOKEN_FRIENDS, "host token check failed");
            return rsp;
        }
        rsp.stResult = result(RESULT_OK, "ok");
        JSONArray friends = account.getJSONArray("friends");
        for (int i = 0; friends != null && i < friends.size(); i++) {
            JSONObject friend = accountByQbId(friends.getString(i));
            if (friend != null && plays(friend, req.sAppid)) {
                rsp.vQBOpenid.add(openId(req.sAppid, friend.getString("qbId")));
            }
        }
        return rsp;
    }

    // ---------------------------------------------------------------- data

    private JSONObject game(String appid) {
        JSONArray games = mData.getJSONArray("games");
        for (int i = 0; appid != null && games != null && i < games.size(); i++) {
            if (appid.equals(games.getJSONObject(i).getString("appid"))) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    private int expireIn(String appid) {
        JSONObject game = game(appid);
        int expireIn = game != null ? game.getIntValue("expireIn") : 0;
        return expireIn > 0 ? expireIn : 7200;
    }

    private JSONObject account(String type, String uin) {
        JSONArray accounts = mData.getJSONArray("accounts");
        for (int i = 0; uin != null && accounts != null && i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (type.equals(account.getString("type")) && uin.equals(account.getString("uin"))) {
                return account;
            }
        }
        return null;
    }

    private JSONObject accountByQbId(String qbId) {
        JSONArray accounts = mData.getJSONArray("accounts");
        for (int i = 0; qbId != null && accounts != null && i < accounts.size(); i++) {
            if (qbId.equals(accounts.getJSONObject(i).getString("qbId"))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** A friend plays the game if the data says so or the friend has signed in to it here. */
    private boolean plays(JSONObject account, String appid) {
        JSONArray games = account.getJSONArray("games");
        if (games != null && games.contains(appid)) {
            return true;
        }
        return mSessions.containsKey(openId(appid, account.getString("qbId")));
    }

    private boolean hostTokenMatches(JSONObject account, QBGameCenterTokenVerify token) {
        return token != null && hostTokenMatches(account, token.sToken, token.sAppID);
    }

    private boolean hostTokenMatches(JSONObject account, String token, String hostAppId) {
        if (account == null || token == null) {
            return false;
        }
        String current = mHostTokens.get(account.getString("type") + ":" + account.getString("uin"));
        if (current == null) {
            current = account.getString("token");
        }
        return current.equals(token) && account.getString("appid").equals(hostAppId);
    }

    private static QBGameCenterResult result(int code, String message) {
        QBGameCenterResult result = new QBGameCenterResult();
        result.iResult = code;
        result.sMessage = message;
        return result;
    }

    private String newSecret() {
        byte[] bytes = new byte[12];
        mRandom.nextBytes(bytes);
        return GameServants.hex(bytes);
    }

    private static String md5(String text) {
        try {
            return GameServants.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
