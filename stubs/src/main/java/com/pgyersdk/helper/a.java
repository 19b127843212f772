/*
 * Stand-in for an internal class of the Pgyer SDK (an outside crash-report and distribution
 * service): the SDK helper, made once.
 */
package com.pgyersdk.helper;

import android.content.Context;

public class a {

    /** The helper made by e(Context); null until then. */
    public static a b;

    public void e(Context context) {
        b = this;
    }
}
