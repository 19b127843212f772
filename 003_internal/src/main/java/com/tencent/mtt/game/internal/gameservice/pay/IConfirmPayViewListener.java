package com.tencent.mtt.game.internal.gameservice.pay;

/**
 * 支付确认界面的结果：取消，或确认(余额不足时 isRecharge 为 true，coupon 为选中的代金券或 null)
 */
public interface IConfirmPayViewListener
{
	public void OnCancelPay();

	public void OnConfirmPay(boolean isRecharge, CouponInfo coupon);
}
