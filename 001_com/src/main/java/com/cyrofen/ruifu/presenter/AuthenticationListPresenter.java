/*
 * Presenter holding a base view and a list view. Its one handled click, the header's left image
 * button, tells the list view to close, and other view ids are ignored.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.view.IAuthenticationListView;
import com.cyrofen.ruifu.view.IBaseView;

public class AuthenticationListPresenter {

	IBaseView mIBaseView;
	IAuthenticationListView mIAuthenticationView;

	public AuthenticationListPresenter(IBaseView iBaseView,
			IAuthenticationListView iAuthenticationView) {
		mIBaseView = iBaseView;
		mIAuthenticationView = iAuthenticationView;

	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIAuthenticationView.gotofinish();

			break;

		default:
			break;
		}
	}

}
