package com.tencent.mtt.game.export;

import android.webkit.ValueCallback;

/**
 * Optional host hooks of a player: asked before an engine of the given size is downloaded; the
 * answer (true = download) goes to the callback.
 */
public interface IGamePlayerClientExtension {
    void onNeedDownloadEngine(int size, boolean isType3,
            IGamePlayerClient.GameEngineLoaderDelegate delegate, ValueCallback<Boolean> answer);
}
