/*
 * Hides the video control panel after 5 seconds without touch and closes the ability controllers
 * registered with it. Touches on the watched view re-post a delayed message 0 to AutoHideHandler,
 * which calls hideAll when it fires. The timer only runs between startAutoHide and stopAutoHide.
 * cancelAll, cancelOthers and release share one controller list, and bindAdController adds the ad
 * controller to that list.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.ArrayList;

public class AutoHideController implements View.OnTouchListener {

	/**
	 * -1 means no reset yet, so the next move event passes the 2500 ms check.
	 */
	private long lastTouchTime = -1;
    private boolean autoHideActive = false;
    private Handler hideHandler = new AutoHideHandler(this);
    ArrayList<VideoMediaAbilityControllerBase> controllers = new ArrayList<VideoMediaAbilityControllerBase>();
    VideoMediaController panel;
    
    public AutoHideController(VideoMediaController panel){
        this.panel = panel;
    }
    
    public void resetHideTimer() {
    	// While auto-hide is off, nothing is scheduled, so touches before startAutoHide have no
    	// effect.
    	if (autoHideActive) {
    		lastTouchTime = System.currentTimeMillis();
	        hideHandler.removeMessages(0);
	        // hide message 5 seconds later
	        hideHandler.sendEmptyMessageDelayed(0, 5000L);
    	}
    }
    
    public void addController(VideoMediaAbilityControllerBase controller) {
    	controllers.add(controller);
    }
    
    public void cancelHideTimer() {      	
        hideHandler.removeMessages(0);
    }    
    
    public void cancelOthers(VideoMediaAbilityControllerBase excludedComp) {
    	for (VideoMediaAbilityControllerBase comp: controllers) {
    		if (comp != excludedComp) {
    			comp.cancel();
    		}
    	}
    }
    
    public void startAutoHide() {
    	autoHideActive = true;
    	resetHideTimer();
    }
    
    public void activateController(VideoMediaAbilityControllerBase component) {
    	cancelOthers(component);
    }
    
    public void stopAutoHide() {
    	autoHideActive = false;
    	cancelHideTimer();
    }
    
    public void hideAll() {
      	cancelAll();
        panel.hidePanel();
    }
    
    public void cancelAll() {
    	
    	for (VideoMediaAbilityControllerBase comp: controllers) {
    		comp.cancel();
    	}
    }
    
    /**
     * After release the list is empty, so later cancelAll or hideAll calls cancel no controller.
     */
    public void release() {
        cancelAll();
        cancelHideTimer();
        controllers.clear();
    }
    
	@Override
    public boolean onTouch(View view, MotionEvent event) {

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            resetHideTimer();
        } else if (action == MotionEvent.ACTION_MOVE) {
        	// Move events re-arm the timer at most once per 2500 ms. For example, a down at t=0
        	// schedules the hide for 5000, a move at 1000 is ignored, and a move at 2600 pushes
        	// the hide to 7600.
        	if (System.currentTimeMillis() - lastTouchTime >= 2500L) {
                resetHideTimer();
        	}
        } else if (action == MotionEvent.ACTION_UP) {
            resetHideTimer();
        }

        // Returning false leaves the event to the view's other handlers.
        return false;
    }

    private PrecoController adController;

    /** Forgets the last touch and arms the timer again if auto-hide is on. */
    public void reset() {
        lastTouchTime = -1;
        resetHideTimer();
    }

    /** Hides everything at once. */
    public void collapse() {
        cancelHideTimer();
        hideAll();
    }

    /** The ad controller's panel is registered like the other controllers, so a timeout cancels it too. */
    public void bindAdController(PrecoController controller) {
        // The contains check keeps a repeated bind from listing the controller twice.
        if (controller != null && !controllers.contains(controller)) {
            controllers.add(controller);
        }
        this.adController = controller;
    }

    public void onActivityStart() {
        resetHideTimer();
    }

    public void onActivityStop() {
        cancelHideTimer();
    }
}
