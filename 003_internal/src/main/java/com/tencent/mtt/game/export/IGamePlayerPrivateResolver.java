package com.tencent.mtt.game.export;

import android.content.Context;

/**
 * Gives the built-in H5 engine the web view it plays games in.
 */
public interface IGamePlayerPrivateResolver {
    IGamePlayerWebViewProxy getGamePlayerWebViewProxy(Context context,
            IGamePlayerWebViewClient client);
}
