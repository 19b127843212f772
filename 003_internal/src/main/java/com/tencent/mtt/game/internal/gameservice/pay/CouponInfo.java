/*
 * A plain holder with public fields and no methods. Its defaults are empty strings and zeros, and
 * ConfirmPayView and CouponItem read its fields directly.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

/**
 * 代金券信息：券号、名称、规则、面值(游戏币)、有效天数、是否可叠加、状态(0 可用)、
 * 适用游戏数(0 = 全部游戏)、截止时间(秒)和当前游戏名
 */
public class CouponInfo
{
	public String mCouponNo = "";
	public String mCouponName = "";
	public String mRule = "";
	public String mCurrentGame = "";
	public int mCoin = 0;
	public int mValidDay = 0;
	public int mEnableCombined = 0;
	public int mStatus = 0;
	public int mSupportGames = 0;
	public long mDeadline = 0;
}
