/*
 * Abstract Loading screen that concrete layouts extend. The controller drives it through these
 * methods: it sets the base status, shows or removes loading text, and fills error, progress, size
 * and tip text for a given LoadingType or ErrorType. The three getters let the controller read
 * back which base, loading and error state the view shows.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 游戏启动Loading界面的基类：GamePlayerLoadingController 通过这些方法切换界面状态
 * (加载中/出错)、进度文字、错误文字、下载大小和提示语
 */
public abstract class GamePlayerLoadingViewBase extends RelativeLayout
{
	public GamePlayerLoadingViewBase(Context context)
	{
		super(context);
	}

	public abstract void addErrorRetryTextView(GamePlayerLoadingController.ErrorType pType);

	public abstract void addLoadingTextView(boolean pShowPauseText, boolean pAlphaShow);

	public abstract GamePlayerLoadingController.BaseType getBaseType();

	public abstract GamePlayerLoadingController.ErrorType getErrorType();

	public abstract GamePlayerLoadingController.LoadingType getLoadingType();

	public abstract void removeLoadingTextView();

	public abstract void setBaseStatus(GamePlayerLoadingController.BaseType pStatus);

	public abstract void setDownloadSize(float byteSize);

	public abstract void setErrorText(GamePlayerLoadingController.ErrorType pType, String pText);

	/**
	 * The game id and progress go with the loading type, so a subclass can build its text per
	 * state.
	 */
	public abstract void setLoadingText(GamePlayerLoadingController.LoadingType pLoadingType, String pGameID, int pProgress);

	public abstract void setTips(String pTips);
}
