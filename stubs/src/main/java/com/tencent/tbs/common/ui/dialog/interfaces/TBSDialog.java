/*
 * Stands in for the web engine core's dialog: an Android AlertDialog.
 */
package com.tencent.tbs.common.ui.dialog.interfaces;

import android.app.AlertDialog;
import android.content.Context;

public class TBSDialog extends AlertDialog {

    public TBSDialog(Context context) {
        super(context);
    }
}
