/*
 * Stands in for the web engine core's dialog builder: collects title, message, the two buttons and
 * the cancel listener, and builds a TBSDialog (an Android AlertDialog) from them.
 */
package com.tencent.tbs.common.ui.dialog.interfaces;

import android.content.Context;
import android.content.DialogInterface;

public class TBSDialogBuilder {

    private final Context mContext;
    private String mTitle = null;
    private String mMessage = null;
    private String mPositiveText = null;
    private DialogInterface.OnClickListener mPositiveListener = null;
    private String mNegativeText = null;
    private DialogInterface.OnClickListener mNegativeListener = null;
    private DialogInterface.OnCancelListener mCancelListener = null;

    public TBSDialogBuilder(Context context) {
        mContext = context;
    }

    public TBSDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public TBSDialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public TBSDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public TBSDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public TBSDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
        return this;
    }

    public TBSDialog create() {
        TBSDialog dialog = new TBSDialog(mContext);
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        if (mMessage != null) {
            dialog.setMessage(mMessage);
        }
        if (mPositiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
        }
        if (mNegativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
        }
        if (mCancelListener != null) {
            dialog.setOnCancelListener(mCancelListener);
        }
        return dialog;
    }

    public TBSDialog show() {
        TBSDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
