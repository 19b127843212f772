package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.ui.PrecoController;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

/**
 * A web page (recommendation or ad) shown over the video in the host's small web view: a frame
 * with the page, a loading spinner, a fallback line while the page is not there, and two
 * buttons, home (id 11) and close (id 12). Subclasses size and place the frame (mode 1 portrait
 * box, 2 landscape area).
 */
public abstract class FloatElement {

	public static final int ID_HOME = 11;
	public static final int ID_CLOSE = 12;

	protected Context context;
	protected VideoMediaController controller;
	protected PrecoController preco;
	protected FrameLayout frameView;
	protected int width, height, left, top, right, bottom, offsetTop, screenShort, screenLong, mode;
	protected final IVideoWebViewProxy webViewProxy;
	protected final String pageUrl;
	private FrameLayout.LayoutParams layoutParams;
	private View loadingView;
	private TextView fallbackView;
	private TextView homeButton;
	private TextView closeButton;
	private View.OnClickListener clickListener;
	private boolean showing;
	private boolean loaded;
	private boolean contentReady;

	public FloatElement(VideoMediaController controller, PrecoController preco, Context context,
			IVideoWebViewProxy webViewProxy, int mode, String pageUrl) {
		this.controller = controller;
		this.preco = preco;
		this.context = context;
		this.webViewProxy = webViewProxy;
		this.mode = mode;
		this.pageUrl = pageUrl;
		// The page loads at once: its ready call (mttvideo://video/precoReady) is what shows the frame.
		if (webViewProxy != null && pageUrl != null)
			webViewProxy.loadUrl(pageUrl);
	}

	/** Makes frameView and its layout params for the current size. */
	protected abstract FrameLayout.LayoutParams createLayoutParams();

	protected abstract void initContent();

	/** Recomputes size and place for the screen and applies them. */
	public abstract void updateLayout();

	protected void onScreenChanged() {
		updateLayout();
	}

	void ensureFrame() {
		if (frameView != null && layoutParams != null)
			return;
		updateLayout();
		layoutParams = createLayoutParams();
		if (frameView == null)
			frameView = new FrameLayout(context);
		frameView.setBackgroundColor(Color.BLACK);
		initContent();
		if (!contentReady)
			setupContent();
	}

	/** Puts the page, the loading spinner, the fallback line and the buttons into the frame. */
	protected void setupContent() {
		if (contentReady || frameView == null)
			return;
		contentReady = true;
		if (webViewProxy != null && webViewProxy.getView() != null) {
			View web = webViewProxy.getView();
			if (web.getParent() instanceof ViewGroup)
				((ViewGroup) web.getParent()).removeView(web);
			frameView.addView(web, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			web.setVisibility(View.INVISIBLE);
		}
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		loadingView = spinner;
		frameView.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		fallbackView = new TextView(context);
		fallbackView.setTextColor(Color.WHITE);
		fallbackView.setText(TESResources.getString("video_ability_load_adv_text"));
		fallbackView.setVisibility(View.GONE);
		frameView.addView(fallbackView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		int size = TESResources.getDimensionPixelSize("video_dp_30");
		closeButton = new TextView(context);
		closeButton.setId(ID_CLOSE);
		closeButton.setBackgroundDrawable(TESResources.getDrawable("video_frame_adv_close"));
		frameView.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		homeButton = new TextView(context);
		homeButton.setId(ID_HOME);
		homeButton.setTextColor(Color.WHITE);
		homeButton.setText(TESResources.getString("video_open_qb_benefit"));
		frameView.addView(homeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		applyClickListener();
	}

	/** Applies width, height and offsetTop to the frame (centred horizontally). */
	protected void applyLayout() {
		if (layoutParams == null)
			return;
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.topMargin = offsetTop;
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		if (frameView != null && frameView.getParent() != null)
			frameView.setLayoutParams(layoutParams);
	}

	public boolean isShowing() {
		return showing;
	}

	/** The page is in the web view (its view was shown). */
	public boolean isLoaded() {
		return loaded;
	}

	public void prepareShow() {
		ensureFrame();
		updateLayout();
	}

	public void show() {
		ensureFrame();
		if (frameView.getParent() == null)
			controller.addFloatView(frameView, layoutParams);
		frameView.setVisibility(View.VISIBLE);
		frameView.bringToFront();
		showing = true;
		onShown();
	}

	public void dismiss() {
		showing = false;
		if (frameView != null && frameView.getParent() instanceof ViewGroup)
			((ViewGroup) frameView.getParent()).removeView(frameView);
	}

	public void bringToFront() {
		if (frameView != null)
			frameView.bringToFront();
	}

	/** Called once the frame is on screen. */
	public void onShown() {
		applyLayout();
	}

	public IVideoWebViewProxy getWebViewProxy() {
		return webViewProxy;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		applyClickListener();
	}

	void applyClickListener() {
		if (closeButton != null)
			closeButton.setOnClickListener(clickListener);
		if (homeButton != null)
			homeButton.setOnClickListener(clickListener);
	}

	/** The controls' visibility (View.VISIBLE, INVISIBLE, GONE) for the frame while it shows. */
	public void updateState(int visibility) {
		if (frameView != null && showing
				&& (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE))
			frameView.setVisibility(visibility);
	}

	/** The player's play state: playing (2) again takes the frame away. */
	public void updatePlayState(int playState) {
		if (playState == 2)
			dismiss();
	}

	public void setLoadingVisibility(int visibility) {
		if (loadingView != null)
			loadingView.setVisibility(visibility);
	}

	public void setContentVisibility(int visibility) {
		if (webViewProxy != null && webViewProxy.getView() != null)
			webViewProxy.getView().setVisibility(visibility);
	}

	public void setWebViewVisibility(int visibility) {
		setContentVisibility(visibility);
		if (visibility == View.VISIBLE) {
			loaded = true;
			setLoadingVisibility(View.GONE);
		}
	}

	public void setFallbackVisibility(int visibility) {
		if (fallbackView != null)
			fallbackView.setVisibility(visibility);
	}
}
