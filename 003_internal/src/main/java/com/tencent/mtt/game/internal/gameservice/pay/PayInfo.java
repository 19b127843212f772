/*
 * Plain holder of payment info, amount and item fields, with no logic.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

public class PayInfo {
    public String payinfo;
    public int payamount;
    public String payItem;
}
