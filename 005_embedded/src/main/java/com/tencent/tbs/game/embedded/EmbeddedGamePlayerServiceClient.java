/*
 * Bridges a game's login, token, payment and share requests to web pages loaded through the
 * framework, and answers each request through a JSON callback. Login, pay and share each wrap the
 * caller's callback, register it under a unique request code, and put that code in the query
 * string of a configured page. The host later calls onResult with the same code, which delivers
 * the answer and removes the entry. fireAllCallbacks cancels everything still pending, and
 * getWaitingStatus reports whether a pay or login is outstanding. Token and account queries are
 * answered synchronously from the framework's stored TokenInfo; in token-launch mode a missing or
 * unrefreshable token shows a dialog that finishes the framework.
 */
package com.tencent.tbs.game.embedded;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.tbs.common.config.Configuration;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.tbs.common.ui.dialog.interfaces.TBSDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedGamePlayerServiceClient implements IGamePlayerDefaultServiceClient {
    private static final String TAG = "EmbeddedGamePlayerServiceClient";

    /**
     * Page defaults; the constructor replaces each one with the matching setting whenever that
     * setting is non-empty.
     */
    private static final String URL_LOGIN_DEFAULT = "https://res.gamehost.example/html5game/qbapi/login.html";
    private static final String URL_MIDAS_DEFAULT = "https://res.gamehost.example/html5game/qbapi/midasPay.html";
    private static final String URL_SHARE_DEFAULT = "https://res.gamehost.example/html5game/qbapi/shareMiddle.html";

    /**
     * Returned as is by getHostMidasOfferId.
     */
    private static final String MIDAS_OFFER_ID = "YOUR_MIDAS_OFFER_ID";
    /**
     * getHostMidasPf picks this value for login type "qq" in any letter case; every other value,
     * null included, gets the second one.
     */
    private static final String MIDAS_PF_QQ = "qq_m_qq-2001-html5-2011-h5sdk";
    private static final String MIDAS_PF_WX = "wx_m_wx-2001-html5-2011-h5sdk";

    private EmbeddedGameFramework mFramework = null;
    private Context mApp = null;
    private Handler mHandler = null;
    /**
     * Pending requests keyed by request code. Every access goes through a synchronized method of
     * this instance, and entries leave the map only through onResult or fireAllCallbacks.
     */
    private Map<String, RequestCallback> mCallbacks = new HashMap<String, RequestCallback>();

    private String mLoginUrl = URL_LOGIN_DEFAULT;
    private String mPayUrl = URL_MIDAS_DEFAULT;
    private String mShareUrl = URL_SHARE_DEFAULT;

    /**
     * One pending request: its code, the wrapped callback, and its kind, which getWaitingStatus
     * reads. This class registers only login, pay and share kinds; REQ_TYPE_CUSTOM is used only to
     * route unmatched results in onResult.
     */
    static class RequestCallback {
        public static final int REQ_TYPE_NONE = 0;
        public static final int REQ_TYPE_LOGIN = 1;
        public static final int REQ_TYPE_PAY = 2;
        public static final int REQ_TYPE_SHARE = 3;
        public static final int REQ_TYPE_CUSTOM = 100;

        String mReqCode;
        ValueCallback<JSONObject> mCallback;
        int mType;
    }

    public EmbeddedGamePlayerServiceClient(EmbeddedGameFramework framework) {
        mFramework = framework;
        // The application context is kept, and it stays null when the framework has no context.
        mApp = mFramework.getContext() != null ? mFramework.getContext().getApplicationContext() : null;
        // Bound to the main looper so exitAtPreExistTicketInvalid can show its dialog whatever
        // thread the call arrives on.
        mHandler = new Handler(Looper.getMainLooper());

        // A null or empty setting leaves the default URL in place; the same holds for the pay and
        // share URLs below.
        String loginUrl = PublicSettingManager.getInstance(mApp).getTbsGameFwLoginUrl();
        if (!TextUtils.isEmpty(loginUrl)) {
            mLoginUrl = loginUrl;
        }

        String payUrl = PublicSettingManager.getInstance(mApp).getTbsGameFwPayUrl();
        if (!TextUtils.isEmpty(payUrl)) {
            mPayUrl = payUrl;
        }

        String shareUrl = PublicSettingManager.getInstance(mApp).getTbsGameFwShareUrl();
        if (!TextUtils.isEmpty(shareUrl)) {
            mShareUrl = shareUrl;
        }
    }

    /**
     * The code is the current time in milliseconds, incremented until it is unused. For example,
     * two requests at the same millisecond T get codes T and T+1. A null callback registers
     * nothing and returns "", and onResult ignores empty codes.
     */
    private synchronized String addCallback(ValueCallback<JSONObject> callback, int type) {
        String reqCode = "";
        if (null == callback)
            return reqCode;

        long code = System.currentTimeMillis();
        while (mCallbacks.containsKey(String.valueOf(code))) {
            code++;
        }
        reqCode = String.valueOf(code);
        RequestCallback rc = new RequestCallback();
        rc.mType = type;
        rc.mCallback = callback;
        rc.mReqCode = String.valueOf(reqCode);
        mCallbacks.put(String.valueOf(reqCode), rc);
        return reqCode;
    }

    /**
     * Every pending callback receives the same JSONObject carrying RET_CANCEL. The map is then
     * cleared, so a later onResult for any of those codes finds no entry.
     */
    public synchronized void fireAllCallbacks() {
        JSONObject rsp = new JSONObject();
        try {
            rsp.put("result", GameResultCode.RET_CANCEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Collection<RequestCallback> cbs = mCallbacks.values();
        for (RequestCallback cb : cbs) {
            if (cb != null && cb.mCallback != null) {
                cb.mCallback.onReceiveValue(rsp);
            }
        }
        mCallbacks.clear();
    }

    // The first pending pay or login request found decides the status.
    public synchronized int getWaitingStatus() {
        // Stays REQ_TYPE_NONE when nothing is pending or only share requests are. HashMap
        // iteration order is unspecified, so when both a pay and a login are pending, either kind
        // may be returned.
        int waiting = RequestCallback.REQ_TYPE_NONE;
        Collection<RequestCallback> cbs = mCallbacks.values();
        for (RequestCallback cb : cbs) {
            if (cb == null)
                continue;

            if (cb.mType == RequestCallback.REQ_TYPE_PAY) {
                waiting = RequestCallback.REQ_TYPE_PAY;
                break;
            } else if (cb.mType == RequestCallback.REQ_TYPE_LOGIN) {
                waiting = RequestCallback.REQ_TYPE_LOGIN;
                break;
            }
        }
        return waiting;
    }

    /**
     * Delivers a page's answer to the request registered under reqCode. A nonzero result or null
     * data is replaced by a fresh object, so the callback then sees only result and msg. On
     * success, the page's fields pass through with result and msg added. An unmatched code is
     * passed to the framework only when reqType is REQ_TYPE_CUSTOM; any other unmatched result is
     * dropped.
     */
    public synchronized void onResult(String reqCode, int result, int reqType, JSONObject rspData) {
        if (!TextUtils.isEmpty(reqCode) && mCallbacks.containsKey(reqCode)) {
            RequestCallback rc = mCallbacks.get(reqCode);
            if (rc != null && rc.mCallback != null) {
                if (reqCode.equals(rc.mReqCode)) {
                    if (result != 0 || rspData == null) {
                        rspData = new JSONObject();
                    }
                    try {
                        rspData.put("result", result);
                        rspData.put("msg", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rc.mCallback.onReceiveValue(rspData);
                }
            }
            // Removal happens even when the stored entry has no callback, so each code is answered
            // at most once.
            mCallbacks.remove(reqCode);
        } else if (reqType == RequestCallback.REQ_TYPE_CUSTOM && mFramework != null) {
            mFramework.handleCustomResult(result, rspData);
        }
    }

    @Override
    public void doLogin(String loginType, final ValueCallback<JSONObject> callback) {
        // In token-launch mode login is answered at once from the stored TokenInfo, and no page is
        // loaded.
        if (mFramework.mLaunchType == EmbeddedGameFramework.TYPE_LAUNCH_WITH_TOKEN) {
            if (mFramework.mTokenInfo != null) {
                JSONObject rsp = mFramework.mTokenInfo.toJson();
                try {
                    rsp.put("result", GameResultCode.RET_SUCCESS);
                    rsp.put("msg", "OK");
                } catch (JSONException e) {
                }
                callback.onReceiveValue(rsp);
            } else {
                JSONObject rsp = new JSONObject();
                try {
                    rsp.put("result", GameResultCode.RET_FAILED);
                    rsp.put("msg", "No TokenInfo");
                } catch (JSONException e) {
                }
                callback.onReceiveValue(rsp);

                // The failure is reported first, then the dialog is posted; its only button
                // finishes the framework.
                exitAtPreExistTicketInvalid();
            }
        } else {
            // In other launch modes, this wrapper is registered as a login request and the login
            // page is loaded; it runs when onResult delivers the page's answer.
            ValueCallback<JSONObject> cb = new ValueCallback<JSONObject>() {
                @Override
                public void onReceiveValue(JSONObject resp) {
                    JSONObject rsp = new JSONObject();
                    try {
                        // A cancel or failure from the login page keeps its code.
                        int code = resp != null ? resp.optInt("result", GameResultCode.RET_FAILED) : GameResultCode.RET_FAILED;
                        // A success code is first recorded as RET_FAILED, and it is overwritten
                        // with the page's result only after every required field has been read and
                        // TokenInfo stored. If getInt or getString throws, the caller therefore
                        // sees a failure. Example: a cancel reaches here with only result and msg,
                        // because onResult rebuilt the object, so getInt("loginType") throws and
                        // the caller gets the cancel code.
                        rsp.put("result", code == GameResultCode.RET_SUCCESS ? GameResultCode.RET_FAILED : code);
                        rsp.put("msg", "callback is null");

                        if (resp != null) {
                            rsp.put("loginType", resp.getInt("loginType"));
                            rsp.put("uin", resp.getString("uin"));
                            rsp.put("token", resp.getString("token"));
                            rsp.put("tokenType", resp.optInt("tokenType"));
                            rsp.put("refreshToken", resp.optString("refreshToken"));
                            rsp.put("avatar", resp.getString("avatar"));
                            rsp.put("nickName", resp.getString("nickName"));

                            // From here on, getExistAccount, getToken and getHostAppId answer from
                            // this new TokenInfo.
                            mFramework.mTokenInfo = mFramework.new TokenInfo(resp);
                            rsp.put("result", resp.optString("result", ""));
                            rsp.put("msg", "OK");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onReceiveValue(rsp);
                }
            };
            String reqCode = addCallback(cb, RequestCallback.REQ_TYPE_LOGIN);

            loadAuthUrl(loginType, reqCode);
        }
    }

    @Override
    public void getExistAccount(String loginType, ValueCallback<JSONObject> callback) {
        JSONObject rsp = new JSONObject();
        try {
            // Matches only when the stored login type equals the numeric form of loginType ("wx"
            // is 2, "qq" is 1, anything else is -1).
            if (mFramework.mTokenInfo != null && convertLoginType(loginType) == mFramework.mTokenInfo.loginType) {
                rsp = mFramework.mTokenInfo.toJson();
                rsp.put("result", GameResultCode.RET_SUCCESS);
            } else {
                rsp.put("result", GameResultCode.RET_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onReceiveValue(rsp);
    }

    @Override
    public void getToken(String loginType, String uin, ValueCallback<JSONObject> callback) {
        JSONObject rsp = new JSONObject();
        try {
            // The token is returned only for the same login type and a non-empty uin equal to the
            // stored one.
            if (mFramework.mTokenInfo != null && convertLoginType(loginType) == mFramework.mTokenInfo.loginType
                    && !TextUtils.isEmpty(uin) && uin.equals(mFramework.mTokenInfo.uin)) {
                rsp.put("token", mFramework.mTokenInfo.token);
                rsp.put("tokenType", mFramework.mTokenInfo.tokenType);
                rsp.put("result", GameResultCode.RET_SUCCESS);
            } else {
                rsp.put("result", GameResultCode.RET_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onReceiveValue(rsp);
    }

    @Override
    public void refreshToken(String loginType, String uin, ValueCallback<JSONObject> callback) {
        JSONObject rsp = new JSONObject();
        try {
            // No refresh is attempted; the caller is always told to log in again.
            rsp.put("result", GameResultCode.RET_NEED_RELOGIN);
            rsp.put("token", "");
            rsp.put("msg", "Not Supported, Need Relogin");
        } catch (JSONException e) {
        }
        callback.onReceiveValue(rsp);

        // In token-launch mode there is no login page to fall back on, so the exit dialog follows.
        if (mFramework.mLaunchType == EmbeddedGameFramework.TYPE_LAUNCH_WITH_TOKEN) {
            exitAtPreExistTicketInvalid();
        }
    }

    @Override
    public String getHostAppId(String loginType) {
        // Returns an empty string when no token is stored or the login type differs.
        return mFramework.mTokenInfo != null && convertLoginType(loginType) == mFramework.mTokenInfo.loginType
                ? mFramework.mTokenInfo.appid : "";
    }

    @Override
    public boolean doOpenUrl(String url) {
        return mFramework.doOpenUrl(url);
    }

    @Override
    public String getHostMidasOfferId() {
        return MIDAS_OFFER_ID;
    }

    @Override
    public String getHostMidasPf(String loginType) {
        return "qq".equalsIgnoreCase(loginType) ? MIDAS_PF_QQ : MIDAS_PF_WX;
    }

    @Override
    public boolean getHostMidasSupport() {
        return true;
    }

    @Override
    public void doPayMidasOrder(final String loginType, final String uin, String accessToken, String tokenUrl, boolean isTestEnv, ValueCallback<JSONObject> callback) {
        // Copies the page's result, as a string, into the reply, then clears the framework's
        // cookies once the caller has been notified.
        final ValueCallback<JSONObject> cb = new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject resp) {
                JSONObject rsp = new JSONObject();
                try {
                    rsp.put("result", GameResultCode.RET_FAILED);
                    rsp.put("msg", "callback is null");
                    if (resp != null) {
                        rsp.put("result", resp.getString("result"));
                        rsp.put("msg", "OK");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onReceiveValue(rsp);
                mFramework.cleanCookies();
            }
        };
        // Registered before the page loads so the code can go into its query string.
        final String reqCode = addCallback(cb, RequestCallback.REQ_TYPE_PAY);

        // getToken answers synchronously, so the pay page loads within this call. When the lookup
        // fails, the token is "" and the key cookie carries an empty value.
        getToken(loginType, uin, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject resp) {
                String token = resp.optString("token", "");
                List<String> cookie = new ArrayList<String>();
                String login_id = "";
                String login_type = "";
                if ("qq".equals(loginType)) {
                    login_id = String.format("qqopenid=%s;domain=qq.com", uin);
                    login_type = String.format("qqopenkey=%s;domain=qq.com", token);
                } else {
                    login_id = String.format("wxopenid=%s;domain=qq.com", uin);
                    login_type = String.format("wxopenkey=%s;domain=qq.com", token);
                }
                cookie.add(login_id);
                cookie.add(login_type);
                // The openid and openkey cookies are set before the pay page loads.
                mFramework.setCookies("http://qq.com/", cookie);
                // tokenUrl is URL-encoded into params. For example:
                // platform=adr&paytype=midas&reqCode=T&pf=...&params=<encoded tokenUrl>.
                String url = String.format("platform=adr&paytype=midas&reqCode=%s&pf=%s&params=%s", reqCode, getHostMidasPf(loginType), UrlUtils.encode(tokenUrl));

                if (isTestEnv)
                    url += "&sandbox=1";

                mFramework.loadUrl(mPayUrl + "?" + url);
            }
        });
    }

    @Override
    public boolean getHostWxPaySupport() {
        // True only when the host's package name matches, in any letter case.
        return "com.tencent.mm".equalsIgnoreCase(mApp.getApplicationContext().getPackageName());
    }

    @Override
    public void doPayWxPayOrder(String prepayId, String reqCode, boolean isTestEnv, ValueCallback<JSONObject> callback) {
        ValueCallback<JSONObject> cb = new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject resp) {
                JSONObject rsp = new JSONObject();
                try {
                    rsp.put("result", GameResultCode.RET_FAILED);
                    rsp.put("msg", "callback is null");
                    if (resp != null) {
                        rsp.put("result", resp.getString("result"));
                        rsp.put("msg", "OK");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onReceiveValue(rsp);
            }
        };
        // onResult must be called with this generated code. The caller's reqCode is only sent to
        // the page as the url parameter.
        String wxCode = addCallback(cb, RequestCallback.REQ_TYPE_PAY);

        String url = String.format("platform=adr&paytype=wx&reqCode=%s&prepayId=%s&url=%s", wxCode, prepayId, UrlUtils.encode(reqCode));

        if (isTestEnv)
            url += "&sandbox=1";

        // A configuration flag decides whether the pay page loads in the background or in the
        // foreground.
        if (Configuration.getInstance(mApp).isGameEmbeddedFrameworkLoadWxpayBackground()) {
            mFramework.loadUrlBackground(mPayUrl + "?" + url);
        } else {
            mFramework.loadUrl(mPayUrl + "?" + url);
        }
    }

    @Override
    public void doShare(String shareUrl, String imageUrl, String title, String description, final int toApp, ValueCallback<JSONObject> callback) {
        ValueCallback<JSONObject> cb = new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject resp) {
                JSONObject rsp = new JSONObject();
                try {
                    if (resp == null) {
                        rsp.put("result", GameResultCode.RET_FAILED);
                        rsp.put("msg", "callback is null");
                    } else {
                        // On success, the reply carries toApp (-1 when absent); otherwise it
                        // carries errorCode (0 when absent, the optInt default).
                        int result = resp.optInt("result", GameResultCode.RET_FAILED);
                        rsp.put("result", result);
                        if (result == GameResultCode.RET_SUCCESS) {
                            rsp.put("toApp", resp.optInt("toApp", -1));
                        } else {
                            rsp.put("errorCode", resp.optInt("errorCode"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onReceiveValue(rsp);
            }
        };
        String reqCode = addCallback(cb, RequestCallback.REQ_TYPE_SHARE);

        // plat is set by the host's package name and stays empty for any other host or a null
        // context.
        String plat = "";
        if (mApp != null) {
            String packageName = mApp.getApplicationInfo().packageName;
            if ("com.tencent.mm".equals(packageName)) {
                plat = "TBS-WX";
            } else if ("com.tencent.mobileqq".equals(packageName)) {
                plat = "TBS-QQ";
            }
        }
        // Every caller-supplied text is URL-encoded; reqCode, plat and toApp are sent as they are.
        mFramework.loadUrl(mShareUrl + String.format("?reqCode=%s&plat=%s&to_app=%s&url=%s&title=%s&desc=%s&image_url=%s", String.valueOf(reqCode), plat, String.valueOf(toApp), UrlUtils.encode(shareUrl), UrlUtils.encode(title), UrlUtils.encode(description), UrlUtils.encode(imageUrl)));
    }

    @Override
    public void doSharePicture(String shareUrl, String imageUrl, String title, String description, final int toApp, ValueCallback<JSONObject> callback) {
        // A picture share uses the same page and parameters as a link share.
        doShare(shareUrl, imageUrl, title, description, toApp, callback);
    }

    @Override
    public boolean isGameShortcutExist(String uin) {
        // Shortcuts are not supported: both checks return false, and doCreateShortcut never
        // invokes its callback.
        return false;
    }

    @Override
    public boolean canCreateShortcut() {
        return false;
    }

    @Override
    public void doCreateShortcut(String uin, Bitmap pic, String title, ValueCallback<JSONObject> callback) {
    }

    private void loadAuthUrl(String loginType, String reqCode) {
        // gameId and channel are inserted without encoding, and loginType is sent in numeric form.
        String params = String.format("reqCode=%s&loginType=%s&gameId=%s&ch=%s", reqCode, convertLoginType(loginType), mFramework.mGameId, mFramework.mChannel);
        mFramework.loadUrl(mLoginUrl + "?" + params);
    }

    /**
     * Case-insensitive; a null or unknown value gives -1.
     */
    private int convertLoginType(String loginType) {
        int type = -1;
        if ("wx".equalsIgnoreCase(loginType)) {
            type = 2;
        } else if ("qq".equalsIgnoreCase(loginType)) {
            type = 1;
        }
        return type;
    }

    private void exitAtPreExistTicketInvalid() {
        // Posted to the main looper because the dialog must be built there. It uses the
        // framework's context, has no title, and its OK button finishes the framework.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TBSDialogBuilder builder = new TBSDialogBuilder(mFramework.getContext());
                builder.setMessage(TESResources.getString("game_player_exit_at_pre_token_invalid_tip"));
                builder.setTitle(null);
                builder.setPositiveButton(mFramework.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFramework.finish();
                    }
                });
                builder.show();
            }
        });
    }
}
