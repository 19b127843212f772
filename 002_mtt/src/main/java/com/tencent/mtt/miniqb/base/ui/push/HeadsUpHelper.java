/*
 * Shows floating banner notifications in a system overlay window pinned to the top of the screen.
 * Callers use show, which builds a HeadsUp row and posts a SHOW message to a main-thread handler.
 * onShow then makes sure the shared HeadsUpRootView window exists, adds the banner and slides it
 * in, and can schedule a delayed HIDE. The root view turns drags on the topmost banner into
 * horizontal or vertical swipes, which a ViewFlinger animates to either snap the banner back or
 * throw it off. removeRoot detaches each banner and removes the whole window when the last one
 * goes; the static sCommonRoot, mContext and mCurrent fields are shared across all of these paths.
 */
package com.tencent.mtt.miniqb.base.ui.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.QBScroller;

import java.lang.reflect.Constructor;

public class HeadsUpHelper
{

	/**
	 * View ids: HeadsUp sets ID_MAIN_BUTTON on itself, and onClick routes ID_MAIN_BUTTON and
	 * ID_SETTING to the listener.
	 */
	public static final int ID_MAIN_BUTTON = 100;
	public static final int ID_QZONE_BUTTON = 101;
	public static final int ID_QQ_BUTTON = 102;
	public static final int ID_TIMELINE_BUTTON = 103;
	public static final int ID_WECHAT_BUTTON = 104;
	public static final int ID_SETTING = 105;
	/**
	 * Message codes handled by sHandler.
	 */
	static final int SHOW = 0;
	static final int HIDE = 1;
	/**
	 * SHOW_ANIMATION_DURING is the duration in ms of a snap-back scroll; STAY_DURING is the delay
	 * in ms before an auto-dismiss hide.
	 */
	static final int SHOW_ANIMATION_DURING = 300;
	static final int STAY_DURING = 5000;

	/**
	 * Callers pass the FROM_* values as `from`; only FROM_SCREENSHOT changes anything here, giving
	 * a taller banner.
	 */
	public static final String HEADSUP_FROM = "headsup";
	public static final int FROM_UNKNOWN = 0;
	public static final int FROM_SCREENSHOT = 1;
	public static final int FROM_TBS = 2;
	public static final int FROM_GOTOURL = 3;
	public static final int FROM_PUSHAD = 4;

	/**
	 * AUTO_DISMISS schedules a hide STAY_DURING ms after showing, and again after a drag snaps
	 * back; PERMANENT banners stay until tapped, swiped away or hidden by tag.
	 */
	public enum DismissType
	{
		HEADSUP_DURING_PERMANENT, HEADSUP_DURING_AUTO_DISMISS
	}

	/**
	 * -1 means the density has not been read yet; dp2px fills it on first use.
	 */
	private static float mDensity = -1;

	/**
	 * Context from the most recent show call, used later to create the root window and to reach
	 * the WindowManager; each show overwrites it.
	 */
	public static Context mContext = null;

	/**
	 * Shared overlay root, null while no banner is on screen. ensureRoot creates it lazily, and it
	 * is reset to null when adding the window throws or when removeRoot takes out the last child.
	 */
	static HeadsUpRootView sCommonRoot;

	public static interface HeadsUpListener
	{
		public void onClick(String tag);

		public void onDismiss(String tag);

		public void onDelete(String tag);
	}

