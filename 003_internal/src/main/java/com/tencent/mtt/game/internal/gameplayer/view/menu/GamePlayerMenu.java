/*
 * A floating in-game menu overlay: a full-screen RelativeLayout that holds a draggable hover
 * button, a dimming mask, a close button and a column of icon sub-buttons with text titles built
 * from a GameMenuInfo. A tap on the hover button arrives through OnButtonClick, which clears the
 * children, shows the mask, rebuilds the items and expands them up or down from the tap point. On
 * Honeycomb and later the items animate; on older systems they are placed at once and touches are
 * hit-tested by hand. A MenuState machine gates each expand and fold step, and folding ends in
 * resetLayout, which leaves only the mask and hover button. Red-dot flags persist in
 * SharedPreferences through MenuRedDotManager, and item clicks go to IGamePlayerMenuClickListener
 * callbacks.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.game.export.IGamePlayer;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.threadpool.GamePlayerAsyncWorkThread;
import com.tencent.mtt.game.export.utils.GameStatUtils;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.export.utils.info.GameInfo;
import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameplayer.utils.ThreadUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the hover button's listener, so OnButtonClick is the entry point that opens the menu.
 */
public class GamePlayerMenu extends RelativeLayout implements
		IMenuHoverButtonListener {
	
	/**
	 * Keys compared against menuInfo.nameMap entries in onItemClicked; they also serve as keys in
	 * the red-dot preferences.
	 */
	public static final String MENU_ITEM_MAIN = "main";
	public static final String MENU_ITEM_NOTICE = "notice";
	public static final String MENU_ITEM_COMMUNITY = "community";
	public static final String MENU_ITEM_SHARE = "share";
	public static final String MENU_ITEM_SHORTCUT = "shortcut";
	public static final String MENU_ITEM_USERCENTER = "usercenter";
	public static final String MENU_ITEM_EXIT = "exit";
	public static final String MENU_ITEM_URLOPEN = "urlopen";
	
	private Context context = null;
	/**
	 * In expandMenu, the horizontal value (left/right) picks the side the titles sit on and the
	 * vertical value (up/down) picks which way the column grows from the close button.
	 */
	enum Direction {
		up,
		down,
		right,
		left,
	}
	

	private MenuHoverButton hoverButton = null;
	private LinearLayout closeButton = null;
	private List<SubButtonView> subButtons = null;
	private List<TextView> subTitles = null;
	private GameMenuPopupView popupView = null;

	private View maskView = null;

	/**
	 * Static and overwritten by each constructor from the display metrics, so every instance
	 * shares the last density read.
	 */
	private static float density = 0;
	/**
	 * Visible window frame with its origin forced to (0,0); onSizeChanged replaces it with the
	 * view's own size.
	 */
	private Rect area = null;
	/**
	 * Static pixel height of the expanded column, recomputed in refreshMenuItems and used by
	 * OnButtonClick to clamp the tap point.
	 */
	private static float expandedHeight = 0;

	private Handler handler = null;
	/**
	 * Sizes in dp, converted to pixels in the constructor; menuMargin is not multiplied and is
	 * added as raw pixels.
	 */
	private float buttonSize = 43f;
	private float menuMargin = 13.5f;
	private float itemSpacing = 7f;
	private float subPadding = 6.5f;
	private float titleWidthBase = 150f;
	private float titleHeight = 43f;
	private float titlePadding = 3.25f;
	private float titleTextSize = 14f;
	/**
	 * Milliseconds per stagger step. With 4 items the farthest button's animation takes 4*50 = 200
	 * ms, and the EXPANDED state is set after (4+1)*50 = 250 ms.
	 */
	private final long animDuration = 50;
	/**
	 * Out of 255, so the black mask is roughly 70% opaque.
	 */
	private final int maskAlpha = 179;

	private IGamePlayerMenuClickListener clickListener = null;

	private GameMenuInfo menuInfo = null;
	private GameInfo gameInfo = null;
	private GameUserInfo userInfo = null;
	private IGamePlayer player = null;
	
	private GameMenuDynamicOperate dynamicOperate = null;
	// store current touch/click (x,y) point
	private int touchX = 0;
	private int touchY = 0;

	/**
	 * Static, so a notice fetched by one instance stays available to later ones; requestNoticeBtn
	 * fills it, prepareGameMenuInfo receives it, and a click on the notice item clears it.
	 */
	private static GameMenuItem pendingNoticeItem = null;
	
	private MenuState state = MenuState.INIT;
	private PopupState popupState = PopupState.NONE;
	/**
	 * Set when a notice arrives while the menu is not in INIT; the handler's message 1, sent from
	 * resetLayout, applies the blink and red dot later.
	 */
	private volatile boolean pendingRedDot = false;

	public GamePlayerMenu(Context context,
			IGamePlayerMenuClickListener listener, GameInfo gameInfo,
			GameUserInfo userInfo, IGamePlayer player) {
		super(context);

		this.context = context;
		this.clickListener = listener;
		this.gameInfo = gameInfo;
		this.userInfo = userInfo == null ? new GameUserInfo() : userInfo;
		this.player = player;

		// Runs on the main looper so view calls are safe from posted work; resetLayout sends
		// message 1 to flush a deferred red dot.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (pendingRedDot) {
						hoverButton.blink();
						hoverButton.showRedDot(true);
						pendingRedDot = false;
					}
					break;
				}

				super.handleMessage(msg);
			}
		};

		// Assumes the context is an Activity; the display metrics and the window frame come from
		// it.
		Activity activity = (Activity) this.context;

		if (activity != null) {
			Window mainWindow = activity.getWindow();
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			GamePlayerMenu.density = dm.density;

			area = new Rect();

			if (mainWindow != null) {
				mainWindow.getDecorView().getWindowVisibleDisplayFrame(area);
			}
			// Only width and height matter from here on, so the origin is zeroed and later
			// coordinates can be compared straight against right and bottom.
			area.top = 0;
			area.left = 0;
			
			buttonSize *= GamePlayerMenu.density;
			itemSpacing *= GamePlayerMenu.density;
			subPadding *= GamePlayerMenu.density;
			titleWidthBase *= GamePlayerMenu.density;
			titleHeight *= GamePlayerMenu.density;
			titlePadding *= GamePlayerMenu.density;
			titleTextSize *= GamePlayerMenu.density;
		}

		// Passing this registers the menu as the hover button's listener.
		hoverButton = new MenuHoverButton(this.context, GamePlayerMenu.density,
				this, this.player);
		hoverButton.setArea(area.left, area.top, area.width(), area.height());

		this.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// full-screen mask behind the expanded menu; tapping it folds the menu
		maskView = new View(this.context);
		maskView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Click listeners are attached only on Honeycomb and later; older systems route touches
		// through dispatchTouchEvent and handleTouch instead.
		if (MenuHoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			maskView.setOnClickListener(maskClickListener);
		}
		// Stays non-clickable while the menu is folded so taps pass through to the game; showMask
		// turns clicks on.
		maskView.setClickable(false);
		addView(maskView);

		addView(hoverButton);

		initCloseButton();

		subButtons = new ArrayList<SubButtonView>();
		subTitles = new ArrayList<TextView>();
		
		// The shortcut item is offered only when shortcuts are supported and one does not already
		// exist.
		boolean canCreateShortcut = this.clickListener.OnQueryShortCutCapability()
				&& !this.clickListener.OnQueryShortCutExistence();

		this.dynamicOperate = new GameMenuDynamicOperate();

		// Initial item set; refreshMenuItems rebuilds it on every expand.
		menuInfo = this.dynamicOperate.prepareGameMenuInfo(this.context,
				gameInfo.gameId, this.player, GamePlayerMenu.pendingNoticeItem, canCreateShortcut);
		
		// Remote menu data fetched in the background is compared with the local data to decide
		// whether the hover button shows a red dot.
		this.dynamicOperate.getH5OperateInfoAsync(this.context, new GameMenuDynamicOperate.MenuInfoCallback() {

			@Override
			public void onMenuInfoReady(GameMenuInfo h5OperateInfo) {
				if (h5OperateInfo == null || h5OperateInfo.bitmapMap == null) {
					return;
				}
				int h5OperateItemNum = h5OperateInfo.bitmapMap.size();
				if (h5OperateItemNum != 0) {
					// If the remote count equals the local bitmap count minus two, entries are
					// compared index by index, and a version change under the same type shows the
					// dot. For example, 6 local and 4 remote entries compare indices 0 to 3. Any
					// other count shows the dot directly.
					if (h5OperateItemNum == menuInfo.bitmapMap.size() - 2) {
						// sys info + h5 operate info not change => operate info same
						for (int i = 0; i < h5OperateItemNum; i++) {
							if (java.util.Objects.equals(h5OperateInfo.typeMap.get((byte)i), menuInfo.typeMap.get((byte)i))) {
								if (!java.util.Objects.equals(h5OperateInfo.versionMap.get((byte)i), menuInfo.versionMap.get((byte)i))) {
									hoverButton.showRedDot(true);
									break;
								}
							}
						}
					} else {
						// one or more new sys or h5 operate items
						hoverButton.showRedDot(true);
					}
				}
			}
		}, this.userInfo.qbId, gameInfo.gameId, player);
	}
	
	/**
	 * When no button matches, returns a new detached view, so callers never get null but a red-dot
	 * change on it shows nothing on screen.
	 */
	private SubButtonView findSubButton(String menuItem) {
		if (!TextUtils.isEmpty(menuItem)) {
			for (SubButtonView button : subButtons) {
				if (menuItem.equals(button.mMenuItem)) {
					return button;
				}
			}
		}
		return new SubButtonView(context);
	}

	/**
	 * Runs only if the state may move to MENU_EXPANDING, which is from INIT or MENU_FOLDED. All
	 * buttons start stacked on the close button at (x,y) and then move out along the chosen
	 * direction.
	 */
	private void expandMenu(int x, int y, Direction horizontal,
			Direction vertical) {
		if (setState(MenuState.MENU_EXPANDING)) {
			final int size = menuInfo.titleMap.size();

			ViewCompat.setTranslationX(closeButton, x);
			ViewCompat.setTranslationY(closeButton, y);

			for (int i = 0; i < size; i++) {
				ViewCompat.setTranslationX(subButtons.get(i), x);
				ViewCompat.setTranslationY(subButtons.get(i), y);

				ViewCompat.setAlpha(subTitles.get(i), 0.0f);
			}

			// Left side: titles sit at a fixed translation of one button width and are
			// left-aligned. Right side: each title ends where its button begins and is
			// right-aligned.
			if (horizontal == Direction.left) {
				for (int i = 0; i < size; i++) {
					ViewCompat.setTranslationX(subTitles.get(i), buttonSize);

					subTitles.get(i).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			} else {
				for (int i = 0; i < size; i++) {
					ViewCompat.setTranslationX(
							subTitles.get(i),
							ViewCompat.getTranslationX(subButtons.get(i))
									- subTitles.get(i).getLayoutParams().width);

					subTitles.get(i).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
			}

			// Child order sets drawing order; the close button is added last so it draws above the
			// items it covers at the start.
			if (vertical == Direction.down) {
				for (int i = size - 1; i >= 0; i--) {
					SubButtonView btn = subButtons.get(i);
					addView(btn);
					addView(subTitles.get(i));

					if (MenuRedDotManager.getInstance().hasRedDot(
							btn.mMenuItem)) {
						btn.showRedDot(true);
					}
				}

				addView(closeButton);

				// Older systems have no view animations, so the final positions and full title
				// opacity are set at once.
				if (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
					for (int i = 0; i < size; i++) {
						// Item i sits i+1 button heights below y, plus margin and spacing. At
						// density 2 (button 86, spacing 14, margin 13) with y=100: item 0 lands at
						// 199 and item 1 at 299.
						int menuY = (int) (buttonSize * (i + 1)) + y
								+ (int) menuMargin + (int) (itemSpacing * i);
						ViewCompat.setTranslationY(subButtons.get(i), menuY);
						ViewCompat.setTranslationY(subTitles.get(i), menuY);

						ViewCompat.setAlpha(subTitles.get(i), 1.0f);
					}
				} else {
					for (int i = 0; i < size; i++) {
						int menuY = (int) (buttonSize * (i + 1)) + y
								+ (int) menuMargin + (int) (itemSpacing * i);
						// Button i takes (i+1)*50 ms, so farther buttons travel longer; each title
						// sits at its final Y and fades in only after its button arrives, through
						// the matching start delay.
						subButtons
								.get(i)
								.animate()
								.setDuration((i + 1) * animDuration)
								.setInterpolator(new LinearInterpolator())
								.translationX(x).translationY(menuY)
								.setStartDelay(0).start();

						subTitles.get(i).setTranslationY(menuY);
						subTitles.get(i).animate()
								.setDuration((animDuration))
								.setInterpolator(new LinearInterpolator())
								.alpha(1.0f).setStartDelay((i + 1) * animDuration)
								.start();
					}
				}
			} else { // Direction.up
				for (int i = 0; i < size; i++) {
					SubButtonView btn = subButtons.get(i);
					addView(btn);
					addView(subTitles.get(i));

					if (MenuRedDotManager.getInstance().hasRedDot(
							btn.mMenuItem)) {
						btn.showRedDot(true);
					}
				}

				addView(closeButton);

				if (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
					for (int i = size - 1; i >= 0; i--) {
						// Item size-1 sits closest above the close button. With size 3, density 2
						// and y=800: item 2 lands at 701 and item 0 at 800-258-13-28 = 501.
						int menuY = y - (int) (buttonSize * (size - i))
								- (int) menuMargin - (int) (itemSpacing * (size - i - 1));
						ViewCompat.setTranslationY(subButtons.get(i), menuY);
						ViewCompat.setTranslationY(subTitles.get(i), menuY);

						ViewCompat.setAlpha(subTitles.get(i), 1.0f);
					}
				} else {
					for (int i = size - 1; i >= 0; i--) {
						int menuY = y - (int) (buttonSize * (size - i))
								- (int) menuMargin - (int) (itemSpacing * (size - i - 1));
						subButtons
								.get(i)
								.animate()
								.setDuration((size - i) * animDuration)
								.setInterpolator(new LinearInterpolator())
								.translationX(x).translationY(menuY)
								.setStartDelay(0).start();

						subTitles.get(i).setTranslationY(menuY);
						subTitles.get(i).animate()
								.setDuration(animDuration)
								.setInterpolator(new LinearInterpolator())
								.alpha(1.0f)
								.setStartDelay((size - i) * animDuration)
								.start();
					}
				}
			}
			GameStatUtils.doUserBehaviorStat("ASCD01");

			// The longest button animation lasts size*50 ms; one more step passes before the state
			// becomes EXPANDED, and only then can foldMenu act.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setState(MenuState.MENU_EXPANDED);
				}
			}, (size + 1) * animDuration);
		}
	}

	
	/**
	 * Only paramType 0 opens anything; other values are ignored. The call is posted, so the
	 * listener runs on the main thread after the current work.
	 */
	private void openUrl(int paramType, final String url) {
		if (paramType == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (clickListener != null) {
						clickListener.OnOpenUrlOfMenuClick(url);
					}
				}
			});
		}
	}
	
	/**
	 * At most one popup exists: an attached popup is removed before a new one is built. The
	 * listener keeps popupState in step, and on dismiss it unfreezes the hover button, moves it to
	 * the edge and hides it after one second.
	 */
	private void showPopup(String txt, final int paramType,
			final String params, final String menuItem) {
		if (popupView != null) {
			if (popupView.getParent() != null) {
				removeView(popupView);
				popupView = null;
				setPopupState(PopupState.NONE);
			}
		}
		popupView = new GameMenuPopupView(context, txt);
		popupView.setOnPopupListener(new GameMenuPopupView.OnPopupListener() {
			
			@Override
			public void onDismissAnimationStart() {
				setPopupState(PopupState.ANIMATING);
			}
			
			@Override
			public void onDismissAnimationEnd() {
				
			}
			
			@Override
			public void onDismiss() {
				if (hoverButton != null) {
					hoverButton.setFreeze(false);
					hoverButton.moveToEdge();
					hoverButton.hideDelay(1000);
				}
				popupView = null;
				setPopupState(PopupState.NONE);
			}
			
			@Override
			public void onTimeOut() {
				
			}
			
			@Override
			public void onShowAnimationStart() {
				setPopupState(PopupState.ANIMATING);
			}
			
			@Override
			public void onShowAnimationEnd() {
				setPopupState(PopupState.SHOWN);
				hoverButton.showRedDot(true);
			}
			
			@Override
			public void onShow() {
				
			}
		});
		
	
		// A tap opens the target, clears the red dot on the hover button and the item both on
		// screen and in storage, then dismisses the popup.
		popupView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUrl(paramType, params);
				
				hoverButton.showRedDot(false);
				SubButtonView button = findSubButton(menuItem);
				button.showRedDot(false);
				MenuRedDotManager.getInstance().setRedDot(menuItem, false);
				
				if (popupView != null) {
					popupView.dismiss();
				}
				
				GameStatEventInfo statInfo = GameStatEventInfo.createOtherStatEvent(15, 4);
				GamePlayerStatistics.getInstance().statGameQuality(statInfo);
			}
		});

		// Measured with no limits to get its natural size before it is placed.
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		int anchorX = getAnchorX();
		int anchorY = getAnchorY();
		
		// Anchor on the right half: the popup is shifted left by its width and not mirrored. Left
		// half: it extends rightwards and is mirrored. In both cases it is centred vertically on
		// the anchor.
		if (anchorX > area.centerX()) {
			anchorX -= popupView.getMeasuredWidth();
			popupView.setMirror(false);
		} else {
			popupView.setMirror(true);
		}

		int y = anchorY - popupView.getMeasuredHeight()/2;

		popupView.show(this, anchorX, y);
	}

	/**
	 * An empty URL returns the bundled fallback icon at once. Otherwise the image is downloaded on
	 * a worker task with a 5 s read timeout and delivered on the UI thread. Any exception,
	 * including one that follows a URL that fails to parse, delivers the fallback icon instead.
	 */
	private void loadBitmap(final String iconUrl, final ValueCallback<Bitmap> callback) {
		if (TextUtils.isEmpty(iconUrl)) {
			callback.onReceiveValue(TESResources.getBitmap("game_player_game_wallet"));
			return;
		}
		GameStaticUtils.createAsyncTaskAndRun(new Runnable() {
			@Override
			public void run() {

				URL url = null;
				try {
					url = new URL(iconUrl);
				} catch (MalformedURLException e) {

				}
				HttpURLConnection connection = null;
				InputStream input = null;
				try {
					connection = (HttpURLConnection) url.openConnection();

					connection.setDoInput(true);
					connection.setReadTimeout(5000);
					connection.setRequestMethod("GET");
					connection.connect();
					input = connection.getInputStream();

					final Bitmap myBitmap = BitmapFactory.decodeStream(input);

					input.close();
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onReceiveValue(myBitmap);
						}
					});
					connection.disconnect();
				} catch (Exception e) {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onReceiveValue(TESResources.getBitmap("game_player_game_wallet"));
						}
					});
				} finally {
					FileUtils.closeQuietly(input);
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}, 1);
	}
	
	/**
	 * The index maps to a name through nameMap. The red dot for that name is cleared in storage
	 * and on the button before dispatch. An empty name is treated like urlopen and uses urlMap. An
	 * unknown name returns false and leaves the menu open; handled names close it at once through
	 * resetLayout, with no fold animation.
	 */
	private boolean onItemClicked(int index) {
		boolean result = true;
		String name = menuInfo.nameMap.get((byte) index);

		MenuRedDotManager.getInstance().setRedDot(name, false);
		subButtons.get(index).showRedDot(false);
		if (MENU_ITEM_EXIT.equals(name)) {
			GameStatUtils.doUserBehaviorStat("ASCD05");

			if (clickListener != null) {
				clickListener.OnExitOfMenuClick();
			}
		} else if (MENU_ITEM_NOTICE.equals(name)) {
			// The notice target opens only once, because the pending item is cleared and the next
			// rebuild gets null.
			if (pendingNoticeItem != null) {
				openUrl(pendingNoticeItem.paramType, pendingNoticeItem.params);
			}
			pendingNoticeItem = null;
		} else if (MENU_ITEM_USERCENTER.equals(name)) {
			if (clickListener != null) {
				String qbId = "";
				String nickName = "";
				if (userInfo != null) {
					qbId = userInfo.qbId;
					nickName = userInfo.nickName;
				}

				clickListener.OnOpenUsercenterOfMenuClick(qbId, nickName);
			}
			GameStatUtils.doUserBehaviorStat("ASCD15");
		} else if (MENU_ITEM_SHORTCUT.equals(name)) {
			if (clickListener != null) {
				clickListener.OnCreatShortcutOfMenuClick();
			}
			GameStatUtils.doUserBehaviorStat("ASCD06");
		} else if (MENU_ITEM_SHARE.equals(name)) {
			if (clickListener != null) {
				clickListener.OnShareOfMenuClick();
			}
			GameStatUtils.doUserBehaviorStat("ASCD07");
		} else if (MENU_ITEM_COMMUNITY.equals(name)) {
			if (clickListener != null) {
				clickListener.OnCommunityOfMenuClick();
			}
		} else if (MENU_ITEM_URLOPEN.equals(name) || TextUtils.isEmpty(name)) {
			if (clickListener != null) {
				clickListener.OnOpenUrlOfMenuClick(menuInfo.urlMap.get((byte) index));
			}
		} else {
			return false;
		}
		resetLayout();
		
		return result;
	}
	
	
	/**
	 * Used only on pre-Honeycomb systems while the menu is open. On ACTION_DOWN, each button
	 * square and title rectangle is tested using its translation as its position, and a hit
	 * dispatches the item. A miss, and every other action, falls to foldMenu, which ignores
	 * repeats through the state check.
	 */
	private boolean handleTouch(MotionEvent event) {
		boolean consumed = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int size = menuInfo.titleMap.size();

			for (int i = 0; i < size; i++) {
				if (event.getX() > ViewCompat.getTranslationX(subButtons.get(i))
						&& event.getX() < ViewCompat.getTranslationX(subButtons.get(i)) + buttonSize
						&& event.getY() > ViewCompat.getTranslationY(subButtons.get(i))
						&& event.getY() < ViewCompat.getTranslationY(subButtons.get(i)) + buttonSize) {
					return onItemClicked(i);
				}
				else if (event.getX() > ViewCompat.getTranslationX(subTitles.get(i))
						&& event.getX() < ViewCompat.getTranslationX(subTitles.get(i)) + subTitles.get(i).getLayoutParams().width
						&& event.getY() > ViewCompat.getTranslationY(subTitles.get(i))
						&& event.getY() < ViewCompat.getTranslationY(subTitles.get(i)) + titleHeight) {
					return onItemClicked(i);
				}
			}

			// no item hit: fall through and fold the menu
		default:
			foldMenu();
			break;
		}

		return consumed;
	}

	/**
	 * Allowed moves: any state to INIT, INIT or FOLDED to EXPANDING, EXPANDING to EXPANDED,
	 * EXPANDED to FOLDING, and FOLDING to FOLDED. Any other request returns false and changes
	 * nothing, so a fold request during the expand animation is dropped.
	 */
	private boolean setState(MenuState newState) {
		boolean result = false;

		switch (newState) {
		case INIT:
			state = newState;
			result = true;
			break;
		case MENU_EXPANDING:
			if (state == MenuState.INIT || state == MenuState.MENU_FOLDED) {
				state = newState;
				result = true;
			}
			break;
		case MENU_EXPANDED:
			if (state == MenuState.MENU_EXPANDING) {
				state = newState;
				result = true;
			}
			break;
		case MENU_FOLDING:
			if (state == MenuState.MENU_EXPANDED) {
				state = newState;
				result = true;
			}
			break;
		case MENU_FOLDED:
			if (state == MenuState.MENU_FOLDING) {
				state = newState;
				result = true;
			}
			break;
		}

		return result;
	}

	/**
	 * Records the value without any transition check and always reports success.
	 */
	private boolean setPopupState(PopupState newState) {
		popupState = newState;

		return true;
	}

	/**
	 * Id 1 keeps it apart from the sub-buttons, which take ids 2 and up.
	 */
	private void initCloseButton() {
		closeButton = new LinearLayout(context);
		closeButton.setId(1);
		closeButton.setBackgroundDrawable(TESResources.getDrawable("game_player_button_close_down"));
		if (MenuHoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			closeButton.setOnClickListener(closeClickListener);
		}

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				(int) buttonSize, (int) buttonSize);
		closeButton.setLayoutParams(mLayoutParams);
	}

	/**
	 * Rebuilds the item data and the views on every open. OnButtonClick detaches the old views
	 * before this clears the lists, so no stale children remain in the layout.
	 */
	private void refreshMenuItems() {
		boolean canCreateShortcut = clickListener.OnQueryShortCutCapability()
				&& !clickListener.OnQueryShortCutExistence();
		menuInfo = dynamicOperate.prepareGameMenuInfo(context,
				gameInfo.gameId, player, GamePlayerMenu.pendingNoticeItem, canCreateShortcut);
		int size = menuInfo.titleMap.size();
		subButtons.clear();
		for (int i = 0; i < size; i++) {
			SubButtonView sub_button = new SubButtonView(context);
			sub_button.mMenuItem = menuInfo.nameMap.get((byte) i);
			subButtons.add(sub_button);
		}
		for (int i = 0; i < size; i++) {
			subButtons.get(i).setId(i + 2);
			subButtons.get(i).setPadding((int) subPadding, (int) subPadding,
					(int) subPadding, (int) subPadding);
			if (menuInfo.bitmapMap.get((byte) i) != null) {
				byte[] iconData = menuInfo.bitmapMap.get((byte) i);
				Bitmap myBitmap = BitmapFactory.decodeByteArray(iconData, 0,
						iconData.length);
				subButtons.get(i).setBitmap(myBitmap);
			}
		}
		if (MenuHoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			for (int i = 0; i < size; i++) {
				subButtons.get(i).setOnClickListener(itemClickListener);
			}
		}
		// One LayoutParams instance is shared by all buttons, each sized to a square of
		// buttonSize.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				(int) buttonSize, (int) buttonSize);
		for (int i = 0; i < size; i++) {
			subButtons.get(i).setLayoutParams(mLayoutParams);
		}

		subTitles.clear();
		for (int i = 0; i < size; i++) {
			TextView subTitle = new TextView(context);
			subTitle.setSingleLine();
			subTitles.add(subTitle);
		}
		for (int i = 0; i < size; i++) {
			String title = menuInfo.titleMap.get((byte) i);
			// A title longer than 10 characters keeps its first 9, trimmed, plus "...". For
			// example, a 12-character title becomes 9 characters and the ellipsis.
			if (title != null && title.length() > 10) {
				title = title.substring(0, 9).trim() + "...";
			}
			subTitles.get(i).setText(title);
			
			subTitles.get(i).setTextColor(Color.WHITE);
			subTitles.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			subTitles.get(i).setPadding((int) titlePadding, 0, (int) titlePadding, 0);
					
			if (MenuHoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				subTitles.get(i).setOnClickListener(itemClickListener);
			}
			// Width allows a tenth of titleWidthBase per character plus one padding. At density 2,
			// a 5-character title gets 5*30 + 6.5, which becomes 156 px.
			RelativeLayout.LayoutParams tLayoutParams = new RelativeLayout.LayoutParams((int) (titleWidthBase/10 * (title.length()) + titlePadding), (int) titleHeight);
			subTitles.get(i).setLayoutParams(tLayoutParams);					
		}

	
		// Covers size items plus the close button, the gaps between items and the margin. At
		// density 2 with 4 items: 86*5 + 14*3 + 13.5 = 485.5.
		expandedHeight = buttonSize * (size + 1) + itemSpacing * (size - 1)
				+ menuMargin;
	}
	
	/**
	 * Acts only from EXPANDED. Older systems reset at once, and resetLayout then sets INIT
	 * directly. Otherwise every button slides back to the close button's position and every title
	 * fades out.
	 */
	private void foldMenu() {
		if (setState(MenuState.MENU_FOLDING)) {
			if (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
				resetLayout();
			} else {
				float xOut = ViewCompat.getTranslationX(closeButton);
				float yOut = ViewCompat.getTranslationY(closeButton);
				int size = menuInfo.titleMap.size();
				// A first button below the close button means the menu opened downward. In both
				// branches the delay plus duration of each button is size*50 ms, so all arrive
				// together. With size 3 going down, item 2 starts at 0 and runs 150 ms, while item
				// 0 starts at 100 and runs 50 ms.
				if (ViewCompat.getTranslationY(subButtons.get(0)) > yOut) {
					for (int i = size - 1; i >= 0; i--) {
						subButtons
								.get(i)
								.animate()
								.setDuration((i + 1) * animDuration)
								.setInterpolator(new LinearInterpolator())
								.translationX(xOut)
								.translationY(yOut)
								.setStartDelay((size - i - 1) * animDuration)
								.start();

						subTitles.get(i).animate()
								.setDuration(animDuration)
								.setInterpolator(new LinearInterpolator())
								.alpha(0.0f)
								.setStartDelay((size - i - 1) * animDuration)
								.start();
					}
				} else {
					for (int i = 0; i < size; i++) {
						subButtons
								.get(i)
								.animate()
								.setDuration((size - i) * animDuration)
								.setInterpolator(new LinearInterpolator())
								.translationX(xOut)
								.translationY(yOut)
								.setStartDelay(i * animDuration)
								.start();

						subTitles.get(i).animate()
								.setDuration(animDuration)
								.setInterpolator(new LinearInterpolator())
								.alpha(0.0f)
								.setStartDelay(i * animDuration).start();
					}
				}

				// Waits one step past the last animation before marking FOLDED and tearing the
				// views down.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setState(MenuState.MENU_FOLDED);
						resetLayout();
					}
				}, (size + 1) * animDuration);
			}
		}
	}

	/**
	 * Re-added here because removeMenuViews detached it; once clickable, a tap on it folds the
	 * menu.
	 */
	private void showMask() {
		maskView.setBackgroundColor(Color.BLACK);
		maskView.getBackground().setAlpha(maskAlpha);
		maskView.setClickable(true);
		addView(maskView);
	}

	private void clearMaskBackground() {
		maskView.setBackgroundResource(0);
	}

	/**
	 * Returns to the idle layout: only the mask (non-clickable, no background) and the hover
	 * button stay attached, and an open popup is raised above them. It then tells the listener the
	 * menu closed, sets INIT and sends message 1 so any deferred notice red dot appears.
	 */
	private void resetLayout() {
		setFocusable(false);
		removeMenuViews();
		maskView.setClickable(false);
		addView(maskView);
		addView(hoverButton);
		if (popupView != null && popupView.getParent() != null) {
			popupView.bringToFront();
		}
		clearMaskBackground();
		if (clickListener != null) {
			clickListener.OnMenuClose();
		}
		
		setState(MenuState.INIT);
		handler.obtainMessage(1).sendToTarget();
	}

	/**
	 * The anchor is the hover button in INIT and the close button otherwise. The returned edge
	 * faces the screen centre: the right edge when the anchor's centre is left of centre, and the
	 * left edge otherwise.
	 */
	private int getAnchorX() {
		View anchor;

		if (state == MenuState.INIT) {
			anchor = hoverButton;
		} else {
			anchor = closeButton;
		}

		int x;
		if ((int) anchor.getX() + anchor.getWidth()/2 < area.centerX()) {
			x = (int) anchor.getX() + anchor.getWidth();
		} else {
			x = (int) anchor.getX();
		}

		return x;
	}

	private int getAnchorY() {
		View anchor;

		if (state == MenuState.INIT) {
			anchor = hoverButton;
		} else {
			anchor = closeButton;
		}

		return (int) anchor.getY() + anchor.getHeight()/2;
	}

	/**
	 * removeViewInLayout skips the usual relayout request, so requestLayout and invalidate are
	 * called once at the end. The popup is not removed here.
	 */
	private void removeMenuViews() {
		if (hoverButton != null && hoverButton.getParent() != null) {
			removeViewInLayout(hoverButton);
		}
		if (closeButton != null && closeButton.getParent() != null) {
			removeViewInLayout(closeButton);
		}
		for (SubButtonView subButton : subButtons) {
			if (subButton != null && subButton.getParent() != null) {
				removeViewInLayout(subButton);
			}
		}
		for (TextView subTitle : subTitles) {
			if (subTitle != null && subTitle.getParent() != null) {
				removeViewInLayout(subTitle);
			}
		}
		if (maskView != null && maskView.getParent() != null) {
			removeViewInLayout(maskView);
		}

		this.requestLayout();
		GamePlayerMenu.this.invalidate();
	}
	

	/**
	 * Called with the tap point. refreshMenuItems must run before the clamping below, because it
	 * sets expandedHeight for the current item count.
	 */
	@Override
	public void OnButtonClick(int x, int y) {
		removeMenuViews();

		showMask();

		if (clickListener != null) {
			clickListener.OnMenuShow();
		}

		touchX = x;
		touchY = y;

		refreshMenuItems();

		// A tap in the lower half opens upward, with y raised to at least expandedHeight so the
		// column fits above it (for example, bottom 800 and height 485 turn y=450 into 485). A tap
		// in the upper half opens downward, with y lowered so y plus expandedHeight stays within
		// bottom. The close button is rotated 0 or 180 degrees to match.
		if (y > area.bottom / 2) {
			if (y < (int) expandedHeight) {
				y = (int) expandedHeight;
			}
			touchY = y;
			ViewCompat.setRotation(closeButton, 0.0f);
			expandMenu(
					x,
					y,
					(x < area.right / 2 ? Direction.left
							: Direction.right),
					Direction.up);

		} else {
			if (y + (int) expandedHeight > area.bottom) {
				y = area.bottom - (int) expandedHeight;
			}
			touchY = y;
			ViewCompat.setRotation(closeButton, 180.0f);
			expandMenu(x, y,
					(x < area.right / 2 ? Direction.left
							: Direction.right),
					Direction.down);
		}
		// Taking focus lets onKeyDown receive the back key while the menu is open.
		setFocusableInTouchMode(true);
		requestFocusFromTouch();
		if (popupView != null) {
			if (popupView.getParent() != null) {
				popupView.bringToFront();
			}
		}
	}

	/**
	 * Pre-Honeycomb with the hover button attached, every touch goes straight to the hover button.
	 * With the hover button detached (menu open) on those systems, touches go to handleTouch.
	 * Otherwise normal dispatch reaches the click listeners.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result;
		
		if (hoverButton != null && hoverButton.getParent() != null
				&& MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			result = hoverButton.dispatchTouchEvent(event);
		} else if (hoverButton != null && hoverButton.getParent() != null) {
			result = super.dispatchTouchEvent(event);
		} else if (hoverButton.getParent() == null
				&& MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			result = handleTouch(event);
		} else {
			result = super.dispatchTouchEvent(event);
		}

		return result;
	}
	
	public void hideDelay(int delayMilisec) {
		hoverButton.hideDelay(delayMilisec);
	}

	/**
	 * Back is always consumed; it folds the menu only while the close button is attached, which
	 * means the menu is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;
			if (closeButton == null || closeButton.getParent() == null) {
			} else {
				foldMenu();
				GameStatUtils.doUserBehaviorStat("ASCD03");
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * When the view size differs from area, area takes the new size, and a fresh hover button
	 * bounded by it replaces the old one. The rebuild is posted, so it runs after this callback
	 * returns; the state is reset to INIT and any popup stays on top.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(area == null){
			area = new Rect();
		}
		int right = area.right;
		int bottom = area.bottom;
		if(right != w || bottom != h){
			area.top = 0;
			area.left = 0;
			area.right = w;
			area.bottom = h;
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeMenuViews();
					hoverButton = new MenuHoverButton(context,
							GamePlayerMenu.density, GamePlayerMenu.this, player);
					hoverButton.setArea(area.left, area.top, area.width(), area.height());

					maskView.setClickable(false);
					addView(maskView);
					addView(hoverButton);
					if (popupView != null) {
						if (popupView.getParent() != null) {
							popupView.bringToFront();
						}
					}
					clearMaskBackground();
					setState(MenuState.INIT);

				}
			});

		}
	}

	/**
	 * Attached only on Honeycomb and later; the mask is clickable only after showMask.
	 */
	private View.OnClickListener maskClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			foldMenu();
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			foldMenu();
		}
	};

	/**
	 * Finds the clicked view's index by identity among the buttons or the titles and hands that
	 * index to onItemClicked.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = -1;
			int size = menuInfo.titleMap.size();
			if (v instanceof SubButtonView) {
				for (i = 0; i <= size; i++) {
					if (subButtons.get(i) == v) {
						break;
					}
				}
			} else if (v instanceof TextView) {
				for (i = 0; i <= size; i++) {
					if (subTitles.get(i) == v) {
						break;
					}
				}
			}
			onItemClicked(i);
		}
	};

	/**
	 * Data for a notice item delivered through requestNoticeBtn.
	 */
	public class GameMenuItem {
		public String name = "";
		public Bitmap icon = null;
		public String title = "";
		public int paramType = 0;
		public String params = "";
		public int type = 0;
	}

	private enum MenuState {
		INIT, MENU_EXPANDING, MENU_EXPANDED, MENU_FOLDING, MENU_FOLDED,
	}

	private enum PopupState {
		NONE, ANIMATING, SHOWN,
	}

	/**
	 * The red dot is drawn inside the icon's onDraw, after the image, so it sits on top of it with
	 * a radius of 3 dp; mMenuItem holds the menu key used for lookups and the red-dot preferences.
	 */
	public class SubButtonView extends RelativeLayout {
		private ImageView icon = null;
		public String mMenuItem = "";
		private Paint paint = new Paint();
		private volatile float dotX = 0;
		private volatile float dotY = 0;
		private volatile boolean showDot = false;
		public SubButtonView(Context context) {
			super(context);
			setWillNotDraw(false);
			icon = new ImageView(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					if (showDot) {
						paint.setColor(Color.RED);
						paint.setAntiAlias(true);
						canvas.drawCircle(dotX, dotY, GameStaticUtils.dip2px(3), paint);
					}
				}
			};
			addView(icon);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}

		public void setBitmap(Bitmap bitmap) {
			icon.setImageBitmap(bitmap);
		}
		
		/**
		 * The dot sits where the circular icon meets a 45-degree line at a top corner. With
		 * density 2, r = (86-13)/2 = 36.5 and xOffset = 36.5 - 36.5/1.414, about 10.7. A tap on
		 * the right half puts the dot on the top-left, otherwise on the top-right. postInvalidate
		 * lets this run off the UI thread.
		 */
		public void showRedDot(boolean bShow) {
			showDot = bShow;
			if (bShow) {
				float radius = (buttonSize - subPadding) * 0.5f;
				float xOffset = (float)((radius * 1.414f - radius) / 1.414f);
				if (touchX > area.width()/2) {
					dotX = xOffset - GameStaticUtils.dip2px(1);
					dotY = xOffset ;
				} else {
					dotX = radius + radius - xOffset - GameStaticUtils.dip2px(4);
					dotY = xOffset;
				}
			} 
			icon.postInvalidate();
		}
	}

	/**
	 * Lazily created, synchronized singleton over the private "GameMenuRedDot" preferences; flags
	 * are keyed by menu item name, default to false and are written asynchronously with apply.
	 */
	public static class MenuRedDotManager {
		private static MenuRedDotManager instance = null;
		private SharedPreferences prefs = null;

		private MenuRedDotManager() {
			prefs = GameStaticUtils.getApplicationContext()
					.getSharedPreferences("GameMenuRedDot",
							Context.MODE_PRIVATE);
		}

		public static synchronized MenuRedDotManager getInstance() {
			if (instance == null) {
				instance = new MenuRedDotManager();
			}

			return instance;
		}

		public boolean hasRedDot(String menuItem) {
			return prefs.getBoolean(menuItem, false);
		}

		public void setRedDot(String menuItem, boolean bRedDot) {
			prefs.edit().putBoolean(menuItem, bRedDot).apply();
		}
	}

	/**
	 * The url argument is the icon address; the stat event is sent right away, before the icon
	 * loads. Once an icon arrives (the fallback on failure), the notice becomes the static pending
	 * item and its red dot is stored. The hover button blinks now if the menu is idle, or later
	 * through pendingRedDot.
	 */
	public void requestNoticeBtn(final int paramType, final String params, final String title, String url) {
		this.loadBitmap(url, new ValueCallback() {
			public void onReceiveValue(Object value) {
				onIconLoaded((Bitmap)value);
			}
			
			public void onIconLoaded(Bitmap icon) {
				pendingNoticeItem = new GameMenuItem();
				pendingNoticeItem.name = MENU_ITEM_NOTICE;
				pendingNoticeItem.title = title;
				pendingNoticeItem.icon = icon;
				pendingNoticeItem.paramType = paramType;
				pendingNoticeItem.params = params;
				MenuRedDotManager.getInstance().setRedDot(MENU_ITEM_NOTICE, true);
				if (state == MenuState.INIT) {
					hoverButton.blink();
					hoverButton.showRedDot(true);
				} else {
					pendingRedDot = true;
				}
			}
		});
		
		GameStatEventInfo statInfo = GameStatEventInfo.createOtherStatEvent(15, 6);
		GamePlayerStatistics.getInstance().statGameQuality(statInfo);
	}
	
	/**
	 * Freezes the hover button until the popup's onDismiss releases it. When idle, the item and
	 * main red dots are stored and the popup waits until the hover button has finished showing.
	 * Otherwise the popup appears at once and the matching sub-button gets its dot.
	 */
	public void requestPopupMsg(final String txt, final int paramType, final String params, final String menuItem) {
		hoverButton.setFreeze(true);
		if (state == MenuState.INIT) {
			MenuRedDotManager.getInstance()
			.setRedDot(menuItem, true);
			MenuRedDotManager.getInstance()
			.setRedDot(MENU_ITEM_MAIN, true);
			
			hoverButton.show(new IMenuHoverButtonShowListener() {
				@Override
				public void onShow() { 
					showPopup(txt, paramType, params, menuItem);
				}
			});
		} else {
			showPopup(txt, paramType, params, menuItem);
			
			SubButtonView button = findSubButton(menuItem);
			button.showRedDot(true);
			MenuRedDotManager.getInstance().setRedDot(menuItem, true);
		}
		
		GameStatEventInfo statInfo = GameStatEventInfo.createOtherStatEvent(15, 3);
		GamePlayerStatistics.getInstance().statGameQuality(statInfo);
	}
	
	/**
	 * A detached hover button means the menu is open, so a trigger request folds it; with the
	 * hover button attached, the request is forwarded to willClick.
	 */
	public void requestShowMenu(boolean bIsTrigger) {
		if (bIsTrigger && hoverButton.getParent() == null) {
			foldMenu();
		} else if (hoverButton.getParent() != null && hoverButton != null){
			hoverButton.willClick();
		}
	}
	
	public void restorePosition() {
		hoverButton.restorePosition();
	}
	
	public void savePosition() {
		hoverButton.savePosition();
	}

	public void showFromEdge(boolean bFromLocalStorage) {
		hoverButton.showFromEdgeHide(bFromLocalStorage);
	}

	public interface MenuAsyncTaskListener {
		void onTaskFinished();
	}

	/**
	 * Reads the saved hover-button position on the shared worker thread, then posts the listener
	 * to the main thread, so the callback always follows the read.
	 */
	public void startAsyncTask(final MenuAsyncTaskListener listener) {
		GamePlayerAsyncWorkThread p = GamePlayerAsyncWorkThread.getInstance();
		p.post(new Runnable() {

			@Override
			public void run() {
				if (hoverButton != null) {
					hoverButton.readPosition();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onTaskFinished();
						}
					}

				});

			}
		});
	}
}
