/*
 * Runs the banner's timed and download messages on the controller's thread and works on the
 * controller's fields directly. Message 100 hides the banner and clears loaded and ready. Message
 * 101 marks the banner due and shows it if the icon is loaded. Message 102 applies the downloaded
 * title and image and shows the banner if it is already due.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;

class AdvBannerHandler extends Handler {
    final AdvBannerController owner;

    AdvBannerHandler(AdvBannerController advbannercontroller) {
        owner = advbannercontroller;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                owner.bar.hideFloatElement();
                owner.loaded = false;
                owner.ready = false;
                break;
            case 101:
                if (owner.icon != null && !owner.userPaused
                        && owner.loaded && owner.active) {
                    if (owner.floatElement != null) {
                        owner.bar.showFloatElement(owner.floatElement);
                        owner.reportShowStat();
                        Message hideMsg = owner.uiHandler
                                .obtainMessage(100);
                        owner.uiHandler.sendMessageDelayed(hideMsg, 5 * 1000);
                    }
                }
                // ready is set even when nothing was shown, so the icon's later arrival through
                // 102 can still show the banner.
                owner.ready = true;
                break;
            case 102:
                // the banner icon has been downloaded
                Message hideMsg;
                if (owner.floatElement != null) {
                    owner.floatElement.setText(owner.advTitle);
                    owner.floatElement.setImage(owner.icon);
                }
                // loaded is set only after this check, so a banner that is already due shows here,
                // and one that is not waits for 101.
                if (!owner.userPaused && owner.ready && owner.active) {
                    owner.bar.showFloatElement(owner.floatElement);
                    owner.reportShowStat();
                    hideMsg = owner.uiHandler.obtainMessage(100);
                    owner.uiHandler.sendMessageDelayed(hideMsg, 5 * 1000);
                }
                owner.loaded = true;
                break;
            default:
                break;
        }
    }

}
