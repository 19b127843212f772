/*
 * Stands in for the web engine core's game-engine plug-in interface: every game engine (a plug-in
 * jar's com.tencent.qb.plugin.gameengine.GameEngine, or the player's built-in H5 engine)
 * implements it, and the player drives the engine through it. Plug-in binaries call these exact
 * names.
 */
package com.tencent.smtt.gameengine;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

public interface IGameEngine {

    Object game_engine_get_value(String key);

    View game_engine_get_view();

    void game_engine_init(String initialParameters);

    Object game_engine_invoke_method(String methodName, Bundle parameters);

    void game_engine_onPause();

    void game_engine_onResume();

    void game_engine_onStop();

    void game_engine_send_msg(JSONObject msg);

    void game_engine_set_runtime_proxy(IGameEngineRuntimeProxy proxy);
}
