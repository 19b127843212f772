/*
 * Overlay on the video with two layouts. In state 0 it shows a centred mid play button. In any
 * other state it shows a vertical container at the right edge holding a switch-window button and a
 * full-screen button, with 1-pixel dividers between them. The container's height is kept by hand:
 * addButton and removeButton add or subtract each button's and divider's height, and a single
 * remaining button is made square. Sizes are read from TESResources in the constructor into static
 * fields. setPlayer must come before updateButtons and player-bound clicks, and setController
 * before the switch-window click.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tencent.mtt.video.internal.utils.UrlUtils2;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class VideoInlinePanel extends FrameLayout implements View.OnClickListener {
	private Button switchWindowButton;
	Handler handler = null;
	protected String logTag = "VideoInlinePanel";
	private VideoMediaController controller;
	private Button fullScreenButton;
	private ImageButton playAnimButton;
	private AnimationSet playAnimation;
	private ImageButton midPlayButton;
	LinearLayout foldedContainer=null;
	H5VideoPlayer player;
	private Context context;
	/**
	 * Static fields, so each new panel overwrites them for all instances; 150 and 120 apply only
	 * until the first panel is constructed.
	 */
	public static int panelWidth=150;
	public static int buttonSize=120;
	public static int iconSize=0;
	public static int fullscreenIconSize=0;
	public static int panelHeight=0;

	public VideoInlinePanel(Context context) {
		super(context);
		handler = new VideoInlinePanelHandler(this,Looper.getMainLooper());
		this.context=context;
		panelWidth=TESResources.getDimensionPixelSize("video_dp_45");
		buttonSize=TESResources.getDimensionPixelSize("video_dp_37");
		iconSize=TESResources.getDimensionPixelSize("video_dp_37");
		fullscreenIconSize=TESResources.getDimensionPixelSize("video_dp_64");
		panelHeight=buttonSize*3;
		initButtons();
		setBackgroundColor(0);
	}

	public static Button createButton(Context context, String text, int id,
			View.OnClickListener listener) {
		Button button = new Button(context);
		int width=TESResources.getDimensionPixelSize("video_dp_37");
		int height=TESResources.getDimensionPixelSize("video_dp_30");
		button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		button.setText(text);
		button.setId(id);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundColor(0);
		// Pressed or focused text uses the fixed colour, and all other states use white. The empty
		// state set matches any state, so it has to stay last.
		int textNormalColor=Color.rgb(0x24, 0x8b, 0xf2);
		int textPressColor=textNormalColor;
		int textSelectColor=Color.WHITE;
		button.setTextColor(new ColorStateList(
				new int[][] {
	                new int[] {android.R.attr.state_pressed},
	                new int[] {android.R.attr.state_focused},
					new int[] {}
				},
				new int[] {
					textPressColor,
					textPressColor,
					textSelectColor
				}
		));
		button.setOnClickListener(listener);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_12"));
		button.setPadding(0, 0, 0, 0);
		return button;
	}
	private void addButton(Button button){
		// A button already attached anywhere is skipped, so calling this again does not add its
		// height twice.
		if(button!=null && button.getParent()==null){
			LayoutParams params=(LayoutParams) foldedContainer.getLayoutParams();
			// The height grows by the button, plus a divider when the container already has a
			// child, so dividers sit only between buttons. For example, if video_dp_30 is 30 px,
			// adding a second button takes the height from 30 to 61.
			params.height+=button.getLayoutParams().height;
			if(foldedContainer.getChildCount()>0){
				View divider=createDivider();
				params.height+=divider.getLayoutParams().height;
				foldedContainer.addView(divider);
			}
			foldedContainer.setLayoutParams(params);
			foldedContainer.addView(button);
		}
	}

	
	/**
	 * Removes a button from the container together with the divider beside it, and takes their
	 * heights off the container.
	 */
	private void removeButton(Button button){
		if(button!=null && foldedContainer!=null && button.getParent()==foldedContainer){
			int index=foldedContainer.indexOfChild(button);
			LayoutParams params=(LayoutParams) foldedContainer.getLayoutParams();
			params.height-=button.getLayoutParams().height;
			foldedContainer.removeView(button);
			// The divider before the button goes with it; for the first button, the divider that
			// followed it is removed. For example, with [A, divider, B], removing B removes index
			// 1, and removing A leaves [divider, B] and removes index 0.
			int dividerIndex=index>0?index-1:0;
			if(foldedContainer.getChildCount()>dividerIndex){
				View divider=foldedContainer.getChildAt(dividerIndex);
				params.height-=divider.getLayoutParams().height;
				foldedContainer.removeView(divider);
			}
			foldedContainer.setLayoutParams(params);
		}
	}

	private View createDivider(){
		Button button = new Button(context);
		int width=TESResources.getDimensionPixelSize("video_dp_37");
		int color=Color.argb(40, 255, 255, 255);
		button.setLayoutParams(new LinearLayout.LayoutParams(width,1));
		button.setPadding(0,0,0,0);
		button.setBackgroundColor(color);
		return button;
	}
	
	public void ensureFoldedContainer(){
		if(foldedContainer==null){
			int width=TESResources.getDimensionPixelSize("video_dp_37");
			foldedContainer=new LinearLayout(context);
			// The height starts at 0, and addButton grows it.
			LayoutParams params=new LayoutParams(width,0);
			params.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			foldedContainer.setLayoutParams(params);
			foldedContainer.setOrientation(LinearLayout.VERTICAL);
		    foldedContainer.setBackgroundDrawable(TESResources.getDrawable("video_inline_folded_bg"));
			addViewIfDetached(this, foldedContainer);
		}
	}
	public void updateButtons(int state){
		String url=player.getWebUrl();
		switch(state){
		case 0:
			// State 0 only adds the mid play button, unless the player hides it; it leaves the
			// folded container untouched.
			if(!player.isPlayButtonHidden()){
				addViewIfDetached(this, midPlayButton);
			}
			break;
		default:
			// In every other state the mid play button goes and the container is created if
			// needed.
			removeView(midPlayButton);
			ensureFoldedContainer();
			if (player.canSwitchWindow() && !UrlUtils2.isSwitchWindowBlocked(url)) {
				addButton(switchWindowButton);
			} else {
				removeButton(switchWindowButton);
			}
			// The full-screen button is added when not blocked, but this method never removes it.
			if (!UrlUtils2.isFullscreenBlocked(url)) {
				addButton(fullScreenButton);
			}
		}
		// a single remaining button is shown as a square
		if(foldedContainer!=null && foldedContainer.getChildCount()==1){
			View child=foldedContainer.getChildAt(0);
			ViewGroup.LayoutParams params=child.getLayoutParams();
			// The lone button's height is set to its width (video_dp_37), the container takes the
			// same height, and its background is swapped.
			params.height=params.width;
			child.setLayoutParams(params);
			
			params=foldedContainer.getLayoutParams();
			params.height=child.getLayoutParams().height;
			foldedContainer.setLayoutParams(params);
			foldedContainer.setBackgroundDrawable(TESResources.getDrawable("video_loading_bkg_normal"));
		}
	}
	
	void addViewIfDetached(ViewGroup parent,View view){
		if(view!=null && view.getParent()==null && parent!=null){
			parent.addView(view);
		}
	}

	public void setPlayer(H5VideoPlayer player) {
		this.player = player;
	}

	public void setController(VideoMediaController controller) {
		this.controller = controller;
	}
	void initButtons(){
		initMidPlayButton();
		// onClick dispatches on the ids 4 and 2 set here.
		switchWindowButton=createButton(getContext(),TESResources.getString("video_switch_win"),4,this);
		fullScreenButton=createButton(getContext(), "全屏", 2, this);
	}
	public void initMidPlayButton(){
		midPlayButton = new ImageButton(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		midPlayButton.setLayoutParams(params);
		midPlayButton.setId(5);
		midPlayButton
				.setImageDrawable(TESResources.getDrawable("video_mid_play_fullscreen"));
		midPlayButton.setOnClickListener(this);
		midPlayButton.setBackgroundColor(0);
	}

	@Override
	public void onClick(View view) {
		// Each click restarts a 5-second delayed message 1, which VideoInlinePanelHandler ignores.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 5000);
		switch (view.getId()) {
		case 1:
			playAnimButton.startAnimation(playAnimation);
			break;
		case 5:
			// Id 5 is the mid play button; it sets play mode 2 and asks the player for float
			// option 1.
			player.setPlayMode(2);
			player.showFloatOption(1);
			break;
		case 4:
			controller.onSwitchWindowClick();
			break;
		case 3:
			controller.onInlineActionClick();
			break;
		case 2:
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT48");
			// The player switches to whatever mode it reports as its fullscreen mode.
			player.switchScreen(player.getFullscreenMode());
			break;

		default:
			break;
		}
	}
}
