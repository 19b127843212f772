package com.tencent.mtt.miniqb.basemodule.utils;

import java.text.DecimalFormat;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isStringEqual(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * Null becomes "", any other string is returned as it is.
     */
    public static String convertString(String str) {
        return str == null ? "" : str;
    }

    public static String byteToHexString(byte[] bytes) {
        return ByteUtils.byteToHexString(bytes);
    }

    /**
     * The number the trimmed text gives, or defaultValue when it is empty or not a number.
     */
    public static long parseLong(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The number the trimmed text gives, or defaultValue when it is empty or not a number.
     */
    public static int parseInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * True for a non-empty text of the digits 0-9 only.
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text holds a CJK unified ideograph.
     */
    public static boolean haveChineseChar(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /**
     * A size in bytes as text in steps of 1024: 512 gives "512B", 1536 gives "1.50K",
     * 5242880 gives "5.00M", and sizes of 1024M and more are given in G.
     */
    public static String getSizeString(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return (size < 0 ? 0 : size) + "B";
        }
        double k = size / 1024.0;
        if (k < 1024) {
            return format.format(k) + "K";
        }
        double m = k / 1024.0;
        if (m < 1024) {
            return format.format(m) + "M";
        }
        return format.format(m / 1024.0) + "G";
    }
}
