/*
 * Turns web view page events and resource-cache download events into loading messages for the
 * shell, and forwards game requests such as login, pay and share to the shell proxy. onGameInit
 * records the game URL and arms loadPending. A page start on that URL's host then sends
 * ge_load_game_start and starts a ProgressTask thread, which keeps sending ge_loading_progress
 * until a page finish clears loading; it then ramps to 100 and sends ge_load_game_end. Errors set
 * hasError, which stops the thread and sends ge_network_err. The loading, hasError and progress
 * fields are shared between the callback threads and the ProgressTask thread.
 */
package com.tencent.mtt.game.internal.h5game.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.IGamePlayerWebViewClient;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.internal.h5game.cache.GameCacheFetchListener;
import com.tencent.mtt.game.internal.h5game.cache.H5GameCacheManager;
import com.tencent.smtt.gameengine.IGameEngineRuntimeProxy;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web view 代理类 负责shell层提供的IGameEngineRuntimeProxy和游戏web view中接口的对接
 */
public class GamePlayerWebViewClient implements IGamePlayerWebViewClient
{
	/**
	 * 游戏shell层接口，负责游戏和shell层通信以及获取shell层提供的方法和属性等
	 */
	IGameEngineRuntimeProxy gameEngineProxy = null;

	/**
	 * 游戏地址
	 */
	private String gameUrl = null;

	/**
	 * 当前是否处于加载状态
	 */
	private volatile boolean loading = false;

	/**
	 * 当前是否出错
	 */
	private volatile boolean hasError = false;

	/**
	 * 在游戏开始加载前的标志，为true表明游戏即将加载，游戏加载结束后置为false
	 */
	private boolean loadPending = false;

	/**
	 * 主线程句柄
	 */
	private Handler mainHandler = null;

	/**
	 * 当前加载进度百分比(0-100)
	 */
	private int progress = 0;

	/**
	 * 进度条百分比同步线程
	 */
	private class ProgressTask implements Runnable
	{

		/**
		 * Increment for each tick; it starts at 0 and is rewritten every iteration, so value in
		 * run() begins at 0.
		 */
		private float progressStep = 0;

		private void reportProgress(int value)
		{
			// Scales the thread's own 0-100 value into the part not yet covered by the cache
			// progress field: with progress 50 and value 20 it reports 50 + 20*50/100 = 60, and
			// with progress 0 the value passes through unchanged.
			int progressValue = progress + value * (100 - progress) / 100;
			sendProgress(progressValue);
		}

