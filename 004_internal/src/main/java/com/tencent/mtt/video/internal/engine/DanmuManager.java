package com.tencent.mtt.video.internal.engine;

import android.content.Context;

/**
 * Bullet-comment (danmu) switches, and the "shown once" flags of the player's hints, kept with
 * the engine settings.
 */
public class DanmuManager {

	static final String FULL_BROWSER_PACKAGE = "com.tencent.mtt";
	private static DanmuManager sInstance;

	public static synchronized DanmuManager getInstance() {
		if (sInstance == null)
			sInstance = new DanmuManager();
		return sInstance;
	}

	public boolean isDanmuOpen() {
		return EngineSettings.getInstance().getBoolean("danmu_open", false);
	}

	public void setDanmuOpen(boolean open) {
		EngineSettings.getInstance().setBoolean("danmu_open", open);
	}

	/** The danmu switch of a host that keeps its own (video host type 3). */
	public boolean isHostDanmuOpen() {
		return EngineSettings.getInstance().getBoolean("host_danmu_open", isDanmuOpen());
	}

	/** True when the engine runs inside the full browser app itself. */
	public boolean isHostApp() {
		Context ctx = VideoManager.getInstance().getApplicationContext();
		return ctx != null && FULL_BROWSER_PACKAGE.equals(ctx.getPackageName());
	}

	public boolean isSeekGuideShown() {
		return EngineSettings.getInstance().getBoolean("seek_guide_shown", false);
	}

	public void setSeekGuideShown(boolean shown) {
		EngineSettings.getInstance().setBoolean("seek_guide_shown", shown);
	}

	public boolean isFloatWndHintShown() {
		return EngineSettings.getInstance().getBoolean("float_wnd_hint_shown", false);
	}

	public void setFloatWndHintShown(boolean shown) {
		EngineSettings.getInstance().setBoolean("float_wnd_hint_shown", shown);
	}

	public void stopDanmu() {
		setDanmuOpen(false);
		EngineSettings.getInstance().setBoolean("host_danmu_open", false);
	}
}
