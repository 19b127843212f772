/*
 * Serves as a JavaScript bridge that lets a panel's web page start, install, cancel and query
 * downloads. Each download call first requires the web view's host to match the panel url's host,
 * then delegates to the FloatElementManager singleton. mIsClick acts as a one-shot latch shared by
 * add and install, so only the first of them to pass the checks proceeds on an instance.
 * setVideoOpController must be called before page calls arrive; until then the host check fails
 * and every call returns its default.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.utils.AppUtils;
import com.tencent.mtt.video.internal.engine.DanmuManager;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatElementManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoProductDownloadObject {
    /**
     * When true, installDownloadTask returns without acting. It is set only through the
     * constructor.
     */
    private boolean mIsPreload = true;
    /**
     * Set by the first add or install that passes the host check. Nothing in this class clears it,
     * so later add calls return -1 and later installs do nothing.
     */
    boolean mIsClick = false;
    public final static int MSG_ADD_DOWNLOAD_TASK = 0;
    public final static int MSG_INSTALL_DOWNLOAD_TASK = 1;
    private Handler mHandler;

    AbstractVideoPopController mMyOpController;
    private VideoMediaController mMyMediaController;
    private IVideoWebViewProxy mWebview;
    public static final int QBAPK_UNINSTALL = 0;
    public static final int QBAPK_INSTALL = 1;

    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_SUCCESSFUL = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_REMOVED = 5;
    private static final String TAG = "VideoProductDownloadObject";

    public VideoProductDownloadObject(VideoMediaController mc, IVideoWebViewProxy wv, boolean isPreload) {
        mMyMediaController = mc;
        mWebview = wv;
        mIsPreload = isPreload;
        mHandler = new ProductDownloadHandler(this);
    }

    /**
     * Returns "" when the key is missing, because the JSONException is swallowed. A present
     * non-string value comes back in its string form.
     */
    private String getStringFromJson(JSONObject obj, String key) throws JSONException {
        String str = "";
        try {
            str = obj.getString(key);
        } catch (JSONException e) {

        }

        return str;
    }

    // The calling page must share its host with the panel url.
    private boolean checkEnvironment() {
        // Returns false when the media controller is null, or when any exception is thrown, for
        // example when mMyOpController is not yet set. The comparison ignores case, so
        // "Example.com" and "example.com" match.
        boolean res = false;
        if (mMyMediaController == null)
            return res;
        try {
            String panelUrl = mMyOpController.getPanelName();
            String webViewUrl = mWebview.getUrl();
            String panelUrlHost = UrlUtils.getHost(panelUrl);
            String webViewUrlHost = UrlUtils.getHost(webViewUrl);

            res = StringUtils.isStringEqualsIgnoreCase(panelUrlHost, webViewUrlHost);
        } catch (Exception e) {

        }
        return res;
    }

    @JavascriptInterface
    public int hasDownloadAbility() {
        // Returns 1 unconditionally, without the host check the other bridge methods apply.
        return 1;
    }

    @JavascriptInterface
    public long addDownloadTask(String args) {
        String taskName = "";
        String taskUrl = "";
        String appid = "";
        try {
            // If args is not valid JSON, all three fields stay "" and the call still goes ahead
            // with empty values.
            JSONObject json = new JSONObject(args);
            taskName = getStringFromJson(json, "taskName");
            taskUrl = getStringFromJson(json, "taskUrl");
            appid = getStringFromJson(json, "appId");
        } catch (Exception e) {
        }

        return addDownloadTaskInternal(taskName, taskUrl, appid,null);

    }

    @JavascriptInterface
    public long addDownloadTask(String taskName, String taskUrl) {
        // Passes a null app id, which still counts as empty for the default-app-id substitution
        // inside addDownloadTaskInternal.
        return addDownloadTaskInternal(taskName, taskUrl, null,null);
    }
    @JavascriptInterface
    public long addDownloadTaskExtend(String args) {
        String taskName = "";
        String taskUrl = "";
        String appid = "";
        String clickpageurl = "";
        try {
            JSONObject json = new JSONObject(args);
            taskName = getStringFromJson(json, "taskName");
            taskUrl = getStringFromJson(json, "taskUrl");
            appid = getStringFromJson(json, "appId");
            clickpageurl= getStringFromJson(json, "clickPageUrl");
        } catch (JSONException e) {

        }

        // An unparsable args string leaves clickpageurl as "" rather than the null used by the
        // other overloads.
        return addDownloadTaskInternal(taskName, taskUrl, appid,clickpageurl);

    }

    private long addDownloadTaskInternal(String taskName, String taskUrl, String appid,String clickpageurl) {
        // -1 is returned on a host mismatch, on a repeated call, when the manager returns null, or
        // when anything throws.
        long res = -1;

        if (!checkEnvironment())
            return res;


        try {

            if (mIsClick)
                return res;



            mIsClick = true;

            // Clears any pending add message first, so at most one is queued. The message,
            // carrying the task name, is posted before the manager call, so the handler sees it
            // even if that call fails.
            mHandler.removeMessages(MSG_ADD_DOWNLOAD_TASK);
            Message msg = mHandler.obtainMessage(MSG_ADD_DOWNLOAD_TASK);
            msg.obj = taskName;
            mHandler.sendMessage(msg);

            // The fixed default app id is used only when no app id was given, defaults are
            // enabled, and the manager approves it for this url.
            if (TextUtils.isEmpty(appid)&&AppUtils.isDefaultAppIdEnabled()) {
                if (FloatElementManager.getInstance().shouldUseDefaultAppId(taskUrl)) {
                    appid = "801097412";
                }
            }

            int panelType = mMyOpController.getPanelType();

            int materialType = 0;
            if (mMyOpController != null)
                materialType = mMyOpController.getPanelType();
            Object obj = null;
            obj = FloatElementManager.getInstance().addDownloadTask(mMyMediaController, taskUrl, taskName, appid, panelType,clickpageurl);
            // The manager's result is unboxed as a Long; a null result becomes -1.
            res = (obj != null) ? (Long) obj : -1;

        } catch (Throwable t) {

        }

        return res;
    }

    @JavascriptInterface
    public void installDownloadTask(long id) {

        if (!checkEnvironment())
            return;
        // Preloaded instances never install. This check runs before the latch, so a preloaded
        // instance leaves mIsClick untouched.
        if (mIsPreload){
            return;
        }

        try {
            if (mIsClick)
                return;

            mIsClick = true;

            int panelType = mMyOpController.getPanelType();

            int materialType = 0;
            if (mMyOpController != null)
                materialType = mMyOpController.getPanelType();

            FloatElementManager.getInstance().installDownloadTask(mMyMediaController, id, panelType);

            // The install message is sent only after the manager call returns. If that call
            // throws, nothing is posted.
            mHandler.removeMessages(MSG_INSTALL_DOWNLOAD_TASK);
            Message msg = mHandler.obtainMessage(MSG_INSTALL_DOWNLOAD_TASK);
            mHandler.sendMessage(msg);

        } catch (Throwable t) {

        }

        return;
    }

    @JavascriptInterface
    public boolean cancelDownloadTask(long id) {
        boolean res = false;

        if (!checkEnvironment())
            return res;
        try {
            Object val = null;
            val = FloatElementManager.getInstance().cancelDownloadTask(mMyMediaController, id);
            // Returns false on a host mismatch, a null manager result, or any throwable.
            res = (val != null) ? (Boolean) val : false;
        } catch (Throwable t) {

        }

        return res;
    }

    @JavascriptInterface
    public int queryDownloadTask(long id) {
        int res = 0;

        if (!checkEnvironment())
            return res;

        try {
            Object val = null;
            val = FloatElementManager.getInstance().queryDownloadTask(mMyMediaController, id);
            // Returns 0 on a host mismatch but -1 when the manager returns null. Otherwise it
            // returns the manager's Integer unchanged.
            res = (val != null) ? (Integer) val : -1;
        } catch (Throwable t) {

        }

        return res;
    }

    @JavascriptInterface
    public int checkApkStatus(String packagename) {
        // Reports installed (1) when the host check fails, when package info is found, or when
        // DanmuManager reports the host app. Only otherwise does it return 0.
        if (!checkEnvironment()){
            return QBAPK_INSTALL;
        }

        PackageInfo packageinfo = AppUtils.getPackageInfo(packagename, mMyMediaController.getApplicationContext(), 128);

        if (packageinfo != null){
            return QBAPK_INSTALL;
        }
        if (DanmuManager.getInstance().isHostApp())
            return QBAPK_INSTALL;
        else
            return QBAPK_UNINSTALL;
    }

    /**
     * Supplies the controller that checkEnvironment and the panel-type lookups read. It must be
     * set before any page call.
     */
    void setVideoOpController(AbstractVideoPopController vc) {
        mMyOpController = vc;
    }
}
