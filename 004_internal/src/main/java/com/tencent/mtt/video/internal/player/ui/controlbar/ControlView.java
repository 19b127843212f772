/*
 * Builds a FrameLayout of overlays over the video: the title bar and the absolute layer in the
 * constructor, and the bottom column of ad line plus control bar only once setButtonClickListener
 * supplies the listener. Settings that arrive before that (screen layout, seek mode, seek
 * listener, panel visibility) are kept in fields and applied when the bar is built, and forwarded
 * directly afterwards. Showing or hiding the panel switches the bottom column and, in layouts 9
 * and 10, the title bar, and reports the change to the ControlViewListener. Other classes place
 * status views, tips and menus in the absolute layer by id, and player events and pause changes go
 * out to each registered extension in turn.
 */
package com.tencent.mtt.video.internal.player.ui.controlbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.video.internal.player.ui.AutoHideController;
import com.tencent.mtt.video.internal.player.ui.ControlViewExtension;
import com.tencent.mtt.video.internal.player.ui.FloatAdvContainer;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.floatelement.AdFrameView;

import java.util.ArrayList;

/**
 * The player's control panel over the video: a title bar at the top (title, network icon,
 * battery), the control bar at the bottom (play, time, seek bar, cache, full screen, rotate),
 * views placed at absolute positions (menus, tips), the bottom-bar ad line and a floating ad
 * element. Touches outside its bars go on to the video's gesture handler (a tap there toggles the
 * panel); the auto-hide controller hides it after a while.
 */
public class ControlView extends FrameLayout {

	public interface ControlViewListener {
		void onControlPanelShow();

		void onControlPanelHide();

		void onUserInteractionStart();

		void onUserInteractionEnd();
	}

	private final Context context;
	private ControlBar bar;
	private View.OnClickListener buttonListener;
	private VideoSeekBar.SeekListener seekListener;
	private ControlViewListener listener;
	private AutoHideController autoHide;
	private FloatAdvContainer floatAdvContainer;
	/**
	 * Kept in registration order; each extension is added only once.
	 */
	private final ArrayList<ControlViewExtension> extensions = new ArrayList<ControlViewExtension>();
	private final LinearLayout titleBar;
	private final TextView titleText;
	private final TextView subTitleText;
	private final ImageView networkIcon;
	private final TextView batteryText;
	private final TextView bottomAdText;
	private final FrameLayout absoluteLayer;
	private AdFrameView floatElement;
	/**
	 * -1 until setScreenLayout is called; the bar gets a mode only after a real layout is set.
	 */
	private int screenLayout = -1;
	private int displayStyle;
	/**
	 * 100 by default, a video with a seek bar.
	 */
	private int seekMode = 100;
	/**
	 * Tracked even before the bar exists, so the bar is built with the right visibility.
	 */
	private boolean panelShown;
	private ControlState lastState;

