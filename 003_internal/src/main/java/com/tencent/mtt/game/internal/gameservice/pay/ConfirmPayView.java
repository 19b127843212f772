/*
 * setUserPayInfo must run before showConfirmPayView, because each panel reads the stored fields
 * only while it is being built. showConfirmPayView builds the pay panel, attaches this overlay to
 * the parent and takes focus so the back key arrives. Moving between the pay panel and the coupon
 * list always builds a fresh panel, and setPanel swaps it in for the old one. The only state
 * carried across those rebuilds is mSelectedCoupon. Both exits go through finish(): the confirm
 * button calls it and then tells the listener, while cancel() calls it only once, guarded by
 * mFinished.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.game.internal.gameservice.resource.R;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.Locale;
import java.util.Map;

/**
 * 支付确认界面：盖在 Activity 的 DecorView 上，底部一张面板显示商品、价格、余额和代金券，
 * 点代金券一栏换成代金券列表(CouponManagerView)。余额(游戏币 + 分币/100)加选中代金券的面值
 * 够付时确认即扣款(OnConfirmPay(false, coupon))，不够时确认去充值(OnConfirmPay(true, coupon))；
 * 关闭按钮、点面板外或返回键取消(OnCancelPay)。
 */
public class ConfirmPayView extends FrameLayout
{
	private final Activity mActivity;

	private final IConfirmPayViewListener mListener;

	private final float mDensity;

	/**
	 * Keyed by coupon number. When it is null or empty, the coupon row is not shown.
	 */
	private Map<String, CouponInfo> mCoupons = null;

	private long mCoins = 0;

	private long mPayAmount = 0;

	private long mCentCoin = 0;

	private String mPayInfo = "";

	/**
	 * The divisor for the yuan price. setUserPayInfo turns non-positive values into 10, so it is
	 * never zero at that point.
	 */
	private int mRmbExchange = 10;

	private String mCoinUnit = "";

	/**
	 * Each panel rebuild reads this field, so a coupon chosen in the list shows up in the pay
	 * panel that is built afterwards.
	 */
	private CouponInfo mSelectedCoupon = null;

	private FrameLayout mParent = null;

	private LinearLayout mPanel = null;

	/**
	 * Set by finish(). It turns later cancel() calls into no-ops, so the listener hears at most
	 * one cancel.
	 */
	private boolean mFinished = false;

	public ConfirmPayView(Activity activity, IConfirmPayViewListener listener)
	{
		super(activity);
		mActivity = activity;
		mListener = listener;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// dp() multiplies by this value, so a zero density would collapse every size. 1 is used
		// instead.
		mDensity = metrics.density > 0 ? metrics.density : 1;

		// The translucent overlay is clickable and focusable, so touches do not reach the game
		// underneath, and the back key can come to dispatchKeyEvent.
		setBackgroundColor(0x99000000);
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
	}

	/**
	 * @param coupons usable coupons by number
	 * @param coins balance in coins
	 * @param payAmount price in coins
	 * @param centCoin the balance's hundredths of a coin
	 * @param payInfo what is bought
	 * @param rmbExchange coins to one yuan
	 * @param coinUnit the coins' name; empty for the default
	 */
	public void setUserPayInfo(Map<String, CouponInfo> coupons, long coins, long payAmount, long centCoin,
			String payInfo, int rmbExchange, String coinUnit)
	{
		mCoupons = coupons;
		mCoins = coins;
		mPayAmount = payAmount;
		mCentCoin = centCoin;
		mPayInfo = payInfo != null ? payInfo : "";
		mRmbExchange = rmbExchange > 0 ? rmbExchange : 10;
		mCoinUnit = TextUtils.isEmpty(coinUnit) ? "游戏币" : coinUnit;
	}

	public void showConfirmPayView(FrameLayout parent)
	{
		mParent = parent;
		showPayPanel();
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Without focus, dispatchKeyEvent would not receive the back key, and it could not cancel.
		requestFocus();
	}

	private boolean isBalanceEnough()
	{
		long couponCoin = mSelectedCoupon != null ? mSelectedCoupon.mCoin : 0;
		// The comparison is done in hundredths of a coin. For example, coins 5, cents 50, coupon 3
		// and price 9 give 500+50+300=850 against 900, so the balance is not enough and the button
		// leads to recharge.
		return mCoins * 100 + mCentCoin + couponCoin * 100 >= mPayAmount * 100;
	}

	private void showPayPanel()
	{
		LinearLayout panel = newPanel();
		panel.addView(titleBar("确认支付", R.drawable.game_player_confirmpay_close, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		}, false));

		panel.addView(row("商品", mPayInfo, null, null));
		// For example, a price of 25 with rate 10 gives "25 游戏币 (¥2.50)".
		String price = mPayAmount + " " + mCoinUnit
				+ String.format(Locale.US, " (¥%.2f)", mPayAmount / (double) mRmbExchange);
		panel.addView(row("价格", price, null, null));
		// Whole coins inside the cents are carried over. For example, coins 12 and cents 345 give
		// 12+3 and 45, shown as "15.45 游戏币". With no cents, only the integer is shown.
		String balance = mCentCoin > 0
				? String.format(Locale.US, "%d.%02d %s", mCoins + mCentCoin / 100, mCentCoin % 100, mCoinUnit)
				: mCoins + " " + mCoinUnit;
		panel.addView(row("余额", balance, TESResources.getDrawable(R.drawable.game_player_confirmpay_coin), null));

