/*
 * Receives the choice a player makes on the loading error page, one method per button.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

/**
 * Loading 错误页按钮的响应：重试加载、重启游戏、关闭
 */
public interface IGamePlayerLoadingErrorListener
{
	public void onRetryLoad();

	public void onRetryReboot();

	public void onShuttdown();
}
