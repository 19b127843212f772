package com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the mini browser's dialogs that are showing (DialogBase registers itself on show and
 * leaves on dismiss or cancel), so that closing the mini browser can close them all.
 */
public class TBSDialogManager {

    private static TBSDialogManager sInstance = null;

    private final ArrayList<Dialog> mDialogs = new ArrayList<Dialog>();

    private TBSDialogManager() {
    }

    public static synchronized TBSDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new TBSDialogManager();
        }
        return sInstance;
    }

    public void register(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        synchronized (mDialogs) {
            if (!mDialogs.contains(dialog)) {
                mDialogs.add(dialog);
            }
        }
    }

    public void deregister(Dialog dialog) {
        synchronized (mDialogs) {
            mDialogs.remove(dialog);
        }
    }

    /**
     * Dismisses and forgets every registered dialog of the application that context belongs to
     * (all of them for a null context).
     */
    public void destroy(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        ArrayList<Dialog> toClose = new ArrayList<Dialog>();
        synchronized (mDialogs) {
            for (int i = mDialogs.size() - 1; i >= 0; i--) {
                Dialog dialog = mDialogs.get(i);
                Context dialogContext = dialog.getContext();
                if (appContext == null || dialogContext == null
                        || dialogContext.getApplicationContext() == appContext) {
                    toClose.add(dialog);
                    mDialogs.remove(i);
                }
            }
        }
        for (Dialog dialog : toClose) {
            try {
                if (dialog instanceof DialogBase) {
                    ((DialogBase) dialog).destory();
                } else {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }
}
