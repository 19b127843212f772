/*
 * init classifies the coupon by its game count and prepares the value, scope and deadline texts.
 * onDraw then paints the background, those texts and the check mark from that prepared state and
 * from isSelected(). setSelected triggers a redraw, so selection can change after init. The size
 * comes from the constructor or, when that is not positive, from the parent's measure spec. The
 * static text and format helpers return an empty string or a plain fallback when a resource string
 * is missing, and ConfirmPayView uses them too.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.game.internal.gameservice.resource.R;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 代金券列表的一行：左边面值，右边名称、适用范围和有效期，最右是选中标记。
 * 适用游戏数 1 为专用券，大于 1 为多游戏券，0 为通用券，三种各有底图和文字颜色。
 */
public class CouponItem extends View
{
	/**
	 * The kind is chosen in init. It picks both the background drawable and the text colour.
	 */
	private static final int KIND_GENERAL = 0;
	private static final int KIND_MULTIPLE = 1;
	private static final int KIND_DEDICATED = 2;

	/**
	 * This stays null until init. onDraw then draws an empty name but still draws the other parts.
	 */
	public CouponInfo mCouponInfo = null;

	/**
	 * A zero or negative width or height means onMeasure takes that size from the measure spec
	 * instead.
	 */
	private int mWidth;
	private int mHeight;
	private float mDensity;
	private int mKind = KIND_GENERAL;

	private String mCoinText = "";
	private String mDescText = "";
	private String mDeadlineText = "";

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CouponItem(Context context, int width, int height, float density)
	{
		super(context);
		mWidth = width;
		mHeight = height;
		mDensity = density > 0 ? density : 1;
	}

	public void init(CouponInfo info)
	{
		mCouponInfo = info;
		if (info == null)
		{
			return;
		}
		// For example, a count of 1 gives the dedicated text with the current game's name, 3 gives
		// the multiple-game text with 3, and 0 or a negative count gives the general text.
		if (info.mSupportGames == 1)
		{
			mKind = KIND_DEDICATED;
			mDescText = format(R.string.game_player_coupon_desc_dedicated, info.mCurrentGame);
		} else if (info.mSupportGames > 1)
		{
			mKind = KIND_MULTIPLE;
			mDescText = format(R.string.game_player_coupon_desc_multiple, info.mSupportGames);
		} else
		{
			mKind = KIND_GENERAL;
			mDescText = text(R.string.game_player_coupon_desc_general);
		}
		mCoinText = String.valueOf(info.mCoin);
		// The deadline is in seconds and Date needs milliseconds, hence the ×1000. The day is
		// formatted in the device's default time zone.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(info.mDeadline * 1000));
		mDeadlineText = format(R.string.game_player_coupon_deadline, date);
		invalidate();
	}

	public boolean getSelected()
	{
		return isSelected();
	}

	@Override
	public void setSelected(boolean selected)
	{
		// invalidate makes onDraw repaint the background and mark for the new state.
		super.setSelected(selected);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = mWidth > 0 ? mWidth : MeasureSpec.getSize(widthMeasureSpec);
		int height = mHeight > 0 ? mHeight : MeasureSpec.getSize(heightMeasureSpec);
		// resolveSize keeps the parent's limit. For example, a preset width of 600 under AT_MOST
		// 500 measures as 500.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		boolean selected = isSelected();

		canvas.drawColor(TESResources.getColor(selected ? R.color.game_coupon_select_bg_color
				: R.color.game_coupon_normal_bg_color));

		int padding = TESResources.getDimensionPixelSize(R.dimen.game_coupon_bkg_padding);
		Drawable bg = TESResources.getDrawable(backgroundName(selected));
		if (bg != null)
		{
			bg.setBounds(padding, padding, width - padding, height - padding);
			bg.draw(canvas);
		}

		int kindColor = TESResources.getColor(textColorName());
		int titleWidth = TESResources.getDimensionPixelSize(R.dimen.game_coupon_title_width);
		// When the dimension resolves to zero or less, the value column falls back to 80dp.
		if (titleWidth <= 0)
		{
			titleWidth = (int) (80 * mDensity);
		}

		// 面值
		mPaint.setColor(kindColor);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextSize(TESResources.getDimensionPixelSize(R.dimen.game_coupon_title_text_size));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The value is centred horizontally in the left column and vertically in the item.
		canvas.drawText(mCoinText, padding + titleWidth / 2, baseline(height / 2), mPaint);

		// 名称、适用范围、有效期
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextSize(14 * mDensity);
		float left = padding + titleWidth + 8 * mDensity;
		// The name, scope and deadline are centred at a quarter, a half and three quarters of the
		// height.
		canvas.drawText(mCouponInfo != null ? mCouponInfo.mCouponName : "", left, baseline(height / 4), mPaint);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(11 * mDensity);
		canvas.drawText(mDescText, left, baseline(height / 2), mPaint);
		canvas.drawText(mDeadlineText, left, baseline(height * 3 / 4), mPaint);

		// 选中标记
		Drawable mark = TESResources.getDrawable(selected ? R.drawable.game_player_coupon_selected
				: R.drawable.game_player_coupon_unselected);
		if (mark != null)
		{
			int size = (int) (20 * mDensity);
			// The mark's right edge sits 12dp inside the padding, and the mark is centred
			// vertically.
			int right = width - padding - (int) (12 * mDensity);
			int top = (height - size) / 2;
			mark.setBounds(right - size, top, right, top + size);
			mark.draw(canvas);
		}
	}

	private float baseline(int centerY)
	{
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative and descent is positive, so subtracting half their sum centres the
		// glyph box on centerY. For example, ascent −28 and descent 8 move the baseline 10px below
		// centerY.
		return centerY - (fm.ascent + fm.descent) / 2;
	}

	private String backgroundName(boolean selected)
	{
		switch (mKind)
		{
			case KIND_DEDICATED:
				return selected ? R.drawable.game_player_coupon_highlight_bg_dedicated : R.drawable.game_player_coupon_bg_dedicated;
			case KIND_MULTIPLE:
				return selected ? R.drawable.game_player_coupon_highlight_bg_multiple : R.drawable.game_player_coupon_bg_multiple;
			default:
				return selected ? R.drawable.game_player_coupon_highlight_bg_general : R.drawable.game_player_coupon_bg_general;
		}
	}

	private String textColorName()
	{
		switch (mKind)
		{
			case KIND_DEDICATED:
				return R.color.game_coupon_dedicate_text_color;
			case KIND_MULTIPLE:
				return R.color.game_coupon_mutiple_text_color;
			default:
				return R.color.game_coupon_general_text_color;
		}
	}

	static String text(String name)
	{
		String text = TESResources.getString(name);
		return text != null ? text : "";
	}

	static String format(String name, Object arg)
	{
		String pattern = TESResources.getString(name);
		if (pattern == null)
		{
			// Without a pattern, the bare argument is shown, such as the game count or the date.
			return String.valueOf(arg);
		}
		return String.format(pattern, arg);
	}
}
