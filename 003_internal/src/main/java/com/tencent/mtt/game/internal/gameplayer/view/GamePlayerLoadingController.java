/*
 * Drives a game-loading overlay view. It turns engine-preparation phases and game-info events into
 * loading or error text on the view. It turns the view's button clicks into retry, reboot,
 * shutdown or download-pause calls on the error listener or the loader delegate. A list of splash
 * tips is loaded on a network worker thread and comes back through the tips listener callbacks;
 * one tip is shown every three seconds while the view is attached and in the loading state.
 * Callers attach the view with doAttachLoadview, and doDettachView removes it and unregisters from
 * the tips manager.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.game.export.IGamePlayerClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.internal.gameplayer.splash.GameSplashTipsManager;
import com.tencent.mtt.game.internal.gameservice.network.GameNetAsyncWorkThread;

import java.util.ArrayList;

import org.json.JSONObject;

public class GamePlayerLoadingController implements Handler.Callback, View.OnClickListener, GameSplashTipsManager.ISplashTipsUpdateListener
{
	public static final String TAG = "QBGamePlayerLoadingController";
	/**
	 * Delay in milliseconds between two tip changes in the rotation driven by MSG_ON_UPDATE_TIPS.
	 */
	public static final long UPDATE_TIME_DELAY = 3000;

	enum BaseType {
		NONE,
		GAME_LOADING,
		GAME_ERROR
	}

	enum LoadingType {
		NONE,
		IMFORATION_START,
		PLUGIN_LOADING,
		PLUGIN_LOADING_PAUSE, // 暂停下载
		PLUGIN_INSTALLING,
		RUNTIME_GAME_LOADING,
	}
	
	enum ErrorType {
		NONE,
		PLUGIN_LOAD_ERROR,
		SPACE_NOT_ENOUGHT_ERROR,
		LOAD_ERROR,
		ERROR_GAME_IMFORATION,
		CPU_UNSUPPORT,
		ENGINEFRAMEWORK_LOAD_ERROR,
		RUNTIME_GAME_LOADING_ERROR,
		ENGINE_INIT_ERROR
	}
	
	/**
	 * View ids checked in onClick: the retry id is dispatched on the view's current error type,
	 * and the pause id toggles a plugin download between paused and running.
	 */
	public final static int IDC_BTN_RETRY = 0;
	public final static int IDC_BTN_LOAD = 1;
	public final static int IDC_BTN_PAUSE = 2;

	/**
	 * Message codes for the tip rotation; handleMessage also uses codes 0 and 1 for the info-start
	 * and installing texts, so these must stay distinct from them.
	 */
	public final static int MSG_ON_UPDATE_TIPS = 2;
	
	public final static int MSG_ON_START_TIPS = 3;
	
	private GamePlayerLoadingView loadingView = null;
	
	/**
	 * Holds the last delegate passed to onGamePrepareProgress or setDelegate; onClick uses it for
	 * plugin and runtime retries and for pausing downloads.
	 */
	IGamePlayerClient.GameEngineLoaderDelegate loaderDelegate = null;
	
	/**
	 * Receives reboot, reload and shutdown requests from onClick; clicks that need it do nothing
	 * while it is null.
	 */
	IGamePlayerLoadingErrorListener errorListener = null;
	
	private long lastUpdateTime = 0;
	
	public GamePlayerLoadingController(Context activity)
	{
		loadingView = new GamePlayerLoadingView(activity);
		loadingView.setOnClickListener(this);
		// Bound to the main looper, so tip rotation and the delayed texts always update the view
		// on the UI thread.
		handler = new Handler(Looper.getMainLooper(), this);
		GameSplashTipsManager.getInstance().addListener(this);
		// Loads the tips on the network worker thread so that the constructor does not block the
		// caller.
		GameNetAsyncWorkThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				GameSplashTipsManager.getInstance().load();
			}
		});
		
        // Set only here, so it is not refreshed later. It decides whether the tip rotation starts
        // on attach and on tip arrival (no network) or when runtime loading begins (network).
        networkAvailable = (Apn.getApnType() != 4 && Apn.isNetworkAvailable());
	}
	
	public void addLoadingTextView(boolean isLandScape, boolean isInit)
	{
		loadingView.addLoadingTextView(isLandScape, isInit);
	}

	public boolean canCircleTips()
	{
		// Tips keep rotating only while the view is visible, attached and in the loading state; an
		// error or a detach ends the rotation at the next tick.
		return loadingView.getVisibility() == View.VISIBLE && (loadingView.getParent() != null) && loadingView.getBaseType() == BaseType.GAME_LOADING;
	}

	public void doAttachLoadview(ViewGroup parent, ViewGroup.LayoutParams params)
	{
		// Attaching a view that is already attached does nothing, so the tip start below runs once
		// per attach.
		if (loadingView.getParent() == null) {
			parent.addView(loadingView, params);
			if (!networkAvailable) {
				tips = GameSplashTipsManager.getInstance().getSplashTips();
				// Removing first collapses repeated start requests into one pending message.
				handler.removeMessages(MSG_ON_START_TIPS);
				handler.sendEmptyMessage(MSG_ON_START_TIPS);
			}
		}		
	}
	
	public void doDettachView(ViewGroup container)
	{
		container.removeView(loadingView);
		// Pending update messages stay queued, but canCircleTips fails once the view has no
		// parent, so the rotation stops after at most one more tip.
		handler.removeMessages(MSG_ON_START_TIPS);
		GameSplashTipsManager.getInstance().removeListener(this);
	}
	
	public ErrorType getErrorType()
	{
		return loadingView.getErrorType();
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		boolean handled = false;
		if (msg.what == MSG_ON_UPDATE_TIPS) {
			if (tips != null && tips.size() > 0) {
				// 已经存在，匹配下一个tip
				if (tipIndex >= tips.size()) {
					tipIndex = 0;
				}
				loadingView.setTips(tips.get(tipIndex));
				// Advances with wrap-around: with 3 tips and tipIndex 2, tip 2 is shown and the
				// index becomes 0.
				tipIndex = ++tipIndex < tips.size() ? tipIndex : 0;
				if (canCircleTips()) {
					handler.sendEmptyMessageDelayed(MSG_ON_UPDATE_TIPS, UPDATE_TIME_DELAY);
				}
			}
			
		} else if (msg.what == MSG_ON_START_TIPS) {
			// Starts nothing when an update is already queued, so only one rotation loop runs at a
			// time.
			if (tips != null && tips.size() > 0 && !handler.hasMessages(MSG_ON_UPDATE_TIPS)) {
				handler.sendEmptyMessage(MSG_ON_UPDATE_TIPS);
			}
		} else if (msg.what == 0) {
			loadingView.setLoadingText(LoadingType.IMFORATION_START, "", 0);
			handled = true;
		} else if (msg.what == 1) {
			loadingView.setLoadingText(LoadingType.PLUGIN_INSTALLING, (String) msg.obj, 0);
			handled = true;
		}
		return handled;
	}

	public boolean isShowing()
	{
		return loadingView.getParent() != null;
	}
	
	@Override
	public void onClick(View v)
	{
		// The action depends on the error currently shown: reboot, reload through the error
		// listener, retry through the loader delegate, or shutdown. Reloads and retries are first
		// reported through statRetry. Nothing happens when the needed receiver is null.
		if (v.getId() == GamePlayerLoadingController.IDC_BTN_RETRY) {
			if (loadingView.getErrorType() == ErrorType.ENGINEFRAMEWORK_LOAD_ERROR) {
				if (errorListener != null) {
					errorListener.onRetryReboot();
				}
			} else if (loadingView.getErrorType() == ErrorType.ERROR_GAME_IMFORATION) {
				if (errorListener != null) {
					statRetry();
					errorListener.onRetryLoad();
				}
			} else if (loadingView.getErrorType() == ErrorType.LOAD_ERROR) {
				if (errorListener != null) {
					statRetry();
					errorListener.onRetryLoad();
				}
			} else if (loadingView.getErrorType() == ErrorType.PLUGIN_LOAD_ERROR) {
				if (loaderDelegate != null) {
					statRetry();
					loaderDelegate.retry();
				}
			} else if (loadingView.getErrorType() == ErrorType.RUNTIME_GAME_LOADING_ERROR) {
				if (loaderDelegate != null) {
					statRetry();
					loaderDelegate.retry();
				}
			} else if (loadingView.getErrorType() == ErrorType.CPU_UNSUPPORT) {
				if (errorListener != null) {
					errorListener.onShuttdown();
				}
			} else if (loadingView.getErrorType() == ErrorType.SPACE_NOT_ENOUGHT_ERROR) {
				if (errorListener != null) {
					errorListener.onShuttdown();
				}
			} else if (loadingView.getErrorType() == ErrorType.ENGINE_INIT_ERROR) {
				if (errorListener != null) {
					errorListener.onRetryReboot();
				}
			}
			
		} else if (v.getId() == GamePlayerLoadingController.IDC_BTN_PAUSE) {
			// While downloading, this pauses; while paused, it resumes through retry; in any other
			// loading state it does nothing.
			if (loaderDelegate != null) {
				if (loadingView.getLoadingType() == LoadingType.PLUGIN_LOADING) {
					loaderDelegate.pauseDownload();
				} else if (loadingView.getLoadingType() == LoadingType.PLUGIN_LOADING_PAUSE) {
					loaderDelegate.retry();
				}
			}
		}
	}
	
	public void onGameInfoCpuUnSupport()
	{
		loadingView.setErrorText(ErrorType.CPU_UNSUPPORT, "");
	}
	
	public void onGameInfoFail()
	{
		loadingView.setErrorText(ErrorType.ERROR_GAME_IMFORATION, "");
	}

	public void onGameInfoGet()
	{
		// Cancels the info-start text only if it has not been shown yet; once it is handled, the
		// removal has no effect.
		handler.removeMessages(0);
	}
	
	public void onGameInfoStart() {
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }
	
	public void onGamePrepareProgress(int phase, int progress, String text, IGamePlayerClient.GameEngineLoaderDelegate loaderDelegate, JSONObject options)
	{
		// Stored for every phase, including unknown ones, so later clicks act on the most recent
		// delegate.
		this.loaderDelegate = loaderDelegate;
		// Positive phases show loading progress and negative ones show an error; any other value
		// leaves the view unchanged.
		switch(phase) {
		case 1:
			// 延迟显示安装提示
			handler.removeMessages(1);
			// The installing text appears after one second unless phase 2, 5, -5 or -1 cancels it
			// first.
			Message msg = handler.obtainMessage(1);
			msg.obj = text;
			handler.sendMessageDelayed(msg, 1000);
			break;
		case 2:
            handler.removeMessages(1);
            loadingView.setDownloadSize(progress);
            loadingView.setLoadingText(LoadingType.PLUGIN_LOADING, text, 0);
			break;
		case 3:
		    loadingView.setLoadingText(LoadingType.PLUGIN_LOADING, text, progress);
			break;
		case 4:
		    showLoadingViewForRuntimeLoadGame(0);
			break;
		case 5:
            handler.removeMessages(1);
			showLoadingViewForRuntimeLoadGame(0);
			break;
		case 6:
			showLoadingViewForRuntimeLoadGame(progress);
			break;
		case 7:
			showLoadingViewForRuntimeLoadGame(progress);
			break;
		case -5:
			handler.removeMessages(1);
			loadingView.setErrorText(ErrorType.PLUGIN_LOAD_ERROR, text);
			break;
		case -1:
			handler.removeMessages(1);
			loadingView.setErrorText(ErrorType.PLUGIN_LOAD_ERROR, text);
			break;
		case -2:
			loadingView.setErrorText(ErrorType.RUNTIME_GAME_LOADING_ERROR, text);
			break;
		case -3:
			loadingView.setErrorText(ErrorType.SPACE_NOT_ENOUGHT_ERROR, "");
			break;
		case -6:
			loadingView.setErrorText(ErrorType.ENGINE_INIT_ERROR, "");
			break;
		}
	}

	@Override
	public void onTipsLoaded()
	{
		tips = GameSplashTipsManager.getInstance().getSplashTips();
		if (!networkAvailable) {
			handler.removeMessages(MSG_ON_START_TIPS);
			handler.sendEmptyMessage(MSG_ON_START_TIPS);
		}
	}
	
	@Override
	public void onTipsUpdate()
	{
		// Replaces the list; handleMessage resets tipIndex if it now points past the end.
		tips = GameSplashTipsManager.getInstance().getSplashTips();
		if (!networkAvailable) {
			handler.removeMessages(MSG_ON_START_TIPS);
			handler.sendEmptyMessage(MSG_ON_START_TIPS);
		}
	}
	
	public void setDelegate(IGamePlayerClient.GameEngineLoaderDelegate loaderDelegate) {
		this.loaderDelegate = loaderDelegate;
	}
	
	public void setDownloadSize(float size)
	{
		loadingView.setDownloadSize(size);
	}
	
	public void setErrorText(ErrorType errorType, String msg)
	{
		loadingView.setErrorText(errorType, msg);
	}
	
	public void setLoadingText(LoadingType type, final String text, int percent)
	{
		loadingView.setLoadingText(type, text, percent);
	}

	public void setX5GamePlayerLoadingErrorListener(IGamePlayerLoadingErrorListener listener)
	{
		errorListener = listener;
	}
	
	public void showLoadingViewForRuntimeLoadGame(int percent)
	{
	    // With network, the tip rotation starts here when runtime loading begins, rather than on
	    // attach.
	    if (networkAvailable) {
    	    handler.removeMessages(MSG_ON_START_TIPS);
    	    handler.sendEmptyMessage(MSG_ON_START_TIPS);
	    }
	    loadingView.setLoadingText(LoadingType.RUNTIME_GAME_LOADING, null, percent);
	}
	
	public void statRetry() {
		GameStatEventInfo stat = GameStatEventInfo.createTriggerStatEvent(10);
		stat.errorCode = 1498;
		// The phase follows the error shown: 1 for plugin load, 3 for runtime loading, and 0 for
		// the others, except CPU_UNSUPPORT and ENGINEFRAMEWORK_LOAD_ERROR, which keep the phase
		// the event was created with.
		if (loadingView.getErrorType() == ErrorType.PLUGIN_LOAD_ERROR) {
			stat.phase = 1;
		} else if (loadingView.getErrorType() == ErrorType.RUNTIME_GAME_LOADING_ERROR) {
			stat.phase = 3;
		} else if (loadingView.getErrorType() != ErrorType.CPU_UNSUPPORT && loadingView.getErrorType() != ErrorType.ENGINEFRAMEWORK_LOAD_ERROR) {
			stat.phase = 0;
		}
		GamePlayerStatistics.getInstance().statGameQuality(stat);
	}
	
	/**
	 * Declared here but assigned in the constructor, before any method can use it.
	 */
	private Handler handler = null;
	private int tipIndex = 0;
	/**
	 * Null until the tips arrive; each reader checks for null and for an empty list.
	 */
	private ArrayList<String> tips = null;
	private boolean networkAvailable = false;
}
