/*
 * Two choices for logging output: FULL or NONE.
 */
package com.orhanobut.logger;

public enum LogLevel {
    FULL,
    NONE
};
