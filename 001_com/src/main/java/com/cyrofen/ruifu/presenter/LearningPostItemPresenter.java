/*
 * Handles a screen listing LernimgPostItemModel entries: the back button closes the view, and
 * getRequstSucceed turns a request-code 0 list reply into model objects for updateListData.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.LernimgPostItemModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.ILearningPostItemView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class LearningPostItemPresenter {

    IBaseView mIBaseView;
    ILearningPostItemView mILearningPostItemView;

    public LearningPostItemPresenter(IBaseView ibaseView, ILearningPostItemView iLearningPostItemView) {
        this.mIBaseView = ibaseView;
        this.mILearningPostItemView = iLearningPostItemView;
    }


    /**
     * 点击事件结果
     */
    public void OnClickListener(View view) {
        switch (view.getId()) {
            //返回键
            case R.id.imgbtn_left_head:
                mILearningPostItemView.gotofinish();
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
                        List<LernimgPostItemModel> leraniItemModelList = null;
                        // Parsing is skipped only when data is exactly the text "[]", so an empty
                        // list reaches the view as null rather than as an empty List.
                        if (!"[]".equals(item)) {
                            leraniItemModelList = JSON.parseArray(item, LernimgPostItemModel.class);
                        }
                        mILearningPostItemView.updateListData(leraniItemModelList);
                    }
                    break;
            }
            // A false status from any request code shows the server's stext and closes the loading
            // dialog; a reply that is not JSON or lacks status is shown raw by the catch block.
            if (!status) {
                mIBaseView.showToast(jsonObject.getString("stext"));
                LoadingDialog.dimss();
            }
        } catch (Exception e) {
            mIBaseView.showToast(response);
        }

    }


}
