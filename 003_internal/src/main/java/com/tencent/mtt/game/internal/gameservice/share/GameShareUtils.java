/*
 * Entry points that turn a game's shortcut or share request into calls on the host client. The
 * shortcut path shows its toast or confirmation dialog on the main thread and reports a
 * CreateShortCutResult code: 0 on success, -1 for an empty url or a declined dialog, and -2 when
 * the client reports a failure. The share path creates a fresh GameShareController for each call
 * and takes the share type from the param JSON.
 */
package com.tencent.mtt.game.internal.gameservice.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.utils.JSONUtils;

import org.json.JSONObject;

public class GameShareUtils {

    /**
     * Reads gameName and url from param, uses url as the shortcut address, and asks the user
     * to confirm before creating the shortcut.
     */
    public static void doSendToDesktop(final Context context, final IGamePlayerDefaultServiceClient client, String title, final Bitmap icon, final ValueCallback<IGamePlayerService.CreateShortCutResult> callback, String param) {
        // The name may be empty; only url is checked before going on.
        JSONObject paramObj = JSONUtils.convertJsonSafa(param);
        final String name = JSONUtils.getStringSafe(paramObj, "gameName");
        final String url = JSONUtils.getStringSafe(paramObj, "url");
        // An empty or missing url fails at once with code -1 and shows no dialog.
        if (TextUtils.isEmpty(url)) {
            // The toast is posted to the main looper so the method can be called from any thread;
            // the callback below runs on the calling thread at once, without waiting for the
            // toast.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            "创建桌面快捷方式失败，游戏地址为空",
                            Toast.LENGTH_SHORT).show();
                }
            });
            callback.onReceiveValue(new IGamePlayerService.CreateShortCutResult(
                    -1,
                    "创建桌面快捷方式失败，游戏地址为空"));
        } else {
            // The dialog is also built on the main looper, so every result in this branch arrives
            // later, after the user acts.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle("发送桌面")
                            .setMessage("您确定要发送快捷方式到桌面？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The shortcut is requested only after the confirm
                                            // button, and icon and name go to the client
                                            // unchanged.
                                            client.doCreateShortcut(url,
                                                    icon,
                                                    name, new ValueCallback<JSONObject>() {
                                                        @Override
                                                        public void onReceiveValue(JSONObject value) {
                                                            // A reply without result reads as 0 and counts as
                                                            // success; any other value, such as 1, becomes code
                                                            // -2.
                                                            if (value.optInt("result", 0) == 0) {
                                                                IGamePlayerService.CreateShortCutResult res = new IGamePlayerService.CreateShortCutResult(0, "创建成功");
                                                                callback.onReceiveValue(res);
                                                            } else {
                                                                IGamePlayerService.CreateShortCutResult res = new IGamePlayerService.CreateShortCutResult(-2, "创建失败");
                                                                callback.onReceiveValue(res);
                                                            }
                                                        }
                                                    });
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining returns -1, the same code as an empty url; only the
                            // message tells the two apart.
                            IGamePlayerService.CreateShortCutResult res = new IGamePlayerService.CreateShortCutResult(-1, "取消发送");
                            callback.onReceiveValue(res);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Back or a tap outside cancels the dialog and reports the same as
                        // declining; a button press dismisses rather than cancels, so only one of
                        // these handlers reports for a given dialog.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            IGamePlayerService.CreateShortCutResult res = new IGamePlayerService.CreateShortCutResult(-1, "取消发送");
                            callback.onReceiveValue(res);
                        }
                    }).show();
                }
            });
        }
    }

    public static void doShare(Context context, IGamePlayerDefaultServiceClient client, String url, String title, String content, String image, String type, String ext, int toApp, ValueCallback<IGamePlayerService.ShareResult> callback, String param) {
        // For any context that isn't an Activity the method returns without calling the client or
        // the callback.
        if (context instanceof Activity) {
            GameShareController controller = new GameShareController((Activity) context, client);
            int shareType = -1;
            // A null or malformed param throws here and is swallowed, which leaves -1 so the plain
            // share runs; a param of {"type":1} selects a picture share.
            try {
                shareType = new JSONObject(param).optInt("type", -1);
            } catch (Throwable e) {
                //do nothing
            }
            controller.share(shareType, url, title, content, image, type, ext, toApp, callback);
        }
    }
}
