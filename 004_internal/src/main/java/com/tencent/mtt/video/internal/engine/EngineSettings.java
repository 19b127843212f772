package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Engine-wide switches kept in the engine's preferences, and the connection questions the UI asks.
 */
public class EngineSettings {

	static final String PREFS = "video_engine_settings";
	private static EngineSettings sInstance;

	public static synchronized EngineSettings getInstance() {
		if (sInstance == null)
			sInstance = new EngineSettings();
		return sInstance;
	}

	SharedPreferences prefs() {
		Context ctx = VideoManager.getInstance().getApplicationContext();
		return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	boolean getBoolean(String key, boolean def) {
		SharedPreferences sp = prefs();
		return sp == null ? def : sp.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences sp = prefs();
		if (sp != null)
			sp.edit().putBoolean(key, value).apply();
	}

	/** The decoder plug-in may be fetched and prepared in the background only on an unmetered connection. */
	public boolean canPreparePlugin() {
		return getBoolean("auto_prepare_plugin", true) && isNetworkAvailable() && !isMobile();
	}

	public boolean isDlnaEnabled() {
		return getBoolean("dlna_enabled", false);
	}

	/** Whether a failing decoder-plug-in player may fall back to the platform player. */
	public boolean isSystemPlayerFallbackEnabled() {
		return getBoolean("system_player_fallback", true);
	}

	public boolean isWifi() {
		return NetworkStatus.getInstance().isWifiNetwork();
	}

	public boolean isMobile() {
		return NetworkStatus.getInstance().isMobileNetwork();
	}

	public boolean isNetworkAvailable() {
		return NetworkStatus.getInstance().isConnected();
	}
}
