/*
 * Backs a list screen: the back button closes it, and a request-code 0 reply is bound to
 * ListItemModel objects and passed to updateListData.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.ListItemModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.ILearningPostView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class LearningPostPresenter {

    IBaseView mIBaseView;
    ILearningPostView mILearningPostView;

    public LearningPostPresenter(IBaseView ibaseView, ILearningPostView iLearningPostView) {
        this.mIBaseView = ibaseView;
        this.mILearningPostView = iLearningPostView;
    }


    /**
     * 点击事件结果
     */
    public void OnClickListener(View view) {
        switch (view.getId()) {
            //返回键
            case R.id.imgbtn_left_head:
                mILearningPostView.gotofinish();
                break;

        }
    }

    /**
     * 网络请求
     */
    public void getRequstSucceed(int what, String response) {
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            Boolean status = jsonObject.getBoolean("status");
            switch (what) {
                //获取列表数据
                case 0:
                    if (status) {
                        String item = jsonObject.getString("data");
                        List<ListItemModel> leraniItemModelList = null;
                        // The literal "[]" skips parsing and leaves the list null, so the view
                        // must treat null as the empty case.
                        if (!"[]".equals(item)) {
                            leraniItemModelList = JSON.parseArray(item, ListItemModel.class);
                        }
                        mILearningPostView.updateListData(leraniItemModelList);
                    }
                    break;
            }
            // Checked after the switch, so any request code with a false status shows stext and
            // dismisses the loading dialog; parse failures instead show the raw response.
            if (!status) {
                mIBaseView.showToast(jsonObject.getString("stext"));
                LoadingDialog.dimss();
            }
        } catch (Exception e) {
            mIBaseView.showToast(response);
        }

    }


}
