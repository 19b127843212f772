/*
 * Starts a share through the host client and turns each reply into a ShareResult for the caller,
 * recording a share statistic for every reply it handles. share keeps the caller's callback in
 * shareCallback, which onActivityResult and reportResult later read, so results that arrive
 * through an activity result go to the callback of the latest share call on this instance. The
 * client's reply reaches the caller through a local callback built inside share, while replies
 * that come back as an activity result go through onActivityResult. Both paths branch on the
 * result code the same way to pick the statistic.
 */
package com.tencent.mtt.game.internal.gameservice.share;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.internal.gameservice.GamePlayerDefaultService;

import org.json.JSONObject;

public class GameShareController implements GamePlayerDefaultService.onActivityResultListener {
    /**
     * Set by each share call and replaced by the next one; while it is still null, activity
     * results produce no caller callback.
     */
    private ValueCallback<IGamePlayerService.ShareResult> shareCallback = null;
    private Activity activity = null;
    private IGamePlayerDefaultServiceClient client = null;

    public GameShareController(Activity activity, IGamePlayerDefaultServiceClient client) {
        this.activity = activity;
        this.client = client;
    }

    /**
     * Builds a ShareResult from a fresh JSON object that holds only result and toApp, and does
     * nothing when no share has set a callback; onActivityResult calls it with -1, -1 for failures
     * that carry no usable reply.
     */
    private void reportResult(int result, int toApp) {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.putJsonValueSafe(jsonObject, "result", result);
        JSONUtils.putJsonValueSafe(jsonObject, "toApp", toApp);
        if (shareCallback != null) {
            IGamePlayerService.ShareResult res = new IGamePlayerService.ShareResult(jsonObject);
            shareCallback.onReceiveValue(res);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled; any other code is ignored without calling back or
        // recording anything.
        switch (requestCode) {
            case 3:
                // A non-OK result code or a missing Intent falls to the last else, which reports
                // -1 and records the failure with the note given there.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String json = null;
                    // Any exception while reading the extra leaves json null, so it takes the same
                    // failure path as an absent extra.
                    try {
                        json = data.getStringExtra("json");
                    } catch (Exception e) {
                        //do nothing
                    }
                    if (json != null) {
                        JSONObject jsonObject = JSONUtils.convertJsonSafa(json);
                        // The caller gets the parsed object as it is, and the statistic is
                        // recorded only inside this check, so with no callback set a valid reply
                        // is neither delivered nor counted.
                        if (shareCallback != null) {
                            IGamePlayerService.ShareResult res = new IGamePlayerService.ShareResult(jsonObject);
                            shareCallback.onReceiveValue(res);
                            int result = JSONUtils.getIntSafe(jsonObject, "result");
                            // The three branches differ only in the leading arguments to
                            // statShare, chosen by whether result matches the success code, the
                            // cancel code or neither; toApp is read back from the reply and turned
                            // into a string for mapping.
                            if (result == GameResultCode.RET_SUCCESS) {
                                //成功
                                GamePlayerStatistics.getInstance().statShare(
                                        1, 0, -1,
                                        result, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(JSONUtils.getIntSafe(jsonObject, "toApp"))), "");
                            } else if (result == GameResultCode.RET_CANCEL) {
                                GamePlayerStatistics.getInstance().statShare(
                                        1, 1, 0,
                                        result, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(JSONUtils.getIntSafe(jsonObject, "toApp"))), "");
                            } else {
                                GamePlayerStatistics.getInstance().statShare(
                                        1, 1,
                                        200,
                                        result, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(JSONUtils.getIntSafe(jsonObject, "toApp"))), "");
                            }
                        }
                    } else {
                        reportResult(-1, -1);
                        GamePlayerStatistics.getInstance().statShare(
                                1, 1, 200,
                                0, GamePlayerStatistics.shareAppIdToStaticsId("-1"), "json error");
                    }
                } else {
                    reportResult(-1, -1);
                    GamePlayerStatistics.getInstance().statShare(
                            1, 1, 200,
                            0, GamePlayerStatistics.shareAppIdToStaticsId("-1"), "activity no result");
                }
                break;
            default:
                break;
        }
    }

    public void share(int shareType, String url, String title, String content, String image, String type, String ext, int toApp, final ValueCallback<IGamePlayerService.ShareResult> callback) {
        // Storing the callback first makes it available to onActivityResult and reportResult for
        // this share.
        shareCallback = callback;

        if (client != null) {
            ValueCallback<JSONObject> cb = new ValueCallback<JSONObject>() {
                @Override
                public void onReceiveValue(JSONObject value) {
                    final JSONObject jsonObject = value;
                    // A missing result reads as -2. A reply whose result is -10 reaches no caller
                    // callback but still falls into one of the statistic branches below; any other
                    // value is passed on with toApp, which defaults to 0.
                    int result = jsonObject.optInt("result", -2);
                    if (result != -10) {
                        callback.onReceiveValue(new IGamePlayerService.ShareResult(result, jsonObject.optInt("toApp", 0)));
                    }

                    int ret = jsonObject.optInt("result", -2);
                    if (ret == GameResultCode.RET_SUCCESS) {
                        GamePlayerStatistics.getInstance().statShare(
                                1, 0, -1,
                                ret, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(JSONUtils.getIntSafe(jsonObject, "toApp"))), "");
                    } else if (ret == GameResultCode.RET_CANCEL) {
                        //取消
                        GamePlayerStatistics.getInstance().statShare(
                                1, 1, 0,
                                ret, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(JSONUtils.getIntSafe(jsonObject, "toApp"))), "");
                    } else {
                        GamePlayerStatistics.getInstance().statShare(
                                1, 1,
                                200,
                                ret, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(JSONUtils.getIntSafe(jsonObject, "toApp"))), "");
                    }
                }
            };

            // A shareType of 1 selects a picture share; every other value, including -1 when the
            // type can't be read, uses the plain share with the same arguments.
            if (shareType == 1) {
                client.doSharePicture(
                        url,
                        image,
                        title,
                        content,
                        toApp,
                        cb
                );
            } else {
                client.doShare(url,
                        image,
                        title,
                        content,
                        toApp,
                        cb
                );
            }
        }
        // Recorded once per call after the client call returns, even when client is null and no
        // share starts; unlike the reply statistics it passes the raw toApp, not the mapped id.
        GamePlayerStatistics.getInstance().statShare(
                1, 2, -1,
                0,
                toApp, "");
    }
}
