/*
 * Runs one login attempt through a small state machine (NORMAL, START, SAVEDATA, SUCCEED, FAIL)
 * and shows each step as a loading dialog and listener callbacks. A subclass supplies doLogin,
 * doSaveLoginData and doCancelLogin. startLogin runs doLogin on a worker thread, and the subclass
 * reports back through onLoginSuccess or onLoginFail. Every status change goes through
 * enterStatus, which checks the current status and then sends a message code that doMessage maps
 * to a notify method. Codes reach doMessage on the main looper: inline when the sender is already
 * on it, otherwise through mainHandler, so listener callbacks run on the UI thread.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public abstract class LoginController {

    public static final String TAG = "LoginController";

    /**
     * enterStatus allows these moves: NORMAL to START, START to SAVEDATA, SAVEDATA to SUCCEED,
     * START or SAVEDATA to FAIL, and any status back to NORMAL.
     */
    public static final byte STATUS_LOGIN_NORMAL = 0;
    public static final byte STATUS_LOGIN_START = 1;
    public static final byte STATUS_LOGIN_SAVEDATA = 2;
    public static final byte STATUS_LOGIN_SUCCEED = 3;
    public static final byte STATUS_LOGIN_FAIL = 4;

    public static final byte ALERT_DLG_STYLE_LOGIN_ERROR = 1;
    public static final byte ALERT_DLG_STYLE_OTHER = 2;
    public static final byte ALERT_DLG_STYLE_VERIFY_CODE = 3;
    public static final byte ALERT_DLG_STYLE_BETA_VERIFY_ERROR = 4;
    public static final byte ALERT_DLG_STYLE_NO_NET = 5;

    public static final byte SUPPORT_NOTHING = 0;
    public static final byte SUPPORT_QQ = 1;
    public static final byte SUPPORT_WX = 2;
    public static final byte SUPPORT_QQ_WX = 3;

    public static final String LAST_VERSION = "5.0.2";

    protected LoginControllerListener mListener = null;
    protected Context mContext;

    /**
     * Changed by enterStatus, which writes the new value only after the requested move has been
     * accepted.
     */
    protected byte mStatus = STATUS_LOGIN_NORMAL;
    /**
     * Created by showLoddingDialog and set back to null by dissMissLoddingDialog. While it is
     * non-null, a further show call does not stack a second dialog.
     */
    protected LoadingDialog mLoadingDlg = null;

    public boolean mAcceptWX = true;

    /**
     * Stored by onLoginFail before the FAIL move, so notifyLoginFail, which may run later from the
     * handler, passes the matching code to the listener.
     */
    protected int mErrorCode = 0;

    public LoginController( Context ctx ) {
        mContext = ctx;
    }

    /**
     * Bound to the main looper, so a queued message code reaches doMessage on the UI thread
     * whichever thread sent it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            doMessage(msg.what);
        }
    };

    /**
     * Casts the context to Activity, so the controller must be built with an Activity context or
     * this throws ClassCastException. The dialog is built inside a posted runnable. Pressing Back
     * in it calls cancelLogin, which returns the status to NORMAL.
     */
    protected void showLoddingDialog() {
        final Activity activity = (Activity) mContext;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (mLoadingDlg == null) {
                        mLoadingDlg = new LoadingDialog(activity){
                            @Override
                            public boolean onKeyUp(int keyCode, KeyEvent event) {
                                boolean result = super.onKeyUp(keyCode, event);
                                if(keyCode == KeyEvent.KEYCODE_BACK){
                                    cancelLogin();
                                }
                                return result;
                            }
                        };
                        mLoadingDlg.updateText(TESResources.getString("game_player_login_loading"));
                        mLoadingDlg.show();
                    }
                }
            }
        });
    }

    /**
     * Posts even when already on the main thread, so the dismissal runs after any show runnable
     * posted earlier. It then clears the field so the next start builds a fresh dialog.
     */
    public void dissMissLoddingDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDlg != null) {
                    mLoadingDlg.dismiss();
                    mLoadingDlg = null;
                }
            }
        });
    }

    protected void notifyLoginStart() {
        showLoddingDialog();
        if (mListener != null) {
            mListener.onUiLoginStart();
        }
    }

    protected void notifyLoginSuceed() {
        dissMissLoddingDialog();
        if (mListener != null) {
            mListener.onUiLoginSucceed();
        }
    }

    protected void notifyLoginFail() {
        dissMissLoddingDialog();
        if (mListener != null) {
            mListener.onUiLoginFail(mErrorCode);
        }

    }

    protected void notifyLoginCancel() {
        dissMissLoddingDialog();
        if (mListener != null) {
            mListener.onUiLoginCancel();
        }
    }

    /**
     * Any exception from the looper query is treated as "not the main thread", which makes
     * sendMessage fall back to the handler.
     */
    public boolean checkThread() {
        try {
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Off the main thread, any still-queued message with the same code is removed first, so
     * repeated sends from a worker collapse into one delivery. On the main thread the code runs
     * inline while the caller still holds the enterStatus lock.
     */
    public void sendMessage(int what) {
        if (checkThread()) {
            doMessage(what);
        } else {
            mainHandler.removeMessages(what);
            mainHandler.sendEmptyMessage(what);
        }
    }

    // 0: start, 1: succeed, 2: fail, 3: cancel, 4: dismiss dialog
    public void doMessage(int what) {
        switch (what) {
            case 0:
                notifyLoginStart();
                break;
            case 1:
                notifyLoginSuceed();
                break;
            case 2:
                notifyLoginFail();
                break;
            case 3:
                notifyLoginCancel();
                break;
            case 4:
                dissMissLoddingDialog();
                break;
            default:
                break;
        }
    }

    public void setLoginListener(LoginControllerListener listener) {
        mListener = listener;
    }

    /**
     * Checks the requested move against the current status, sends the matching UI message and
     * commits the new status only if the move is accepted. Example: from START, asking for SUCCEED
     * returns false and leaves START, because success must first pass through SAVEDATA. It is
     * synchronized because it is called both from the save thread in onLoginSuccess and from
     * callers on other threads.
     */
    public synchronized boolean enterStatus( byte statusTo ) {
        boolean result = true;
        if (statusTo == STATUS_LOGIN_START ) {
            if (mStatus == STATUS_LOGIN_NORMAL) {
                sendMessage(0);
            } else {
                result = false;
            }
        } else if (statusTo == STATUS_LOGIN_SAVEDATA) {
            if (mStatus != STATUS_LOGIN_START) {
                result = false;
            }
        } else if (statusTo == STATUS_LOGIN_SUCCEED) {
            if (mStatus == STATUS_LOGIN_SAVEDATA) {
                sendMessage(1);
            } else {
                result = false;
            }
        } else if (statusTo == STATUS_LOGIN_FAIL) {
            if (mStatus == STATUS_LOGIN_START || mStatus == STATUS_LOGIN_SAVEDATA ) {
                sendMessage(2);
            } else {
                result = false;
            }
        } else if (statusTo == STATUS_LOGIN_NORMAL) {
            if (mStatus != STATUS_LOGIN_START && mStatus != STATUS_LOGIN_SAVEDATA) {
                sendMessage(4); // dismiss dialog
            } else {
                sendMessage(3); // login cancel
            }
        } else {
            result = false;
        }

        if (result) {
            mStatus = statusTo;
        }
        return result;
    }

    /**
     * Subclass hooks. doLogin runs on its own thread, and the status leaves START only through
     * onLoginSuccess, onLoginFail or a cancel. doSaveLoginData runs on a separate thread, and its
     * boolean chooses between SUCCEED and the save-failure path. doCancelLogin runs first in
     * cancelLogin.
     */
    protected abstract void doLogin();
    protected abstract boolean doSaveLoginData( Object data );
    protected abstract void doCancelLogin();

    /**
     * The worker starts only when the move to START is accepted, so a second call while a login is
     * in progress does nothing.
     */
    public void startLogin() {
        if (enterStatus(STATUS_LOGIN_START)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    doLogin();
                }
            }, "account-quick-normal");
            t.start();
        }
    }

    /**
     * Dismisses the dialog directly. enterStatus(NORMAL) then sends code 3 if a login was in
     * progress, so the listener receives onUiLoginCancel, and notifyLoginCancel clears the dialog
     * field.
     */
    public void cancelLogin() {
        doCancelLogin();
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
        }
        enterStatus(STATUS_LOGIN_NORMAL);
    }

    /**
     * The FAIL move is ignored unless the status is START or SAVEDATA. The stored code is still
     * overwritten either way.
     */
    public void onLoginFail(String openid, int errCode, Bundle extras) {
        mErrorCode = errCode;
        enterStatus(STATUS_LOGIN_FAIL);
        // After the line above, the status cannot be START or SAVEDATA. This move therefore sends
        // code 4 and returns to NORMAL, so startLogin can be called again.
        if (errCode == -7643123) {
            enterStatus(STATUS_LOGIN_NORMAL); // login cancel
        }
    }

    /**
     * The save runs off the caller's thread. On success the save thread moves to SUCCEED directly.
     * A failed save posts onLoginFail to the main thread with its own error code, which takes the
     * status from SAVEDATA to FAIL.
     */
    public void onLoginSuccess(final String openid, final Object loginData) {
        if (enterStatus(STATUS_LOGIN_SAVEDATA)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = doSaveLoginData(loginData);
                    if( result ) {
                        enterStatus( STATUS_LOGIN_SUCCEED );
                    } else {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                Bundle bnld = new Bundle();
                                onLoginFail( openid, -7643133, bnld ); // save login data failed
                            }
                        };
                        mainHandler.post(task);
                    }
                }
            }, "account-save-info");
            t.start();
        }
    }

    /**
     * Drops every queued message code (0 to 4) before returning to NORMAL, so a stale start or
     * result from the earlier attempt does not reach the listener afterwards.
     */
    public void reset() {
        mainHandler.removeMessages(3);
        mainHandler.removeMessages(2);
        mainHandler.removeMessages(0);
        mainHandler.removeMessages(1);
        mainHandler.removeMessages(4);
        enterStatus(STATUS_LOGIN_NORMAL);
    }

    public void recyle() {
    }

    /**
     * Called from doMessage on the main thread. onUiLoginFail receives the code that onLoginFail
     * stored last.
     */
    public interface LoginControllerListener {
        void onUiLoginStart();
        void onUiLoginFail( int errorCode );
        void onUiLoginSucceed();
        void onUiLoginCancel();
    }

}
