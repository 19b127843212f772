/*
 * Handles clicks on the sign photo screen: only the left header back button is acted on, calling
 * gotofinish, and any other id is ignored.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.view.ISignPhotoView;

public class PhotoPresenter {
	ISignPhotoView mISignPhotoView;

	public PhotoPresenter(ISignPhotoView iSignPhotoView) {
		this.mISignPhotoView = iSignPhotoView;
	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mISignPhotoView.gotofinish();
			break;
		default:
			break;
		}
	}
}
