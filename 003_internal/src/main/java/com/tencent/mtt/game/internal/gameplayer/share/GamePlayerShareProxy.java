/*
 * Routes share and desktop-shortcut requests from the game player to its IGamePlayerService and
 * converts the service's result objects into JSON for the caller's callback. When the player or
 * its service is absent, both paths answer at once with RET_SERVICE_UNAVAILABLE. share parses the
 * caller's JSON parameters and adds the game's screen orientation. It then hands the individual
 * fields to doShare and also passes the whole augmented JSON through. lastShareTime is the only
 * state kept between calls.
 */
package com.tencent.mtt.game.internal.gameplayer.share;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.utils.info.GameInfo;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * GamePlayer 分享代理， GamePlayer 的内部分享逻辑
 *
 */
public class GamePlayerShareProxy
{
	private GamePlayer gamePlayer;

	/**
	 * Clock reading in milliseconds of the last accepted share. A later request is dropped only if
	 * the clock now reads earlier than this.
	 */
	private long lastShareTime = 0L;

	public GamePlayerShareProxy(GamePlayer gamePlayer)
	{
		this.gamePlayer = gamePlayer;
	}

	/**
	 * Both branches invoke callback without a null check, so it must be non-null.
	 */
	public void sendToDesktop(String gameId, String chId, Bitmap roundBitmap,
			final ValueCallback<JSONObject> callback)
	{
		if (gamePlayer != null && gamePlayer.getGamePlayerService() != null)
		{
			IGamePlayerService gameService = gamePlayer.getGamePlayerService();

			ValueCallback<IGamePlayerService.CreateShortCutResult> cb = new ValueCallback<IGamePlayerService.CreateShortCutResult>()
			{

				@Override
				public void onReceiveValue(IGamePlayerService.CreateShortCutResult value)
				{
					callback.onReceiveValue(value.composeJSON());
				}
			};
			gameService.doCreateShortCut(gameId, roundBitmap, cb, chId);
			
		} else
		{
			// 打回去， 服务还没有初始化好
			callback.onReceiveValue(new IGamePlayerService.CreateShortCutResult(GameResultCode.RET_SERVICE_UNAVAILABLE, "service not available").composeJSON());
		}
	}

	public void share(String params, final ValueCallback<JSONObject> callback, GameInfo gameInfo)
	{
		// A null params becomes "". new JSONObject("") throws JSONException, which the catch below
		// swallows, so no callback is made.
		if (params == null)
		{
			params = "";
		}
		long cur = System.currentTimeMillis();
		long interval = cur - lastShareTime;
		// A negative interval returns without invoking the callback or updating lastShareTime.
		if (interval < 0)
		{
			return;
		}
		lastShareTime = System.currentTimeMillis();

		try
		{
			JSONObject json = new JSONObject(params);
			// gameInfo is dereferenced here, so it must be non-null.
			json.put("screenOrientation", gameInfo.screenOrientation);
			if (gamePlayer != null && gamePlayer.getGamePlayerService() != null)
			{
				IGamePlayerService gameService = gamePlayer.getGamePlayerService();

				final String url = json.optString("url");
				final String title = json.optString("title");
				final String description = json.optString("description");
				final String imgUrl = json.optString("img_url");
				final String imgTitle = json.optString("img_title");
				final String cusText = json.optString("cus_txt");
				// Absent string keys give "" and an absent to_app gives -1.
				final int toApp = json.optInt("to_app", -1);

				// 透传到外层， 由外层使用
				final String shareJsonInfo = json.toString();

				ValueCallback<IGamePlayerService.ShareResult> shareCallback = new ValueCallback<IGamePlayerService.ShareResult>()
				{

					@Override
					public void onReceiveValue(IGamePlayerService.ShareResult value)
					{
						try
						{
							// Any exception from the caller's callback is swallowed inside the
							// service's result callback.
							if (callback != null)
								callback.onReceiveValue(value.composeJSON());
						} catch (Exception e)
						{
						}
					}
				};
				gameService.doShare(url, title, description, imgUrl, imgTitle, cusText, toApp,
						shareCallback, shareJsonInfo);

			} else
			{
				// 打回去， 服务还没有初始化好
				callback.onReceiveValue(new IGamePlayerService.ShareResult(GameResultCode.RET_SERVICE_UNAVAILABLE, 0).composeJSON());
			}

		} catch (JSONException e)
		{
			
		}
	}
}
