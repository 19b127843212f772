/*
 * Presenter for a screen whose only handled click is the header's left image button, which asks
 * the view to close itself.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.view.IAboutView;

public class AboutPresenter {
	IAboutView mIAboutView;

	public AboutPresenter(IAboutView iAboutView) {
        this.mIAboutView = iAboutView;
	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
            mIAboutView.gotofinish();
			break;

		default:
			break;
		}
	}

}
