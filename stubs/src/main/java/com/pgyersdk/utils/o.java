/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): normalises the app id.
 */
package com.pgyersdk.utils;

public class o {

    public static String a(String appId) {
        return appId == null ? "" : appId.trim();
    }
}