	/**
	 * Bound to the main looper so that show and hide requests from any thread attach and remove
	 * views on the UI thread; it also provides the delay for timed hides.
	 */
	static Handler sHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case SHOW:
			{
				HeadsUp h = (HeadsUp)msg.obj;
				HeadsUpHelper.onShow(h);
				break;
			}
			case HIDE:
			{
				HeadsUp h = (HeadsUp)msg.obj;
				HeadsUpHelper.onHide(h);
				break;
			}
			}
		}

	};

	/**
	 * Show a heads up notification.
	 * 
	 * @param ctx
	 * @param icon
	 *            the icon left to the text
	 * @param tickerIcon
	 *            the icon layered on the icon
	 * @param mainText
	 *            the main text line
	 * @param secondaryText
	 *            the secondary text line
	 * @param listener
	 *            see {@link HeadsUpHelper.HeadsUpListener HeadsUpListener}
	 * @param dismissType
	 *            see {@link HeadsUpHelper.DismissType DismissType}
	 */
	public static void show(Context ctx, String tag, Drawable icon, Drawable tickerIcon, String mainText, String secondaryText, HeadsUpListener listener,
			DismissType dismissType, int from)
	{
		show(ctx, tag, icon, tickerIcon, mainText, secondaryText, listener, dismissType, from, HeadsUp.STYLE.COMMON_STYLE);
	}
	
	/**
	 * The HeadsUp view is built right away on the calling thread, but it is only attached when the
	 * posted SHOW message runs, after whatever is already queued on the main thread.
	 */
	public static void show(Context ctx, String tag, Drawable icon, Drawable tickerIcon, String mainText, String secondaryText, HeadsUpListener listener,
			DismissType dismissType, int from, HeadsUp.STYLE style)
	{
		mContext = ctx;
		HeadsUp headsUp = new HeadsUp(ctx, icon, tickerIcon, mainText, secondaryText, listener, dismissType, from, style);

		headsUp.setTag(tag);

		Message msg = new Message();
		msg.what = SHOW;
		msg.obj = headsUp;
		sHandler.sendMessage(msg);
	}

	/**
	 * Finds the newest banner whose tag matches, ignoring case, and queues its hide with no delay.
	 * It does nothing for an empty tag, when no root exists, or when nothing matches.
	 */
	public static void hide(String tag)
	{
		if(TextUtils.isEmpty(tag))
		{
			return;
		}

		if(sCommonRoot == null)
		{
			return;
		}

		if(sCommonRoot == null)
		{
			return;
		}

		View view = sCommonRoot.getKidByTag(tag);

		if(view instanceof HeadsUp)
		{
			HeadsUp h = (HeadsUp)view;
			HeadsUpHelper.hide(h, 0);
		}
	}

	/**
	 * The delayed message is never cancelled. If the banner is removed first, onHide returns early
	 * because the banner has no parent.
	 */
	static void hide(HeadsUp h, int duration)
	{
		Message msg = new Message();
		msg.what = HIDE;
		msg.obj = h;
		sHandler.sendMessageDelayed(msg, duration);
	}

	/**
	 * Each banner is added as the last child, so it sits on top; getKidByTag and the touch
	 * handling both favour the last child.
	 */
	static void onShow(final HeadsUp h)
	{
		ensureRoot(h);

		if(sCommonRoot == null)
		{
			return;
		}

		if(h.mStyle == HeadsUp.STYLE.COMMON_STYLE)
		{
			sCommonRoot.addView(h, h.mHeadsUpLp);

			AnimationSet as = new AnimationSet(true);
			// Slides in from one banner height above its resting place while fading from 0 to 1
			// over 1000 ms.
			TranslateAnimation tAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
			as.addAnimation(tAnim);
			as.addAnimation(alphaAnim);

			as.setDuration(1000);
			h.startAnimation(as);
		}

		// Starts the auto-dismiss timer; a drag that ends back at rest restarts it through
		// scrollFinish.
		if(h.mDismissType == HeadsUpHelper.DismissType.HEADSUP_DURING_AUTO_DISMISS)
		{
			hide(h, STAY_DURING);
		}

	}

	/**
	 * Creates the overlay window only when none exists. If anything throws, sCommonRoot stays null
	 * and onShow silently drops the banner.
	 */
	static void ensureRoot(HeadsUp h)
	{
		try
		{
			if(h.mStyle == HeadsUp.STYLE.COMMON_STYLE)
			{
				if(sCommonRoot == null)
				{
					sCommonRoot = new HeadsUpRootView(mContext);
					WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
					// API 18 and above use TYPE_TOAST; lower levels get the literal type value
					// given below.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					{
						wlp.type = WindowManager.LayoutParams.TYPE_TOAST;
					}
					else
					{
						wlp.type = 3001;
					}
					// A full-width window whose height wraps the banners, so it only covers the
					// top strip of the screen.
					wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
					wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					// NOT_TOUCH_MODAL passes touches outside the window to the windows behind it,
					// and NOT_FOCUSABLE keeps key input with the app. Clearing NOT_TOUCHABLE makes
					// sure the banners still receive drags and taps.
					wlp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					wlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
					wlp.format = PixelFormat.TRANSPARENT;
					WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
					wm.addView(sCommonRoot, wlp);
				}
			}
		}
		catch(Exception e)
		{
			sCommonRoot = null;
		}
	}
	

	/**
	 * Ignores the banner currently under the finger (mCurrent), so a timed hide cannot pull a
	 * banner away mid-drag. Otherwise the banner slides up and fades out over 300 ms, is then
	 * removed, and onDismiss reports its tag.
	 */
	static void onHide(final HeadsUp h)
	{
		if(h.mStyle != HeadsUp.STYLE.COMMON_STYLE)
		{
			return;
		}

		if(sCommonRoot == null)
		{
			return;
		}

		if(h != sCommonRoot.mCurrent)
		{
			if(h.getParent() == null)
			{
				return;
			}
			AnimationSet as = new AnimationSet(true);
			TranslateAnimation tAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f);
			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
			as.addAnimation(tAnim);
			as.addAnimation(alphaAnim);

			as.setDuration(300);
			h.startAnimation(as);
			tAnim.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Removal is posted for later so the view tree is not changed while the
					// animation-end callback is still being dispatched; this Handler uses the main
					// looper it runs on.
					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							HeadsUpHelper.removeRoot(h);
							if(h.mHeadsUpListener != null)
							{
								h.mHeadsUpListener.onDismiss((String)h.getTag());
							}
						}
					});
				}
			});
		}
	}

	/**
	 * If the removed banner is mCurrent, mCurrent is cleared so the touch and fling code stop
	 * driving it. When the root has no children left, the whole window is removed and sCommonRoot
	 * is reset so the next show creates a fresh one. Exceptions during removal are swallowed.
	 */
	static void removeRoot(HeadsUp h)
	{
		if(h.mStyle != HeadsUp.STYLE.COMMON_STYLE)
		{
			return;
		}

		if(sCommonRoot == null)
		{
			return;
		}

		if(sCommonRoot.mCurrent == h)
		{
			sCommonRoot.mCurrent = null;
		}

		try
		{
			if(sCommonRoot != null)
			{
				sCommonRoot.removeView(h);

				if(sCommonRoot.getChildCount() == 0)
				{
					WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
					wm.removeView(sCommonRoot);
					sCommonRoot = null;
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * One banner row: an icon column with an optional overlaid ticker icon, then a main and a
	 * secondary text line; a tap reports to the listener and removes the top banner.
	 */
	public static class HeadsUp extends LinearLayout implements View.OnClickListener
	{
		/**
		 * These defaults are overwritten by the constructor.
		 */
		DismissType mDismissType = DismissType.HEADSUP_DURING_AUTO_DISMISS;
		public FrameLayout.LayoutParams mHeadsUpLp;

		private int mFromWhere = 0;
		private STYLE mStyle = STYLE.COMMON_STYLE;
		
		public static enum STYLE
		{
			COMMON_STYLE
		}

		HeadsUpListener mHeadsUpListener;

		/**
		 * Banner height in pixels, taken from resources. It sizes mHeadsUpLp, and the root uses it
		 * on touch-down to decide whether a press landed on the banners.
		 */
		public int mHeight;

		public HeadsUp(Context ctx, Drawable icon, Drawable tickerIcon, String mainText, String secondaryText, HeadsUpListener listener, DismissType dissmissType,
				int from, STYLE style)
		{
			super(ctx);

			mDismissType = dissmissType;
			mFromWhere = from;
			// FROM_SCREENSHOT selects the taller dimension; every other source uses the standard
			// height.
			int dimensionId = from == FROM_SCREENSHOT ? TESResources.getDimensionPixelSize("x5_headsup_with_button_group_height") : TESResources.getDimensionPixelSize("x5_headsup_height");
			mHeight = dimensionId;
			mHeadsUpListener = listener;
			mStyle = style;
			initUI(ctx, icon, tickerIcon, mainText, secondaryText);
			initLP();
			setOnClickListener(this);

			// The id sends taps on the banner itself to the ID_MAIN_BUTTON case in onClick.
			setId(ID_MAIN_BUTTON);

		}

		@SuppressLint("NewApi")
		void initUI(Context ctx, Drawable icon, Drawable tickerIcon, String mainText, String secondaryText)
		{
			// Above API 20 the background is a RippleDrawable over x5_headsupbg, built through
			// reflection; if reflection fails, the background is set to null. Lower levels get a
			// pressed/normal state list instead.
			if(DeviceUtils.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH)
			{
				if(Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.KITKAT_WATCH)
				{
					// RippleDrawable is created through reflection
					Object rippleDrawable = null;
					try
					{
						Class rippleClass = null;

						rippleClass = Class.forName("android.graphics.drawable.RippleDrawable");
						Class[] parameterTypes = new Class[] { ColorStateList.class, Drawable.class, Drawable.class };
						Constructor con = rippleClass.getConstructor(parameterTypes);
						rippleDrawable = con.newInstance(new ColorStateList(new int[][] { new int[] {} }, new int[] { 0xb2d0d3db }), TESResources.getDrawable("x5_headsupbg"), null);
					}
					catch(Exception e)
					{
					}
					this.setBackgroundDrawable((Drawable)rippleDrawable);
				}
			}
			else
			{
				// A StateListDrawable uses the first state set that matches. The empty set matches
				// every state, so the pressed entry must be added before it.
				int[] normal = {};
				int[] pressed = { android.R.attr.state_pressed, android.R.attr.state_enabled };
				StateListDrawable bd = new StateListDrawable();
				bd.addState(pressed, TESResources.getDrawable("x5_headsupbg_press"));
				bd.addState(normal, TESResources.getDrawable("x5_headsupbg"));

				this.setBackgroundDrawable(bd);
			}
			
			addIconAndText(this, ctx, icon, tickerIcon, mainText, secondaryText);
			setPadding(0, 0, 0, 0);

		}

		/**
		 * Builds the horizontal row: a fixed-width FrameLayout holding the centred icon and the
		 * ticker at its bottom-right, then a weighted vertical column for the two texts.
		 */
		private void addIconAndText(LinearLayout container, Context ctx, Drawable icon, Drawable tickerIcon, String mainText, String secondaryText)
		{
			container.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout iconcontainer = new FrameLayout(ctx);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					TESResources.getDimensionPixelSize("x5_headsup_icon_container_width"), LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			iconcontainer.setLayoutParams(lParams);
			container.addView(iconcontainer);

			android.widget.ImageView imageView = new android.widget.ImageView(ctx);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageDrawable(icon);
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(TESResources.getDimensionPixelSize("x5_headsup_icon_size"), TESResources
					.getDimensionPixelSize("x5_headsup_icon_size"));

			flParams.gravity = Gravity.CENTER;
			int bottomMargin = HeadsUpHelper.dp2px(8);
			flParams.setMargins(HeadsUpHelper.dp2px(2), HeadsUpHelper.dp2px(10), 0, bottomMargin);
			imageView.setLayoutParams(flParams);
			iconcontainer.addView(imageView);

			android.widget.ImageView tickerImageView = new android.widget.ImageView(ctx);
			tickerImageView.setImageDrawable(tickerIcon);
			FrameLayout.LayoutParams tflParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tflParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

			int dp1 = TESResources.getDimensionPixelSize("x5_headsup_ticker_padding");
			// (container width - icon size) / 2 is the gap beside the centred icon; taking 4
			// paddings off pushes the ticker out past the icon's edge. For example, a width of 60,
			// an icon of 40 and a padding of 2 give 10 - 8 = 2 px.
			tflParams.rightMargin = (TESResources.getDimensionPixelSize("x5_headsup_icon_container_width") - TESResources.getDimensionPixelSize("x5_headsup_icon_size")) / 2 - dp1 * 4;
			// The icon's bottom margin less one padding, so the ticker hangs slightly below the
			// icon's bottom edge.
			tflParams.bottomMargin = bottomMargin - dp1;
			tickerImageView.setLayoutParams(tflParams);
			iconcontainer.addView(tickerImageView);
			
			
			LinearLayout textContainer = new LinearLayout(getContext());
			textContainer.setOrientation(LinearLayout.VERTICAL);
			// Weight 1 lets the text column take whatever width the fixed icon column leaves.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			textParams.gravity = Gravity.CENTER_VERTICAL;
			textContainer.setLayoutParams(textParams);
			container.addView(textContainer);

			TextView textViewMain = new TextView(ctx);
			textViewMain.setEllipsize(TextUtils.TruncateAt.END);
			textViewMain.setSingleLine();
			textViewMain.setText(mainText);
			// The size is set in raw pixels converted from dp, so the user's font-scale setting
			// does not enlarge it.
			textViewMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, HeadsUpHelper.dp2px(18));
			textViewMain.setTextColor(0xFF333333);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = TESResources.getDimensionPixelSize("x5_headsup_text_left_margin");
			layoutParams.rightMargin = TESResources.getDimensionPixelSize("x5_headsup_maintext_right_margin");
			layoutParams.bottomMargin = TESResources.getDimensionPixelSize("x5_headsup_maintext_bottom_margin");
			textViewMain.setLayoutParams(layoutParams);
			textContainer.addView(textViewMain);

			TextView textViewSecondary = new TextView(ctx);
			textViewSecondary.setEllipsize(TextUtils.TruncateAt.END);
			textViewSecondary.setSingleLine();
			textViewSecondary.setText(secondaryText);
			textViewSecondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, HeadsUpHelper.dp2px(14));
			textViewSecondary.setTextColor(0xFF8D8D8D);
	
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams2.leftMargin = TESResources.getDimensionPixelSize("x5_headsup_text_left_margin");
			layoutParams2.rightMargin = TESResources.getDimensionPixelSize("x5_headsup_secondarytext_right_margin");
			textViewSecondary.setLayoutParams(layoutParams2);
			textContainer.addView(textViewSecondary);
		}

		void initLP()
		{
			// The banner keeps this fixed pixel height inside the root FrameLayout.
			mHeadsUpLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		}

		/**
		 * After notifying the listener, this removes the root's topmost child through
		 * removeHandsupView, not the clicked view directly, and it does not call onDismiss.
		 */
		@Override
		public void onClick(View v)
		{
			if(mHeadsUpListener != null)
			{
				switch(v.getId())
				{
				case ID_MAIN_BUTTON:
				{
					mHeadsUpListener.onClick((String)getTag());
					break;
				}
				case ID_SETTING:
				{
					mHeadsUpListener.onClick(String.valueOf(105));
					break;
				}
				default:
				{
					break;
				}
				}
			}

			if(mStyle == HeadsUp.STYLE.COMMON_STYLE)
			{
				if(sCommonRoot != null)
				{
					sCommonRoot.removeHandsupView();
				}
			}
		}

	}

	/**
	 * The overlay container: it intercepts drags on the topmost banner, moves and fades it, and
	 * hands release velocities to the ViewFlinger.
	 */
	static class HeadsUpRootView extends FrameLayout
	{
		/**
		 * Stays TOUCH_NULL until a move beyond the slop fixes the drag axis for the rest of the
		 * gesture.
		 */
		int mTouchMode = TOUCH_NULL;
		float mPreviousX;
		float mPreviousY;
		/**
		 * One fifth of the system touch slop, so a drag is recognised after very little movement.
		 */
		public static int mTouchSlop = 0;
		static int TOUCH_NULL = -1;
		static int TOUCH_DRAG_HORIZONTAL = 0;
		static int TOUCH_DRAG_VERTICAL = 1;

		VelocityTracker mVelocityTracker;
		ViewFlinger mViewFlinger;
		/**
		 * Release speed in px/s, from resources, at or above which a swipe dismisses regardless of
		 * position.
		 */
		int mMinimumRemoveVelocity;
		
		public static Context mContext = null;
		public HeadsUpRootView(Context context)
		{
			super(context);
			mContext = context;
			mTouchSlop = (int)(0.2 * ViewConfiguration.get(mContext).getScaledTouchSlop());
			mMinimumRemoveVelocity = TESResources.getDimensionPixelSize("x5_headsup_velocity");
			mViewFlinger = new ViewFlinger(context);
		}

		/**
		 * Marks the last-added child as mCurrent and removes it; the cast assumes every child is a
		 * HeadsUp.
		 */
		public void removeHandsupView()
		{
			int childcount = getChildCount();
			if(childcount > 0)
			{
				HeadsUp c = (HeadsUp)getChildAt(childcount - 1);
				mCurrent = c;
			}

			if(mCurrent != null)
			{
				HeadsUpHelper.removeRoot(mCurrent);
			}
		};

		/**
		 * The banner being dragged or flung. It is set on touch-down over the banners, and cleared
		 * on an un-intercepted up or cancel, by removeRoot, and after an auto-dismiss banner
		 * settles back at rest.
		 */
		HeadsUp mCurrent;

		/**
		 * Scans from the newest child to the oldest, so if tags repeat, the most recent banner
		 * wins.
		 */
		public View getKidByTag(String tag)
		{
			if(TextUtils.isEmpty(tag))
				return null;
			View ret = null;
			int childcount = getChildCount();
			for(int i = childcount - 1; i >= 0; i--)
			{
				View child = getChildAt(i);
				if(child != null && child.getTag() != null && tag.equalsIgnoreCase(child.getTag().toString()))
				{
					ret = child;
					break;
				}
			}

			return ret;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			int action = ev.getAction();

			switch(action)
			{
			// The tallest banner's height defines the hit band. For heights 100 and 140, a press
			// at y=150 hides every banner and consumes the gesture; a press at y=120 makes the
			// topmost banner the drag target.
			case MotionEvent.ACTION_DOWN:
			{

				int childcount = getChildCount();
				if(childcount > 0)
				{
					int maxHeight = 0;

					for(int i = childcount - 1; i >= 0; i--)
					{
						HeadsUp c = (HeadsUp)getChildAt(i);

						if(maxHeight < c.mHeight)
							maxHeight = c.mHeight;
					}

					if(ev.getY() > maxHeight)
					{
						for(int i = childcount - 1; i >= 0; i--)
						{
							HeadsUp c = (HeadsUp)getChildAt(i);

							HeadsUpHelper.hide(c, 0);
						}

						return true;
					}
					else
					{
						mCurrent = (HeadsUp)getChildAt(childcount - 1);
					}

					if(mVelocityTracker == null)
					{
						mVelocityTracker = VelocityTracker.obtain();
					}
					mVelocityTracker.addMovement(ev);

					mPreviousX = ev.getX();
					mPreviousY = ev.getY();
				}

				break;
			}
			// This case is reached only when no drag was intercepted, such as a plain tap. Once a
			// drag is intercepted, later events go straight to onTouchEvent and mCurrent survives
			// for the fling.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				mVelocityTracker.clear();

				mTouchMode = TOUCH_NULL;

				mCurrent = null;

				break;
			}
			// Deltas are per event, not from the down point. The first move past the slop on
			// either axis picks the larger axis, with ties going vertical, and returning true
			// takes the gesture from the banner's click handling.
			case MotionEvent.ACTION_MOVE:
			{
				float dx = ev.getX() - mPreviousX;
				float dy = ev.getY() - mPreviousY;
				mPreviousX = ev.getX();
				mPreviousY = ev.getY();

				if(mCurrent != null)
				{
					if(mTouchMode == TOUCH_NULL)
					{
						if(Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)
						{
							if(Math.abs(dx) > Math.abs(dy))
							{
								mTouchMode = TOUCH_DRAG_HORIZONTAL;
							}
							else
							{
								mTouchMode = TOUCH_DRAG_VERTICAL;
							}

							return true;
						}
					}
				}
			}
			}

			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
			int action = ev.getAction();

			switch(action)
			{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{

				// computeCurrentVelocity(1000) gives velocities in pixels per second.
				if(mCurrent != null)
				{
					VelocityTracker vt = mVelocityTracker;
					vt.computeCurrentVelocity(1000);

					if(mTouchMode == TOUCH_DRAG_HORIZONTAL)
					{
						int initVel = (int)vt.getXVelocity();
						// On a slow release the position decides. With a width of 1080, a
						// translation of -600 is past -540, so the banner is thrown left at
						// -10000; anything within half the width snaps back. A fast release flings
						// at the measured speed, and scrollFinish snaps the banner back if it does
						// not leave the screen.
						if(initVel <= mMinimumRemoveVelocity && initVel >= -mMinimumRemoveVelocity)
						{
							if(ViewCompat.getTranslationX(mCurrent) < -mCurrent.getWidth() / 2)
							{
								mViewFlinger.fling(-10000, 0);
							}
							else if(ViewCompat.getTranslationX(mCurrent) > mCurrent.getWidth() / 2)
							{
								mViewFlinger.fling(10000, 0);
							}
							else
							{
								mViewFlinger.smoothScrollTo(0, 0);
							}
						}
						else
						{
							mViewFlinger.fling(initVel, 0);
						}
					}
					else if(mTouchMode == TOUCH_DRAG_VERTICAL)
					{
						int initVel = (int)vt.getYVelocity();
						// Only upward exits dismiss: either a fast upward speed, or a release
						// above half the height, which is thrown up at -10000. Every other
						// vertical release snaps back.
						if(initVel < -mMinimumRemoveVelocity || ViewCompat.getTranslationY(mCurrent) < -mCurrent.getHeight() / 2)
						{
							mViewFlinger.fling(0, initVel < -mMinimumRemoveVelocity ? initVel : -10000);
						}
						else
						{
							mViewFlinger.smoothScrollTo(0, 0);
						}
					}

					invalidate();
				}

				if(mVelocityTracker != null)
				{
					mVelocityTracker.clear();
				}

				mTouchMode = TOUCH_NULL;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				float dx = ev.getX() - mPreviousX;
				float dy = ev.getY() - mPreviousY;
				mPreviousX = ev.getX();
				mPreviousY = ev.getY();

				if(mCurrent != null)
				{
					mVelocityTracker.addMovement(ev);
					if(mTouchMode == TOUCH_DRAG_HORIZONTAL)
					{
						// The banner follows the finger while its alpha falls with the fraction of
						// width moved; a 270 px move on a 1080 px banner leaves alpha 0.75.
						ViewCompat.setTranslationX(mCurrent, (int)ViewCompat.getTranslationX(mCurrent) + dx);
						ViewCompat.setAlpha(mCurrent, 1 - Math.abs(ViewCompat.getTranslationX(mCurrent) / mCurrent.getWidth()));
						return true;
					}
					else if(mTouchMode == TOUCH_DRAG_VERTICAL)
					{
						// Clamps dy so the banner can never be dragged below its resting position
						// at translation 0.
						if(ViewCompat.getTranslationY(mCurrent) + dy > 0)
						{
							dy = -ViewCompat.getTranslationY(mCurrent);
						}

						ViewCompat.setTranslationY(mCurrent, (int)ViewCompat.getTranslationY(mCurrent) + dy);
						ViewCompat.setAlpha(mCurrent, 1 - Math.abs(ViewCompat.getTranslationY(mCurrent) / mCurrent.getHeight()));
						return true;
					}
				}
			}
			}

			return super.onTouchEvent(ev);
		}

		/**
		 * Reposted every animation frame while QBScroller runs. It turns the scroller's absolute
		 * position into a per-frame delta, using mCurrentScroll as the last position, and adds
		 * that delta to the banner's translation.
		 */
		class ViewFlinger implements Runnable
		{
			int mCurrentScroll = 0;

			QBScroller mScroller;

			public ViewFlinger(Context context)
			{
				mScroller = new QBScroller(context);
				// Quintic ease-out, (t-1)^5 + 1: it maps 0 to 0 and 1 to 1 and moves fast early,
				// so t=0.5 already gives 0.96875.
				Interpolator sQuinticInterpolator = new Interpolator()
				{
					public float getInterpolation(float t)
					{
						t -= 1.0f;
						return t * t * t * t * t + 1.0f;
					}
				};
				mScroller.mInterpolator = sQuinticInterpolator;
			}

			@Override
			public void run()
			{
				if(mScroller.computeScrollOffset())
				{
					if(mCurrent != null)
					{
						// The X path runs whenever the scroller's x is nonzero; otherwise the y
						// value drives the translation.
						if(mScroller.getCurrX() != 0)
						{
							final int x = mScroller.getCurrX();

							int dix = x - mCurrentScroll;
							mCurrentScroll = x;

							ViewCompat.setTranslationX(mCurrent, (int)ViewCompat.getTranslationX(mCurrent) + dix);
							ViewCompat.setAlpha(mCurrent, 1 - Math.abs(ViewCompat.getTranslationX(mCurrent) / mCurrent.getWidth()));

							// Stops once the banner has moved a full width either way, so
							// scrollFinish can remove it instead of letting the fling run on.
							if(ViewCompat.getTranslationX(mCurrent) < -mCurrent.getWidth() || ViewCompat.getTranslationX(mCurrent) > mCurrent.getWidth())
							{
								scrollFinish();
								return;
							}
							ViewCompat.postOnAnimation(HeadsUpRootView.this, this);
						}
						else
						{
							final int y = mScroller.getCurrY();
							int dy = y - mCurrentScroll;
							mCurrentScroll = y;

							ViewCompat.setTranslationY(mCurrent, (int)ViewCompat.getTranslationY(mCurrent) + dy);
							ViewCompat.setAlpha(mCurrent, 1 - Math.abs(ViewCompat.getTranslationY(mCurrent) / mCurrent.getHeight()));

							if(ViewCompat.getTranslationY(mCurrent) < -mCurrent.getHeight())
							{
								scrollFinish();
								return;
							}
							ViewCompat.postOnAnimation(HeadsUpRootView.this, this);
						}

					}
				}
				else
				{
					// The scroller has ended without the banner leaving the screen, so
					// scrollFinish chooses between snapping back and settling.
					scrollFinish();
				}
			}

			/**
			 * Scroller positions start at 0 with no bounds, so the deltas in run() assume
			 * mCurrentScroll is 0, which scrollFinish restores.
			 */
			public void fling(int velocityX, int velocityY)
			{
				mScroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
				ViewCompat.postOnAnimation(HeadsUpRootView.this, this);
			}

			/**
			 * If the banner is partly moved up or sideways, it snaps back, and the snap-back ends
			 * in another call here. At rest, an auto-dismiss banner gets a new timer and releases
			 * mCurrent. Off screen, the listener gets onDismiss for a vertical exit or onDelete
			 * for a horizontal one, and the banner is removed.
			 */
			void scrollFinish()
			{
				mCurrentScroll = 0;
				mScroller.forceFinished(true);

				if(mCurrent != null)
				{
					if(ViewCompat.getTranslationY(mCurrent) > -mCurrent.getHeight() && ViewCompat.getTranslationY(mCurrent) != 0)
					{
						smoothScrollTo(0, 0);
					}
					else if(ViewCompat.getTranslationX(mCurrent) != 0 && ViewCompat.getTranslationX(mCurrent) > -mCurrent.getWidth()
							&& ViewCompat.getTranslationX(mCurrent) < mCurrent.getWidth())
					{
						smoothScrollTo(0, 0);
					}
					else if(ViewCompat.getTranslationY(mCurrent) == 0 && ViewCompat.getTranslationX(mCurrent) == 0)
					{
						if(mCurrent.mDismissType == DismissType.HEADSUP_DURING_AUTO_DISMISS)
						{
							HeadsUpHelper.hide(mCurrent, STAY_DURING);
							mCurrent = null;
						}
					}
					else
					{
						if(mCurrent.mHeadsUpListener != null)
						{
							if(ViewCompat.getTranslationY(mCurrent) != 0)
							{
								mCurrent.mHeadsUpListener.onDismiss((String)mCurrent.getTag());
							}
							else
							{
								mCurrent.mHeadsUpListener.onDelete((String)mCurrent.getTag());
							}
						}

						HeadsUpHelper.removeRoot(mCurrent);
					}
				}

			}

			/**
			 * Scrolls by the negation of the current translation, bringing the banner back to 0,0;
			 * for example, a translation of x=-300 starts a scroll with dx=300.
			 */
			void smoothScrollTo(int finaldx, int finaldy)
			{
				int dx = -(int)ViewCompat.getTranslationX(mCurrent);
				int dy = -(int)ViewCompat.getTranslationY(mCurrent);
				smoothScrollBy(dx, dy);
			}

			/**
			 * Every relative scroll lasts SHOW_ANIMATION_DURING (300 ms) and is driven by the same
			 * run() loop as flings.
			 */
			void smoothScrollBy(int dx, int dy)
			{
				mScroller.startScroll(0, 0, dx, dy, SHOW_ANIMATION_DURING);
				ViewCompat.postOnAnimation(HeadsUpRootView.this, this);
			}
		};

	}

	/**
	 * Reads the density once and rounds half up; at a density of 1.5, 9 dp gives 13.5 + 0.5, which
	 * becomes 14 px. It returns 0 while the density is still -1.
	 */
	public static int dp2px(float dp)
	{
		if(mDensity == -1)
		{
			mDensity = TESResources.getResourceContext().getResources().getDisplayMetrics().density;
		}
		int pxValue = 0;
		if(mDensity != -1)
		{
			pxValue = (int)(mDensity * dp + 0.5);
		}
		return pxValue;
	}

}
