/*
 * Forwards each of a game's account requests (login types, user info, friends, login, logout,
 * token refresh) to the player's service and turns the typed result back into JSON for the game.
 * Every public method follows one path: it looks up the service and, if there is none, replies at
 * once with RET_SERVICE_UNAVAILABLE in that request's own result type. Otherwise it passes null
 * for the typed arguments and the request as text in the last one.
 */
package com.tencent.mtt.game.internal.gameplayer.login;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;

import org.json.JSONObject;

/**
 * GamePlayer 登录代理：把游戏的登录、登出、用户信息、好友、刷新令牌请求转给服务，
 * 参数 JSON 作为最后一个参数(gameUID)透传
 */
public class GamePlayerLoginProxy
{
	private GamePlayer gamePlayer;

	public GamePlayerLoginProxy(GamePlayer gamePlayer)
	{
		this.gamePlayer = gamePlayer;
	}

	/**
	 * Returns null both when there is no player and when the player has no service yet. Callers
	 * treat the two cases the same way.
	 */
	private IGamePlayerService getService()
	{
		if (gamePlayer != null)
		{
			return gamePlayer.getGamePlayerService();
		}
		return null;
	}

	/**
	 * A null param is sent as the empty object text "{}", so the service receives JSON text either
	 * way.
	 */
	private static String paramText(JSONObject param)
	{
		return param != null ? param.toString() : "{}";
	}

	/**
	 * Drops the result when the game gave no callback; the service call is still made.
	 */
	private static void reply(ValueCallback<JSONObject> callback, JSONObject result)
	{
		if (callback != null)
		{
			callback.onReceiveValue(result);
		}
	}

	/**
	 * The failure reply uses AvailableLoginTypeResult with a null payload, so the game gets the
	 * same keys whether or not the service exists.
	 */
	public void getAvailableLoginType(JSONObject param, final ValueCallback<JSONObject> callback)
	{
		IGamePlayerService gameService = getService();
		if (gameService == null)
		{
			// 打回去， 服务还没有初始化好
			reply(callback, new IGamePlayerService.AvailableLoginTypeResult(
					GameResultCode.RET_SERVICE_UNAVAILABLE, "service not available", null).composeJSON());
			return;
		}
		// Only the last argument carries the game's request; the typed argument before the
		// callback is left null.
		gameService.doGetAvailableLoginType(null,
				new ValueCallback<IGamePlayerService.AvailableLoginTypeResult>()
				{
					@Override
					public void onReceiveValue(IGamePlayerService.AvailableLoginTypeResult value)
					{
						reply(callback, value.composeJSON());
					}
				}, paramText(param));
	}

	/**
	 * Same path as the other requests, with the three leading typed arguments of doGetUserInfo
	 * left null.
	 */
	public void getUserInfo(JSONObject param, final ValueCallback<JSONObject> callback)
	{
		IGamePlayerService gameService = getService();
		if (gameService == null)
		{
			reply(callback, new IGamePlayerService.UserInfoResult(
					GameResultCode.RET_SERVICE_UNAVAILABLE, "service not available", null).composeJSON());
			return;
		}
		gameService.doGetUserInfo(null, null, null,
				new ValueCallback<IGamePlayerService.UserInfoResult>()
				{
					@Override
					public void onReceiveValue(IGamePlayerService.UserInfoResult value)
					{
						reply(callback, value.composeJSON());
					}
				}, paramText(param));
	}

	/**
	 * The unavailable answer carries a null friend list inside a GetFriendIdsResult.
	 */
	public void getGameFriends(JSONObject param, final ValueCallback<JSONObject> callback)
	{
		IGamePlayerService gameService = getService();
		if (gameService == null)
		{
			reply(callback, new IGamePlayerService.GetFriendIdsResult(
					GameResultCode.RET_SERVICE_UNAVAILABLE, "service not available", null).composeJSON());
			return;
		}
		gameService.doGetFriendIds(null, null, null, null,
				new ValueCallback<IGamePlayerService.GetFriendIdsResult>()
				{
					@Override
					public void onReceiveValue(IGamePlayerService.GetFriendIdsResult value)
					{
						reply(callback, value.composeJSON());
					}
				}, paramText(param));
	}

	public void login(JSONObject param, final ValueCallback<JSONObject> callback)
	{
		IGamePlayerService gameService = getService();
		if (gameService == null)
		{
			// Login has no code-and-message constructor, so the shared helper supplies the failure
			// reply.
			reply(callback, serviceUnavailable());
			return;
		}
		gameService.doLogin(null, null, null, null,
				new ValueCallback<IGamePlayerService.LoginResult>()
				{
					@Override
					public void onReceiveValue(IGamePlayerService.LoginResult value)
					{
						reply(callback, value.composeJSON());
					}
				}, paramText(param));
	}

	/**
	 * LogoutResult takes only a code and a message, so its unavailable reply has no payload
	 * argument.
	 */
	public void logout(JSONObject param, final ValueCallback<JSONObject> callback)
	{
		IGamePlayerService gameService = getService();
		if (gameService == null)
		{
			reply(callback, new IGamePlayerService.LogoutResult(
					GameResultCode.RET_SERVICE_UNAVAILABLE, "service not available").composeJSON());
			return;
		}
		gameService.doLogout(null, null, null,
				new ValueCallback<IGamePlayerService.LogoutResult>()
				{
					@Override
					public void onReceiveValue(IGamePlayerService.LogoutResult value)
					{
						reply(callback, value.composeJSON());
					}
				}, paramText(param));
	}

	/**
	 * The unavailable token reply passes null, 0 and null for the token fields, and only the code
	 * and message carry meaning.
	 */
	public void refreshToken(JSONObject param, final ValueCallback<JSONObject> callback)
	{
		IGamePlayerService gameService = getService();
		if (gameService == null)
		{
			reply(callback, new IGamePlayerService.RefreshTokenResult(
					GameResultCode.RET_SERVICE_UNAVAILABLE, "service not available", null, 0, null).composeJSON());
			return;
		}
		gameService.doRefreshToken(null, null, null,
				new ValueCallback<IGamePlayerService.RefreshTokenResult>()
				{
					@Override
					public void onReceiveValue(IGamePlayerService.RefreshTokenResult value)
					{
						reply(callback, value.composeJSON());
					}
				}, paramText(param));
	}

	/** LoginResult is built only from JSON, so the unavailable answer is written as its JSON. */
	private static JSONObject serviceUnavailable()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("result", GameResultCode.RET_SERVICE_UNAVAILABLE);
			json.put("msg", "service not available");
		} catch (Exception e)
		{
		}
		// Passing the two-key object through LoginResult and back gives the game the keys that
		// LoginResult's composeJSON writes, rather than the raw object.
		return new IGamePlayerService.LoginResult(json).composeJSON();
	}
}
