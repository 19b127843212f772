/*
 * Sets a view's layout direction and discards any exception the call throws instead of passing it
 * on.
 */
package com.tencent.mtt.miniqb.base.ui.widget.compat;

import android.view.View;

public class ApiCompat {

    public static void setLayoutDirection(View v, int layoutDirection) {
        try {
            v.setLayoutDirection(layoutDirection);
        } catch (Exception ignore) {
        }
    }
}
