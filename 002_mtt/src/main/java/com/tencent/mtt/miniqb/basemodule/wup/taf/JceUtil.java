package com.tencent.mtt.miniqb.basemodule.wup.taf;

import java.util.Arrays;

public class JceUtil {

    public static boolean equals(int l, int r) {
        return l == r;
    }

    public static boolean equals(long l, long r) {
        return l == r;
    }

    /**
     * Null equals only null; byte arrays compare by content, other objects by equals.
     */
    public static boolean equals(Object l, Object r) {
        if (l == null || r == null) {
            return l == r;
        }
        if (l instanceof byte[] && r instanceof byte[]) {
            return Arrays.equals((byte[]) l, (byte[]) r);
        }
        return l.equals(r);
    }
}
