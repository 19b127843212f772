/*
 * Implements the shell's game engine interface on top of a web view proxy obtained from the game
 * player manager's private resolver. Lifecycle calls and messages from the shell become JavaScript
 * URLs that are loaded into the web view on the main thread. Page and cache events flow back
 * through a GamePlayerWebViewClient to the runtime proxy. The runtime proxy is null at
 * construction and must be supplied through game_engine_set_runtime_proxy, which also hands it to
 * the client.
 */
package com.tencent.mtt.game.internal.h5game.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.tencent.mtt.game.export.IGamePlayerPrivateResolver;
import com.tencent.mtt.game.export.IGamePlayerWebViewProxy;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.internal.gameplayer.GamePlayerManager;
import com.tencent.smtt.gameengine.IGameEngine;
import com.tencent.smtt.gameengine.IGameEngineRuntimeProxy;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 游戏shell层接口的实现类
 */
public class H5GameEngine implements IGameEngine
{
	/**
	 * 游戏shell层接口，负责游戏和shell层通信以及获取shell层提供的方法和属性等
	 */
	private IGameEngineRuntimeProxy runtimeProxy = null;

	/**
	 * web proxy,代理WebView功能
	 */
	private IGamePlayerWebViewProxy webViewProxy = null;

	/**
	 * web view 代理类 负责shell层提供的IGameEngineRuntimeProxy和游戏web view中接口的对接
	 */
	private GamePlayerWebViewClient webViewClient = null;
	
	public H5GameEngine(Context context)
	{
		// runtimeProxy is still null here; game_engine_set_runtime_proxy passes the real proxy on
		// later.
		this.webViewClient = new GamePlayerWebViewClient(runtimeProxy);
		IGamePlayerPrivateResolver iGamePlayerPrivateResolver = GamePlayerManager.getInstance().getGamePlayerPrivateResolver();
		// Without a resolver webViewProxy stays null, and game_engine_load_engine then reports
		// false.
		if(iGamePlayerPrivateResolver != null){
			webViewProxy = iGamePlayerPrivateResolver.getGamePlayerWebViewProxy(context, webViewClient);
		}
	}
	
	public IGameEngineRuntimeProxy game_engine_get_proxy()
	{
		return runtimeProxy;
	}

	@Override
	public Object game_engine_get_value(String methodName)
	{
		return null;
	}

	@Override
	public View game_engine_get_view()
	{
		return webViewProxy.getView();
	}

	@Override
	public void game_engine_init(String initialParameters)
	{
		// Any failure, including malformed JSON in initialParameters, is only logged, and the game
		// is then not loaded.
		try
		{
			//解析初始化参数
			JSONObject object = new JSONObject(initialParameters);
			//加载游戏
			webViewProxy.loadGame(object);
		}
		catch (Exception e)
		{
			Log.e("H5GameEngine", "game_engine_init failed to load game", e);
		}
	}

	@Override
	public Object game_engine_invoke_method(String methodName, Bundle parameters)
	{
		// Copies each Bundle entry into a JSON object. A failure part way, including a null
		// Bundle, is swallowed and keeps whatever was already copied.
		JSONObject params = new JSONObject();
		try
		{
			Iterator<String> keyIterator = parameters.keySet().iterator();
			while (keyIterator.hasNext())
			{
				String key = keyIterator.next();
				Object value = parameters.get(key);
	
				params.put(key, value);
			}
		}
		catch (Exception e)
		{
			
		}
		String paramsString = params.toString();
		// Calls the named page function with the parameters as its single argument, e.g. method
		// onShare with {a:1} gives javascript:(onShare).call(this, {"a":1}). The load is posted to
		// the main thread, and the method returns null.
		final String script = "javascript:(" + methodName + ")" + ".call(this, " + paramsString + ")";
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(webViewProxy != null)
				{
					webViewProxy.loadUrl(script);
				}
			}
		});

		return null;
	}

	public boolean game_engine_load_engine()
	{
		// False when no web view proxy was obtained or the engine fails to load.
		return webViewProxy != null && webViewProxy.loadWebEngine();
	}

	@Override
	public void game_engine_onPause()
	{
		try
		{
			JSONObject object = new JSONObject();
			object.put("type", "app_enter_background");
			game_engine_send_msg(object);
		}
		catch (Exception e)
		{
		
		}
		webViewProxy.onPause();
	}

	@Override
	public void game_engine_onResume()
	{
		webViewProxy.onResume();

		try
		{
			JSONObject object = new JSONObject();
			object.put("type", "app_enter_foreground");
			game_engine_send_msg(object);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void game_engine_onStop()
	{
		webViewProxy.onStop();
	}
	


	@Override
	public void game_engine_send_msg(JSONObject msgObj)
	{
		String type = JSONUtils.getStringSafe(msgObj, "type");
		// reload_game is handled natively by reloading the page; every other message is delivered
		// to the page.
		if(type.equals("reload_game"))
		{
			webViewProxy.reload();
		}
		else
		{
			// Passes the message object to window.browser.execWebFn.postX5GamePlayerMessage only
			// if that function exists and swallows script errors, so pages without the bridge
			// ignore messages.
			final String script = "javascript: try {if(typeof(window.browser.execWebFn)!='undefined' "
					+ "&& typeof(eval(window.browser.execWebFn.postX5GamePlayerMessage)) == 'function')"
					+ " {window.browser.execWebFn.postX5GamePlayerMessage(" + msgObj.toString() + ");}}catch(e){}";
	
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					if (webViewProxy != null)
					{
						webViewProxy.loadUrl(script);
					}
				}
			});
		}
	}

	@Override
	public void game_engine_set_runtime_proxy(IGameEngineRuntimeProxy proxy)
	{
		this.runtimeProxy = proxy;
		// Keeps the client in step so its progress and error messages reach the new proxy.
		webViewClient.setGameEngineProxy(this.runtimeProxy);
	}
}
