/*
 * Extends Dialog so that a successful show registers the dialog with TBSDialogManager, and cancel
 * or dismiss removes it from the manager. A BadTokenException thrown by show is swallowed, and the
 * dialog then stays unregistered.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class DialogBase extends Dialog {
	protected DialogBase(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public DialogBase(Context context, int theme) {
		super(context, theme);
	}

	public DialogBase(Context context) {
		super(context);
	}

	@Override
	public void show() {
        try {
            super.show();
            TBSDialogManager.getInstance().register(this);
        } catch(WindowManager.BadTokenException e){}
	}
	@Override
	public void cancel() {
		super.cancel();
		TBSDialogManager.getInstance().deregister(this);
	}

    @Override
	public void dismiss() {
        super.dismiss();
        TBSDialogManager.getInstance().deregister(this);
	}

	/**
	 * Calls Dialog.dismiss directly and does not go through the manager's deregister step.
	 */
	public void destory() {
	    super.dismiss();
	}
}
