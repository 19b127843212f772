/*
 * Stands in for the web engine core's Base64 helper: Android's android.util.Base64 (same flags).
 */
package com.tencent.tbs.common.utils;

import android.util.Base64;

public class Base64Utils {

    public static String encodeToString(byte[] input, int flags) {
        if (input == null) {
            return null;
        }
        return Base64.encodeToString(input, flags);
    }
}
