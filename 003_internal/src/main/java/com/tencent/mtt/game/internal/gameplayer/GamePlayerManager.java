/*
 * Process-wide entry point that hands out game players, player views and the default game service.
 * It also holds the shared service, the private resolver and the application context that other
 * code reads statically. The singleton is created lazily under a class lock.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.content.Context;

import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.mtt.game.export.GameRuntimeEnv;
import com.tencent.mtt.game.export.IGamePlayer;
import com.tencent.mtt.game.export.IGamePlayerDefaultService;
import com.tencent.mtt.game.export.IGamePlayerManager;
import com.tencent.mtt.game.export.IGamePlayerPrivateResolver;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.internal.gameplayer.view.GamePlayerViewImpl;
import com.tencent.mtt.game.internal.gameservice.GamePlayerDefaultService;

public class GamePlayerManager implements IGamePlayerManager
{

	/**
	 * Created on first getInstance call and never replaced.
	 */
	private static GamePlayerManager instance = null;
	private IGamePlayerService gamePlayerService = null;
	private IGamePlayerPrivateResolver privateResolver = null;
	public static Context mAppContext = null;

	public static synchronized GamePlayerManager getInstance()
	{
		if (instance == null) {
			instance = new GamePlayerManager();
		}
		return instance;
	}

	public void setContext(Context context)
	{
		// Keeps the application context rather than the caller's, so the static field does not
		// hold an Activity. A null context throws.
		mAppContext = context.getApplicationContext();
	}

	public IGamePlayerPrivateResolver getGamePlayerPrivateResolver()
	{
		return privateResolver;
	}

	public void setGamePlayerPrivateResolver(IGamePlayerPrivateResolver resolver)
	{
		this.privateResolver = resolver;
	}

	public GamePlayerView createGamePlayerView(Context context)
	{
		return new GamePlayerViewImpl(context);
	}

	public GamePlayerView createGamePlayerView(Context context,
			GameRuntimeEnv launcher)
	{
		return new GamePlayerViewImpl(context, launcher);
	}

	public IGamePlayer createGamePlayer(Context context)
	{
		// The player starts without a client, and callers attach one through setGamePlayerClient.
		return new GamePlayer(context, null);
	}

	public IGamePlayerDefaultService createGamePlayerDefaultService(
			Context context, IGamePlayerDefaultServiceClient gsClient)
	{
		return new GamePlayerDefaultService(context,gsClient);
	}

	public void setGamePlayerService(IGamePlayerService iGamePlayerService)
	{
		this.gamePlayerService = iGamePlayerService;
	}

	public IGamePlayerService getGamePlayerService()
	{
		return this.gamePlayerService;
	}

	public int getVersion()
	{
		// A fixed value, returned unchanged on every call.
		int versionCode = 63;
		return versionCode;
	}
}
