/*
 * Holds an IBaseView reference for presenters and defines no behaviour.
 */
package com.cyrofen.ruifu.presenter;

import com.cyrofen.ruifu.view.IBaseView;

public class BasePresenter {

	IBaseView mIBaseView;

	public BasePresenter(IBaseView iBaseView) {
		this.mIBaseView = iBaseView;
	}

}
