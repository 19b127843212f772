/*
 * Runs one game session from a launch JSON through to teardown. run fills mGameInfo, picks an
 * engine load mode and asks the GamePlayerEngineManager singleton to load the engine, passing this
 * object as the listener. Each download or install callback reports a step code through
 * notifyGamePlayerClient, which records the code in mGameStartStep and forwards it, on the main
 * thread, to the client and to the running statistics. After install succeeds, the engine is
 * handed to the main-looper handler, which initializes it and gives its view to the client to
 * attach. exit reports the running time, tears down through onStop, asks the client to close, and
 * then nulls the client, service and proxy references.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.game.export.IGamePlayer;
import com.tencent.mtt.game.export.IGamePlayerClient;
import com.tencent.mtt.game.export.IGamePlayerClientExtension;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.threadpool.GameHanderThreadBase;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.export.utils.info.GameInfo;
import com.tencent.mtt.game.export.utils.info.GameStatRuningInfo;
import com.tencent.mtt.game.internal.gameplayer.gameengine.GamePlayerEngineDownloader;
import com.tencent.mtt.game.internal.gameplayer.gameengine.GamePlayerEngineManager;
import com.tencent.mtt.game.internal.gameplayer.gameengine.IGamePlayerEngineLoadListener;
import com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox.SandboxManager;
import com.tencent.mtt.game.internal.gameplayer.gamepay.GamePlayerPayProxy;
import com.tencent.mtt.game.internal.gameplayer.login.GamePlayerLoginProxy;
import com.tencent.mtt.game.internal.gameplayer.share.GamePlayerShareProxy;
import com.tencent.mtt.game.internal.gameplayer.share.ShareInfo;
import com.tencent.mtt.game.internal.gameplayer.stat.GameRunningStat;
import com.tencent.mtt.game.internal.gameplayer.utils.GameInternalUtils;
import com.tencent.mtt.game.internal.gameplayer.view.menu.GameTopicCircle;
import com.tencent.smtt.gameengine.IGameEngine;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayer
		implements
			Handler.Callback,
			IGamePlayer,
			IGamePlayerClient.GameEngineLoaderDelegate,
			IGamePlayerEngineLoadListener
{
	/**
	 * 游戏中心的url
	 */
	public static final String GAME_CENTER_URL = "http://games.example/?ch=001600#p=index";
	public static final String GAME_PORTAL_URL = "http://games.example/h5Index.html";
	public static final String ACTION_CALL_DONOTHING = "com.tencent.QQBrowser.action.DONOTHING";

	private Context context = null;

	/**
	 * Guards run, so a call made while a session is active is ignored. onStop clears it, and so
	 * does a failed engine initialization.
	 */
	private boolean running = false;
	/**
	 * Lets resume call the engine's onResume only after a matching pause.
	 */
	private boolean paused = false;// 是否处于pause状态
	/**
	 * Only run assigns this, to debug or local. onStop and exit never reset it, so a value set by
	 * one run carries into later runs on the same object.
	 */
	private int engineLoadType = GamePlayerEngineManager.FLAG_MODEL_DEFAULT;// 引擎加载类别

	private View gameView = null;// 游戏view
	private GameEngineProxy engineProxy = null;// 游戏引擎回调代理
	private IGameEngine gameEngine = null;
	private GameEngineInfo engineInfo = null;
	private IGamePlayerService gamePlayerService = null;
	private IGamePlayerClient gamePlayerClient = null;
	public GameInfo mGameInfo = new GameInfo();
	public StatInfo mStatInfo = new StatInfo();

	private Handler handler = null;

	private int sandboxMode = 0;

	private String extraInfo = "";

	private String qua = "";

	/**
	 * 记录游戏启动过程中的每个步骤状态
	 */
	public ArrayList<Integer> mGameStartStep = new ArrayList<Integer>();

	private IGamePlayerClientExtension clientExtension = null;

	private GamePlayerLoginProxy loginProxy;
	private GamePlayerShareProxy shareProxy;
	private GamePlayerPayProxy payProxy;
	private GameRunningStat runningStat;

	public GamePlayer(Context context, IGamePlayerClient gamePlayerClient)
	{
		super();

		// The handler is bound to the main looper with this object as callback, so handleMessage
		// and posted runnables run on the UI thread whatever thread the engine callbacks arrive
		// on.
		handler = new Handler(Looper.getMainLooper(), this);
		this.context = context;
		this.gamePlayerClient = gamePlayerClient;

		// 初始化登陆、分享和支付的回调处理
		loginProxy = new GamePlayerLoginProxy(this);
		shareProxy = new GamePlayerShareProxy(this);
		payProxy = new GamePlayerPayProxy(this);

		runningStat = new GameRunningStat();
	}

	public class StatInfo
	{
		public String qbopenid = "";
		public String ch = "";
	}

	@Override
	public void setGamePlayerClientExtension(
			IGamePlayerClientExtension gamePlayerExtension)
	{
		clientExtension = gamePlayerExtension;
	}

	@Override
	public void setGamePlayerService(IGamePlayerService gamePlayerService)
	{
		this.gamePlayerService = gamePlayerService;
	}

	@Override
	public IGamePlayerService getGamePlayerService()
	{
		return gamePlayerService;
	}

	public IGamePlayerClient getGamePlayerClient()
	{
		return gamePlayerClient;
	}

	public IGamePlayerClientExtension getGamePlayerClientExtension()
	{
		return clientExtension;
	}

	public void setGamePlayerClient(IGamePlayerClient gameplayerClient)
	{
		this.gamePlayerClient = gameplayerClient;
	}

	public Context getContext()
	{
		return context;
	}

	@Override
	public void run(JSONObject gameRunJson)
	{
		// A second run while running is true does nothing, not even an error report.
		if (!running) {
			try {
				// A missing engineName, gameName, gameIconUrl or gameUrl throws and reports -2.
				// running stays false because it is set only after every required field has been
				// read.
				mGameInfo.gameEngineName = gameRunJson.getString("engineName");
				mGameInfo.gameId = gameRunJson.optString("gameId");
				mGameInfo.gameSchemeUrl = "http://games.example/h5Detail.html?gameId="
						+ mGameInfo.gameId;

				// sandbox默认为0
				sandboxMode = gameRunJson.optInt("sandbox", 0);

				// 渠道号
				mStatInfo.ch = gameRunJson.optString("ch");

				String jarPath = null;
				String gameEngineName = mGameInfo.gameEngineName;
				// The cocos variants are folded to one key for the local path lookup only. The
				// full engine name still goes to the proxy and to the engine manager.
				if ("cocos-v2".equals(gameEngineName)
						|| "cocos-v3".equals(gameEngineName)) {
					gameEngineName = "cocos";
				}
				if (GameEngineInfo.localEnginePaths != null
						&& GameEngineInfo.localEnginePaths.containsKey(gameEngineName)) {
					jarPath = GameEngineInfo.localEnginePaths
							.get(gameEngineName);
				}
				// Example: localEnginePaths maps "cocos" to a jar path and engineName is
				// "cocos-v3". The lookup finds the path, so the load type becomes local unless
				// localDebug is true, in which case debug wins.
				boolean useLocalEngine = jarPath != null && jarPath.length() > 0;
				// 本地游戏调试标记优先于本地引擎
				{
					boolean localDebug = gameRunJson.optBoolean("localDebug");
					if (localDebug) {
						engineLoadType = GamePlayerEngineManager.FLAG_MODEL_DEBUG;
					} else if (useLocalEngine) {
						engineLoadType = GamePlayerEngineManager.FLAG_MODEL_LOCAL;
					}
				}

				// optString yields an empty string when the key is absent, so equals is null-safe.
				// Any value other than the two handled here leaves screenOrientation unchanged.
				String orientation = gameRunJson.optString("orientation");
				if (orientation.equals("portrait")) {
					mGameInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else if (orientation.equals("landscape")) {
					mGameInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}

				mGameInfo.gameName = gameRunJson.getString("gameName");
				mGameInfo.gameIconUrl = gameRunJson.getString("gameIconUrl");
				mGameInfo.gameUrl = gameRunJson.getString("gameUrl");
				mGameInfo.runUrl = gameRunJson.optString("runUrl");

				running = true;

				mGameInfo.gameRunJsonStr = gameRunJson.toString();
				mGameInfo.gameRunJson = gameRunJson;

			} catch (JSONException e) {
				notifyGamePlayerClient(-2,
						0, mGameInfo.gameName, e.getMessage());
				return;
			}

			// The proxy survives across runs and is only renamed, so state it holds from a
			// previous session is kept.
			if (engineProxy == null) {
				engineProxy = new GameEngineProxy(this, context,
						mGameInfo.gameEngineName);
			} else {
				engineProxy.setGameEngineName(mGameInfo.gameEngineName);
			}

			// Loading is asynchronous, and progress comes back through the
			// GameEngineLoaderDelegate and IGamePlayerEngineLoadListener methods below.
			GamePlayerEngineManager.getInstance().startLoadGameEngine(context,
					mGameInfo.gameEngineName, this, engineLoadType);
		}
	}

	/**
	 * error is the step or status code. errorcode carries a number that depends on the step: total
	 * size, percent or downloader code.
	 */
	public void notifyGamePlayerClient(final int error, final int errorcode,
			final String mGameName, final String exceptionMessage)
	{
		Runnable code = new Runnable()
		{

			@Override
			public void run()
			{

				// 记录游戏进入的各个步骤
				{
					// Example: with steps [1,2], reporting 3 gives [1,2,3]. Repeated 3s from
					// progress keep it at [1,2,3], while a later 2 is appended again.
					int stepCount = mGameStartStep.size();
					if (stepCount <= 0) {
						mGameStartStep.add(error);
					} else {
						int lastIndex = stepCount - 1;
						Integer lastStep = mGameStartStep.get(lastIndex);
						if (lastStep != null && lastStep.intValue() != error) {
							mGameStartStep.add(error);
						}
					}
				}

				if (gamePlayerClient != null) {
					gamePlayerClient.onGamePrepareProgress(error, errorcode,
							mGameName, GamePlayer.this, getRunningGame());
				}

				// 同时收集游戏启动的各个步骤数据，并上报
				if (runningStat != null) {
					runningStat.statResourceLoad(
							error,
							errorcode,
							exceptionMessage,
							GameRunningStat
									.getGamePlayerStepStatus(mGameStartStep));
				}
			}
		};

		// On the main thread the work runs inline, which keeps it ordered with the caller. From
		// other threads it is posted to the main-looper handler.
		if (GameHanderThreadBase.isMainThread()) {
			code.run();
		} else {
			handler.post(code);
		}
	}

	@Override
	public void pause()
	{
		if (gameEngine != null) {
			gameEngine.game_engine_onPause();
		}
		paused = true;

		if (runningStat != null) {
			runningStat.pause();
		}
	}

	@Override
	public void resume()
	{
		if (gameEngine != null && paused) {
			gameEngine.game_engine_onResume();
		}
		paused = false;

		if (runningStat != null) {
			runningStat.resume();
		}
	}

	@Override
	public void exit()
	{
		// 退出游戏时，发送game id和登陆时长并统计
		if (gamePlayerService != null) {

			// Running-time stats are gathered only when a service is set. They must run before
			// resetFields nulls runningStat.
			if (runningStat != null) {
				runningStat.exit();
				mGameInfo.gameRunningTime = runningStat.getGameRunningTime();
			}
			GameStatRuningInfo gameStatExitInfo = new GameStatRuningInfo();
			gameStatExitInfo.appid = mGameInfo.gameId;
			gameStatExitInfo.logintime = mGameInfo.gameRunningTime;
			gameStatExitInfo.channel = mStatInfo.ch;
			gameStatExitInfo.qua = GameStaticUtils.getQUAString();
			gameStatExitInfo.qbopenid = mStatInfo.qbopenid;
			// 统计游戏运行时长上报
			GameRunningStat.gameRunningTimeStat(context, gameStatExitInfo,
					runningStat);
		}
		// The game JSON is captured before onStop, because onStop replaces mGameInfo with a new
		// instance.
		JSONObject runningGame = getRunningGame();
		onStop();

		if (gamePlayerClient != null) {
			gamePlayerClient.doCloseGamePlayer(runningGame);
		}

		resetFields();
	}

	@Override
	public void reset()
	{
		// Unlike exit, this only stops the session. The client, service and proxies stay set, so
		// run can be called again.
		onStop();
	}

	@Override
	public GameInfo getGameInfo()
	{
		return mGameInfo;
	}

	public void onStop()
	{
		// This uses the current engine name, so it must run before mGameInfo is replaced below.
		stopDownload();

		if (gameEngine != null) {
			// The engine is paused before it is stopped. Exceptions are swallowed so that the
			// sandbox unhook, the view detach and the state reset still run.
			try {
				gameEngine.game_engine_onPause();
				gameEngine.game_engine_onStop();
			} catch (Exception e) {
			}
			gameEngine = null;
		}

		SandboxManager.unhook();

		// 通知gamePlayerClient gameView分离了
		if (gamePlayerClient != null) {
			// Runs before mGameInfo is replaced, so the client receives this session's JSON.
			// gameView itself is cleared only by resetFields.
			gamePlayerClient.doDetachGameView(gameView, getRunningGame());
		}

		running = false;

		mGameInfo = new GameInfo();
		mStatInfo = new StatInfo();
	}

	//
	// GameEngineLoaderDelegate-----------
	@Override
	public void onDownloadStart(GameEngineInfo mEngine)
	{
		// The cast truncates sizes above Integer.MAX_VALUE.
		GamePlayer.this.notifyGamePlayerClient(2,
				(int) mEngine.getTotalSize(), mEngine.getGameEngineShowName(),
				"");
	}

	@Override
	public void onDownloadProgress(GameEngineInfo engine, final int progress)
	{
		GamePlayer.this.notifyGamePlayerClient(3, progress, engine.getGameEngineShowName(),
				"");
	}

	@Override
	public void onDownloadSuccess(GameEngineInfo engine)
	{

	}

	@Override
	public void onDownloadFail(GameEngineInfo engine, final int errorCode)
	{
		// 当错误码为0时不做任何响应
		if (errorCode != 0) {
			if (errorCode == 3014) {// 当游戏因为空间不足而错误时，提示错误给用户
				GamePlayer.this.notifyGamePlayerClient(-3, errorCode,
						engine.getGameEngineShowName(),
						String.valueOf(FileUtils
								.getDataFreeSpace(GamePlayer.this.context)));
			} else if (errorCode == 3010) {
				// 此错误码不提示用户
			} else {
				GamePlayer.this.notifyGamePlayerClient(-1, errorCode, engine.getGameEngineShowName(),
						"");
			}
		}

	}

	@Override
	public void onPrepair(GameEngineInfo engine)
	{
		notifyGamePlayerClient(1, 0, engine.getGameEngineShowName(),				"");
	}

	@Override
	public void onInstallFail(GameEngineInfo engine, int errorCode)
	{
		GamePlayer.this.notifyGamePlayerClient(-5, 0, engine.getGameEngineShowName(),
				"");
	}

	@Override
	public void onInstallStart(GameEngineInfo engine)
	{
		GamePlayer.this.notifyGamePlayerClient(4, 0, engine.getGameEngineShowName(),
				"");
	}

	@Override
	public void onInstallSuccess(GameEngineInfo engine, IGameEngine iGameEngine)
	{
		// engineInfo is kept for buildEngineInfoJson. The proxy receives the jar and so paths
		// before the engine is queued for initialization on the main thread.
		this.engineInfo = engine;
		if (engineProxy != null) {
			engineProxy.setJarSoPath(engine.getJarPath(), engine.getSoPath());
		}
		dispatchMessage(MESSAGE_ID_SETGAMEENGINE, iGameEngine);

		GamePlayer.this.notifyGamePlayerClient(5, 0, engine.getGameEngineShowName(),
				"");
	}

	@Override
	public void onDownloadStop(GameEngineInfo engine)
	{

	}

	private void resetFields()
	{
		gamePlayerClient = null;
		gamePlayerService = null;
		gameView = null;
		engineInfo = null;

		loginProxy = null;
		payProxy = null;
		shareProxy = null;
		runningStat = null;
	}

	@Override
	public void retry()
	{
		// With no engine yet, loading is restarted. Otherwise the engine itself is asked to reload
		// the game.
		if (gameEngine == null) {
			resumeDownload();
		} else {
			try {
				JSONObject msg = new JSONObject();
				msg.put("type", "reload_game");
				gameEngine.game_engine_send_msg(msg);
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void pauseDownload()
	{
		// This makes the same call as stopDownload.
		GamePlayerEngineManager.getInstance().stopLoadGameEngine(
				mGameInfo.gameEngineName);
	}

	public void resumeDownload()
	{
		GamePlayerEngineManager.getInstance().startLoadGameEngine(context,
				mGameInfo.gameEngineName, this, engineLoadType);
	}

	public void stopDownload()
	{
		GamePlayerEngineManager.getInstance().stopLoadGameEngine(
				mGameInfo.gameEngineName);
	}

	private static final int MESSAGE_ID_SETGAMEENGINE = 100;

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what) {
			case MESSAGE_ID_SETGAMEENGINE : {
				// Every message, known or not, is reported as handled by returning true.
				gameEngine = (IGameEngine) msg.obj;

				initGameEngine();
			}
				break;
			default :
				break;
		}
		return true;
	}

	private void initGameEngine()
	{
		// err stays true unless all three engine calls complete. UnsatisfiedLinkError needs its
		// own catch because it is an Error, not an Exception.
		boolean err = true;
		Throwable ex = null;
		if (runningStat != null) {
			runningStat.startGameEngine();
		}
		try {
			gameEngine.game_engine_set_runtime_proxy(engineProxy);
			gameEngine.game_engine_init(mGameInfo.gameRunJsonStr);
			this.gameView = gameEngine.game_engine_get_view();
			err = false;
		} catch (UnsatisfiedLinkError e) {
			ex = e;
		} catch (Exception e) {
			ex = e;
		}

		if (!err) {
			// 通过client设置给Framework一个View来显示游戏
			if (this.gameView != null) {
				if (gamePlayerClient != null) {
					gamePlayerClient.doAttachGameView(this.gameView, getRunningGame());
				}

				//获取图标
				loadGameIcon();

			} else {

				notifyGamePlayerClient(-6,
						0, mGameInfo.gameName, "mView is null");
				running = false;

			}

		} else {
			// 汇报内核已经加载 但是初始化失败的情况
			String errMsg = GameInternalUtils.getErrorString(ex);
			if (!TextUtils.isEmpty(errMsg)) {
				errMsg = errMsg.replace("\n", " ");
				try {
					errMsg = URLEncoder.encode(errMsg, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
			notifyGamePlayerClient(-6, 0, mGameInfo.gameName, errMsg);
			running = false;
		}
	}

	/**
	 * Code 7 is sent only once the engine has produced a view.
	 */
	public void showLoadingViewForRuntimeLoadGame(int downloaedBytesPercent)
	{
		if (gameView != null) {
			GamePlayer.this.notifyGamePlayerClient(7,
					downloaedBytesPercent, mGameInfo.gameName, "");
		}
	}

	public void showGameView()
	{
		GamePlayer.this.notifyGamePlayerClient(8, 0,
				mGameInfo.gameName, "");

	}

	public void showNetworkErrForLoadingGame()
	{
		GamePlayer.this.notifyGamePlayerClient(-2, 0, mGameInfo.gameName, "");
	}

	@Deprecated
	private void loadGameIcon()
	{
		// The icon is fetched on a new thread with a 5 second read timeout. The bitmap goes into
		// whatever mGameInfo holds when the download finishes.
		new Thread()
		{

			@Override
			public void run()
			{
				URL url = null;
				try {
					url = new URL(mGameInfo.gameIconUrl);
				} catch (MalformedURLException e) {

				}

				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setDoInput(true);
					urlConnection.setReadTimeout(5000);
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();
					InputStream inputStream = urlConnection.getInputStream();
					// 得到bitmap对象
					Bitmap bmp = BitmapFactory.decodeStream(inputStream);
					inputStream.close();

					mGameInfo.gameIconBitmap = bmp;

					urlConnection.disconnect();

				} catch (Exception e) {
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		}.start();

	}

	/**
	 * 获取JSON对象表示的游戏对象
	 */

	@Override
	public JSONObject getRunningGame()
	{
		// Returns the JSON stored by the last successful run parse.
		return mGameInfo == null ? null : mGameInfo.gameRunJson;
	}

	@Override
	public void openGameTopicCircle()
	{

		// A non-empty community URL is opened by the client. Otherwise the GameTopicCircle
		// singleton is pointed at this player and game id and fetches its config.
		if (mGameInfo.gameCommunityUrl != null
				&& !TextUtils.isEmpty(mGameInfo.gameCommunityUrl)) {
			if (this.gamePlayerClient != null) {
				this.gamePlayerClient.doOpenUrl(mGameInfo.gameCommunityUrl,
						getRunningGame());
			}

		} else {

			GameTopicCircle gameTopicCircle = GameTopicCircle
					.getInstance();
			gameTopicCircle.setGamePlayer(this);
			gameTopicCircle.setGameId(mGameInfo.gameId);
			gameTopicCircle.getCircleConfig();
		}
	}

	@Override
	public void useLocalEngine(String engineId, String path)
	{
		GameEngineInfo.configLocalEngine(engineId, path);
	}



	// 通过消息机制在主线程处理回调
	public void dispatchMessage(int messageId, Object messageObj)
	{
		// obtainMessage takes a pooled Message. The engine object travels in obj to handleMessage
		// on the main looper.
		Message msg = handler.obtainMessage(messageId);
		msg.obj = messageObj;
		handler.sendMessage(msg);
	}

	@Override
	public boolean shouldWaitBeforeDownload(GamePlayerEngineDownloader.GameEngineDownloadInfo downloadInfo,
                                            ValueCallback<Boolean> uiRespCallback)
	{

		boolean handled = false;

		// Returns false, meaning download without waiting, when there is no extension or no info,
		// when the size is not positive, or when the type is 1. Otherwise the extension decides,
		// is told whether the type is 3, and answers through uiRespCallback.
		if (clientExtension == null || downloadInfo == null
				|| downloadInfo.mDownloadSize <= 0
				|| downloadInfo.mDownloadType == 1) {
			return handled;
		}

		handled = true;
		clientExtension
				.onNeedDownloadEngine(
						downloadInfo.mDownloadSize,
						downloadInfo.mDownloadType == 3,
						this, uiRespCallback);
		return handled;
	}

	public GamePlayerShareProxy getShareProxy()
	{
		return shareProxy;
	}

	public GamePlayerPayProxy getPayProxy()
	{
		return payProxy;
	}

	@Override
	public Object invokeMiscMethod(String funcName, Bundle bundle)
	{
		Object result = null;
		// Three names are handled locally. Any other name goes to the engine, and a Throwable from
		// it yields null.
		if ("x5gameframework_getEngineInfo".equals(funcName)) {
			result = buildEngineInfoJson();
		} else if ("x5gameframework_setQua".equals(funcName)) {
			// bundle must be non-null for this name, or the call throws.
			qua = bundle.getString("qua");
		} else if ("x5gameframework_getStartStep".equals(funcName)) {
			result = GameRunningStat
					.getGamePlayerStepStatus(mGameStartStep);
		} else {
			try {
				if (gameEngine != null) {
					result = gameEngine.game_engine_invoke_method(funcName,
							bundle);
				}
			} catch (Throwable t) {
			}
		}

		return result;
	}

	/**
	 * 获取json方式的引擎信息
	 */
	private JSONObject buildEngineInfoJson()
	{
		try {
            // Jar plugin properties become top-level keys. So-plugin properties are nested under
            // SoPluginInfo only when the so path differs from the jar path, ignoring case. A
            // non-String key or value makes the cast fail, and the method then returns null.
            if (this.engineInfo == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            String jarPath = this.engineInfo.getJarPath();
            String soPath = this.engineInfo.getSoPath();

            Properties jarProperties = GameInternalUtils
                    .getPluginProperty(jarPath);
            if (jarProperties != null) {
                Set<Entry<Object, Object>> entries = jarProperties.entrySet();
                Iterator<Entry<Object, Object>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Entry<Object, Object> entry = iterator.next();

                    String name = (String) entry.getKey();
                    String value = (String) entry.getValue();

                    json.put(name, value);
                }
            }

            if (!TextUtils.isEmpty(soPath) && !soPath.equalsIgnoreCase(jarPath)) {
                Properties soProperties = GameInternalUtils
                        .getPluginProperty(soPath);
                if (soProperties != null) {
                    JSONObject subJson = new JSONObject();

                    Set<Entry<Object, Object>> soEntries = soProperties
                            .entrySet();
                    Iterator<Entry<Object, Object>> soIterator = soEntries.iterator();
                    while (soIterator.hasNext()) {
                        Entry<Object, Object> entry = soIterator.next();

                        String name = (String) entry.getKey();
                        String value = (String) entry.getValue();

                        subJson.put(name, value);
                    }

                    json.put("SoPluginInfo", subJson);
                }
            }

            return json;
		} catch (Exception e) {
		}

		return null;
	}

	public boolean isGameRunning()
	{
		return running;
	}

	public boolean isGamePaused()
	{
		return paused;
	}

	public IGameEngine getGameEngine()
	{
		return gameEngine;
	}

	public GameEngineProxy getGameEngineProxy()
	{
		return engineProxy;
	}

	public GamePlayerLoginProxy getLoginProxy()
	{
		return loginProxy;
	}

	@Override
	public void onHoverMenuStateChanged(boolean hide)
	{
		try {
			JSONObject obj = new JSONObject();
			if (hide) {
				obj.put("type", "hover_menu_show");
			} else {
				obj.put("type", "hover_menu_hide");
			}

			// Before an engine is set, the message is built but not sent.
			if(gameEngine != null) {
				gameEngine.game_engine_send_msg(obj);
			}

		} catch (JSONException e) {
		}
	}

	@Override
	public void doShare()
	{
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareTitle(mGameInfo.gameName);
		shareInfo.setShareDes("我正在玩"+mGameInfo.gameName+"快来和我一块玩吧!");
		shareInfo.setShareImgTitle(mGameInfo.gameName);
		shareInfo.setShareImgUrl(mGameInfo.gameIconUrl);
		shareInfo.setShareUrl(mGameInfo.gameUrl);
		shareInfo.setShareFromWhere(ShareInfo.FROM_GAME_PLAYER);

		// The share uses the game name, icon URL and game URL. Nothing is shared once resetFields
		// has nulled the proxy.
		if(shareProxy != null) {
			shareProxy.share(shareInfo.getShareJsonString(), null, this.mGameInfo);
		}
	}
}
