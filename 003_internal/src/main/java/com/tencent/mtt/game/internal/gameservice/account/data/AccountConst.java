/*
 * Shared constants for the account code: app ids used in authorization requests, token refresh
 * timing, uin type codes, token refresh result codes and trigger sources, token type bytes and
 * listener key strings. WX_APPID and QQ_FAST_LOGIN_APPID are mutable statics, so other code can
 * reassign them at runtime.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

public class AccountConst {
    //不要轻易修改下面这两个值
    public static final int AUTH_APPID_USER_CENTER = 50000; //用户中心的AppId
    public static String WX_APPID = ""; //微信AppId
    public static long QQ_FAST_LOGIN_APPID = 728024701;//用户快速登录的Appid

    /**
     * 2*60*60*1000 = 7,200,000, which is two hours if read as milliseconds.
     */
    public static final long WX_DEFAULT_TIMER = 2 * 60 * 60 * 1000;
    //微信刷新长token时间
    public static final long WX_REFRESH_TOKEN_VALIDATE_TIME = 30 * 24 * 60 * 60;

    public static final int UIN_TYPE_TENCENTUIN = 1;
    public static final int UIN_TYPE_QBID = 2;
    public static final int UIN_TYPE_QBOPENID = 3;

    /**
     * Zero means success. Failures are negative and distinguish network errors, an invalid token
     * and bad parameters.
     */
    public static final int TOKEN_REFRESH_RET_SUCC = 0;
    public static final int TOKEN_REFRESH_RET_FAIL_NET = -10001;
    public static final int TOKEN_REFRESH_RET_FAIL_INVALIDATE = -10002;
    public static final int TOKEN_REFRESH_RET_FAIL_PARAM = -10003;

    public static final int REFRESH_TOKEN_FROM_BOOT = 0;
    public static final int REFRESH_TOKEN_FROM_BUSINISS = 1;
    public static final int REFRESH_TOKEN_FROM_TIMER = 2;
    public static final int REFRESH_TOKEN_FROM_FOREGROUND = 3;

    public static final boolean LOGIN_FROM_TMS = false;

    //token类型
    public static final byte REFRESH_TOKEN_TYPE_TOKEN = 1;
    //qb_id类型
    public static final byte REFRESH_TOKEN_TYPE_QBID = 2;

    public static final String SID_LISTENER_SETTING = "sid_listener_setting";
    public static final String SID_LISTENER_ACTIVITY_HANDLER = "sid_listener_activity_handler";
    public static final String SID_LISTENER_ACCOUNT = "sid_listener_account";
}