	public ControlView(Context context) {
		super(context);
		this.context = context;

		titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(0x80000000);
		int pad = TESResources.getDimensionPixelSize("video_dp_8");
		titleBar.setPadding(pad, pad, pad, pad);
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		subTitleText = new TextView(context);
		subTitleText.setTextColor(0xFFCCCCCC);
		subTitleText.setSingleLine(true);
		networkIcon = new ImageView(context);
		batteryText = new TextView(context);
		batteryText.setTextColor(Color.WHITE);
		titleBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		titleBar.addView(subTitleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleBar.addView(networkIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleBar.addView(batteryText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(titleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		bottomAdText = new TextView(context);
		bottomAdText.setTextColor(Color.WHITE);
		bottomAdText.setVisibility(GONE);

		// Added after the title bar, so it is drawn above it; the bottom column later goes in at
		// index 0, below both.
		absoluteLayer = new FrameLayout(context);
		addView(absoluteLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts hidden, with the title bar GONE because screenLayout is still -1.
		setPanelVisible(false);
	}

	/** The bar is built when its click listener is known (its buttons are wired at construction). */
	public void setButtonClickListener(View.OnClickListener l) {
		this.buttonListener = l;
		// Only the first call builds the bar; later calls store the listener, but the bar keeps
		// the one it was built with.
		if (bar == null) {
			bar = new ControlBar(context, l);
			bar.setSeekListener(seekListener);
			LinearLayout bottom = new LinearLayout(context);
			bottom.setOrientation(LinearLayout.VERTICAL);
			bottom.addView(bottomAdText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			bottom.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Index 0 keeps the absolute layer's menus and tips drawn over the bar.
			addView(bottom, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			if (screenLayout != -1)
				bar.setMode(screenLayout);
			// Replays the stored seek mode, which may have been set before the bar existed.
			bar.setViewState(seekMode);
			// Applies the stored panel state to the new column, which would otherwise start
			// visible.
			setPanelVisible(panelShown);
		}
	}

	public ControlBar getControlBar() {
		return bar;
	}

	public void setSeekListener(VideoSeekBar.SeekListener l) {
		this.seekListener = l;
		if (bar != null)
			bar.setSeekListener(l);
	}

	public void setControlViewListener(ControlViewListener l) {
		this.listener = l;
	}

	public void setAutoHideController(AutoHideController controller) {
		this.autoHide = controller;
		// The controller also receives this view's touches as its OnTouchListener, before
		// onTouchEvent.
		setOnTouchListener(controller);
	}

	public void setFloatAdvContainer(FloatAdvContainer container) {
		this.floatAdvContainer = container;
	}

	public void addExtension(ControlViewExtension extension) {
		// Null and repeated extensions are ignored.
		if (extension != null && !extensions.contains(extension))
			extensions.add(extension);
	}

	/** 1 in page, 3 small window, 4/6/7 special layouts, 9 full screen landscape, 10 full screen portrait. */
	public void setScreenLayout(int layout) {
		// Repeated layouts are ignored, so the bar mode and title bar change only on a real
		// switch.
		if (this.screenLayout == layout)
			return;
		this.screenLayout = layout;
		if (bar != null)
			bar.setMode(layout);
		// The compact style (13) belongs to the page layout 4 it was set for.
		if (layout != 4 && displayStyle == 13)
			setDisplayStyle(0);
		// In full screen (9, 10) the title bar follows the panel and keeps its space when hidden;
		// in any other layout it is GONE.
		titleBar.setVisibility(layout == 9 || layout == 10 ? (panelShown ? VISIBLE : INVISIBLE) : GONE);
	}

	/** A player event (state) for the extensions. */
	public void dispatchPlayerEvent(int eventType, int state) {
		for (ControlViewExtension e : extensions)
			e.onPlayerEvent(eventType, state);
	}

	public void dispatchPauseChanged(boolean paused) {
		for (ControlViewExtension e : extensions)
			e.onPauseChanged(paused);
	}

	public int getScreenLayout() {
		return screenLayout;
	}

	/** 13 compact: only the seek line of the bar shows (a video in a page that plays it itself). */
	public void setDisplayStyle(int style) {
		this.displayStyle = style;
		if (bar != null)
			bar.setCompact(style == 13);
	}

	/** 100 a video with a seek bar, 101 a live stream (no seek bar). */
	public void setSeekMode(int mode) {
		this.seekMode = mode;
		if (bar != null)
			bar.setViewState(mode);
	}

	public void updateState(ControlState state) {
		this.lastState = state;
		// The state is stored even without a bar but applied only when one exists; toBarState
		// derives the bar fields from the flags first.
		if (bar != null && state != null)
			bar.applyState(state.toBarState());
	}

	public void updateProgress(ProgressInfo info) {
		if (bar != null)
			bar.updateProgress(info);
	}

	public void setTitle(String title, String subTitle) {
		titleText.setText(title);
		subTitleText.setText(subTitle);
		// The bar gets the title only when it is not empty; the title bar text is set either way.
		if (bar != null && !TextUtils.isEmpty(title))
			bar.setTitle(new SpannableString(title));
	}

	public CharSequence getTitle() {
		return titleText.getText();
	}

	void setPanelVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the column's size; bar.getParent() is the bottom column
		// built in setButtonClickListener.
		int v = visible ? VISIBLE : INVISIBLE;
		if (bar != null)
			((View) bar.getParent()).setVisibility(v);
		if (screenLayout == 9 || screenLayout == 10)
			titleBar.setVisibility(v);
		else
			titleBar.setVisibility(GONE);
	}

	public void showPanel(boolean animate) {
		// The early return keeps the listener from hearing repeated shows; the bar's own show
		// animation runs only when animate is set.
		if (panelShown)
			return;
		panelShown = true;
		setPanelVisible(true);
		if (animate && bar != null)
			bar.show();
		if (listener != null)
			listener.onControlPanelShow();
	}

	public void hidePanel(boolean animate) {
		// Hides at once whatever animate says and tells the listener only on a real change.
		if (!panelShown)
			return;
		panelShown = false;
		setPanelVisible(false);
		if (listener != null)
			listener.onControlPanelHide();
	}

	public void togglePanel() {
		if (panelShown)
			hidePanel(true);
		else
			showPanel(true);
	}

	public boolean isPanelShown() {
		return panelShown;
	}

	public int getSeekBarProgress() {
		return bar == null ? 0 : bar.seekBar.getProgress();
	}

	public int getSeekBarMax() {
		// Without a bar, 1000, matching the 0..1000 positions that updateVideoStatus computes.
		return bar == null ? 1000 : bar.seekBar.getMax();
	}

	static Rect boundsOf(View v) {
		Rect r = new Rect();
		// An empty rect for a null view; otherwise bounds in window coordinates.
		if (v == null)
			return r;
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		r.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
		return r;
	}

	/** Where the clarity popup hangs from: the cache/clarity button of the bar. */
	public Rect getClarityAnchor() {
		// An empty rect when the bar or the button with id 30 is missing.
		return boundsOf(bar == null ? null : bar.findViewById(30));
	}

	/** Where the DLNA popup hangs from: the bar's info area. */
	public Rect getDlnaAnchor() {
		return boundsOf(bar == null ? null : bar.findViewById(60));
	}

	public void showAbsoluteView(View view, FrameLayout.LayoutParams lp, int id) {
		if (view == null)
			return;
		view.setId(id);
		// One view per id: any other view under the same id is removed first, and the given view's
		// own id is overwritten.
		View old = absoluteLayer.findViewById(id);
		if (old != null && old != view)
			absoluteLayer.removeView(old);
		// A view held by another parent is moved here; one already in the layer only gets the new
		// params.
		if (view.getParent() != absoluteLayer) {
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			absoluteLayer.addView(view, lp);
		} else {
			view.setLayoutParams(lp);
		}
		view.setVisibility(VISIBLE);
	}

	public void removeAbsoluteView(View view) {
		// Views not in the absolute layer are left where they are.
		if (view != null && view.getParent() == absoluteLayer)
			absoluteLayer.removeView(view);
	}

	/** False when the icon could not be shown yet (the panel is not laid out), so it is sent again. */
	public boolean setNetworkIcon(Drawable icon) {
		networkIcon.setImageDrawable(icon);
		return getWidth() > 0;
	}

	public boolean setBatteryLevel(int level, boolean charging) {
		// A negative level clears the text; charging adds a "+", so 80 while charging gives
		// "+80%". The return value works as in setNetworkIcon.
		batteryText.setText(level < 0 ? "" : (charging ? "+" : "") + level + "%");
		return getWidth() > 0;
	}

	public void setBottomBarAdv(SpannableString text) {
		// Drops any image left by an earlier setBottomBarAdvWithImage.
		bottomAdText.setCompoundDrawables(null, null, null, null);
		bottomAdText.setText(text);
		bottomAdText.setVisibility(VISIBLE);
	}

	public void setBottomBarAdvWithImage(String text, Bitmap image) {
		bottomAdText.setText(text);
		// Without an image, any earlier compound drawable stays.
		if (image != null) {
			BitmapDrawable d = new BitmapDrawable(getResources(), image);
			int h = TESResources.getDimensionPixelSize("video_dp_20");
			// Scales the image to a fixed height, keeping its aspect: 200x100 px with h 40 gives w
			// 80; an image of zero height becomes a square.
			int w = image.getHeight() > 0 ? image.getWidth() * h / image.getHeight() : h;
			d.setBounds(0, 0, w, h);
			bottomAdText.setCompoundDrawables(d, null, null, null);
		}
		bottomAdText.setVisibility(VISIBLE);
	}

	public void clearBottomBarAdv() {
		bottomAdText.setText("");
		bottomAdText.setCompoundDrawables(null, null, null, null);
		bottomAdText.setVisibility(GONE);
	}

	public void showFloatElement(AdFrameView element) {
		if (element == null)
			return;
		// Only one floating element at a time: a different earlier one is removed first.
		if (floatElement != null && floatElement != element)
			hideFloatElement();
		floatElement = element;
		// Added on top of the other children, at the right edge and centered vertically, when it
		// has no parent yet.
		if (element.getParent() == null)
			addView(element, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		element.setVisibility(VISIBLE);
	}

	public void hideFloatElement() {
		if (floatElement != null && floatElement.getParent() == this)
			removeView(floatElement);
		floatElement = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reported before dispatch for every touch on this view or its children: a down starts an
		// interaction, an up or cancel ends it, and moves report nothing.
		if (listener != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				listener.onUserInteractionStart();
			else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
				listener.onUserInteractionEnd();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The float ad container gets new bounds only when the layout actually changed.
		if (changed && floatAdvContainer != null)
			floatAdvContainer.onBoundsChanged(left, top, right, bottom);
	}
}
