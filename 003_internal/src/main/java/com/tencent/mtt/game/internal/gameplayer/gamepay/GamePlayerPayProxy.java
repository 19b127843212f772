/*
 * Forwards a game's pay request to the player's service and turns the typed PayResult back into
 * JSON for the game's callback. If there is no player or no service yet, it answers at once with
 * RET_SERVICE_UNAVAILABLE (-5), so the caller still gets a reply in the PayResult shape.
 */
package com.tencent.mtt.game.internal.gameplayer.gamepay;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;

import org.json.JSONObject;

/**
 * GamePlayer 支付代理：把游戏的支付请求转给服务，参数 JSON 作为最后一个参数(gameUID)透传
 */
public class GamePlayerPayProxy
{
	private GamePlayer gamePlayer;

	public GamePlayerPayProxy(GamePlayer gamePlayer)
	{
		this.gamePlayer = gamePlayer;
	}

	public void pay(JSONObject param, final ValueCallback<JSONObject> callback)
	{
		if (gamePlayer != null && gamePlayer.getGamePlayerService() != null)
		{
			IGamePlayerService gameService = gamePlayer.getGamePlayerService();

			ValueCallback<IGamePlayerService.PayResult> payCallback = new ValueCallback<IGamePlayerService.PayResult>()
			{
				@Override
				public void onReceiveValue(IGamePlayerService.PayResult value)
				{
					if (callback != null)
						callback.onReceiveValue(value.composeJSON());
				}
			};
			// Every typed argument is passed as null or 0. Only the last argument carries the
			// request, and a null param goes out as "{}".
			gameService.doPay(null, null, null, null, null, null, 0, 0L, null, payCallback,
					param != null ? param.toString() : "{}");
		} else
		{
			// 打回去， 服务还没有初始化好
			if (callback != null)
				callback.onReceiveValue(new IGamePlayerService.PayResult(GameResultCode.RET_SERVICE_UNAVAILABLE, "service not available", 0).composeJSON());
		}
	}
}
