package com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox;

import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;

/**
 * Keeps the engine plug-in that runs now inside its sandbox: while it is hooked, the thread that
 * loaded the engine resolves classes by name (its context class loader) through the plug-in's
 * restricted loader; unhook gives that thread its previous loader back when the game stops.
 */
public class SandboxManager
{
    private static ClassLoader sEngineLoader = null;

    private static Thread sHookedThread = null;

    private static ClassLoader sOldLoader = null;

    public static synchronized void hookJava(GameEngineInfo engineInfo, ClassLoader loader)
    {
        if (loader == null)
        {
            return;
        }
        if (sHookedThread != null)
        {
            unhook();
        }
        sEngineLoader = loader;
        sHookedThread = Thread.currentThread();
        sOldLoader = sHookedThread.getContextClassLoader();
        sHookedThread.setContextClassLoader(loader);
    }

    public static synchronized void unhook()
    {
        if (sHookedThread != null && sHookedThread.getContextClassLoader() == sEngineLoader)
        {
            sHookedThread.setContextClassLoader(sOldLoader);
        }
        sHookedThread = null;
        sOldLoader = null;
        sEngineLoader = null;
    }
}
