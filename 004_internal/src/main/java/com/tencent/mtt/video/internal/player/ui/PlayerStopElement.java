/*
 * Drives one advertising panel (type 4, page tag "PLAYER_STOP") inside the video player, and it
 * acts only while the player is fullscreen. Play-state changes are passed to the floating panel
 * while fullscreen. Player events where either code is not normal reset the base class's checks
 * once an ad has loaded. Hiding and releasing the ad log a behaviour statistic whose code depends
 * on whether the player runs in a third-party host.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class PlayerStopElement extends VideoAdvBase implements View.OnClickListener {
    @Override
    public int getPanelType() {
        return 4;
    }
    @Override
    public void onPlayStateChanged(int newplayState) { 
        // Outside fullscreen the floating panel gets no state updates, so it can lag behind the
        // player until the next change seen in fullscreen.
        if (floatingPanel != null&&mediaController.isFullscreen())
            floatingPanel.updatePlayState(newplayState);
    }

    @Override
    public void onPlayerEvent(int what, int extra) { 
        // Returns early only when both codes are normal. If either one is abnormal, the checks are
        // reset, but only when an ad has already loaded.
        if (H5VideoPlayer.isNormalEvent(what)&&H5VideoPlayer.isNormalEvent(extra))
            return;
        if (hasLoadedAdv())
            resetChecks();
    }
    @Override
    protected String getAdvPageTag() {
        return "PLAYER_STOP";
    }
    @Override
    protected void onAdvShown() { 
        if(floatingPanel!=null)
            floatingPanel.onShown();
    }

    @Override
    protected void onAdvHidden() {  
        // The third-party-host branch and the own-host branch log different statistic codes for
        // the same hide.
        if (mediaController.isThirdPartyHost())
            TBSStatManager.getInstance().userBehaviorStatistics("ABNP7");
        else
            TBSStatManager.getInstance().userBehaviorStatistics("ABHP7");
    }

    @Override
    protected boolean canShowAdv() { 
        return mediaController.isFullscreen();
    }
    @Override
    protected boolean canHideAdv() { 
        // All four conditions must hold: the element is enabled, the player has reported
        // completion, checkSuppressed is set, and the player is fullscreen. Any one being false
        // returns false.
        return enabled&&mediaController.getIsCompletioned()&&checkSuppressed&&mediaController.isFullscreen();
    }
   
    public PlayerStopElement(VideoMediaController parent, Context ctx, PrecoController precoController){ 
        super(parent, ctx,precoController);
    }
   
    @Override
    public void onCloseClicked() { 
        // Logs the same code on every close, whatever the host. releaseAdv, by contrast, picks its
        // code by host type.
        TBSStatManager.getInstance().userBehaviorStatistics("ABNP9");
    }
    @Override
    protected void releaseAdv() { 
        if (mediaController.isThirdPartyHost())
            TBSStatManager.getInstance().userBehaviorStatistics("ABNP9");
        else
            TBSStatManager.getInstance().userBehaviorStatistics("ABHP9");
       
    }
}
