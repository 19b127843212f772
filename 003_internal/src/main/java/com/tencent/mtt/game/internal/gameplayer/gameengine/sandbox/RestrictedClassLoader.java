package com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox;

import dalvik.system.DexClassLoader;

/**
 * Loads an engine plug-in's jar. The plug-in sees the platform (java, android, org.json ...) and
 * the engine interfaces it implements and calls, but none of the player's or the host's own
 * classes.
 */
public class RestrictedClassLoader extends DexClassLoader
{
    private static final String[] ALLOWED_PREFIXES = {
            "java.", "javax.", "android.", "dalvik.", "org.json.", "org.w3c.", "org.xml.",
            "org.apache.", "com.tencent.smtt.gameengine."
    };

    public RestrictedClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath)
    {
        super(dexPath, optimizedDirectory, librarySearchPath,
                new FilterParent(RestrictedClassLoader.class.getClassLoader()));
    }

    static boolean isAllowed(String className)
    {
        for (String prefix : ALLOWED_PREFIXES)
        {
            if (className.startsWith(prefix))
            {
                return true;
            }
        }
        return false;
    }

    /** The parent the plug-in's loader asks first: it hands on only the allowed classes. */
    private static class FilterParent extends ClassLoader
    {
        private final ClassLoader mHost;

        FilterParent(ClassLoader host)
        {
            super(null);
            mHost = host;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            if (!isAllowed(name))
            {
                throw new ClassNotFoundException(name + " is not open to engine plug-ins");
            }
            return mHost.loadClass(name);
        }
    }
}