		if (mCoupons != null && mCoupons.size() > 0)
		{
			String couponText = mSelectedCoupon != null
					? mSelectedCoupon.mCouponName + " -" + mSelectedCoupon.mCoin
					: mCoupons.size() + "张可用";
			panel.addView(row(CouponItem.text(R.string.game_player_coupon_title), couponText,
					TESResources.getDrawable(R.drawable.game_player_coupon_dropdown), new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showCouponPanel();
						}
					}));
		}

		// This is fixed when the panel is built. It is still current because choosing a coupon
		// always rebuilds this panel.
		final boolean enough = isBalanceEnough();
		TextView confirm = new TextView(mActivity);
		confirm.setText(enough ? "确认支付" : "余额不足，去充值");
		confirm.setTextColor(Color.WHITE);
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		confirm.setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFF2D8CF0);
		bg.setCornerRadius(4 * mDensity);
		confirm.setBackgroundDrawable(bg);
		confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// finish() sets mFinished before the listener is told, so any later cancel()
				// returns without a second callback.
				finish();
				if (mListener != null)
				{
					// The first argument is true when the balance falls short, which means the
					// listener should send the user to recharge.
					mListener.OnConfirmPay(!enough, mSelectedCoupon);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
		lp.setMargins(dp(16), dp(12), dp(16), dp(16));
		panel.addView(confirm, lp);

		setPanel(panel);
	}

	private void showCouponPanel()
	{
		LinearLayout panel = newPanel();
		panel.addView(titleBar(CouponItem.text(R.string.game_player_coupon_title),
				R.drawable.game_player_coupon_title_back, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The back icon rebuilds the pay panel and keeps whatever coupon is
						// currently selected.
						showPayPanel();
					}
				}, true));

		CouponManagerView list = new CouponManagerView(mActivity, new CouponManagerView.ICouponSelectListener()
		{
			@Override
			public void OnSelected(String couponNO)
			{
				// An empty number clears the selection. A number that is not in the map also
				// clears it, because the map's get returns null for it.
				mSelectedCoupon = TextUtils.isEmpty(couponNO) || mCoupons == null ? null : mCoupons.get(couponNO);
				showPayPanel();
			}
		});
		// CouponManagerView.init sizes its rows from its layout params, so they are set first.
		list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(260)));
		// The current coupon number is passed in so the list can mark the coupon already chosen.
		list.init(mCoupons, mSelectedCoupon != null ? mSelectedCoupon.mCouponNo : null);
		panel.addView(list);

		TextView explanation = new TextView(mActivity);
		explanation.setText(CouponItem.text(R.string.game_player_coupon_explanation));
		explanation.setTextColor(0xFF999999);
		explanation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		explanation.setPadding(dp(16), dp(8), dp(16), dp(12));
		panel.addView(explanation);

		setPanel(panel);
	}

	private LinearLayout newPanel()
	{
		LinearLayout panel = new LinearLayout(mActivity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// Taps on the panel stay there; only taps outside it cancel.
		panel.setClickable(true);
		return panel;
	}

	private void setPanel(LinearLayout panel)
	{
		// Only one panel is a child at a time. The old panel is removed before the new one is
		// added.
		if (mPanel != null)
		{
			removeView(mPanel);
		}
		mPanel = panel;
		// The panel is pinned to the bottom at its content height. The overlay area above it stays
		// tappable and leads to cancel().
		addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private View titleBar(String title, String iconName, OnClickListener iconClick, boolean iconLeft)
	{
		FrameLayout bar = new FrameLayout(mActivity);
		TextView text = new TextView(mActivity);
		text.setText(title);
		text.setTextColor(0xFF333333);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		text.setGravity(Gravity.CENTER);
		bar.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		ImageView icon = new ImageView(mActivity);
		icon.setImageDrawable(TESResources.getDrawable(iconName));
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setOnClickListener(iconClick);
		// iconLeft puts the icon at the left, as with the coupon list's back arrow. Otherwise it
		// goes at the right, as with the close button.
		bar.addView(icon, new FrameLayout.LayoutParams(dp(48), dp(48),
				(iconLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
		return bar;
	}

	private View row(String name, String value, Drawable icon, OnClickListener click)
	{
		LinearLayout row = new LinearLayout(mActivity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(16), 0, dp(16), 0);

		TextView nameView = new TextView(mActivity);
		nameView.setText(name);
		nameView.setTextColor(0xFF999999);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// Weight 1 with zero width lets the name take all the spare width, which pushes the value
		// and icon to the right edge.
		row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView valueView = new TextView(mActivity);
		valueView.setText(value);
		valueView.setTextColor(0xFF333333);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		valueView.setGravity(Gravity.RIGHT);
		row.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (icon != null)
		{
			ImageView iconView = new ImageView(mActivity);
			iconView.setImageDrawable(icon);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(16), dp(16));
			lp.leftMargin = dp(6);
			row.addView(iconView, lp);
		}
		if (click != null)
		{
			row.setOnClickListener(click);
		}
		// The row sets its own 44dp height because the callers add it without layout params.
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
		return row;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Both the down and up events of the back key are consumed. cancel() runs only on up, so
		// one press cancels once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				cancel();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void cancel()
	{
		if (mFinished)
		{
			return;
		}
		finish();
		if (mListener != null)
		{
			mListener.OnCancelPay();
		}
	}

	private void finish()
	{
		mFinished = true;
		if (mParent != null)
		{
			mParent.removeView(this);
		}
	}

	private int dp(int value)
	{
		// The value is rounded to the nearest pixel. For example, 15dp at density 1.5 gives
		// 22.5+0.5, which is 23.
		return (int) (value * mDensity + 0.5f);
	}
}
