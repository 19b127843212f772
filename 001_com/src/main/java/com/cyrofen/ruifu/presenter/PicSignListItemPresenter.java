/*
 * Reacts only to the left header back button, which calls gotofinish on IPicSignListItemView;
 * every other view id passed to OnClickListener is ignored.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IPicSignListItemView;

/**
 * 拍照签到
 */
public class PicSignListItemPresenter {
	IBaseView mIBaseView;
	IPicSignListItemView mIPicSignListItemView;

	public PicSignListItemPresenter(IBaseView iBaseView, IPicSignListItemView iPicSignListItemView) {
		this.mIBaseView = iBaseView;
		this.mIPicSignListItemView = iPicSignListItemView;
	}

	/**
	 * View监听器
	 *
	 */
	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIPicSignListItemView.gotofinish();
			break;
		default:
			break;
		}
	}

}
