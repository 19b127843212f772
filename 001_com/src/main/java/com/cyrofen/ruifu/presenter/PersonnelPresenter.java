/*
 * Passes the back button to IPersonnelView and turns the personnel reply into PersonnelModel
 * objects for the list.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.PersonnelModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IPersonnelView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

/**
 * 人员管理Presenter
 *
 */
public class PersonnelPresenter {
	IBaseView mIBaseView;
	IPersonnelView mIPersonnelView;

	public PersonnelPresenter(IBaseView iBaseView, IPersonnelView iPersonnelView) {
		this.mIBaseView = iBaseView;
		this.mIPersonnelView = iPersonnelView;
	}

	/**
	 * View监听器
	 *
	 */
	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIPersonnelView.gotofinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 成功
	 *
	 * @param response
	 */
	public void getRequstSucceed(int what, String response) {
		// Stays null when data is exactly "[]", and updateListData is then called with null.
		List<PersonnelModel> personnelObject = null;
		try {
			JSONObject jsonObject = JSON.parseObject(response);
			Boolean status = jsonObject.getBoolean("status");

			if (what == 0) {
				if (status) {
					String item = jsonObject.getString("data");
					if (!("[]").equals(item)) {
						personnelObject = JSON.parseArray(item, PersonnelModel.class);
					}
					mIPersonnelView.updateListData(personnelObject);
				}
			}
			// A false status shows stext and dismisses the loading dialog for any request code; a
			// non-JSON reply or a missing status is caught and the raw text is shown.
			if (!status) {
				mIBaseView.showToast(jsonObject.getString("stext"));
				LoadingDialog.dimss();
			}
		} catch (Exception e) {
			mIBaseView.showToast(response);
		}
	}

}
