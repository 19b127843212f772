/*
 * Logging front end: each level method takes a message with optional arguments, json and xml take
 * structured text, and init and getSettings expose the configuration.
 */
package com.orhanobut.logger;

public interface Printer {

    /**
     * Adjust the default logger getSettings.
     *
     * @return the current getSettings
     */
    Settings getSettings();

    Settings init(String tag);

    /**
     * Returns a Printer, so a tag and method count can be given inline before a level call.
     */
    Printer t(String tag, int methodCount);

    void d(String message, Object... args);

    void e(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json);

    void xml(String xml);

    void clear();

}
