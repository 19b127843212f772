/*
 * Presenter for a feedback form. The header's right button sends the typed text with the current
 * user's uid through HttpUtil, and getRequstSucceed shows the server's reply.
 */
package com.cyrofen.ruifu.presenter;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IFeedbackView;
import com.cyrofen.ruifu.widget.LoadingDialog;

public class FeedbackPresenter {
	IFeedbackView mIFeedbackView;
	IBaseView mIBaseView;
	NoHttpManage mNoHttpManage;

	public FeedbackPresenter(IBaseView iBaseView,
			IFeedbackView iFeedbackView, NoHttpManage noHttpManage) {
		mIFeedbackView = iFeedbackView;
		mNoHttpManage = noHttpManage;
		mIBaseView = iBaseView;
	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIFeedbackView.gotofinish();
			break;
		case R.id.tv_right_head:
			// Sends only when AppConfig's onClick() returns false and the text is not empty. The
			// request replies with what 0.
			if (!AppConfig.getInstance().onClick()) {
				if (TextUtils.isEmpty(mIFeedbackView.getFeed())) {
					mIBaseView.showToast("意见不能为空");
					return;
				}
				HttpUtil.getInstance().httpFeedbackSuggest(mNoHttpManage,
						MyApplication.getInstance().uid,mIFeedbackView.getFeed() , 0);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows stext whatever the status and what code, then dismisses the loading dialog. An
	 * unparsable response is shown raw instead, without dismissing the dialog.
	 */
	public void getRequstSucceed(int what, String response) {
		try {
			JSONObject jsonObject = JSON.parseObject(response);
			String stext = jsonObject.getString("stext");
			mIBaseView.showToast(stext);
			LoadingDialog.dimss();
		} catch (Exception e) {
			mIBaseView.showToast(response);
		}
	}

}
