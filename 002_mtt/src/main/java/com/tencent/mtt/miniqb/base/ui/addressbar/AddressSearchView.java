/*
 * Builds the address-bar suggestion panel: a bouncing scroll view holding two stacked lists, rich
 * suggestion cards on top and plain 48dp rows below. insertItemData fills the cards from
 * associational-word results and keeps them in mDirItems. updateItemData rebuilds the lower list
 * from local or current-page data, then reads mDirItems again to append plain rows for type-0
 * entries, so those rows only appear after insertItemData has run. Card icons download on a worker
 * thread and reach the views through a main-looper Handler. Tapping a row loads a URL or runs a
 * search, records a statistic and closes the panel; in night mode a translucent mask covers
 * everything.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AddressSearchView extends LinearLayout {

	/**
	 * Rows built by the latest updateItemData. dismiss empties this list but leaves the views on
	 * screen.
	 */
	private ArrayList<AddressSearchItem> mItems;

	private Context         mContext;

	/**
	 * Suggestions kept from the latest insertItemData. They outlive rebuilds of the lower list
	 * because updateItemData re-reads them each time.
	 */
	private ArrayList<AddressSearchItem> mDirItems;

	/**
	 * Icon view of the most recently built card. Each initDirectSearchItemUI call reassigns it, so
	 * addDirSearchItem hands it to the downloader right after building that card.
	 */
	private ImageView       mDirSearchItemIconView;

	/**
	 * Holds the cards. It sits above mSearchContainer inside mRootContainer.
	 */
	private LinearLayout    mDirectSearchContainer;

	private LinearLayout    mRootContainer;

	/**
	 * Scroll view that bounces at its edges. Card and row views forward their touches to it.
	 */
	private customScrollView  mScrollView;

	private LinearLayout    mSearchContainer;

	/**
	 * Message code that carries a downloaded icon from the worker thread to the main thread.
	 */
	private final int MSG_UPDATE_DIRITEM_ICON = 10;

	/**
	 * Bound to the main looper, so icons downloaded on worker threads are set on the UI thread.
	 */
	private Handler         mHandler;

	public AddressSearchView(Context context) {
		super(context);
		mContext = context;
		initUI();

		// Created after initUI. It unpacks the {ImageView, Bitmap} array built in addDirSearchItem
		// and does nothing if either element is null.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_UPDATE_DIRITEM_ICON:
					Object[] objs    = (Object[]) msg.obj;
					ImageView iv     = (ImageView) objs[0];
					Bitmap iconImage = (Bitmap) objs[1];
					if (iv != null && iconImage != null) {
						iv.setImageBitmap(iconImage);
					}
					break;
				}
			}
		};
	}

  /**
   * Keeps at most count entries of tempDataItems, skipping any with a non-zero iUrlType and an
   * empty button name. Example: count 2 and entries [type 0, type 5 without button, type 3 with
   * button, type 0] keep the first and third; the loop then breaks at the fourth because size is
   * 2. mDirItems is reset even when there is no current web view, so a later updateItemData adds
   * no type-0 rows in that case.
   */
  public void insertItemData(String url, ArrayList<AssociationalWordInfo> tempDataItems, ArrayList<AssociationalWordInfo> endDataItems,
          int count) {

      mDirItems = new ArrayList<AddressSearchItem>();
      MidPageWebView webView = MidPageController.getInstance().getWindowManager().getCurrentWebView();
      if (webView != null) {
          int size = 0;
          // size grows only for kept entries, so skipped entries do not use up the count.
          for (AssociationalWordInfo data : tempDataItems) {
          	  // 最多显示 count 条, 非普通类型的条目需有按钮名
              if (size == count) {
                  break;
              }
              if (data.iUrlType != 0 && TextUtils.isEmpty(data.sButtonName)) {
                  continue;
              }
              size++;
              AddressSearchItem item = new AddressSearchItem(webView.getWebId(), data);
              mDirItems.add(item);
          }

          // Old cards are removed only after the new list is built; an empty list leaves the
          // container empty.
          mDirectSearchContainer.removeAllViews();
          if (mDirItems != null && mDirItems.size() > 0) {
              for (AddressSearchItem addr : mDirItems) {
                  addDirSearchItem(addr);
              }
          }
      }
  }

  /**
   * Empties both visible lists but keeps mItems and mDirItems, so a later updateItemData still
   * re-adds the type-0 rows.
   */
  public void removeAllSearchView() {	  
    if (mDirectSearchContainer != null){
      mDirectSearchContainer.removeAllViews();
    }
    if (mSearchContainer != null){
      mSearchContainer.removeAllViews();
    }	
  }

  /**
   * Clears only the cards; mDirItems stays as it is.
   */
  public void removeDirectSearchView() {
    if (mDirectSearchContainer != null) {
      mDirectSearchContainer.removeAllViews();
    }
  }

	/**
	 * Builds the new rows into a local list, then replaces mItems and rebuilds the lower list from
	 * scratch. With selectall it offers the current page; in any other status it offers one row
	 * per SearchDataItem. Only rows whose isNormalSearch is true are drawn, each followed by a
	 * divider. Type-0 entries from mDirItems are appended below them. Without a current web view
	 * nothing changes.
	 */
	public void updateItemData(MidPageAddressBar.UrlViewStatus status, String mAddress, ArrayList<SearchDataItem> data) {

		ArrayList<AddressSearchItem> items = new ArrayList<AddressSearchItem>();
		MidPageWebView webView = MidPageController.getInstance().getWindowManager().getCurrentWebView();
		if (webView != null) {
			if (status != MidPageAddressBar.UrlViewStatus.selectall) {
				if (data != null && data.size() > 0) {
				    /** 本地联想显示，提供常用网址 */
					for (SearchDataItem item : data) {
						// Local suggestions carry their own url and name, with the last
						// constructor flag false.
						AddressSearchItem addr = new AddressSearchItem(webView.getWebId(), item.url, item.name, false);
						items.add(addr);
					}
				}
			} else {
			   /** 显示"当前网址" */
				if (!TextUtils.isEmpty(webView.getUrl())
				        && !webView.getUrl().equalsIgnoreCase("miniqb://home")) {
				    /** 显示"当前网页域名" */
					AddressSearchItem addr = new AddressSearchItem(webView.getWebId(), mAddress, webView.getTitle(), false);
					// Both entries use mAddress and the page title and differ only in the last
					// constructor flag. They are added only when the page URL is non-empty and is
					// not the home address, compared ignoring case.
					items.add(addr);
					AddressSearchItem item = new AddressSearchItem(webView.getWebId(), mAddress, webView.getTitle(), true);
					items.add(item);
				}
			}

			mItems = items;

			// Cleared on every call, so rows never accumulate across updates.
			mSearchContainer.removeAllViews();

			if (mItems != null) {

				for (AddressSearchItem addr : mItems) {
					// Entries not flagged isNormalSearch stay in mItems but get no view.
					if (addr.isNormalSearch) {
						addNormalSearchItem(addr, false);
						View divider = new View(getContext());
						divider.setBackgroundColor(Color.parseColor("#ffcccccc"));
						// A 1px-tall, full-width grey line after each row.
						mSearchContainer.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
					}
				}

				if (mDirItems != null && mDirItems.size() > 0) {
					for (AddressSearchItem addr : mDirItems) {
						// Type-0 suggestions appear here as plain rows titled with their word,
						// below the page rows.
						if (addr.iUrlType == 0) {
							addNormalSearchItem(addr, true);
							View divider = new View(getContext());
							divider.setBackgroundColor(Color.parseColor("#ffcccccc"));
							mSearchContainer.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
						}
					}
				}
			}
		}
	}

	/**
	 * A card is added only when initDirectSearchItemUI returns one, which needs non-null
	 * sRichMediaData, and it always gets a fixed 68dp height. The icon download starts only for a
	 * non-empty sIconURL. Its callback runs on the worker thread, so it posts to mHandler instead
	 * of touching the view.
	 */
	private void addDirSearchItem(AddressSearchItem item) {

		LinearLayout contain = initDirectSearchItemUI(item);

		if (contain != null) {
			mDirectSearchContainer.addView(contain, new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(68)));
		}

		if (contain != null && item != null && !TextUtils.isEmpty(item.sIconURL)) {
			upateDirSearchItemIconData(item.sIconURL, mDirSearchItemIconView, new AddressSearchItem.upateItemDataCallback() {

				@Override
				public void onResultIcon(ImageView iv, Bitmap iconImage) {

					if (mHandler != null) {
						Message m = new Message();
						m.what = MSG_UPDATE_DIRITEM_ICON;
						m.obj = new Object[] { iv, iconImage };
						mHandler.sendMessage(m);
					}
				}
			});
		}
	}

	/**
	 * Adds one 48dp row; the caller adds the divider after it.
	 */
	private void addNormalSearchItem(AddressSearchItem item, boolean isDirSearch) {

		LinearLayout contain = initNormalSearchItemUI(item, isDirSearch);

		mSearchContainer.addView(contain, new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48)));
	}

	/**
	 * Starts a new thread for each call. A malformed URL, an IO failure or data that BitmapFactory
	 * cannot decode ends without a callback, so the card keeps its default icon. The stream is
	 * closed in finally on every path after the connection is attempted. The callback runs on this
	 * worker thread.
	 */
	private void upateDirSearchItemIconData(final String url, final ImageView view, final AddressSearchItem.upateItemDataCallback cb) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				URL iconPath = null;
				try {
					iconPath = new URL(url);
				} catch (MalformedURLException e) {
				}

				if (iconPath != null) {
					Bitmap iconImage = null;
					InputStream iconIs = null;
					try {
						iconIs = iconPath.openConnection().getInputStream();
						iconImage = BitmapFactory.decodeStream(iconIs);

					} catch (IOException e) {
					} finally {
						FileUtils.closeQuietly(iconIs);
					}
					if (iconImage != null && cb != null) {
						cb.onResultIcon(view, iconImage);
					}
				}

			}
		}).start();
	}

	/**
	 * Sets FrameLayout params on this view: full size, with a top margin equal to the toolbar
	 * height and bottom gravity. It then nests the scroll view, a root column, and the two lists
	 * inside it.
	 */
	private void initUI() {

		// 自身布局参数
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.topMargin = TESResources.getDimensionPixelSize("x5_midpage_toolbar_height");
		lp.gravity = Gravity.BOTTOM;
		AddressSearchView.this.setLayoutParams(lp);
		AddressSearchView.this.setOrientation(LinearLayout.VERTICAL);

		mScrollView = new customScrollView(getContext());

		// Zero height with weight 1 lets the scroll view take all the vertical space of this
		// vertical layout.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp1.weight = 1;
		mScrollView.setLayoutParams(lp1);
		mScrollView.setBackgroundColor(Color.WHITE);
		AddressSearchView.this.addView(mScrollView);

		// 内容容器
		mRootContainer = new LinearLayout(getContext()) {

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return false;
			}

		};
		
		mRootContainer.setBackgroundColor(Color.WHITE);
		mRootContainer.setFocusable(true);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLp.gravity = Gravity.TOP;
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mRootContainer, rootLp);

		LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mSearchContainer = new LinearLayout(getContext());
		mSearchContainer.setOrientation(LinearLayout.VERTICAL);
		mSearchContainer.setLayoutParams(cp);

		mDirectSearchContainer = new LinearLayout(getContext());
		mDirectSearchContainer.setOrientation(LinearLayout.VERTICAL);
		mDirectSearchContainer.setLayoutParams(cp);

		// Adding the cards container first places the cards above the plain rows.
		mRootContainer.addView(mDirectSearchContainer);
		mRootContainer.addView(mSearchContainer);

		// Gives the scroll view the view to shift for the bounce; until this is set, its
		// onTouchEvent only scrolls.
		mScrollView.setContent(mRootContainer);
	}

	/**
	 * Clears only mItems; views and mDirItems are untouched.
	 */
	public void dismiss() {

		if (mItems != null && mItems.size() > 0) {
			mItems.clear();
		}
	}

	/**
	 * Night-mode overlay, created on the first night-mode draw and reused after that.
	 */
	Drawable mMask;

	/**
	 * The mask is drawn after the children so it covers them. Its alpha of 0x80 (128 of 255)
	 * darkens everything by about half. Bounds are reset on each draw to follow size changes.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!BaseUiManager.getInstance().isDayMode()) {
			if (mMask == null) {
				mMask = new ColorDrawable(0x80000000);
			}
			mMask.setBounds(0, 0, getWidth(), getHeight());
			mMask.draw(canvas);
		}
	}

	/**
	 * An empty url returns at once and leaves the panel open. A non-search url is replaced by
	 * resolvValidUrl's result when that is non-null, then loaded in mMidPage if it exists. A
	 * search text is normalized by getValidSearchKey and appended to a fixed search query URL. A
	 * statistic is recorded even when mMidPage is null, and the panel is dismissed on both paths.
	 */
	private void handleUrl(String url, boolean isSearch) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (!isSearch) {
			String realUrl = QBUrlUtils.resolvValidUrl(url);
			if (realUrl != null) {
				url = realUrl;
			}

			if (url != null && MidPageController.getInstance().mMidPage != null) {
				MidPageController.getInstance().mMidPage.loadUrl(url);
			}

			TBSStatManager.getInstance().userBehaviorStatistics("AATQB29");
		} else {
			if (url != null && MidPageController.getInstance().mMidPage != null) {
				url = MidPageUtils.getValidSearchKey(url);
				// The normalized key is appended directly after keyword=.
				String searchEngine = "http://m.sogou.com/web/searchList.jsp?pid=SOGOU_PID_PLACEHOLDER&e=1427&g_f=123&keyword=";
				MidPageController.getInstance().mMidPage.loadUrl(searchEngine + url);
			}

			TBSStatManager.getInstance().userBehaviorStatistics("AATQB28");
		}

		AddressSearchController.getInstance().dismiss();
	}

	/**
	 * Returns null unless item and its sRichMediaData are non-null. Otherwise it builds a
	 * horizontal card with a 37dp icon, a weighted text column and a 40x22dp bordered button. Type
	 * 14 shows one blue sTagName tag and sUpdateInfo; other types show a colored tag per vecLabel
	 * entry and sRemark1.
	 */
	private LinearLayout initDirectSearchItemUI(final AddressSearchItem item) {

		LinearLayout contain = null;
		if (item != null && (item == null || item.sRichMediaData != null)) {
			contain = new LinearLayout(getContext()) {

				// Every touch goes to the scroll view's bounce handling before normal click
				// handling, so dragging on a card still bounces and hides the keyboard.
				@Override
				public boolean onTouchEvent(MotionEvent ev) {

					if (mScrollView != null) {
						mScrollView.handleTouchEvent(ev);
					}
					return super.onTouchEvent(ev);
				}

			};
			contain.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(68));
			contain.setLayoutParams(lp);

			// Pressed-and-enabled shows light grey. The empty state set matches every state, so it
			// is added last; StateListDrawable uses the first matching entry.
			StateListDrawable sd = new StateListDrawable();
			Drawable normal = new ColorDrawable(Color.WHITE);
			Drawable pressed = new ColorDrawable(0xffe0e0e0);
			sd.addState(new int[] {
			        android.R.attr.state_pressed, android.R.attr.state_enabled
			}, pressed);
			sd.addState(new int[] {}, normal);
			contain.setBackgroundDrawable(sd);

			mDirSearchItemIconView = new ImageView(getContext());
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(MidPageUtils.dp2px(37), MidPageUtils.dp2px(37));
			lp2.leftMargin = MidPageUtils.dp2px(20);
			lp2.gravity = Gravity.CENTER_VERTICAL;
			mDirSearchItemIconView.setLayoutParams(lp2);
			// The default icon stays until a downloaded bitmap replaces it through mHandler.
			mDirSearchItemIconView.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
			mDirSearchItemIconView.setScaleType(ScaleType.FIT_XY);
			contain.addView(mDirSearchItemIconView);

			LinearLayout descCon = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp3.weight = 1;
			lp3.gravity = Gravity.CENTER_VERTICAL;
			lp3.leftMargin = MidPageUtils.dp2px(15);
			lp3.rightMargin = MidPageUtils.dp2px(16);
			lp3.topMargin = MidPageUtils.dp2px(7);
			descCon.setLayoutParams(lp3);
			descCon.setOrientation(LinearLayout.VERTICAL);
			contain.addView(descCon);

			LinearLayout line1 = new LinearLayout(getContext());
			line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			line1.setOrientation(LinearLayout.HORIZONTAL);

			TextView titleTv = new TextView(getContext());
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleTv.setLayoutParams(lp4);
			titleTv.setSingleLine(true);
			titleTv.setEllipsize(TruncateAt.END);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));
			titleTv.setTextColor(0xff333333);
			titleTv.setText(item.sAssociationalWordName);
			line1.addView(titleTv);

			// Type 14 gets a single blue tag from sTagName. Its second line shows sUpdateInfo
			// instead of sRemark1.
			if (item.iUrlType == 14) {
				// 显示sTagName字段
				TextView typeTv = new TextView(getContext());
				LinearLayout.LayoutParams lp41 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp41.leftMargin = MidPageUtils.dp2px(4);
				lp41.gravity = Gravity.CENTER_VERTICAL;
				typeTv.setLayoutParams(lp41);
				typeTv.setPadding(MidPageUtils.dp2px(1), 0, MidPageUtils.dp2px(1), 0);
				typeTv.setGravity(Gravity.CENTER);
				typeTv.setSingleLine(true);
				typeTv.setEllipsize(TruncateAt.END);
				typeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(10));
				typeTv.setTextColor(0xffffffff);
				typeTv.setBackgroundDrawable(MidPageUtils.getRoundAngleRectDrawable(typeTv.getWidth(), typeTv.getHeight(),
				        3, 0xff4c9afa, 0xff4c9afa, 3));
				typeTv.setText(item.sTagName);
				line1.addView(typeTv);

			} else {
				if (item.sRichMediaData.vecLabel != null && item.sRichMediaData.vecLabel.size() > 0) {
					for (int i = 0; i < item.sRichMediaData.vecLabel.size(); i++) {
						TextView typeTv = new TextView(getContext());
						LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp5.leftMargin = MidPageUtils.dp2px(4);
						typeTv.setPadding(MidPageUtils.dp2px(1), 0, MidPageUtils.dp2px(1), 0);
						lp5.gravity = Gravity.CENTER_VERTICAL;
						typeTv.setLayoutParams(lp5);
						typeTv.setGravity(Gravity.CENTER);
						typeTv.setSingleLine(true);
						typeTv.setEllipsize(TruncateAt.END);
						typeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(10));
						typeTv.setTextColor(0xffffffff);
						// ORing with 0xff000000 forces full opacity; for example a uiRGB of
						// 0x3366cc gives 0xff3366cc.
						int labelColor = (int) item.sRichMediaData.vecLabel.get(i).uiRGB | 0xff000000;
						typeTv.setBackgroundDrawable(MidPageUtils.getRoundAngleRectDrawable(typeTv.getWidth(), typeTv.getHeight(),
						        3, labelColor, labelColor, 3));
						typeTv.setText(item.sRichMediaData.vecLabel.get(i).sLabel);
						line1.addView(typeTv);
					}
				}
			}
			descCon.addView(line1);

			TextView mark1Tv = new TextView(getContext());
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mark1Tv.setLayoutParams(lp6);
			mark1Tv.setGravity(Gravity.CENTER_VERTICAL);
			mark1Tv.setSingleLine(true);
			mark1Tv.setEllipsize(TruncateAt.END);
			mark1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(12));
			mark1Tv.setTextColor(0xffaaaaaa);
			if (item.iUrlType == 14) {
				mark1Tv.setText(item.sUpdateInfo);
			} else {
				mark1Tv.setText(item.sRichMediaData.sRemark1);
			}
			descCon.addView(mark1Tv);

			// A third grey line appears only when sRemark2 is non-empty, for type 14 as well.
			if (!TextUtils.isEmpty(item.sRichMediaData.sRemark2)) {
				TextView mark2Tv = new TextView(getContext());
				LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mark2Tv.setLayoutParams(lp7);
				mark2Tv.setGravity(Gravity.CENTER_VERTICAL);
				mark2Tv.setSingleLine(true);
				mark2Tv.setEllipsize(TruncateAt.END);
				mark2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(12));
				mark2Tv.setTextColor(0xffaaaaaa);
				mark2Tv.setText(item.sRichMediaData.sRemark2);
				descCon.addView(mark2Tv);
			}

			TextView urlTv = new TextView(getContext());
			LinearLayout.LayoutParams lpUrlTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			urlTv.setLayoutParams(lpUrlTv);
			urlTv.setSingleLine(true);
			urlTv.setEllipsize(TruncateAt.END);
			urlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(12));
			urlTv.setTextColor(0xffaaaaaa);
			urlTv.setText(item.url);
			descCon.addView(urlTv);

			// The button defaults to blue, or takes the first label's color with full alpha. That
			// color is used for both the text and the border, over a transparent fill.
			int buttonBorderColor = 0xFF4C9AFA;

			if (item.sRichMediaData.vecLabel != null && item.sRichMediaData.vecLabel.size() > 0) {
				buttonBorderColor = (int) item.sRichMediaData.vecLabel.get(0).uiRGB | 0xff000000;
			}

			TextView arcTv = new TextView(getContext());
			LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(MidPageUtils.dp2px(40), MidPageUtils.dp2px(22));
			lp8.rightMargin = MidPageUtils.dp2px(16);
			lp8.gravity = Gravity.CENTER_VERTICAL;
			arcTv.setGravity(Gravity.CENTER);
			arcTv.setLayoutParams(lp8);
			arcTv.setText(item.sButtonName);
			arcTv.setTextColor(buttonBorderColor);
			arcTv.setBackgroundDrawable(MidPageUtils.getRoundAngleRectDrawable(MidPageUtils.dp2px(40), MidPageUtils.dp2px(22), 3,
			        buttonBorderColor, 0x00000000, 3));
			arcTv.setTag(item);
			arcTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			contain.addView(arcTv);

			contain.setTag(item);
			// Tapping the card searches for the word rather than opening item.url.
			contain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					handleUrl(item.sAssociationalWordName, true);
				}
			});
		}

		return contain;
	}

	/**
	 * Builds a 48dp row with a 24dp search or URL icon chosen by item.isSearch, a title column and
	 * a fill arrow. Page rows show their title, or the url when the title is empty, plus a url
	 * line. Rows built from mDirItems show only the word. A tap on a page row goes through
	 * handleUrl with the item's isSearch flag; a tap on a word row always searches.
	 */
	private LinearLayout initNormalSearchItemUI(final AddressSearchItem item, final boolean isDirSearch) {

		LinearLayout contain = new LinearLayout(getContext()) {

			@Override
			public boolean onTouchEvent(MotionEvent ev) {

				if (mScrollView != null) {
					mScrollView.handleTouchEvent(ev);
				}
				return super.onTouchEvent(ev);
			}

		};
		
		contain.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(48));
		contain.setLayoutParams(lp);

		StateListDrawable sd = new StateListDrawable();
		Drawable normal = new ColorDrawable(Color.WHITE);
		Drawable pressed = new ColorDrawable(0xffe0e0e0);
		sd.addState(new int[] {
		        android.R.attr.state_pressed, android.R.attr.state_enabled
		}, pressed);
		sd.addState(new int[] {}, normal);

		contain.setBackgroundDrawable(sd);
		contain.setFocusable(true);

		ImageView iconIv = new ImageView(getContext());
		LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(MidPageUtils.dp2px(24), MidPageUtils.dp2px(24));
		lpIcon.leftMargin = MidPageUtils.dp2px(20);
		lpIcon.gravity = Gravity.CENTER_VERTICAL;
		iconIv.setLayoutParams(lpIcon);
		// The isSearch flag chooses the icon, and for page rows it also chooses the tap action.
		if (item.isSearch) {
			iconIv.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
		} else {
			iconIv.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
		}
		iconIv.setScaleType(ScaleType.FIT_XY);
		contain.addView(iconIv);

		LinearLayout descCon = new LinearLayout(getContext());
		LinearLayout.LayoutParams lpDesc = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpDesc.weight = 1;
		lpDesc.gravity = Gravity.CENTER_VERTICAL;
		lpDesc.leftMargin = MidPageUtils.dp2px(8);
		lpDesc.rightMargin = MidPageUtils.dp2px(16);
		descCon.setLayoutParams(lpDesc);
		descCon.setOrientation(LinearLayout.VERTICAL);
		contain.addView(descCon);

		TextView titleTv = new TextView(getContext());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTv.setLayoutParams(lp1);
		titleTv.setSingleLine(true);
		titleTv.setEllipsize(TruncateAt.END);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));
		titleTv.setTextColor(0xff333333);
		if (!isDirSearch) {
			if (!TextUtils.isEmpty(item.title)) {
				titleTv.setText(item.title);
			} else {
				titleTv.setText(item.url);
			}
		} else {
			titleTv.setText(item.sAssociationalWordName);
		}
		descCon.addView(titleTv);

		TextView urlTv = new TextView(getContext());
		LinearLayout.LayoutParams lpUrlTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		urlTv.setLayoutParams(lpUrlTV);
		urlTv.setSingleLine(true);
		urlTv.setEllipsize(TruncateAt.END);
		urlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(12));
		urlTv.setTextColor(0xffaaaaaa);
		urlTv.setText(item.url);
		// urlTv is always built but attached only for page rows.
		if (!isDirSearch) {
			descCon.addView(urlTv);
		}

		ImageView arcIv = new ImageView(getContext());
		LinearLayout.LayoutParams lpArcIV = new LinearLayout.LayoutParams(MidPageUtils.dp2px(24), MidPageUtils.dp2px(24));
		lpArcIV.rightMargin = MidPageUtils.dp2px(20);
		lpArcIV.gravity = Gravity.CENTER_VERTICAL;
		arcIv.setLayoutParams(lpArcIV);
		arcIv.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_theme_midpage_fill_icon_normal"),
		        TESResources.getDrawable("x5_theme_midpage_fill_icon_press"),
		        TESResources.getDrawable("x5_theme_midpage_fill_icon_press")));
		arcIv.setScaleType(ScaleType.FIT_XY);
		arcIv.setTag(item);
		arcIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The arrow only copies the url or word into the address bar; nothing is loaded.
				if (!isDirSearch) {
					MidPageController.getInstance().mMidPage.updateAdressTitleWithSelectedData(item.url);
				} else {
					MidPageController.getInstance().mMidPage.updateAdressTitleWithSelectedData(item.sAssociationalWordName);
				}
			}
		});
		contain.addView(arcIv);

		contain.setTag(item);
		contain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isDirSearch) {
					handleUrl(item.url, item.isSearch);
				} else {
					handleUrl(item.sAssociationalWordName, true);
				}
			}
		});

		return contain;
	}

	// 带回弹效果的滚动视图
	class customScrollView extends ScrollView {

		/**
		 * Resting bounds of the content, taken when an edge drag starts; empty means no bounce is
		 * pending.
		 */
		private Rect  mCurRect    = new Rect();
		/**
		 * Y of the previous touch event, used to compute each move's delta.
		 */
		private float mDestYpos;
		/**
		 * Damping divisor: a 40px finger move shifts the content by 10px.
		 */
		private final static int size = 4;
		private View mLayout = null;
		
		public customScrollView(Context context) {
			super(context);
		}
		
		public void setContent(View contentView){
			mLayout = contentView;
		}
		
		/**
		 * Without content it falls back to plain scrolling; otherwise bounce handling runs before
		 * normal scrolling.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (mLayout == null){
				return super.onTouchEvent(ev);
			}
			
			handleTouchEvent(ev);
			
			return super.onTouchEvent(ev);
		}

		/**
		 * Hides the soft keyboard on every event. Down records the touch Y; up animates back if
		 * bounds were saved. A move at the top or bottom edge shifts the content by a quarter of
		 * the finger travel. The first such move only saves the resting bounds.
		 */
		public void handleTouchEvent(MotionEvent ev) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDestYpos = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (isNeedAnimation())
					animation();
				break;
			case MotionEvent.ACTION_MOVE:
				float preY = mDestYpos;
				float nowY = ev.getY();
				// The cast applies before the division, so both truncate toward zero. Example:
				// prev 100 and now 130.5 give (int)(-30.5) = -30, and -30 / 4 = -7, moving the
				// content down by 7px.
				int deltaY = (int) (preY - nowY) / size;
				// 滚动
				mDestYpos = nowY;
				if (isNeedMove()) {
					// The first qualifying move only snapshots the bounds and does not shift
					// anything.
					if (mCurRect.isEmpty()) {
						mCurRect.set(mLayout.getLeft(), mLayout.getTop(),
								mLayout.getRight(), mLayout.getBottom());
						break;
					}
					// Calling layout moves the content without changing scrollY, so isNeedMove
					// keeps seeing the edge position.
					int yy = mLayout.getTop() - deltaY;
					mLayout.layout(mLayout.getLeft(), yy, mLayout.getRight(),
							mLayout.getBottom() - deltaY);
				}
				break;
			default:
				break;
			}
		}
		
		
		// 开启动画移动
		public void animation() {
			// Slides vertically from the current top to the saved top over 200ms. The layout is
			// set back to the saved bounds at once, and the snapshot is cleared so the next edge
			// drag records fresh bounds.
			TranslateAnimation ta = new TranslateAnimation(0, 0,
					mLayout.getTop(), mCurRect.top);
			ta.setDuration(200);
			mLayout.startAnimation(ta);
			// 设置回到正常的布局位置
			mLayout.layout(mCurRect.left, mCurRect.top, mCurRect.right,
					mCurRect.bottom);
			mCurRect.setEmpty();
		}

		// 判断是否满足回弹动画的条件了
		public boolean isNeedAnimation() {
			// A bounce is pending only while a snapshot exists.
			return !mCurRect.isEmpty();
		}

		public boolean isNeedMove() {
			// True at the top (scrollY 0) or at the bottom (scrollY equal to content height minus
			// viewport height). Example: content 1200px tall in an 800px viewport gives an offset
			// of 400, so scrollY 400 allows the bounce. Content shorter than the viewport keeps
			// scrollY at 0, which always allows it.
			int offset = mLayout.getMeasuredHeight() - getHeight();
			int scrollY = getScrollY();
			if (scrollY == 0 || scrollY == offset) {
				return true;
			}
			return false;
		}

	}
}
