/*
 * Passes the back button to the message view and turns the message-list reply into
 * UserMessageModel objects.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.UserMessageModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IMessageView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

/**
 * 消息列表Presenter
 *
 */
public class MessageListPresenter {
	IBaseView mIBaseView;
	IMessageView mIMessageView;

	public MessageListPresenter(IBaseView iBaseView, IMessageView iMessageView) {
		this.mIBaseView = iBaseView;
		this.mIMessageView = iMessageView;
	}

	/**
	 * View监听器
	 *
	 */
	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIMessageView.gotofinish();
			break;
		default:
			break;
		}
	}

	/**
	 *请求成功
	 *
	 */
	public void getRequstSucceed(int what,String response) {
		// Stays null when data is exactly "[]", so updateListData receives null rather than an
		// empty list when there are no messages.
		List<UserMessageModel> object = null;
		try {
			JSONObject jsonObject = JSON.parseObject(response);
			// A false status shows stext and dismisses the loading dialog for any request code;
			// unparsable JSON or a missing status ends in the catch, which shows the raw response.
			Boolean status = jsonObject.getBoolean("status");
			// 消息列表返回刷新数据
			if (what == 0) {
				if (status) {
					String item = jsonObject.getString("data");
					if (!("[]").equals(item)) {
						object = JSON.parseArray(item, UserMessageModel.class);

					}
					mIMessageView.updateListData(object);
				}
			}
			if(!status){
				mIBaseView.showToast(jsonObject.getString("stext"));
				LoadingDialog.dimss();
			}
		} catch (Exception e) {
			mIBaseView.showToast(response);
		}
	}

}
