/*
 * Presenter that maps the header's two buttons to view actions: the left image button closes the
 * screen and the right text button asks the view to save a picture. It makes no requests itself.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.view.IAuthenticationEtailsView;
import com.cyrofen.ruifu.view.IBaseView;

public class AuthenticationEtailsPresenter {

	IBaseView mIBaseView;
	IAuthenticationEtailsView mIAuthenticationEtailsView;

	public AuthenticationEtailsPresenter(IBaseView iBaseView,
			IAuthenticationEtailsView iAuthenticationEtailsView) {
		mIBaseView = iBaseView;
		mIAuthenticationEtailsView = iAuthenticationEtailsView;

	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIAuthenticationEtailsView.gotofinish();

			break;
		case R.id.tv_right_head:
			mIAuthenticationEtailsView.savePicture();
			break;
		default:
			break;
		}
	}

}
