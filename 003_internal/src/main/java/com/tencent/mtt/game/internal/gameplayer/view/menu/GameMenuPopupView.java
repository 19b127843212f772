/*
 * Shows a single-line text bubble that slides in horizontally, dismisses itself after 3000 ms,
 * slides out, and is then removed from its parent. Mirror mode controls several things together:
 * the bubble's background drawable, which side gets the 20 dp margin, the slide direction, and the
 * horizontal flip applied to the background when it is drawn. An OnPopupListener receives
 * callbacks at show, at timeout, at animation start and end, and at dismiss. setMirror should be
 * called before show, because show and dismiss read the mirror flag to choose the slide direction.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class GameMenuPopupView extends LinearLayout {
    private static final String TAG = GameMenuPopupView.class.getSimpleName();
	private String text = "";
	/**
	 * Built once in setupViews and reused by show when the popup is added to its parent.
	 */
	private RelativeLayout.LayoutParams layoutParams = null;
	private boolean mirror = false;
	private PopupTextView textView = null; 
	/**
	 * Message what 1 is the auto-dismiss timeout scheduled by show. It dismisses first and then
	 * reports onTimeOut.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismiss();
				if(listener != null){
					listener.onTimeOut();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public GameMenuPopupView(Context context, String t){
		super(context);
		text = t;
		setupViews();
	}
	
	/**
	 * The background set here goes through PopupTextView's override, so it is stored and drawn in
	 * that view's onDraw rather than by View.
	 */
	private void setupViews(){
		textView = new PopupTextView(getContext());
		textView.setBackgroundDrawable(TESResources.getDrawable("game_player_menu_popup_msg"));
		textView.setText(text);
		textView.setTextColor(Color.parseColor("#ff6960"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setSingleLine(true);
		textView.getPaint().setFakeBoldText(true);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(GameStaticUtils.dip2px(10), 0, GameStaticUtils.dip2px(10), 0);
		addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, GameStaticUtils.dip2px(25)));
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = GameStaticUtils.dip2px(5);
		layoutParams.leftMargin = GameStaticUtils.dip2px(5);
		setLayoutParams(layoutParams);
	}
	
	/**
	 * Does nothing when not attached. It clears any pending timeout so dismissal cannot run twice,
	 * then slides the text out by one view width over 500 ms: rightward normally, leftward when
	 * mirrored. Removal from the parent and onDismiss run only inside the listener check, posted
	 * so they run after the animation callback returns.
	 */
	public void dismiss(){
		if(getParent() == null){
			return;
		}
		handler.removeMessages(1);
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = null;
		if(mirror){
			ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		}else{
			ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		}
		AnticipateOvershootInterpolator ao = new AnticipateOvershootInterpolator(1.5f);
		ta.setInterpolator(ao);
		ta.setDuration(500);
		ta.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				if(listener != null){
					listener.onDismissAnimationStart();
				}
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(listener != null){
					listener.onDismissAnimationEnd();
					handler.post(new Runnable(){
						@Override
						public void run() {
							((ViewGroup)getParent()).removeView(GameMenuPopupView.this);
							listener.onDismiss();
						}});
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		textView.startAnimation(ta);
	}
	
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}

	/**
	 * Swaps to the mirrored or normal drawable and moves the 20 dp margin to the other side: right
	 * when mirrored, left otherwise. The layout-params cast relies on textView having been added
	 * in setupViews.
	 */
	public void setMirror(boolean mirrorValue){
		if(mirrorValue){
			textView.setBackgroundDrawable(TESResources.getDrawable("game_player_menu_popup_msg_mirror"));
			textView.setPadding(GameStaticUtils.dip2px(10), 0, GameStaticUtils.dip2px(10), 0);
			((LinearLayout.LayoutParams)textView.getLayoutParams()).rightMargin = GameStaticUtils.dip2px(20);
			((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = 0;
		}else{
			textView.setBackgroundDrawable(TESResources.getDrawable("game_player_menu_popup_msg"));
			textView.setPadding(GameStaticUtils.dip2px(10), 0, GameStaticUtils.dip2px(10), 0);
			((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = GameStaticUtils.dip2px(20);
			((LinearLayout.LayoutParams)textView.getLayoutParams()).rightMargin = 0;
		}
		textView.setMirror(mirrorValue);
		mirror = mirrorValue;
	}
	
	private OnPopupListener listener = null;
	
	public void	setOnPopupListener(OnPopupListener l){
		listener = l;
	}

	/**
	 * Positions the popup by translation. Non-mirrored mode subtracts dip2px(10) + dip2px(20),
	 * covering the padding and margin, from x. The text slides in from one view width away to 0
	 * over 500 ms with an overshoot tension of 1.5. The popup is then added using the shared
	 * layout params, and the timeout is scheduled.
	 */
	public void show(final ViewGroup parent, int x, int y) {
		if(listener != null){
			listener.onShow();
		}
		if(mirror){
			ViewCompat.setTranslationX(this, x);
		}else{
			ViewCompat.setTranslationX(this, x - GameStaticUtils.dip2px(10) - GameStaticUtils.dip2px(20));
		}
		ViewCompat.setTranslationY(this, y);
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = null;
		if(mirror){
			ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		}else{
			ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		}
		OvershootInterpolator ao = new OvershootInterpolator(1.5f);
		ta.setInterpolator(ao);
		ta.setDuration(500);
		ta.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				if(listener != null){
					listener.onShowAnimationStart();
				}
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(listener != null){
					listener.onShowAnimationEnd();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		textView.startAnimation(ta);
		parent.addView(this, layoutParams);
		// The what value 1 matches the case in handleMessage and the removeMessages(1) call in
		// dismiss.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 3000);
	}
	
	/**
	 * Callbacks are optional, and each one is invoked only when a listener is set. onTimeOut comes
	 * from the timeout message, and onDismiss is posted after onDismissAnimationEnd.
	 */
	public interface OnPopupListener{
		void onShow();
		void onDismiss();
		void onTimeOut();
		void onShowAnimationStart();
		void onShowAnimationEnd();
		void onDismissAnimationStart();
		void onDismissAnimationEnd();
	}
	
	/**
	 * Draws its background itself instead of leaving it to View, so the drawable can be flipped
	 * horizontally in mirror mode.
	 */
	private class PopupTextView extends TextView{
		private boolean mirror = false;
		private Drawable background = null;
		private Matrix matrix = new Matrix();
		
		public PopupTextView(Context context) {
			super(context);
			this.setBackgroundColor(0x00000000);
		}

		public void setMirror(boolean m){
			if(mirror != m){
				mirror = m;
				invalidate();
			}
		}
		
		/**
		 * In mirror mode it translates by the width and scales x by -1 to draw the background
		 * flipped. save and restore limit the flip to the background, so the text drawn by super
		 * afterwards stays unflipped. Bounds are reset on every draw to match the current size.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
	        if (background != null) {
	            if (mirror) {
	                canvas.save();
	                canvas.translate(getWidth(), 0);
	                canvas.scale(-1, 1);
	                background.setBounds(0, 0, getWidth(), getHeight());
	                background.draw(canvas);
	                canvas.restore();
	            } else {
	                background.setBounds(0, 0, getWidth(), getHeight());
	                background.draw(canvas);
	            }
	        }
	        super.onDraw(canvas);
		}
		
		@Override
		public void setBackgroundDrawable(Drawable d) {
			background = d;
			invalidate();
		}

	}
}
