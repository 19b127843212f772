/*
 * Stands in for the web engine core's game runtime interface: what a game engine may ask of the
 * player that runs it (values, methods, messages, account, pay, share, shortcut, topic circle,
 * stop). The player implements it and hands it to the engine; plug-in binaries call these exact
 * names.
 */
package com.tencent.smtt.gameengine;

import android.os.Bundle;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public interface IGameEngineRuntimeProxy {

    void x5GamePlayer_getAvailableLoginType(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_getUserInfo(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_get_game_friends(JSONObject param, ValueCallback<JSONObject> callback);

    Object x5GamePlayer_get_value(String key);

    Object x5GamePlayer_invoke_Method(String methodName, Bundle param);

    void x5GamePlayer_login(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_logout(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_open_topicCircle(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_pay(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_refresh_token(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_send_msg(JSONObject msg);

    void x5GamePlayer_send_to_desktop(JSONObject param, ValueCallback<JSONObject> callback);

    boolean x5GamePlayer_set_value(String key, Object value);

    void x5GamePlayer_share(JSONObject param, ValueCallback<JSONObject> callback);

    void x5GamePlayer_stop_game_engine();
}
