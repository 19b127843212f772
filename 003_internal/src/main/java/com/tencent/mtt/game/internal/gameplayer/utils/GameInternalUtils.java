/*
 * Helpers for error text and plugin properties: getErrorString turns a throwable's full stack
 * trace into a string, and getPluginProperty loads plugins.dat from a plugin directory, recording
 * problems under PROPERTIES_EXCEPTION in the result instead of throwing.
 */
package com.tencent.mtt.game.internal.gameplayer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class GameInternalUtils {

    public static final String PLUGIN_ID_FILE = "plugins.dat";

    public static final String PROPERTIES_EXCEPTION = "Properties_Exception";

    public static String getErrorString(Throwable e) {
        // A null throwable gives a fixed message instead of an exception.
        if (e == null) {
            return "exception is null";
        }
        StringWriter mStringWriter = new StringWriter();
        PrintWriter   mPrinterWriter = new PrintWriter(mStringWriter);

        e.printStackTrace(mPrinterWriter);
        mPrinterWriter.close();
        return mStringWriter.toString();
    }

    /**
     * Every outcome returns a Properties object; callers look for the PROPERTIES_EXCEPTION key to
     * detect failure.
     */
    public static Properties getPluginProperty(String pluginDir) {
        Properties properties = new Properties();
        InputStream input = null;
        try {
            File file = new File(pluginDir, PLUGIN_ID_FILE);
            if (!file.exists()) {
                properties.put(PROPERTIES_EXCEPTION, "file_not_exit");
            }
            // For a missing file the open throws, and the catch replaces the marker with the
            // exception's message.
            input = new FileInputStream(file);
            properties.load(input);
        } catch (Throwable t) {
            properties.put(PROPERTIES_EXCEPTION, t.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {

                }
            }
        }
        return properties;
    }

}
