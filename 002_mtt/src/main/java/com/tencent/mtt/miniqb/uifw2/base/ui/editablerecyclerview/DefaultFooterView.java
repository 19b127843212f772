/*
 * Turns a loading status into one line of text and draws it centred in the footer.
 * setLoadingStatus stores the status and number, builds the text at once through textFor from the
 * string resources, and asks for a redraw; onDraw measures that text, puts a turning arc before it
 * while loading and keeps requesting frames only in that state. switchSkin reloads the single
 * theme color that both paints share.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDefine;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

/**
 * The loading footer QBRecyclerAdapter puts below the items while its loading status is not 0:
 * a line of text for the status, with a turning arc while loading. QBRecyclerAdapter retries on a
 * click in the error states (4, 9, 10) and scrolls back to the top in state 6.
 */
public class DefaultFooterView extends View {

	/**
	 * Told from setLoadingStatus each time the status is set to 3.
	 */
	public interface PullToRefreshListener {
		void onNeedPullToRefresh();
	}

	/**
	 * textFor knows 1 to 6, 9 and 10; 0 and any other value give empty text, so nothing but the
	 * arc state decides what is drawn.
	 */
	public static final int LOADING_STATUS_NONE = 0;
	public static final int LOADING_STATUS_LOADING = 1;
	public static final int LOADING_STATUS_FINISH = 2;
	public static final int LOADING_STATUS_PULLUP = 3;
	public static final int LOADING_STATUS_ERROR = 4;
	public static final int LOADING_STATUS_FINISH_NUMBER = 5;
	public static final int LOADING_STATUS_CLICK_BACKWARDS = 6;
	public static final int LOADING_STATUS_NETWORK_DISCONNECTED = 9;
	public static final int LOADING_STATUS_NETWORK_ERROR = 10;

	int mStatus = LOADING_STATUS_NONE;
	int mNumber = -1;
	/**
	 * Built by setLoadingStatus from the status and number; empty until the first call.
	 */
	String mText = "";
	boolean mSupportSkin;
	PullToRefreshListener mPullToRefreshListener;

	final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF mArcRect = new RectF();
	final int mArcSize = UIResourceDimen.dip2px(16);
	final int mArcGap = UIResourceDimen.dip2px(8);
	/**
	 * Start angle of the arc in degrees, turned 12 degrees each frame while loading.
	 */
	int mArcStart = 0;

	public DefaultFooterView(Context context, boolean supportSkin) {
		super(context);
		mSupportSkin = supportSkin;
		mTextPaint.setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(UIResourceDimen.dip2px(2));
		loadColors();
	}

	/**
	 * Text and arc share one theme color; called from the constructor and on each skin switch.
	 */
	void loadColors() {
		int color = TESResources.getColor(UIResourceDefine.color.uifw_theme_common_color_a3);
		mTextPaint.setColor(color);
		mArcPaint.setColor(color);
	}

	public void setPullToRefreshListener(PullToRefreshListener listener) {
		mPullToRefreshListener = listener;
	}

	/**
	 * number: how many items were loaded, shown in status 5; -1 when not known.
	 */
	public void setLoadingStatus(int status, int number) {
		mStatus = status;
		mNumber = number;
		mText = textFor(status, number);
		if (status == LOADING_STATUS_PULLUP && mPullToRefreshListener != null) {
			// The next page is loaded when the user lets go with this footer in view.
			mPullToRefreshListener.onNeedPullToRefresh();
		}
		invalidate();
	}

	/**
	 * A missing resource becomes the empty string, so the concatenations in textFor never show
	 * "null".
	 */
	static String string(String name) {
		String text = TESResources.getString(name);
		return text != null ? text : "";
	}

	/**
	 * The three error states get the retry text appended. In status 5 a known count goes between
	 * the two number strings, so number 12 gives number1 + "12" + number2, while -1 falls back to
	 * the plain finish text.
	 */
	static String textFor(int status, int number) {
		switch (status) {
			case LOADING_STATUS_LOADING:
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading);
			case LOADING_STATUS_FINISH:
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading_finish);
			case LOADING_STATUS_PULLUP:
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading_pullup);
			case LOADING_STATUS_ERROR:
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading_error)
						+ string(UIResourceDefine.string.uifw_recycler_list_item_loading_retry);
			case LOADING_STATUS_FINISH_NUMBER:
				if (number >= 0) {
					return string(UIResourceDefine.string.uifw_recycler_list_item_loading_finish_number1) + number
							+ string(UIResourceDefine.string.uifw_recycler_list_item_loading_finish_number2);
				}
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading_finish);
			case LOADING_STATUS_CLICK_BACKWARDS:
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading_clickbackwards);
			case LOADING_STATUS_NETWORK_DISCONNECTED:
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading_error_networkdisconnected)
						+ string(UIResourceDefine.string.uifw_recycler_list_item_loading_retry);
			case LOADING_STATUS_NETWORK_ERROR:
				return string(UIResourceDefine.string.uifw_recycler_list_item_loading_error_networkerror)
						+ string(UIResourceDefine.string.uifw_recycler_list_item_loading_retry);
			default:
				return "";
		}
	}

	public void switchSkin() {
		loadColors();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text and, while loading, arc plus gap form one block centred across the width: with
		// width 720, text 200 and arc 16 plus gap 8, the block is 224 wide and starts at x 248.
		float textWidth = mTextPaint.measureText(mText);
		boolean loading = mStatus == LOADING_STATUS_LOADING;
		float contentWidth = textWidth + (loading ? mArcSize + mArcGap : 0);
		float x = (getWidth() - contentWidth) / 2;
		if (loading) {
			float top = (getHeight() - mArcSize) / 2f;
			mArcRect.set(x, top, x + mArcSize, top + mArcSize);
			canvas.drawArc(mArcRect, mArcStart, 270, false, mArcPaint);
			x += mArcSize + mArcGap;
			// 12 degrees a frame makes a full turn in 30 frames; the redraw request keeps the arc
			// moving only while the status stays loading.
			mArcStart = (mArcStart + 12) % 360;
			ViewCompat.postInvalidateOnAnimation(this);
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Centres the text's ascent-to-descent box vertically: height 40, ascent -14 and descent 4
		// give (40 - 18) / 2 + 14 = 25 as the baseline.
		float baseline = (getHeight() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		canvas.drawText(mText, x, baseline, mTextPaint);
	}
}
