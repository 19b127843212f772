/*
 * Fetches a user's friend list from the game center server over WUP, merging concurrent requests
 * for the same qbopenid into one. getGameFriends queues the caller's callback under that id, and
 * only the first caller starts the chain: look up the stored account, get a token through
 * GameLoginUtils.getToken, build a getFriends request and send it with this object as the
 * callback. onWUPTaskSuccess and onWUPTaskFail lead to handleFriendResult. That method either
 * answers every queued callback, removing the entry, or on server result 10 refreshes the token
 * and resends the same request data. client, startInfo and userInfo are singleton fields that each
 * getGameFriends call overwrites and that request building reads later.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.os.IBinder;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerService.GetFriendIdsResult;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameservice.account.data.CommonResult;
import com.tencent.mtt.game.internal.gameservice.account.data.GetFriendRequestData;
import com.tencent.mtt.game.internal.gameservice.account.data.GetFriendResultData;
import com.tencent.tbs.common.MTT.QBGameCenterFriendsRequest;
import com.tencent.tbs.common.MTT.QBGameCenterFriendsResponse;
import com.tencent.tbs.common.MTT.QBGameCenterUserToken;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAccountFriendManager implements IWUPRequestCallBack {

	private static String TAG = GameAccountFriendManager.class.getSimpleName();
	private static GameAccountFriendManager instance = null;
	private IGamePlayerDefaultServiceClient client = null;
	private GameUserInfo userInfo = null;
	/**
	 * Maps a qbopenid to the callbacks waiting on its in-flight request; a non-empty list means a
	 * request is already running. Every access synchronizes on this map.
	 */
	private HashMap<String, ArrayList<ValueCallback<GetFriendIdsResult>>> callbacksByOpenId = new HashMap<String, ArrayList<ValueCallback<GetFriendIdsResult>>>();
	private GameStartInfo startInfo = null;

	private GameAccountFriendManager() {
	}

	/**
	 * Lazily created under the class lock, so every caller shares one queue and one set of fields.
	 */
	public static synchronized GameAccountFriendManager getInstance() {
		if (instance == null) {
			instance = new GameAccountFriendManager();
		}
		return instance;
	}

	/**
	 * reqParamStr is the qbopenid key. The result carries the code and message with no friend
	 * data.
	 */
	void notifyFailure(String reqParamStr, int retCode, String msg) {

		GetFriendIdsResult result = new GetFriendIdsResult(retCode, msg, null);

		notifyCallbacks(reqParamStr, result);
	}

	/**
	 * Drops the entry, then calls every waiting callback while holding the map lock, so the
	 * next getGameFriends for that id sends a new request.
	 */
	private void notifyCallbacks(String reqParamStr, GetFriendIdsResult responseData) {
		synchronized (callbacksByOpenId) {
			ArrayList<ValueCallback<GetFriendIdsResult>> cbs = callbacksByOpenId
					.remove(reqParamStr);
			if (cbs != null) {
				for (ValueCallback<GetFriendIdsResult> cb : cbs) {
					// Callbacks run while the map lock is held. A callback that calls
					// getGameFriends again on the same thread re-enters the lock and, because the
					// entry was already removed, starts a fresh request.
					cb.onReceiveValue(responseData);
				}
				cbs.clear();
			}
		}
	}

	private void notifyCallbacksWithJson(String reqParamStr, JSONObject json) {

		// GetFriendIdsResult builds itself from the JSON that GetFriendResultData.toJson produced.
		notifyCallbacks(reqParamStr, new GetFriendIdsResult(json));
	}

	// 重新获取Token
	private class TokenRefresher {
		private String openId = "";
		/**
		 * handleFriendResult sets this before calling refreshTokenAndRetry. It must be non-null,
		 * because a successful refresh writes the new sid into it and resends it.
		 */
		private GetFriendRequestData requestData = null;

		public void refreshTokenAndRetry(final String openId) {

			this.openId = openId;

			// The account is looked up again by qbopenid here, rather than read from the shared
			// userInfo field.
			final GameUserInfo accountInfo = GameAccountManager.getInstance().getGameAccountByQbOpenId(
					openId);

			final String loginType = (accountInfo.type == GameUserInfo.TYPE_QQ) ? "qq" : "wx";

			// The refresh has two steps: getToken supplies a token, then client.refreshToken asks
			// the host for a new one. Only a "result" of 0 leads to a resend; a missing field
			// reads as -2 and counts as failure.
			GameLoginUtils.getToken(client, loginType, accountInfo.tencentUin, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String accessToken) {
					accountInfo.tencentToken = accessToken;

					client.refreshToken(loginType, accountInfo.tencentUin,
							new ValueCallback<JSONObject>() {

								@Override
								public void onReceiveValue(JSONObject json) {
									int result = json.optInt("result", -2);
									if (result == 0) {
										accountInfo.tencentToken = json.optString("token");
										// The refreshed token replaces sid on the original request
										// data. The reply comes back through handleFriendResult in
										// the same way as the first attempt.
										requestData.sid = accountInfo.tencentToken;
										WUPRequest req = buildFriendRequest(requestData);
										WUPTaskProxy.send(req);
									} else {
										// A failed refresh answers all waiters with
										// RET_NEED_RELOGIN and removes their entry.
										notifyFailure(openId,
												GameResultCode.RET_NEED_RELOGIN,
												"need relogin!");
										GamePlayerStatistics.getInstance().statEvent(
												12,
												1,
												1305,
												json.optInt("result", -2),
												json.optString("msg"));
									}
								}
							});
				}
			});
		}
	}

	/**
	 * Turns the server outcome into callback results. Every branch except 10 ends the wait by
	 * removing the qbopenid entry. Result 10 leaves the callbacks queued until the retry answers.
	 */
	private void handleFriendResult(GetFriendRequestData requestData,
			GetFriendResultData responseData) {
		String qbOpenId = requestData.qbopenid;
		// Null means the transport failed or the response lacked "resp".
		if (responseData == null) {
			notifyFailure(qbOpenId, GameResultCode.RET_FAILED, "Wup Failed");
			GamePlayerStatistics.getInstance().statEvent(
					12,
					1,
					1300,
					0, "wup failed");
		} else {
			switch (responseData.result) {
			// Results 6 and 7 are passed to callers as RET_NEED_REFRESH_TOKEN, with no retry here,
			// unlike result 10.
			case 6:
			case 7:
				notifyFailure(qbOpenId, GameResultCode.RET_NEED_REFRESH_TOKEN,
						"need refresh token");
				GamePlayerStatistics.getInstance().statEvent(
						12,
						1,
						1302,
						responseData.sResult, responseData.msg);
				break;
			case 0:
				// The server's 0 is rewritten to RET_SUCCESS before serializing, so callbacks see
				// the library's own success code.
				responseData.result = GameResultCode.RET_SUCCESS;
				notifyCallbacksWithJson(qbOpenId, responseData.toJson());
				GamePlayerStatistics.getInstance().statEvent(
						12,
						0,
						-1, responseData.sResult, responseData.msg);
				break;
			case 10: {
				TokenRefresher tokenRefresher = new TokenRefresher();
				tokenRefresher.openId = qbOpenId;
				tokenRefresher.requestData = requestData;
				tokenRefresher.refreshTokenAndRetry(qbOpenId);
				GamePlayerStatistics.getInstance().statEvent(
						12,
						2,
						1301,
						responseData.sResult, responseData.msg);
				break;
			}
			default:
				notifyFailure(qbOpenId, GameResultCode.RET_FAILED, "");
				GamePlayerStatistics.getInstance().statEvent(
						12,
						1,
						1300,
						responseData.sResult, responseData.msg);
				break;
			}
		}
	}

	/**
	 * Copies the request data into a QBGameCenterFriendsRequest under key "req". The data object
	 * is bound to the request so the WUP callbacks can recover it, and type 1 is the value
	 * onWUPTaskSuccess switches on.
	 */
	private WUPRequest buildFriendRequest(GetFriendRequestData param) {
		String url = GameUtils.getGameCenterServer(startInfo);
		WUPRequest req2 = new WUPRequest(url, "getFriends");
		req2.setClassLoader(this.getClass().getClassLoader());
		req2.setRequestCallBack(this);
		req2.setBindObject(param);
		QBGameCenterFriendsRequest friendRequest = new QBGameCenterFriendsRequest();
		friendRequest.sAppid = param.get_sAppid();
		friendRequest.sQBOpenid = param.get_sQBOpenid();
		friendRequest.sQBOpenKey = param.get_sQBOpenKey();
		friendRequest.sSignature = param.get_sSignature();
		friendRequest.stToken = new QBGameCenterUserToken();
		friendRequest.stToken.iType = param.get_stToken().iType;
		friendRequest.stToken.sToken = param.get_stToken().sToken;
		// sAppID is filled only when userInfo is set. The login type comes from the shared
		// userInfo field, which holds the account most recently looked up, not from param.
		if(userInfo != null) {
			String loginType = userInfo.type == GameUserInfo.TYPE_QQ ? "qq" : "wx";
			friendRequest.stToken.sAppID = client
					.getHostAppId(loginType);
		}
		req2.put("req", friendRequest);
		req2.setType((byte) 1);
		req2.setEmergencyTag(true);
		return req2;
	}

	public void getGameFriends(final IGamePlayerDefaultServiceClient client,
			final String gameUID,
			final ValueCallback<GetFriendIdsResult> result,
			final GameStartInfo startInfo) {

		// Every caller overwrites these fields, including callers that only queue a callback, so
		// later request builds use the latest client and startInfo.
		this.client = client;
		this.startInfo = startInfo;
		final JSONObject params = JSONUtils.convertJsonSafa(gameUID);
		final String qbOpenId = JSONUtils.getStringSafe(params, "qbopenid");

		boolean fetchingFriends = false;
		synchronized (callbacksByOpenId) {
			ArrayList<ValueCallback<GetFriendIdsResult>> cbs = callbacksByOpenId
					.get(qbOpenId);
			if (cbs == null) {
				cbs = new ArrayList<ValueCallback<GetFriendIdsResult>>();
				callbacksByOpenId.put(qbOpenId, cbs);
			}
			// This is checked before adding: a non-empty list means another call already started
			// the fetch. The same callback object is stored only once, so repeating a call with it
			// yields one answer.
			fetchingFriends = cbs.size() > 0;
			if (!cbs.contains(result)) {
				cbs.add(result);
			}
		}

		// 已有请求在进行中，结果会一并回调
		if (fetchingFriends) {
			return;
		}

		GamePlayerStatistics.getInstance().statEvent(
				12,
				2,
				-1, 0, "");

		userInfo = GameAccountManager.getInstance().getGameAccountByQbOpenId(
				qbOpenId);

		// No stored account exists for this id, so all waiters fail at once.
		if (userInfo == null) {
			notifyFailure(qbOpenId, GameResultCode.RET_FAILED, "");
			return;
		}

		final GameUserInfo accountInfo = userInfo;
		String loginType = (userInfo.type == GameUserInfo.TYPE_QQ) ? "qq" : "wx";
		
		GameLoginUtils.getToken(this.client, loginType,
				userInfo.tencentUin, new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String accessToken) {

						accountInfo.tencentToken = accessToken;

						if (accountInfo == null || !accountInfo.isLogined()) {
							notifyFailure(qbOpenId, GameResultCode.RET_FAILED,
									"");
							return;
						}

						if (accountInfo != null) {
							try {
								// The type (5 for QQ accounts, 2 otherwise), the token as "sid"
								// and h5Call=false are added to the caller's parsed params before
								// GetFriendRequestData reads them.
								if (accountInfo.type == GameUserInfo.TYPE_QQ) {
									params.put("type", 5);
								} else {
									params.put("type", 2);
								}
								params.put("sid", accountInfo.tencentToken);
								params.put("h5Call", false);
							} catch (JSONException e) {

							}
							GetFriendRequestData param;
							try {
								param = new GetFriendRequestData(params);
							} catch (IllegalArgumentException e) {
								notifyFailure(qbOpenId, GameResultCode.RET_FAILED, "");
								return;
							}
							userInfo = accountInfo;
							WUPRequest req = buildFriendRequest(param);
							WUPTaskProxy.send(req);
						}
					}
				});

	}

	/**
	 * No Binder backs this object; the method returns null.
	 */
	public IBinder asBinder() {
		return null;
	}

	/**
	 * A transport failure reaches handleFriendResult with null data, which fails every waiter for
	 * the bound request's qbopenid.
	 */
	@Override
	public void onWUPTaskFail(WUPRequestBase request) {

		Object oData = request.getBindObject();
		GetFriendRequestData param = (GetFriendRequestData) oData;
		handleFriendResult(param, null);
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		// Only requests of type 1, which buildFriendRequest sets, are handled here.
		switch (request.getType()) {
		case 1:
			if (response == null || response.get("resp") == null) {
				handleFriendResult((GetFriendRequestData) request.getBindObject(), null);
				return;
			}
			QBGameCenterFriendsResponse res = (QBGameCenterFriendsResponse) response
					.get("resp");

			// Packs the server's result code, message and friend open ids into GetFriendResultData
			// for handleFriendResult.
			GetFriendResultData responseData = new GetFriendResultData(
					new CommonResult(res.stResult.iResult,
							res.stResult.sMessage),
					res.sQBOpenid, res.vQBOpenid);

			Object oData = request.getBindObject();
			GetFriendRequestData param = (GetFriendRequestData) oData;

			handleFriendResult(param, responseData);
			break;
		}
	}
}
