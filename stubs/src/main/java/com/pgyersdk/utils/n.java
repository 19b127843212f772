/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): tells whether a text is empty.
 */
package com.pgyersdk.utils;

public class n {

    public static boolean a(String text) {
        return text == null || text.trim().length() == 0;
    }
}
