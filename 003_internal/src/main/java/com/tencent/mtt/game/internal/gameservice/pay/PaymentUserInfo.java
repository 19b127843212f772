/*
 * Plain holder of a payment user's id, key, signature, qua and app fields, with no logic.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

public class PaymentUserInfo {
    public String qbid;
    public String guid;
    public String qbopenid;
    public String qbopenkey;
    public String appSig;
    public String qua;
    public String appid;
}
