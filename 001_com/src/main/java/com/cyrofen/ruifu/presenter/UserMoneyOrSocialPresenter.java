/*
 * Turns a JSON response into either a money list or a social list for IUserMoneyOrSocialView, and
 * closes that view when the header's left button is clicked. Errors from the server or from
 * parsing are shown as a toast through IBaseView.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.UserMoneyModel;
import com.cyrofen.ruifu.model.UserSocialModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IUserMoneyOrSocialView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class UserMoneyOrSocialPresenter {
	IBaseView mIBaseView;
	IUserMoneyOrSocialView mIUserMoneyView;

	public UserMoneyOrSocialPresenter(IBaseView iBaseView,
			IUserMoneyOrSocialView iUserMoneyView) {
		mIBaseView = iBaseView;
		mIUserMoneyView = iUserMoneyView;
	}

	// 点击事件
	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIUserMoneyView.gotofinish();
			break;
		}
	}

	public void getRequstSucceed(int what, String result, String type) {
		try {
			JSONObject jsonObject = JSON.parseObject(result);
			Boolean status = jsonObject.getBoolean("status");
			// Data is handled only for request 0 with a true status; a missing status field makes
			// unboxing throw and lands in the catch.
			if (what == 0 && status) {
				String item = jsonObject.getString("data");
				// An empty array skips the update, so the view keeps whatever list it already
				// shows.
				if (!"[]".equals(item)) {
					// Any type other than "money" is parsed as the social list.
					if (type.equals("money")) {
						List<UserMoneyModel> data = JSON
								.parseArray(item, UserMoneyModel.class);
						mIUserMoneyView.updateMoneyListData(data);
					} else {
						List<UserSocialModel> UserSocialModel = JSON
								.parseArray(item, UserSocialModel.class);
						mIUserMoneyView.updateSocialListData(UserSocialModel);
					}

				}
			}
			if (!status) {
				mIBaseView.showToast(jsonObject.getString("stext"));
				LoadingDialog.dimss();
			}
		} catch (Exception e) {
			// On any parse failure the raw response text itself is shown.
			mIBaseView.showToast(result);
		}
	}

}
