/*
 * Hosts a game inside a full-screen frame and drives it from launch to close. run(GameStartInfo)
 * hands the request to a GameInformationParser. When the parser reports success, onGameInfoGet
 * builds runJson and starts the GamePlayer engine. The engine then reports progress through
 * onGamePrepareProgress, which records the load phase and, at state 8, removes the loading view,
 * logs success and posts a main-thread message that builds the floating menu. Menu clicks, the
 * back key, screen-mode changes and push messages are routed from here to the engine and to the
 * external view client. Start, success and error events go to the GamePlayerStatistics singleton.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.mtt.game.export.GameRuntimeEnv;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayer;
import com.tencent.mtt.game.export.IGamePlayerClient;
import com.tencent.mtt.game.export.IGamePlayerClientExtension;
import com.tencent.mtt.game.export.IGamePlayerDefaultService;
import com.tencent.mtt.game.export.IGamePlayerMinButtonClickListener;
import com.tencent.mtt.game.export.IGamePlayerScreenChangeListener;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.IGamePlayerViewClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.GameStatUtils;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.export.utils.info.GameInfo;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;
import com.tencent.mtt.game.internal.gameplayer.screen.GamePlayerScreenController;
import com.tencent.mtt.game.internal.gameplayer.stat.GamePlayerStatAsyncWorkThread;
import com.tencent.mtt.game.internal.gameplayer.utils.ThreadUtils;
import com.tencent.mtt.game.internal.gameplayer.view.menu.GameMinimizeContainer;
import com.tencent.mtt.game.internal.gameplayer.view.menu.GamePlayerMenu;
import com.tencent.mtt.game.internal.gameplayer.view.menu.IGamePlayerMenuClickListener;
import com.tencent.tbs.common.MTT.QBOpenToastMsgInfo;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the engine's client, the parser's listener, the screen controller's listener and the
 * menu's click listener. Most engine and UI callbacks therefore come back into this one object,
 * and it shares its fields across all of them.
 */
