/*
 * Hosts an embedded game player inside the activity of an existing web view, starts games on
 * request, passes login and payment results back to the player, and switches between the game and
 * ordinary web pages. createInstance builds the object and returns it only when the web view's
 * context is an Activity. run then checks the game id against an allow list, creates a fresh
 * service client and player view, and starts the game. Most state changes are posted to a
 * main-looper Handler, so the pending-result queue and the listener list are touched in posting
 * order on the main thread. Web view notifications, screen-mode changes and pause/resume decide
 * whether results go straight to the client or wait in a queue.
 */
package com.tencent.tbs.game.embedded;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mtt.game.export.GamePlayerEngine;
import com.tencent.mtt.game.export.GamePlayerView;
import com.tencent.mtt.game.export.GameRuntimeEnv;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerDefaultService;
import com.tencent.mtt.game.export.IGamePlayerManager;
import com.tencent.mtt.game.export.IGamePlayerMinButtonClickListener;
import com.tencent.mtt.game.export.IGamePlayerScreenChangeListener;
import com.tencent.mtt.game.export.IGamePlayerViewClient;
import com.tencent.mtt.game.export.utils.info.GameInfo;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.jsApi.export.IWebviewNotifyListener;
import com.tencent.tbs.common.baseinfo.TbsUserInfo;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.tbs.common.stat.TbsStatDataManager;
import com.tencent.tbs.common.ui.dialog.interfaces.TBSDialog;
import com.tencent.tbs.common.ui.dialog.interfaces.TBSDialogBuilder;
import com.tencent.tbs.tbsshell.WebCoreProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedGameFramework implements IGamePlayerViewClient,
        IWebviewNotifyListener, IGamePlayerMinButtonClickListener,
        IGamePlayerScreenChangeListener {
    private final static String TAG = "EmbeddedGameFramework";
    private GamePlayerView mGamePlayerView = null;
    private IX5WebViewBase mWebView = null;
    private Activity mActivity = null;
    private EmbeddedGamePlayerServiceClient mClientInHost = null;
    /**
     * Caller-owned list of web view listeners. The framework adds itself when a game launches and
     * removes itself when the player closes, and both changes are posted to the main thread.
     */
    private List<IWebviewNotifyListener> mListeners = null;
    private IGamePlayerDefaultService mGameService = null;
    private Handler mHandler = null;

    public static final int TYPE_LAUNCH_WITH_TOKEN = 0;
    public static final int TYPE_LAUNCH_WITHOUT_TOKEN = 1;
    /**
     * Set from the type argument of each launch. Only TYPE_LAUNCH_WITH_TOKEN makes run parse
     * accountInfo into mTokenInfo.
     */
    public int mLaunchType = TYPE_LAUNCH_WITHOUT_TOKEN;
    public TokenInfo mTokenInfo = null;
    public String mGameId = "";
    public String mChannel = "";
    public String mExitUrl = "";
    /**
     * While false, onResult queues results in mPendingResult instead of delivering them. onPause
     * clears it, and onResume and run set it.
     */
    private boolean mActivityIsOnTop = false;
    private List<JsResult> mPendingResult = new ArrayList<EmbeddedGameFramework.JsResult>();

    private com.tencent.tbs.common.ui.dialog.interfaces.TBSDialog mConfirmDialog = null;

    /**
     * Construction failures, such as a null web view, are only printed. In that case mActivity
     * stays null, so canCreateGamePlayer returns false and createInstance discards the object. The
     * statistics load runs either way.
     */
    public EmbeddedGameFramework(IX5WebViewBase webView, ArrayList<IWebviewNotifyListener> list) {
        try {
            mWebView = webView;
            if (mWebView.getView().getContext() instanceof Activity) {
                mActivity = (Activity) mWebView.getView().getContext();
            }
            mListeners = list;
            mHandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TbsStatDataManager.getTBSStatManager().load();
    }

    public static EmbeddedGameFramework createInstance(Object webView, ArrayList<IWebviewNotifyListener> list) {
        if (webView != null && webView instanceof IX5WebViewBase) {
            EmbeddedGameFramework embeddedGamePlayerFramework = new EmbeddedGameFramework(
                    (IX5WebViewBase) webView, list);
            if (embeddedGamePlayerFramework.canCreateGamePlayer()) {
                return embeddedGamePlayerFramework;
            }
        }
        return null;
    }

    public void finish() {
        if (mGamePlayerView != null) {
            mGamePlayerView.exit();
        }
    }

    /**
     * Dereferences mGamePlayerView without a check, so it assumes a player view was created with
     * the client in run. It switches to screen mode 1 before firing the client's callbacks.
     */
    private void doCancelOperation() {
        if (mClientInHost != null) {
            mGamePlayerView.swichScreenMode(1);
            mClientInHost.fireAllCallbacks();
        }
    }

    @Override
    public void onMinButtonClick(int screenMode) {
        if (mClientInHost != null) {
            int waitingStatus = mClientInHost.getWaitingStatus();
            if (waitingStatus != EmbeddedGamePlayerServiceClient.RequestCallback.REQ_TYPE_LOGIN && waitingStatus != EmbeddedGamePlayerServiceClient.RequestCallback.REQ_TYPE_PAY) {
                doCancelOperation();
            } else {
                String message = "";
                String confirmText = "";
                String cancelText = "";
                if (waitingStatus == EmbeddedGamePlayerServiceClient.RequestCallback.REQ_TYPE_LOGIN) {
                    message = TESResources.getString("game_player_restore_at_login_dialog_title");
                    confirmText = TESResources.
                            getString("game_player_restore_at_login_dialog_confirm");
                    cancelText = TESResources.
                            getString("game_player_restore_at_login_dialog_cancel");
                } else if (waitingStatus == EmbeddedGamePlayerServiceClient.RequestCallback.REQ_TYPE_PAY) {
                    message = TESResources.getString("game_player_restore_at_pay_dialog_title");
                    confirmText = TESResources.getString("game_player_restore_at_pay_dialog_confirm");
                    cancelText = TESResources.getString("game_player_restore_at_pay_dialog_cancel");
                }

                mConfirmDialog = new com.tencent.tbs.common.ui.dialog.interfaces.TBSDialogBuilder(
                        mActivity).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doCancelOperation();
                        }
                    }).setNegativeButton(cancelText, null).setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cleared here so onScreenChanged does not try to cancel a
                                    // dialog that is already gone.
                                    mConfirmDialog = null;
                                }
                            }).setMessage(message).create();

                mConfirmDialog.setCanceledOnTouchOutside(true);
                mConfirmDialog.show();
            }
        }
    }


    public boolean canCreateGamePlayer() {
        if (mActivity != null) {
            return true;
        }

        return false;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Must run after mClientInHost is set, because that client is handed to the default game
     * service created below. showGamePlayer is called once the view exists, but its screen switch
     * is posted and runs later on the main thread.
     */
    void initGamePlayerView() {
        Context ctx = mWebView.getView().getContext();
        GameRuntimeEnv runtimeEnv = new GameRuntimeEnv(ctx);
        // Environment mode 1 is passed through unchanged to the runtime environment.
        runtimeEnv.setEnvMode(1);
        IGamePlayerManager manager = GamePlayerEngine.getInstance().getGamePlayerManager();
        mGamePlayerView = GamePlayerEngine.getInstance().getGamePlayerManager()
                .createGamePlayerView(ctx, runtimeEnv);
        showGamePlayer();
        mGamePlayerView.setGamePlayerViewClient(this);

        mGameService = manager
                .createGamePlayerDefaultService(mActivity, mClientInHost);
        mGamePlayerView.setGamePlayerService(mGameService);
        mGamePlayerView.setMinButtonClickListener(this);
        mGamePlayerView.setScreenChangedListener(this);
    }

    public Context getContext() {
        return mActivity;
    }

    public void run(String gameId, int type, String accountInfo, String ch, String customData,
                    String exitUrl) {
        // Relaunching the game that is already running only re-shows it and fires pending
        // callbacks, with no new player. An empty or null id never matches and goes through the
        // allow-list check. onDestroy resets mGameId to "", so a closed game starts over in full.
        if (!TextUtils.isEmpty(gameId) && gameId.equals(mGameId)) {
            showGamePlayer();
            if (mClientInHost != null) {
                mClientInHost.fireAllCallbacks();
            }
        } else {
            if (!verifyGameId(gameId)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                mActivity,
                                TESResources
                                        .getString("game_player_game_blocked_by_whilelist_tip"),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // The whole launch runs later on the main thread. mGameId and the other fields are
                // updated only at its end, after mGamePlayerView.run.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(); // 清一下上次的连接状态
                        mClientInHost = new EmbeddedGamePlayerServiceClient(
                                EmbeddedGameFramework.this);
                        // Registered after the removal that finish() may have posted, and once.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mListeners.contains(EmbeddedGameFramework.this)) {
                                    mListeners.add(EmbeddedGameFramework.this);
                                }
                            }
                        });
                        initGamePlayerView();
                        mActivityIsOnTop = true;
                        mLaunchType = type;
                        // If accountInfo is not valid JSON, the exception is printed and
                        // mTokenInfo keeps whatever value it had before. Missing keys fall back to
                        // the opt defaults, such as 0 or "".
                        if (mLaunchType == TYPE_LAUNCH_WITH_TOKEN && accountInfo != null) {
                            TokenInfo tokenInfo = new TokenInfo();
                            try {
                                JSONObject json = new JSONObject(accountInfo);
                                tokenInfo.loginType = json.optInt("loginType", 0);
                                tokenInfo.uin = json.optString("uin");
                                tokenInfo.token = json.optString("token");
                                tokenInfo.tokenType = json.optInt("tokenType");
                                tokenInfo.avatar = json.optString("avatar");
                                tokenInfo.nickName = json.optString("nickName");
                                tokenInfo.appid = json.optString("appid");
                                mTokenInfo = tokenInfo;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        GameStartInfo info = new GameStartInfo();
                        info.gameId = gameId;
                        info.ch = ch;
                        info.customData = customData;
                        mGamePlayerView.run(info);
                        mGameId = gameId;
                        mChannel = ch;
                        mExitUrl = exitUrl;
                    }
                });
            }
        }
    }

    /**
     * Clears the per-game session state. mExitUrl is kept, and if it is non-empty the web view
     * navigates there straight away on the calling thread.
     */
    public void onDestroy() {
        mClientInHost = null;
        mTokenInfo = null;
        mGameId = "";
        mChannel = "";
        if (!TextUtils.isEmpty(mExitUrl)) {
            mWebView.loadUrl(mExitUrl);
        }
    }

    public void onResume() {
        // Does nothing until onScreenChanged has reported mode 1, because mScreenMode starts at 0.
        if (mScreenMode == 1 &&
                mClientInHost != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGamePlayerView != null) {
                        mGamePlayerView.resume();
                    }

                    // Queued results are replayed in arrival order to a snapshot of the client. If
                    // the client is gone by now, the clear below drops them without delivery.
                    EmbeddedGamePlayerServiceClient client = mClientInHost;
                    Iterator<JsResult> it = mPendingResult.iterator();
                    while (it.hasNext()) {
                        JsResult result = it.next();
                        if (result != null && client != null) {
                            client.onResult(result.reqCode, result.result, result.type,
                                    result.data);
                        }
                    }

                    mPendingResult.clear();

                    mActivityIsOnTop = true;
                }
            });
        }
    }

    public void onPause() {
        // Pauses the player only in screen mode 1. The pause runs later on the main thread.
        if (mScreenMode == 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGamePlayerView != null) {
                        mGamePlayerView.pause();
                    }
                    mActivityIsOnTop = false;
                }
            });
        }
    }

    public void configPreAccount() {
    }

    void loadUrl(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // hideGamePlayer posts its own runnable, so the screen switch to mode 2 runs after
                // this loadUrl call, not before it.
                hideGamePlayer();
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Same as loadUrl but leaves the player's screen mode unchanged.
     */
    void loadUrlBackground(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    @Override
    public void doRebootGameActivity(Intent intent, boolean finishCurrent) {
    }

    @Override
    public boolean doOpenUrl(String url) {
        // Always returns true once the navigation has been posted.
        loadUrl(url);
        return true;
    }

    @Override
    public void doCloseGamePlayer(JSONObject runningGame, boolean noLoadingShown) {
        // The listener removal is posted, while onDestroy runs immediately on the calling thread.
        // Both parameters are ignored.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListeners.remove(EmbeddedGameFramework.this);
            }
        });
        onDestroy();
    }

    @Override
    public void doCreateGameShortcut(String name, Bitmap icon, String url) {
        Toast.makeText(mActivity, "Create shortcut", Toast.LENGTH_LONG).show();
    }

    private void hideGamePlayer() {
        // Does nothing when there is no Activity or no player view. The view is read again when
        // the posted runnable runs.
        if (mActivity != null && mGamePlayerView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGamePlayerView.swichScreenMode(2);
                }
            });

        }
    }

    private void showGamePlayer() {
        if (mActivity != null && mGamePlayerView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGamePlayerView.swichScreenMode(1);
                    // Makes the view focusable in both modes and requests focus after switching to
                    // screen mode 1.
                    mGamePlayerView.setFocusable(true);
                    mGamePlayerView.setFocusableInTouchMode(true);
                    mGamePlayerView.requestFocus();
                }
            });
        }
    }

    /**
     * Passes the result to the host client right away while the activity is on top,
     * otherwise queues it until {@link #onResume()}.
     */
    public void onResult(final String reqCode, final int result, final int type, final JSONObject data) {
        if (mClientInHost != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-shows the player before each result, whether the result is delivered or
                    // queued. The activity-on-top check happens at run time on the main thread,
                    // not at the time of the call.
                    showGamePlayer();
                    if (mActivityIsOnTop) {
                        EmbeddedGamePlayerServiceClient client = mClientInHost;
                        if (client != null) {
                            client.onResult(reqCode, result, type, data);
                        }
                    } else {
                        JsResult jsr = new JsResult();
                        jsr.reqCode = reqCode;
                        jsr.result = result;
                        jsr.type = type;
                        jsr.data = data;
                        mPendingResult.add(jsr);
                    }
                }
            });
        }
    }

    @Override
    public boolean OnWebviewNotify(String message) {
        // Handles notifications only while the player reports a game with a non-empty id.
        // Malformed JSON is ignored, and the method always returns false.
        if (mGamePlayerView != null) {
            GameInfo gameInfo = mGamePlayerView.getGameInfo();
            if (gameInfo != null && !TextUtils.isEmpty(gameInfo.gameId)) {
                try {
                    JSONObject json = new JSONObject(message);
                    String listenName = json.optString("listenName");
                    if ("stateChange".equals(listenName)) {
                        int value = json.optInt("value");
                        // stateChange value 1 pauses, value 2 resumes, and values 3 and 4 pause
                        // and then exit the player. Any other value is ignored. onPause and
                        // onResume still apply their own screen-mode check.
                        if (value == 1) {
                            onPause();
                        } else if (value == 2) {
                            onResume();
                        } else if (value == 3 || value == 4) {
                            onPause();
                            mGamePlayerView.exit();
                        }
                    } else if ("focusChange".equals(listenName)) {
                    }
                } catch (JSONException e) {
                }
            }
        }

        return false;
    }

    public void handleCustomResult(int resultCode, JSONObject optJSONObject) {
        if (mGamePlayerView != null) {
            // Forwarded only while a player view exists. Otherwise the result is dropped.
            mGamePlayerView.sendResultToGame(resultCode, optJSONObject);
        }
    }

    /**
     * Returns 2 for an exact match, 1 for any item beginning with "*" (a wildcard for every id),
     * and 0 otherwise. Callers only test for a result above 0.
     */
    private int match(String gameId, String itemId) {
        if (itemId != null) {
            if (itemId.equals(gameId)) {
                return 2;
            } else if (itemId.startsWith("*")) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The first matching entry decides the outcome, and a "-" prefix denies while "+" or no prefix
     * allows. For example, with the list ["-123", "*"], id "123" hits "123" first and is denied,
     * while id "456" skips it, hits "*" and is allowed. A null list or no match denies.
     */
    private boolean verifyGameId(String gameId) {
        boolean result = false;
        ArrayList<String> list = TbsUserInfo.getInstance().getGameAllowStartList();
        if (list != null) {
            for (String item : list) {
                if (item != null) {
                    boolean exclude = false;
                    if (item.startsWith("-")) {
                        exclude = true;
                        // The prefix is stripped before matching, so "-*" denies every id that no
                        // earlier entry allowed.
                        item = item.substring(1);
                    } else if (item.startsWith("+")) {
                        exclude = false;
                        item = item.substring(1);
                    }

                    if (match(gameId, item) > 0) {
                        result = exclude ? false : true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    void setCookies(String domain, List<String> cookies) {
        // Turns on cookie acceptance first, then sets each string in list order, then syncs. The
        // cookies are set against the fixed URL given here.
        WebCoreProxy.cookieManager_setAcceptCookie(true);
        Iterator<String> it = cookies.iterator();
        while (it.hasNext()) {
            WebCoreProxy.cookieManager_setCookie("http://qq.com/", it.next());
        }
        WebCoreProxy.cookieSyncManager_Sync();
    }

    void cleanCookies() {
        WebCoreProxy.cookieManager_removeSessionCookie();
    }

    /**
     * Login credentials parsed from accountInfo in run. Every field defaults to 0 or "", and run
     * never fills refreshToken.
     */
    class TokenInfo {

        public int loginType = 0;
        public String uin = "";
        public String token = "";
        public int tokenType = 0;
        public String refreshToken = "";
        public String avatar = "";
        public String nickName = "";
        public String appid = "";

        public TokenInfo() {
        }

        /**
         * Uses get for the required keys, so a missing or mistyped key throws and stops parsing.
         * Fields before it are set and the rest keep their defaults. For example, if "token" is
         * missing, loginType and uin are filled while token and later fields stay as defaults.
         * tokenType and refreshToken use opt and never throw.
         */
        public TokenInfo(JSONObject o) {
            try {
                loginType = o.getInt("loginType");
                uin = o.getString("uin");
                token = o.getString("token");
                tokenType = o.optInt("tokenType");
                refreshToken = o.optString("refreshToken");
                avatar = o.getString("avatar");
                nickName = o.getString("nickName");
                appid = o.getString("appid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JSONObject toJson() {
            // Always writes all eight keys, including default values.
            JSONObject o = new JSONObject();
            try {
                o.put("loginType", loginType);
                o.put("uin", uin);
                o.put("token", token);
                o.put("tokenType", tokenType);
                o.put("refreshToken", refreshToken);
                o.put("avatar", avatar);
                o.put("nickName", nickName);
                o.put("appid", appid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }

    }

    /**
     * One result held in mPendingResult, with the same four arguments as onResult, until onResume
     * replays it.
     */
    static class JsResult {
        String reqCode;
        int result;
        int type;
        JSONObject data;
    }

    /**
     * Last screen mode reported through onScreenChanged. onResume and onPause act only when it is
     * 1.
     */
    private int mScreenMode = 0;


    @Override
    public void onScreenChanged(int status, int screenMode) {
        mScreenMode = screenMode;
        if (mScreenMode == 1) {
            // Leaving a confirmation dialog open after the switch to mode 1 would let it cancel an
            // operation later. Cancelling it also runs its cancel listener, which nulls
            // mConfirmDialog.
            if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                mConfirmDialog.cancel();
            }
        } else {
            // Any other screen mode: let the web view's timers run again
            if (mWebView != null) {
                mWebView.resumeTimers();
            }
        }

    }
}
