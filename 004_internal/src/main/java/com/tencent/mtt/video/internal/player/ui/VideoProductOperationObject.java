/*
 * Acts as a JavaScript bridge that lets a panel page open a url, replay, or show a toast. It does
 * this by posting messages to a handler bound to the main looper. JavascriptInterface methods run
 * off the UI thread, so the UI work is done there by ProductOperationHandler. The only
 * precondition is a non-null media controller.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoProductOperationObject {
    /**
     * Holds the parsed openUrl request and travels to the handler as msg.obj.
     */
    public class OpenUrlParams {
        String url;
        int openType;
        Bundle params;
    }

    private Handler mMainHandler;
    public final static int MSG_OPEN_URL = 0;
    public final static int MSG_SHOW_TOAST = 1;
    public final static int MSG_REPLAY = 2;
    VideoMediaController mMyMediaController;
    AbstractVideoPopController mMyOpController;
    private static final String TAG = "VideoProductOperationObject";
    public static final String OPENURL_PARAMS_URL = "url";
    public static final String OPENURL_PARAMS_OPENTYPE = "openType";

    public VideoProductOperationObject(VideoMediaController mc, AbstractVideoPopController vc) {
        mMyMediaController = mc;
        mMyOpController = vc;
        // Binding to the main looper makes messages run on the UI thread whichever thread builds
        // this object.
        mMainHandler = new ProductOperationHandler(this, Looper.getMainLooper());
    }

    private boolean checkEnvironment() {
        boolean res = false;
        if (mMyMediaController != null){
           res=true;
        }
        return res;
    }

    @JavascriptInterface
    public void openUrl(String url) {

        if (!checkEnvironment())
            return;

        String openurl = "";
        String opentype = "";
        Bundle params = null;
        try {
            // Example: {"url":"u1","openType":"2","src":"ad"} gives url "u1", type 2 and a bundle
            // holding src="ad". Both known keys are removed before the loop, so only extra keys
            // reach the bundle.
            JSONObject object = new JSONObject(url);
            // A missing url throws, leaving openurl "" so the method returns below without
            // posting.
            openurl = object.getString(OPENURL_PARAMS_URL);
            object.remove(OPENURL_PARAMS_URL);
            opentype = object.optString(OPENURL_PARAMS_OPENTYPE, "");
            object.remove(OPENURL_PARAMS_OPENTYPE);
            params = new Bundle();
            Iterator<String> iterator = object.keys();
            while(iterator.hasNext()){
                String json = iterator.next();
                params.putString(json,object.getString(json));
            }
        } catch (JSONException e) {
        }
        if (TextUtils.isEmpty(openurl))
            return;
        int type = 0;
        try {
            // An empty or non-numeric openType falls back to 0.
            type = Integer.parseInt(opentype);
        } catch (Exception e) {

        }

        // The message is obtained without a what code, so one is set on the next lines before
        // sending.
        Message msg = mMainHandler.obtainMessage();
        msg.obj = new OpenUrlParams();
        ((OpenUrlParams) msg.obj).url = openurl;
        ((OpenUrlParams) msg.obj).openType = type;
        ((OpenUrlParams) msg.obj).params = params;
        msg.what = MSG_OPEN_URL;
        msg.sendToTarget();

    }

    @JavascriptInterface
    public void replay() {

        if (!checkEnvironment())
            return;
        // Replay carries no payload; the handler acts on the what code alone.
        Message msg = mMainHandler.obtainMessage(MSG_REPLAY);
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void showToast(String msgstr) {

        if (!checkEnvironment())
            return;

        Message msg = mMainHandler.obtainMessage(MSG_SHOW_TOAST);
        // The text is passed through unchanged, null included.
        msg.obj = msgstr;
        mMainHandler.sendMessage(msg);

    }
}