		@Override
		public void run()
		{
			float value = progressStep;
			// Up to 100 ticks of 150 ms while loading. The step shrinks from 1.00 to 0.01, so
			// value reaches at most 1.00+0.99+...+0.01 = 50.5 after about 15 seconds, which leaves
			// the rest of the bar to the finish ramp.
			for (int index = 0; index < 100; index++)
			{
				// An error from onReceivedError or onInvalidGameUrl ends the loop early and falls
				// through to the error path below.
				if (hasError)
				{
					break;
				}
				if (loading || hasError)
				{
					int tmpValue = 100 - index;
					progressStep = tmpValue / 100.0F;
					value = value + progressStep;
					reportProgress((int) value);
					try
					{
						Thread.sleep(150);
					}
					catch (Exception e)
				{
					
				}
				}
				else
				{
					//1000ms 
					progressStep = (100.f -value)/10;
					// The page has finished (loading was cleared). The remaining gap to 100 is
					// closed in ten 100 ms steps, e.g. value 30 gives steps of 7; the code then
					// posts ge_load_game_end to the main thread and returns without reaching the
					// error path.
					for(int i = 0; i < 10; ++i)
					{
						value += progressStep;
						// Clamp so float rounding cannot push the reported value past 100.
						if(value > 100)
							value = 100;
						reportProgress((int) value);
						try
						{
							Thread.sleep(100);
						}
						catch (Exception e)
						{
							
						}
					}

					if (mainHandler != null)
				{
					mainHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							JSONObject obj = new JSONObject();
							JSONUtils.putJsonValueSafe(obj, "type",
									"ge_load_game_end");
							gameEngineProxy.x5GamePlayer_send_msg(obj);
							
						}
					});
				}
					return ;
				}
			}
			// Reached when hasError broke the loop or when all 100 ticks passed while still
			// loading; both cases are reported as a network error.
			hasError = true;
			loading = false;
			sendNetworkError();
		}

	}

	/**
	 * @param gameEngineProxy shell层接口，负责游戏和shell层通信以及获取shell层提供的方法和属性等
	 */
	public GamePlayerWebViewClient(IGameEngineRuntimeProxy gameEngineProxy)
	{
		// The proxy may be null here and set later through setGameEngineProxy; every method that
		// sends a message calls it directly, so it must be set first.
		this.gameEngineProxy = gameEngineProxy;
		// Bound to the main looper, so posted messages and callbacks run on the UI thread
		// whichever thread posts them.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 开始加载进度条
	 */
	private void startLoading()
	{
		// 如果进度条还有显示，就先不显示
		if (!loading && loadPending)
		{
			// The bar only starts when onGameInit has armed a load and no bar is running, so a
			// second page start or a download start during loading does not spawn another thread.
			JSONObject jsCmd = new JSONObject();
			JSONUtils.putJsonValueSafe(jsCmd, "type", "ge_load_game_start");
			// 发送到js脚本中
			gameEngineProxy.x5GamePlayer_send_msg(jsCmd);

			// Set before the thread starts so ProgressTask sees loading and runs its tick branch.
			loading = true;

			//启动工作线程来更新进度条
			new Thread(new ProgressTask()).start();
		}
	}
	/**
	 * 
	 * 发送进度
	 * progress 0--100
	 */
	private void sendProgress(int progress)
	{
		JSONObject jsCmd = new JSONObject();
		JSONUtils.putJsonValueSafe(jsCmd, "type", "ge_loading_progress");
		JSONUtils.putJsonValueSafe(jsCmd, "progress", "" + progress);
		JSONUtils.putJsonValueSafe(jsCmd, "size", "10");
		gameEngineProxy.x5GamePlayer_send_msg(jsCmd);
	}

	/**
	 * 结束加载进度条
	 */
	private void finishLoading()
	{
		if (loadPending)
		{
			if (mainHandler == null)
			{// 为空的话，就重新new一个，要不然延时500毫秒的时间没用
				mainHandler = new Handler();
				// 延时500毫秒，用户看到进度条完全走好了之后再隐藏
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						JSONObject jsCmd = new JSONObject();
						JSONUtils.putJsonValueSafe(jsCmd, "type", "ge_load_game_end");
						// 发送到js脚本中
						gameEngineProxy.x5GamePlayer_send_msg(jsCmd);
					}
				}, 500);
			}

			// 设置状态
			loading = false;
			// Clearing loading lets ProgressTask leave its tick branch, ramp to 100 and send
			// ge_load_game_end. Clearing loadPending keeps later page loads from restarting the
			// bar until onGameInit arms it again.
			loadPending = false;
		}
	}

	private void sendNetworkError()
	{
		// Every caller sets hasError first, so a running ProgressTask stops at its next check
		// instead of ramping to completion.
		loading = false;
		
		JSONObject jsCmd = new JSONObject();
		JSONUtils.putJsonValueSafe(jsCmd, "type", "ge_network_err");
		// 发送到js脚本中
		gameEngineProxy.x5GamePlayer_send_msg(jsCmd);
	}

	@Override
	public void onPageStarted(String url,Bitmap icon) {
		if(!hasError)
		{
			// Only pages on the same host as the game URL drive the bar, and loads on other hosts
			// are ignored. After an error nothing starts until onPageReload or onGameInit clears
			// hasError.
			Uri urlObj = Uri.parse(url);
			Uri gameUrlObj = Uri.parse(gameUrl);
			if(urlObj != null && gameUrlObj != null
					&& urlObj.getHost() != null
					&& urlObj.getHost().equals(gameUrlObj.getHost())) {
				// 开始加载进度
				startLoading();
			}
		}
	}

	@Override
	public void onPageFinished(String url)
	{
		if(!hasError) {
			// Same host check as onPageStarted, so only the game's own page ends the bar.
			Uri urlObj = Uri.parse(url);
			Uri gameUrlObj = Uri.parse(gameUrl);
			if(urlObj != null && gameUrlObj != null
					&& urlObj.getHost() !=null
					&& urlObj.getHost().equals(gameUrlObj.getHost())) {
				// 结束加载进度
				finishLoading();
			}
		}
	}

	@Override
	public void onPageReload() {
		// Only clears the error; the bar restarts on the next page start only if loadPending is
		// still set.
		hasError = false;
	}

	@Override
	public void onReceivedError(String url, int errorCode) {
		// Setting hasError stops ProgressTask at its next tick and makes page start and finish
		// events ignored until a reload or a new init.
		hasError = true;
		sendNetworkError();
	}

	@Override
	public void onGameInit(String gameUrl) {
		// 对游戏url进行encode操作
		try
		{
			String tmpGameUrl = URLEncoder.encode(gameUrl, "UTF-8");
			tmpGameUrl = tmpGameUrl.replaceAll("%3A", ":");
			tmpGameUrl = tmpGameUrl.replaceAll("%2F", "/");
			tmpGameUrl = tmpGameUrl.replaceAll("%3F", "?");
			tmpGameUrl = tmpGameUrl.replaceAll("%3D", "=");
			tmpGameUrl = tmpGameUrl.replaceAll("%26", "&");
			tmpGameUrl = tmpGameUrl.replaceAll("%23", "#");
			this.gameUrl = tmpGameUrl;
		}
		catch (Exception e)
		{

		}
		// Runs even if encoding threw, which leaves the previous gameUrl, and arms the next
		// matching page start to show the bar.
		this.hasError = false;
		this.loadPending = true;
	}

	@Override
	public void onInvalidGameUrl() {
		hasError = true;
		sendNetworkError();
	}

	public Object getValue(String key)
	{
		// Returns null instead of failing when no proxy has been set yet.
		if (gameEngineProxy == null){
			return null;
		}
		return gameEngineProxy.x5GamePlayer_get_value(key);
	}

	public void doCreateShortCut(JSONObject obj, ValueCallback<JSONObject> callback)
	{
		// This and the do* methods below hand the request and callback straight to the shell proxy
		// and need the proxy to be set.
		gameEngineProxy.x5GamePlayer_send_to_desktop(obj, callback);
	}

	public void doOpenTopicCircle(JSONObject param, ValueCallback<JSONObject> callBack)
	{
		gameEngineProxy.x5GamePlayer_open_topicCircle(param, callBack);
	}
	
	public void doLogin(JSONObject param, ValueCallback<JSONObject> callBack)
	{
		gameEngineProxy.x5GamePlayer_login(param, callBack);
	}
	
	public void doLogout(JSONObject param, ValueCallback<JSONObject> callBack)
	{
		gameEngineProxy.x5GamePlayer_logout(param, callBack);
	}
	
	public void doGetUserInfo(JSONObject param, ValueCallback<JSONObject> callBack)
	{
		gameEngineProxy.x5GamePlayer_getUserInfo(param, callBack);
	}
	
	public void doGetFriendIds(JSONObject param, ValueCallback<JSONObject> callBack)
	{
		gameEngineProxy.x5GamePlayer_get_game_friends(param, callBack);
	}
	
	public void doPay(JSONObject param, ValueCallback<JSONObject> callBack)
	{
		gameEngineProxy.x5GamePlayer_pay(param, callBack);
	}

    public void doRefreshToken(JSONObject param, ValueCallback<JSONObject> callBack) {
        gameEngineProxy.x5GamePlayer_refresh_token(param, callBack);
    }

    public void doGetAvailableLoginType(JSONObject param, ValueCallback<JSONObject> callBack) {
        gameEngineProxy.x5GamePlayer_getAvailableLoginType(param, callBack);
    }

	public void doShare(JSONObject param, ValueCallback<JSONObject> callBack)
	{
		gameEngineProxy.x5GamePlayer_share(param, callBack);
	}

	public File loadResource(String url, String logMsg)
	{
		// Delegates to the shared cache manager singleton.
		return H5GameCacheManager.getInstance().loadResource(url, logMsg);
	}

	public void preloadResources(Context context, String url, String logMsg, final boolean silent,
							 final ValueCallback<JSONObject> callback)
	{
		// Download progress maps to 0-50 and unzip progress to 50-100 of the shared progress
		// field, which a running ProgressTask blends into what it reports. Silent mode touches
		// neither progress nor the bar. Results are posted to the main thread.
		H5GameCacheManager.getInstance().fetchResoucePackage(context,
				url, logMsg, -1, new GameCacheFetchListener()
				{
					// Set wherever the callback is posted (onGameCacheReady when not silent,
					// onTaskFinished) so it is posted once; onError does not set it.
					boolean finished = false;
					@Override
					public void onResourceInfoFetched(boolean success)
					{
					}

					@Override
					public void onGameCacheReady(final int errCode)
					{
						// Silent mode posts nothing here and leaves the answer to onTaskFinished.
						if(!silent)
						{
							finished = true;
							progress = 100;
							mainHandler.post(new Runnable()
							{

								@Override
								public void run()
								{
									JSONObject object = new JSONObject();
									try
									{
										// Success carries result 0 and passes errCode on as
										// version.
										object.put("result", 0);
										object.put("version", errCode);
									}
									catch (JSONException e)
									{
										
									}
									callback.onReceiveValue(object);
								}
							});
						}
					}

					@Override
					public void onStartDownload()
					{
						if(!silent)
						{
							// Starts the bar only if onGameInit armed a load and none is running.
							startLoading();
							progress = 0;

						}
					}

					@Override
					public void onDownloadProgress(int progress)
					{
						if(!silent)
							GamePlayerWebViewClient.this.progress = progress / 2;
					}

					@Override
					public void onDownloadFinished()
					{
						if(!silent)
						{
							progress = 50;
						}

					}

					@Override
					public void onStartUnzip()
					{
						if(!silent)
							progress = 50;
					}

					@Override
					public void onUnzipProgress(int progress)
					{
						if(!silent)
							GamePlayerWebViewClient.this.progress = progress / 2 + 50;
					}

					@Override
					public void onUnzipFinished()
					{
						if(!silent)
							progress = 100;
					}

					@Override
					public void onTaskFinished(final int errCode)
					{
						if(!finished)
						{
							//防止重复回调
							finished = true;

							if(!silent)
							{
								progress = 100;
							}
							mainHandler.post(new Runnable()
							{

								@Override
								public void run()
								{
									JSONObject object = new JSONObject();
									try
									{
										object.put("result", 0);
										object.put("version", errCode);
									}
									catch (JSONException e)
									{
										
									}
									callback.onReceiveValue(object);
								}
							});
						}
					}

					@Override
					public void onError(final int reason)
					{
						if(!finished)
						{
							mainHandler.post(new Runnable()
							{

								@Override
								public void run()
								{
									JSONObject object = new JSONObject();
									try
									{
										// Failure carries result -2 and the reason code.
										object.put("result", -2);
										object.put("reason", reason);
									}
									catch (JSONException e)
									{
									}
									callback.onReceiveValue(object);
								}
							});
						}
					}
				});
	}
	
	/**
	 * Called by H5GameEngine.game_engine_set_runtime_proxy after construction; it replaces the
	 * proxy used by every message and forwarded request.
	 */
	public void setGameEngineProxy(IGameEngineRuntimeProxy iGameEngineRuntimeProxy){
		this.gameEngineProxy = iGameEngineRuntimeProxy;
	}

}
