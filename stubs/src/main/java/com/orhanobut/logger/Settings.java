/*
 * Stand-in for Logger's Settings (the orhanobut Logger library is not served by any registry
 * here): only the type that Printer names; this stand-in keeps no settings.
 */
package com.orhanobut.logger;

public final class Settings {
}
