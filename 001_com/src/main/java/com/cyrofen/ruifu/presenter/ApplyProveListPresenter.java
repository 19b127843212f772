/*
 * Presenter for a list screen. The header's left button closes the screen. getRequstSucceed turns
 * a JSON reply into a list of ApplyProveMode items for the view, or shows the reply's error text.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.ApplyProveMode;
import com.cyrofen.ruifu.view.IApplyProveView;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class ApplyProveListPresenter {
	IBaseView mIBaseView;
	IApplyProveView mIApplyProveView;

	public ApplyProveListPresenter(IBaseView iBaseView,
			IApplyProveView iApplyProveView) {
		mIBaseView = iBaseView;
		mIApplyProveView = iApplyProveView;

	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIApplyProveView.gotofinish();
			break;

		default:
			break;
		}
	}

	/**
	 * Only reply id 0 with a true status updates the list. Any false status shows stext and
	 * dismisses the loading dialog, whatever the id. A reply that fails to parse, or has no status
	 * to unbox, lands in the catch and is toasted raw.
	 */
	public void getRequstSucceed(int what, String response) {
		try {
			JSONObject jsonObject = JSON.parseObject(response);
			Boolean status = jsonObject.getBoolean("status");
			if (what == 0 && status) {
//					{
//		                "status": "true",
//		                "data": [
//		                    {
//		                        "certificateName": "****",
//		                         "address": "*****"
//		                    }
//		                ]
//		            }
				
				String jsonarray = jsonObject.getString("data");
				// An empty JSON array "[]" leaves this null, so the view receives null rather than
				// an empty list.
				List<ApplyProveMode> applyProveMode = null;
				if (!"[]".equals(jsonarray)) {
					applyProveMode = JSON.parseArray(jsonarray,
							ApplyProveMode.class);

				}
				mIApplyProveView.updateListData(applyProveMode);

			}
			if (!status) {
				mIBaseView.showToast(jsonObject.getString("stext"));
				LoadingDialog.dimss();
			}
		} catch (Exception e) {
			mIBaseView.showToast(response);
		}
	}
}
