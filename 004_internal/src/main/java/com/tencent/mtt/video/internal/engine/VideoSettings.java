/*
 * Three boolean user preferences, each read and written under its own key through EngineSettings;
 * before the engine has a context, reads return their defaults and writes are dropped.
 */
package com.tencent.mtt.video.internal.engine;

/**
 * The user's video preferences (floating window on mobile networks, preloading, site name in the
 * title), kept with the engine settings.
 */
public class VideoSettings {

	private static VideoSettings sInstance;

	public static synchronized VideoSettings getInstance() {
		if (sInstance == null)
			sInstance = new VideoSettings();
		return sInstance;
	}

	public boolean isLiteWndOnMobileAllowed() {
		// Defaults to false, so a floating window over mobile networks stays off until the user
		// turns it on.
		return EngineSettings.getInstance().getBoolean("lite_wnd_on_mobile", false);
	}

	public boolean isPreloadEnabled() {
		// Defaults to true, unlike the other two preferences.
		return EngineSettings.getInstance().getBoolean("preload_enabled", true);
	}

	public boolean isTitleHostHidden() {
		// Defaults to false, so the site name is shown in the title until hidden.
		return EngineSettings.getInstance().getBoolean("title_host_hidden", false);
	}

	public void setLiteWndOnMobileAllowed(boolean allowed) {
		EngineSettings.getInstance().setBoolean("lite_wnd_on_mobile", allowed);
	}

	public void setPreloadEnabled(boolean enabled) {
		EngineSettings.getInstance().setBoolean("preload_enabled", enabled);
	}

	public void setTitleHostHidden(boolean hidden) {
		EngineSettings.getInstance().setBoolean("title_host_hidden", hidden);
	}
}
