/*
 * Presenter for a screen with two header buttons: the left one closes the view and the right one
 * opens the apply-prove list.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.ICorrelationProveView;

public class CorrelationProvePresenter {
	IBaseView mIBaseView;
	ICorrelationProveView mICorrelationProveView;

	public CorrelationProvePresenter(IBaseView iBaseView,
			ICorrelationProveView iCorrelationProveView) {
		mIBaseView = iBaseView;
		mICorrelationProveView = iCorrelationProveView;

	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mICorrelationProveView.gotofinish();
			break;
		case R.id.tv_right_head:
			// Navigation happens only when AppConfig's onClick() returns false, so a call that
			// returns true drops this click.
			if (!AppConfig.getInstance().onClick()) {
                mICorrelationProveView.gotoApplyProveListActivity();
			}
			break;

		default:
			break;
		}
	}

}