public class GamePlayerViewImpl extends GamePlayerView implements
		Handler.Callback , IGamePlayerClient,
		IGamePlayerScreenChangeListener,
		GameInformationParser.IQBGameInformationParseListener, GameInputMethodMonitor.IGameInputMethodListener,IGameMileStoneListener,
		IGamePlayerLoadingErrorListener,GameMinimizeContainer.IGameMinmizeBtnListener,IGamePlayerMenuClickListener
		{
	/**
	 * Both templates are filled by String.format in OnOpenUsercenterOfMenuClick with the user id
	 * and the encoded nickname. GameStaticUtils.getGameEnv selects which template is used.
	 */
	public static final String GAME_USER_CENTER_URL = "http://games.example/?ch=003503&qbid=%s#/usercenter";
	public static final String GAME_USER_CENTER_URL_TEST = "http://games-test.example/?ch=003503&qbid=%s&nickname=%s#/usercenter";

	// handler message ids
	private static final int MSG_ENSURE_MINIMIZE_BTN = 1;
	/**
	 * Message ids are dispatched in handleMessage on the main looper, so their work runs on the UI
	 * thread whichever thread posts them.
	 */
	private static final int MSG_REQUEST_LAYOUT = 2;
	private static final int MSG_CREATE_GAMEPLAYER_MENU = 3;

	/**
	 * Assigned to the minimize container so onClick can tell its clicks apart from other views.
	 */
	private static final int ID_MINIMIZE_BTN = 1000;

	
	/**
	 * Created once in the constructor and never cleared by releaseReferences, so the methods that
	 * delegate to it without a check depend on it staying set.
	 */
	protected IGamePlayer mGamePlayer = null;

	IGamePlayerDefaultService defaultService = null;
	GamePlayerLoadingController loadingController = null;
	private GamePlayerMenu gamePlayerMenu = null;
	/**
	 * Comes either from the parser in onGameInfoGet or directly from run(JSONObject). It is reused
	 * by onRetryLoad, the crash message and onShuttdown.
	 */
	private JSONObject runJson = null;
	private Handler handler = null;
	private GameInformationParser informationParser = null;
	private View gameView =null;
	private IGamePlayerViewClient viewClient = null;
	/**
	 * customData and channel are copied from the start info in run(GameStartInfo). onGameInfoGet
	 * reads them when it fills in the "x5custom" and "ch" keys of runJson.
	 */
	private String customData = "";
	private String channel = "";
	private Context context = null;
	private GamePlayerScreenController screenController = null;
	private GameRuntimeEnv runtimeEnv = null;

	protected GameMinimizeContainer mMinimizeBtn = null;
	protected IGamePlayerMinButtonClickListener mMinButtonClickListener = null;
	protected IGamePlayerScreenChangeListener mScreenChangedListener = null;
	protected GameInputMethodMonitor mInputMethodMonitor = null;
	protected IGameMileStoneListener mMileStoneListener = null;
	
	/**
	 * Load phase set by updateLoadState and sent as the error event phase. It stays 0 until a
	 * mapped engine state arrives.
	 */
	private int loadState = 0;
	/**
	 * -1 until the engine reports progress; buildExpandInfo omits any value that is not positive.
	 */
	private int progress = -1;
	/**
	 * Start of the load-time measurement. reportGameError sets it to zero, so only the first error
	 * event carries a cost.
	 */
	private long startTime = 0;
	public GamePlayerViewImpl(Context context){
		this(context,new GameRuntimeEnv(context));
	}
	/**
	 * Order matters here. context is stored before ensureLoadingView, so the loading controller is
	 * built with a real context, and the loading view is attached before any game view is added.
	 * Registering this as its own milestone listener routes engine info from reportEngineInfo back
	 * into onMileStoneHappen.
	 */
	public GamePlayerViewImpl(Context context,GameRuntimeEnv runtimeEnv) {
		super(context);
		startTime = System.currentTimeMillis();
		this.gamePlayerMenu = null;
		handler = new Handler(Looper.getMainLooper(), this);
		this.context = context;
		this.runtimeEnv = runtimeEnv;
		screenController = new GamePlayerScreenController(this,this.runtimeEnv,this);
		mInputMethodMonitor = new GameInputMethodMonitor(this,this);
		setFocusableInTouchMode(true); 
		setBackgroundColor(Color.WHITE);
		this.ensureLoadingView();
		mGamePlayer = new GamePlayer(this.context,this);
		informationParser =new GameInformationParser(context);
		informationParser.setListener(this);
		this.setMileStoneListener(this);
	}

	/**
	 * Joins only the non-empty parts with commas. For example, ("", "load", 40) gives
	 * "stepStatus:load,progress:40" and ("", "", -1) gives "".
	 */
	private String buildExpandInfo(String oldExpand,String stepStatus,int progress) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(oldExpand)) {
			sb.append("oldExpand:")
					.append(oldExpand);
		}
		if (!TextUtils.isEmpty(stepStatus)) {
			if(sb.length()>0){
				sb.append(",");
			}
			sb.append("stepStatus:").append(stepStatus);
		}
		if (progress > 0) {
			if(sb.length()>0){
				sb.append(",");
			}
			sb.append("progress:").append(progress);
		}
		return sb.toString();
	}

	/**
	 * Converts engine states into the load phase: 1 gives phase 2 with progress reset to 0, 2
	 * gives phase 1, and 7 gives phase 3. Any other state leaves both fields unchanged.
	 */
	private void updateLoadState(int state, int progress) {
		switch (state) {
		case 1:
			loadState = 2;
			this.progress = 0;
			break;
		case 2:
			loadState = 1;
			this.progress = progress;
			break;
		case 7:
			loadState = 3;
			this.progress = progress;
			break;
		}
	}


	/**
	 * Ignores a null view and swallows any exception, so changing the system UI flags cannot
	 * interrupt the caller.
	 */
	private void applySystemUiVisibility(View v, int visibility) {
		if (v == null)
			return;
		try {
			v.setSystemUiVisibility(visibility);
		} catch (Exception e) {
		}
	}

	/**
	 * Registers the game and channel ids with the statistics singleton before sending trigger
	 * event 10, so the event is logged against this game.
	 */
	private void reportGameStart(GameStartInfo startInfo) {
		String gameId = startInfo.gameId;
		String channelId = startInfo.ch;
		GamePlayerStatistics.getInstance().registerGame(gameId);
		GamePlayerStatistics.getInstance().registerChannel(channelId);
		
		GameStatEventInfo eventInfo = GameStatEventInfo.createTriggerStatEvent(10);
		eventInfo.gameId = gameId;
		GamePlayerStatistics.getInstance().statGameQuality(eventInfo );
	}

	/**
	 * mGamePlayer, loadingController, handler and gamePlayerMenu are left in place. After this
	 * call, the null-guarded paths such as swichScreenMode and updateSystemNavigationBar do
	 * nothing.
	 */
	private void releaseReferences() {
		defaultService = null;
		runJson = null;
		context = null;
		informationParser = null;
		mInputMethodMonitor = null;
		viewClient = null;
		screenController = null;
		runtimeEnv = null;
	}
	/**
	 * The engine query runs on the statistics worker thread rather than the UI thread. A
	 * JSONObject result is passed on as milestone type 0; any other result is dropped.
	 */
	private void reportEngineInfo(){
		Runnable task = new Runnable(){
			@Override
			public void run() {
				// Checked when the task runs, not when it is posted, because the task executes
				// later on another thread.
				if(mGamePlayer ==null ||mMileStoneListener==null ){
					return;
				}
				
				Object engineInfo = mGamePlayer.invokeMiscMethod(
						"x5gameframework_getEngineInfo",null);
				if (engineInfo != null
						&& engineInfo instanceof JSONObject) {
					mMileStoneListener.onMileStoneHappen(
							0,
							engineInfo);
				}
			}
		};
		GamePlayerStatAsyncWorkThread.getInstance().post(task);
	}

	/**
	 * Returns "" when there is no engine or when the engine's answer is not a String, so the value
	 * can always be used as an expand string.
	 */
	private String getStartStep(){
		if (mGamePlayer != null) {
			Object startStep = mGamePlayer.invokeMiscMethod(
					"x5gameframework_getStartStep", null);
			if (startStep != null && startStep instanceof String) {
				return (String) startStep;
			}
		}
		return "";
	}
	/**
	 * Records the current phase, the engine's start step and the last progress. For example, step
	 * "init" at progress 30 produces expand "stepStatus:init,progress:30".
	 */
	private void reportGameError(){
		GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(10, 0);
		if(startTime>0){
			eventInfo.cost = System.currentTimeMillis() - startTime;
			startTime = 0;
		}
		String startStep = getStartStep();
		eventInfo.phase = loadState;
		eventInfo.expand = buildExpandInfo("", startStep, this.progress);
		GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
	}
	@Override
	public void OnCommunityOfMenuClick() {
		if (mGamePlayer != null) {
			mGamePlayer.openGameTopicCircle();
		}
	}
	@Override
	public void OnCreatShortcutOfMenuClick() {
		if (mGamePlayer != null && viewClient != null) {
			GameInfo info = mGamePlayer.getGameInfo();
			if (info != null) {
				viewClient.doCreateGameShortcut(info.gameId,
						info.gameIconBitmap, info.gameName);
			}
		}
	}
	@Override
	public void OnExitOfMenuClick() {
		if (mGamePlayer != null) {
			mGamePlayer.exit();
		}
	}
	/**
	 * Gives focus back to the game view so that key events reach the game again once the menu
	 * closes.
	 */
	@Override
	public void OnMenuClose() {
		if (gameView != null) {
			gameView.setFocusableInTouchMode(true);
			gameView.requestFocusFromTouch();
		}
		if (mGamePlayer != null) {
			mGamePlayer.onHoverMenuStateChanged(false);
		}
	}
	@Override
	
	public void OnMenuShow() {
		if (mGamePlayer != null) {
			mGamePlayer.onHoverMenuStateChanged(true);
		}
	}
	@Override
	public void OnOpenUrlOfMenuClick(String url) {
		// The running game object is passed along, but doOpenUrl only forwards the URL to the view
		// client.
		this.doOpenUrl(url , mGamePlayer.getRunningGame());
	}
	
	@Override
	public void OnOpenUsercenterOfMenuClick(String qbId,String nickId) {
		if(TextUtils.isEmpty(qbId)){
			qbId = "";
		}
		String usernicknameStr = "" ;
		if(!TextUtils.isEmpty(nickId)){
			usernicknameStr = GameStaticUtils.encode(nickId);
		}
		
		String url = null;
		// environment 0 is the release environment
		if(GameStaticUtils.getGameEnv() == 0){
			url = GAME_USER_CENTER_URL;
		}else{
			url = GAME_USER_CENTER_URL_TEST ;
		}
		if (viewClient != null) {
			viewClient.doOpenUrl(String.format(url, qbId , usernicknameStr));
		}
	}
	@Override
	public boolean OnQueryShortCutCapability() {
		// Returns false when no service is set; the same holds for the existence query below.
		return defaultService!=null?defaultService.canCreateShortcut():false;
	}
	@Override
	public boolean OnQueryShortCutExistence() {
		if (mGamePlayer != null && defaultService!=null) {
			GameInfo info = mGamePlayer.getGameInfo();
			if (info != null) {
				return defaultService.isGameShortcutExist(info.gameId);
			}
		}
		return false;
	}
	@Override
	public void OnShareOfMenuClick() {
		if (mGamePlayer != null) {
			mGamePlayer.doShare();
		}
	}
	/**
	 * Clearing the controller makes isLoadingViewShowing return false, and ensureLoadingView will
	 * build a new controller next time.
	 */
	void detachLoadingView() {
		if (loadingController != null) {
			this.loadingController.doDettachView(this);
			loadingController = null;
		}
	}
	void attachLoadingView() {
		if (this.loadingController != null) {
			this.loadingController.doAttachLoadview(this,
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	/**
	 * Reuses the existing controller if there is one, but attaches its view again on every call,
	 * for example after run resets the engine.
	 */
	void ensureLoadingView() {
		if (loadingController == null) {
			loadingController = new GamePlayerLoadingController(context);
			loadingController.setX5GamePlayerLoadingErrorListener(this);
		}
		this.attachLoadingView();
	}

	/**
	 * Resets to VISIBLE only when one of the five layout or hide flags is set, which avoids
	 * redundant calls on KitKat and later.
	 */
	public void clearSystemVisibilityIfNeeded(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (v == null) {
				return;
			}
			int nCurVisibility = v.getSystemUiVisibility();
			if ((nCurVisibility
					& (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) != 0)
				this.applySystemUiVisibility(v, View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}
	/**
	 * A back press while the engine exists and the loading view is showing reports an error and
	 * exits. Otherwise the game view gets the first chance to handle it, and an unhandled press
	 * opens the menu. Volume-key presses are consumed by returning false without reaching super,
	 * while volume-key releases do go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bHandled = false;
		if (mGamePlayer != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this.isLoadingViewShowing()) {
				this.reportGameError();
				this.mGamePlayer.exit();
				bHandled = true;
			} else {
				if (gameView != null)
					bHandled = gameView.dispatchKeyEvent(event);

				if (gamePlayerMenu != null && !bHandled && event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					gamePlayerMenu.requestShowMenu(true);
					bHandled = true;
				}
			}
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
				// volume key presses are not passed on
			} else
				bHandled = super.dispatchKeyEvent(event);
		}
		return bHandled;
	}
	@Override
	public void doAttachGameView(View gameView, JSONObject runningGame) {
		this.gameView = gameView;
		this.gameView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.gameView = gameView;
		addView(this.gameView, 0);
		this.gameView.setFocusable(true);
		this.gameView.setFocusableInTouchMode(true);
		this.gameView.requestFocus();
	}

	@Override
	public void doCloseGamePlayer(JSONObject appendInfo) {
		GamePlayerStatistics.getInstance().deRegister();
		if (viewClient != null)
			viewClient
					.doCloseGamePlayer(appendInfo,
							loadingController == null
									|| !loadingController.isShowing());
		swichScreenMode(0);
		this.releaseReferences();
	}
	@Override
	public void doDetachGameView(View v, JSONObject runningGame) {
		this.removeAllViews();
		gameView = null;
		gamePlayerMenu =null;
	}
	@Override
	public boolean doOpenUrl(String url , JSONObject currentGame) {
		return viewClient != null ? viewClient.doOpenUrl(url) : false;
	}
	public void doShare() {
		mGamePlayer.doShare();
	}
	/**
	 * Opens the menu with false, while the back key uses true. Returns whether a menu existed to
	 * show.
	 */
	public boolean doShowGameMenu(JSONObject customInfo) {
		boolean bShow = false;
		if (this.gamePlayerMenu != null) {
			this.gamePlayerMenu.requestShowMenu(false);
			bShow = true;
		}
		return bShow;
	}
	public void exit() {
		mGamePlayer.exit();
	}
	public GameInfo getGameInfo() {
		// Falls back to an empty GameInfo so callers such as handlePushMsg can still read gameId.
		return mGamePlayer!=null?mGamePlayer.getGameInfo():new GameInfo();
	}
	@Override
	public IGamePlayerService getGamePlayerService() {
		return mGamePlayer.getGamePlayerService();
	}
	@Override
	public IGamePlayerViewClient getGamePlayerViewClient() {

		return null;
	}
	public JSONObject getRunningGame() {
		return mGamePlayer.getRunningGame();

	}


	/**
	 * Returns true for the minimize and layout messages. Every other message, including menu
	 * creation, returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean bHandled = true;
		if (msg.what == MSG_ENSURE_MINIMIZE_BTN) {
			if (mMinimizeBtn != null) {
				mMinimizeBtn.maxmize();
			}
		} else if (msg.what == MSG_REQUEST_LAYOUT) {
			if (getParent() != null) {
				getParent().requestLayout();
			}
		} else {
			// The menu is built only once per game, and user info comes from the service or is
			// left empty. The menu is added to the view after its async task finishes, and only if
			// it is still the current menu, so a menu dropped by run or doDetachGameView in the
			// meantime is never shown.
			if (msg.what == MSG_CREATE_GAMEPLAYER_MENU && this.gamePlayerMenu == null) {
				GameInfo gameInfo = mGamePlayer.getGameInfo();
				GameUserInfo userInfo = defaultService==null?new GameUserInfo():defaultService.getGameAuthInfo(gameInfo.gameId);
				gamePlayerMenu = new GamePlayerMenu(this.getContext(),this, gameInfo, userInfo,  this.mGamePlayer);
				final GamePlayerMenu builtMenu = gamePlayerMenu;
				gamePlayerMenu.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));

				gamePlayerMenu
						.startAsyncTask(new GamePlayerMenu.MenuAsyncTaskListener() {
							@Override
							public void onTaskFinished() {
								if (gamePlayerMenu == builtMenu) {
									GamePlayerViewImpl.this.addView(builtMenu);
								}
							}
						});
			}
			bHandled = false;
		}
		return bHandled;
	}
	/**
	 * Filter 2 drops listed games and filter 1 drops unlisted ones. For example, filter 1 with
	 * list [A] while game B runs returns false. A message with a user id also needs auth info
	 * whose valid is not 1 and whose qbId matches. Any exception rejects the message; accepted
	 * ones are shown on the UI thread.
	 */
	public boolean handlePushMsg(final QBOpenToastMsgInfo info) {
		try
		{
			GameInfo gameInfo = getGameInfo();
			String gameId =gameInfo.gameId;
			// filter 2 skips the listed games, filter 1 accepts only the listed games
			if (2 == info.eGameFilter){
				if (info.vGameIdList != null && info.vGameIdList.contains(gameId))
					return false;
			}
			else if (1 == info.eGameFilter)
			{
				if (info.vGameIdList != null && !info.vGameIdList.contains(gameId))
					return false;
			}
			if (!TextUtils.isEmpty(info.sQbid) && defaultService!=null)
			{
				GameUserInfo auth =defaultService.getGameAuthInfo(gameId);
				if (null == auth || 1 == auth.valid || !info.sQbid.equals(auth.qbId)) {
					return false;
				}
			}
		}catch(Throwable t){
			return false;
		}
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPushMsg(info);
			}
		});
		
		return true;
	}

	/**
	 * Acts only when the env is missing or in mode 1. The restore is debounced: any pending
	 * request is removed, and maxmize runs 1000 ms after the last call.
	 */
	public void hideMinimizeButton(){
		if(runtimeEnv == null ||runtimeEnv.getEnvMode() == 1){
			handler.removeMessages(MSG_ENSURE_MINIMIZE_BTN);
			handler.sendEmptyMessageDelayed(MSG_ENSURE_MINIMIZE_BTN, 1000);
		}
	}
	
	/**
	 * Applies immersive sticky full-screen flags on KitKat and later, hiding both the status and
	 * navigation bars.
	 */
	public void hideSystemNavigationBar(View v) {
		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
			if (v == null) {
				return;
			}
			int sysui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			applySystemUiVisibility(v,sysui);
		}
	}
	@Override
	public Object invokeMiscMethod(String cmd, Bundle customInfo) {
		
		return mGamePlayer.invokeMiscMethod(cmd , customInfo);
	}

	public boolean isLoadingViewShowing() {
		return loadingController != null ? loadingController.isShowing() : false;
	}
	/**
	 * Evaluated on the current runJson, which is only set once game info arrives or
	 * run(JSONObject) is called.
	 */
	public boolean isX5Engine(){
		return GameInformationParser.isX5Engine(this.runJson);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == ID_MINIMIZE_BTN) {
			if (mMinButtonClickListener == null) {
				swichScreenMode(1);
			} else {
				if(screenController!=null){
					mMinButtonClickListener
						.onMinButtonClick(screenController.mScreenMode);
				}
				
			}
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(screenController!=null){
			screenController.resumeRotate(newConfig.orientation);
		}
	}
	@Override
	public void onGameCpuUnSupport() {
		if(loadingController!=null){
			loadingController.onGameInfoCpuUnSupport();
		}
	}
	@Override
	public void onGameInfoFail() {
		if(loadingController!=null){
			loadingController.onGameInfoFail();
		}
	}
	@Override
	public void onGameInfoGet() {
		if(loadingController!=null){
			loadingController.onGameInfoGet();
		}
		if(mGamePlayer !=null && informationParser!=null ){
			runJson = informationParser.getRunJson();
			try {
				if (!TextUtils.isEmpty(customData)) {
					runJson.put("x5custom", customData);
				} else {
					runJson.remove("x5custom");
				}
				if (!TextUtils.isEmpty(channel)) {
					runJson.put("ch", channel);
				} else {
					runJson.remove("ch");
				}
			} catch (JSONException e) {
			}
			
			mGamePlayer.run(runJson);
		}
		GameStaticUtils.setGameCrashMessage(GameStatUtils.getCrashMessage(runJson,null));

	}

	@Override
	public void onGameInfoStart() {
		if(loadingController!=null){
			loadingController.onGameInfoStart();
		}
	}
	
    @Override
	public void onGamePrepareProgress(int state, int progress,
			String message, IGamePlayerClient.GameEngineLoaderDelegate loaderDelegate,JSONObject h5Info) {
		updateLoadState(state,progress);
		if (state == 8) {
			detachLoadingView();
			GameStatEventInfo eventInfo = GameStatEventInfo.createSuccessStatEvent(10);
			eventInfo.expand = getStartStep();
			eventInfo.cost = System.currentTimeMillis() - startTime;
			GamePlayerStatistics.getInstance().statGameQuality(eventInfo );
			handler.sendEmptyMessage(MSG_CREATE_GAMEPLAYER_MENU);
		} else if(loadingController!=null){
			loadingController.onGamePrepareProgress(state, progress,message, loaderDelegate,h5Info);
		}
		if(state == 5){
			reportEngineInfo();
		}
	}
    @Override
	public void onHoverMenuStateChanged(boolean shown) {
		mGamePlayer.onHoverMenuStateChanged(shown);
	}
	@Override
	public void onInputMethodHide() {
		// Re-applies the immersive flags when the keyboard closes.
		this.hideSystemNavigationBar(this);
	}
	@Override
	public void onInputMethodShow() {
    }

	@Override
	public void onMileStoneHappen(int type, Object data) {
		if (type == 0
				&& data instanceof JSONObject) {
			GameStaticUtils.setGameCrashMessage(GameStatUtils
					.getCrashMessage(runJson, (JSONObject) data));
		}
    }

	@Override
	public void onMinimizeBtnHide() {
		if(gamePlayerMenu!=null){
			gamePlayerMenu.restorePosition();
			gamePlayerMenu.setVisibility(View.VISIBLE);
			gamePlayerMenu.hideDelay(500);
		}
		mMinimizeBtn = null;
	}
	@Override
	public void onMinimizeBtnShow() {
		if(gamePlayerMenu!=null){
			gamePlayerMenu.setVisibility(View.GONE);
		}
	}
	@Override
	public void onOrientationGet() {
		int orientationType = informationParser !=null?informationParser.getOrientation():1;
		if(orientationType ==1){
			if(screenController!=null){
				screenController.setRotateRequest(3);
			}
		}else if(orientationType ==0){
			if(screenController!=null){
				screenController.setRotateRequest(2);
			}
		}else{
			if(screenController!=null){
				screenController.setRotateRequest(3);
			}
		}
	}

	@Override
	public void onRetryLoad() {
		GamePlayerLoadingController.ErrorType errType = loadingController!=null?loadingController.getErrorType():GamePlayerLoadingController.ErrorType.NONE;
		if(errType == GamePlayerLoadingController.ErrorType.ERROR_GAME_IMFORATION){
			if(informationParser!=null){
				informationParser.reParseGameInfo();
			}
		}else{
			if(mGamePlayer != null){
				mGamePlayer.run(runJson);
			}
		}
		
	}

	@Override
    public void onRetryReboot() {

    	if (viewClient != null) {
			viewClient.doRebootGameActivity(null, true);
		}
    }


	@Override
	public void onScreenChanged(int oldMode, int newMode) {
		if (newMode == 0) {
			if (oldMode == 0) {

			} else if (oldMode == 1) {

			} else if (oldMode == 2) {
				this.resume();
				this.hideMinimizeButton();
			}
		} else if (newMode == 1) {
			if (oldMode == 0) {

			} else if (oldMode == 1) {

			} else if (oldMode == 2) {
				this.resume();
				this.hideMinimizeButton();
			}
		} else if (newMode == 2) {
			if (oldMode == 0) {
				this.pause();
				this.showMinimizeButton();
			} else if (oldMode == 1) {
				this.pause();
				this.showMinimizeButton();
			}
		}
		updateSystemNavigationBar();

		if (mScreenChangedListener != null) {
			mScreenChangedListener.onScreenChanged(oldMode, newMode);
		}
	}

	@Override
	public void onShuttdown() {
		if (viewClient != null) {
			viewClient
					.doCloseGamePlayer(runJson,
							loadingController == null
									|| !loadingController.isShowing());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus ) {
			updateSystemNavigationBar();
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
				handler.sendEmptyMessage(MSG_REQUEST_LAYOUT);
			}
		}
	}
	public void openGameTopicCircle() {
		mGamePlayer.openGameTopicCircle();
	}
	
	public void pause() {
		mGamePlayer.pause();
	}
	
	/**
	 * Re-applies the rotation for the current configuration before the engine resumes.
	 */
	public void resume() {
		if (screenController != null && context != null) {
			screenController.resumeRotate(context.getResources()
					.getConfiguration().orientation);
		}
		mGamePlayer.resume();
	}

	/**
	 * A null or empty game id is ignored. Verify result 1 resets the menu, the engine and the
	 * loading view; result 0 stops here; any other value continues without a reset. The game is
	 * then reported, the service notified, and parsing started.
	 */
	public void run(GameStartInfo startInfo) {
		if(startInfo==null || TextUtils.isEmpty(startInfo.gameId)){
			return ;
		}
		
		if (mGamePlayer != null && informationParser !=null ) {
			int result = informationParser.verifyNewRequest(startInfo.gameId);
			if(result ==1 ){
				this.gamePlayerMenu = null;
				mGamePlayer.reset();
				this.ensureLoadingView();
			}else if(result ==0){
				return;
			}
		}
		reportGameStart(startInfo);
		if(defaultService!=null){
			defaultService.onGameStart(startInfo);
		}
		informationParser.parser(startInfo);
		customData = startInfo.customData;
		channel = startInfo.ch;
	}
	/**
	 * Skips the parser and uses the given JSON as runJson. Only gameId is taken for statistics.
	 * Without an engine, an error text is shown on the loading controller.
	 */
	public void run(JSONObject gameInfo) {
		if (gameInfo != null) {
			this.runJson = gameInfo;
			this.gamePlayerMenu = null;
			if (mGamePlayer != null){
				GameStartInfo startInfo = new GameStartInfo();
				startInfo.gameId = runJson.optString("gameId", "");
				reportGameStart(startInfo);
				if (defaultService != null) {
					defaultService.onGameStart(startInfo);
				}
				mGamePlayer.run(this.runJson);
			}else{
				this.loadingController.setErrorText(GamePlayerLoadingController.ErrorType.ENGINEFRAMEWORK_LOAD_ERROR,"");
			}
		}
	}

	/**
	 * For example, code 0 with {"a":1} sends a Bundle with result=0 and data="{"a":1}". The data
	 * key is left out when appendInfo is null.
	 */
	public void sendResultToGame(int code, JSONObject appendInfo) {
		if (mGamePlayer != null) {
			Bundle init = new Bundle();
			init.putInt("result", code);
			if (appendInfo != null) {
				init.putString("data", appendInfo.toString());
			}
			mGamePlayer.invokeMiscMethod("onCustomResult", init);
		}
	}
	@Override
	public void setGamePlayerClientExtension(IGamePlayerClientExtension extension) {
		mGamePlayer.setGamePlayerClientExtension(extension);
	}

	@Override
	public void setGamePlayerService(IGamePlayerDefaultService service) {
		this.defaultService = service;
		mGamePlayer.setGamePlayerService(this.defaultService);

	}
	@Override
	public void setGamePlayerViewClient(IGamePlayerViewClient client) {
		this.viewClient = client;
	}
	public void setMileStoneListener(IGameMileStoneListener listener) {
		this.mMileStoneListener = listener;
	}

	public void setMinButtonClickListener(IGamePlayerMinButtonClickListener listener){
		this.mMinButtonClickListener = listener;
	}
	@Override
	public void setScreenChangedListener(
			IGamePlayerScreenChangeListener listener) {
		mScreenChangedListener = listener;
	}

	/**
	 * Acts only in env mode 1. It saves the menu position so onMinimizeBtnHide can restore it,
	 * creates the container lazily, and cancels any pending restore so a debounced
	 * hideMinimizeButton cannot undo the minimize.
	 */
	public void showMinimizeButton() {
		if (runtimeEnv.getEnvMode() == 1) {
			if (gamePlayerMenu != null) {
				gamePlayerMenu.savePosition();
			}
			if (this.mMinimizeBtn == null) {
				mMinimizeBtn = new GameMinimizeContainer(context, DeviceUtils.getDensity(context), this);
				mMinimizeBtn.setId(ID_MINIMIZE_BTN);
			}
			this.handler.removeMessages(MSG_ENSURE_MINIMIZE_BTN);
			mMinimizeBtn.minmize();
		}

	}
	/**
	 * Maps menu items 0 to 5 to names; any other value gives "". Item 1 uses the notice button
	 * with an icon, and the rest use a popup. Nothing is shown when no menu exists.
	 */
	public void showPushMsg(QBOpenToastMsgInfo item ){
		 String strMenuItem = "";
	        switch (item.eMenuItem) {
	        case 0:
	        	strMenuItem = "usercenter";
	            break;

	        case 1:
	        	strMenuItem = "notice";
	            break;

	        case 2:
	        	strMenuItem = "urlopen";
	            break;

	        case 3:
	        	strMenuItem = "community";
	            break;

	        case 4:
	        	strMenuItem = "share";
	            break;
	            
	        case 5:
	        	strMenuItem = "shortcut";
	            break;
	        }
	       // menu item 1 is the notice button
	       if(item.eMenuItem !=  1 ){
	    	   if(gamePlayerMenu!=null){
	    		   gamePlayerMenu.requestPopupMsg(item.sShowTitle,item.eActionType,item.sParam,strMenuItem);
	    	   }
	        }else{
	        	if(gamePlayerMenu!=null){
	        		gamePlayerMenu.requestNoticeBtn(item.eActionType,item.sParam,item. sShowTitle,item.sIconUrl);
	        	}
	        }
	}
	/**
	 * Does nothing after releaseReferences has cleared screenController.
	 */
	public void swichScreenMode(int newMode) {
		if(screenController != null){
			screenController.swichScreenMode(newMode);
		}
	}
	/**
	 * Hides the bars in full screen and otherwise clears any leftover hide flags.
	 */
	public void updateSystemNavigationBar() {
		if (screenController != null) {
			if (screenController.isFullScreen()) {
				this.hideSystemNavigationBar(this);
			} else {
				clearSystemVisibilityIfNeeded(this);
			}
		}
	}
	public void useLocalEngine(String enginePath, String engineVersion) {
		mGamePlayer.useLocalEngine(enginePath, engineVersion);
	}
}
