/*
 * The game player's menu hover button. It takes its background, size and default y from
 * TESResources and forwards clicks to an IMenuHoverButtonListener. Its position is loaded from
 * GameMenuDataManager on attach and saved on detach. Any x on the right half is stored as -1, so a
 * restored button docks on the right edge whatever the area width. show and blink slide it into
 * view and then let the normal delayed hide take over.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.tencent.mtt.game.export.IGamePlayer;
import com.tencent.mtt.game.export.threadpool.GamePlayerAsyncWorkThread;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * GamePlayer菜单按钮，停靠在游戏界面上的悬浮按钮
 */
public class MenuHoverButton extends HoverButton {

	private int width = 0;
	private int height = 0;
	/**
	 * Volatile because persistPosition's worker thread and the UI thread both touch position data;
	 * -1 means not yet read.
	 */
	private volatile int hoverX = -1;
	private volatile int hoverY = -1;
	private int defaultY = 100;

	private IMenuHoverButtonListener listener = null;
	private IGamePlayer player = null;

	public MenuHoverButton(Context context, float scale,
						   IMenuHoverButtonListener listener, IGamePlayer player) {
		super(context, scale);

		setBackgroundDrawable(TESResources.getDrawable("game_player_hover"));
		width = TESResources.getDimensionPixelSize("game_player_menu_width");
		height = TESResources.getDimensionPixelSize("game_player_menu_height");
		defaultY = TESResources.getDimensionPixelSize("game_player_menu_first_pos");
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		this.listener = listener;
		this.player = player;
	}

	/**
	 * A stored -1 means unset: x falls back to the right edge of mArea and y to the resource
	 * default, so setArea must run first.
	 */
	private Point readHoverPosition() {//@ 读取位置
		Point position = new Point(-1, -1);
		Point postion = GameMenuDataManager.getInstance().getHoverPosition();
		int x = postion.x;
		int y = postion.y;
		if (x == -1) {
			x = mArea.right - getLayoutParams().width;
		}
		if (y == -1) {
			y = defaultY;
		}
		position.x = x;
		position.y = y;
		return position;
	}

	/**
	 * Saved on the async worker thread. Example: area width 1080 and x 1030 > 540, so -1 is stored
	 * and the next restore docks at mArea.right - width. Only the x is rewritten; y is stored as
	 * given.
	 */
	private void persistPosition(final int x, final int y) {
		GamePlayerAsyncWorkThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				int tmp_x = x;
				if (x > mArea.width() / 2) {
					tmp_x = -1;
				}
				GameMenuDataManager.getInstance().saveHoverPosition(tmp_x, y);
			}
		});
	}

	/**
	 * Ignored while frozen. Otherwise it cancels pending hides, slides the button in, and queues a
	 * hide 200 ms later, which is the same time as the slide-in animation.
	 */
	public void blink() {//@ 短暂显示后隐藏
		if (!mIsFrozen) {
			long delayTime = 200;
			cancleDelayHide();
			showFromEdgeHide(true);
			hideDelay(delayTime);
		}
	}

	public void hideDelay(long delayTime) {//@ 延时隐藏悬浮按钮
		delayHide(delayTime);
	}

	@Override
	protected void onClick(int x, int y) {
		if (listener != null) {
			listener.OnButtonClick(x, y);
		}
	}

	public void readPosition() {
		Point position = readHoverPosition();//@ 读取位置
		hoverX = position.x;
		hoverY = position.y;
	}

	@Override
	protected void restorePosition() {
		readPosition();
		// Clamps the loaded position with the same half-width overhang rule as moveTo, using the
		// size from the resources.
		if (hoverX < -width / 2) {
			hoverX = -width / 2;
		} else if (hoverX > mArea.right - width / 2) {
			hoverX = mArea.right - width / 2;
		}
		if (hoverY < 0) {
			hoverY = 0;
		} else if (hoverY > mArea.bottom - height) {
			hoverY = mArea.bottom - height;
		}

		moveTo(hoverX, hoverY);
	}

	public void savePosition() {
		savePosition((int) ViewCompat.getTranslationX(MenuHoverButton.this),
				(int) ViewCompat.getTranslationY(MenuHoverButton.this));
	}

	/**
	 * Caches the position in hoverX/hoverY and then persists it off the UI thread.
	 */
	@Override
	protected void savePosition(int x, int y) {
		hoverX = x;
		hoverY = y;
		persistPosition(x, y);
	}

	@Override
	public void setArea(int areaLeft, int areaTop, int areaWidth,
			int areaHeight) {
		super.setArea(areaLeft, areaTop, areaWidth, areaHeight);
	}

	public void show(final IMenuHoverButtonShowListener listener) {
		cancleDelayHide();
		ShowPosition position = showFromEdgeHide(true);
		// 按钮显示后，触发onShow回调
		if (listener != null) {
			// onShow is posted even when position.delay is 0, so it always runs later on the main
			// thread, never during show itself.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onShow();
				}
			}, position.delay);
		}
	}
}
