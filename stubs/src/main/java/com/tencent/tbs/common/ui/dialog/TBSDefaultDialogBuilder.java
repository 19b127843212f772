/*
 * Stands in for the web engine core's default-styled dialog builder: the same builder as
 * TBSDialogBuilder (message, two buttons, cancel listener, an Android AlertDialog).
 */
package com.tencent.tbs.common.ui.dialog;

import android.content.Context;

import com.tencent.tbs.common.ui.dialog.interfaces.TBSDialogBuilder;

public class TBSDefaultDialogBuilder extends TBSDialogBuilder {

    public TBSDefaultDialogBuilder(Context context) {
        super(context);
    }
}
