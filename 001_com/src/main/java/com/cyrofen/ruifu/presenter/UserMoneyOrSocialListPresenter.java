/*
 * Feeds either a money list or a social list to one view, choosing the model type from the
 * moneyOrSocial argument, and tells the view when a refresh produced nothing. getRequstSucceed
 * parses request code 0 replies into the chosen list type. refreshFinish checks only the list for
 * the selected type to decide whether to end the refresh.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.UserMoneyListModel;
import com.cyrofen.ruifu.model.UserSocialListModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IUserMoneyOrSocialListView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class UserMoneyOrSocialListPresenter {
    IBaseView mIBaseView;
    IUserMoneyOrSocialListView mIUserMoneyOrSocialListView;

    public UserMoneyOrSocialListPresenter(IBaseView ibView, IUserMoneyOrSocialListView view){
        this.mIBaseView = ibView;
        this.mIUserMoneyOrSocialListView = view;
    }
    public void OnClickListener(View view){
        switch (view.getId()){
            case R.id.imgbtn_left_head:
                mIUserMoneyOrSocialListView.gotofinish();
                break;
        }
    }

    /**
     * "money" selects UserMoneyListModel, and any other value selects UserSocialListModel. Unlike
     * the other list presenters, which pass null, an exact "[]" data string skips the view update
     * entirely. A false status shows stext and dismisses the loading dialog, and any exception
     * shows the raw reply.
     */
    public void getRequstSucceed(int what, String result, String moneyOrSocial) {
        try {
            JSONObject obj = JSON.parseObject(result);
            Boolean status = obj.getBoolean("status");
            if (what == 0 && status) {
                String data = obj.getString("data");
                if (!"[]".equals(data)) {
                    if (moneyOrSocial.equals("money")) {
                        List<UserMoneyListModel> items = JSON.parseArray(data, UserMoneyListModel.class);
                        mIUserMoneyOrSocialListView.updateMoneyListData(items);
                    }else
                    {
                        List<UserSocialListModel> items = JSON.parseArray(data, UserSocialListModel.class);
                        mIUserMoneyOrSocialListView.updateScoialListData(items);
                    }

                }
            }

            if (!status) {
                mIBaseView.showToast(obj.getString("stext"));
                LoadingDialog.dimss();
            }
        } catch (Exception e) {
            mIBaseView.showToast(result);
        }
    }

    /**
     * Only the list matching moneyOrSocial is read, so the other may be null. The view's
     * refreshFinish is called when that list has no items, and not otherwise.
     */
    public void refreshFinish(String moneyOrSocial, List<UserMoneyListModel> moneyList, List<UserSocialListModel> socialList) {
        if (moneyOrSocial.equals("money")) {
            if (moneyList.size() <= 0) {
                mIUserMoneyOrSocialListView.refreshFinish();
            }
        }else {
            if (socialList.size() <= 0) {
                mIUserMoneyOrSocialListView.refreshFinish();
            }
        }
    }
}
