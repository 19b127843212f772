package com.tencent.mtt.video.browser.export.player.ui;

import android.os.Bundle;

/**
 * The content provider's rules for a video (the Bundle holds "cp_info" and the position): what it
 * allows (flag), its clarity, and actions it takes ("action_type" 1 switch clarity, 2 cache).
 */
public interface IVideoCpInfoController {
    boolean can(int flag, Bundle data);

    int getClarity(Bundle data);

    void reqCpAction(Bundle data);
}
