/*
 * Loads the sign-in record list and reports a later request's result through the record list view.
 * getImagPath stores a path, and getRequstSucceed hands it to the view when request code 1
 * succeeds. The path must therefore be set before that reply arrives, or the view receives null.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.PicSignRecordModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IPicSignRecordListView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class PicSignRecordListPresenter {
    IBaseView mIBaseView;
    IPicSignRecordListView mISignRecordView;
    String mPath;

    public PicSignRecordListPresenter(IBaseView ibView, IPicSignRecordListView signRecordListView) {
        this.mIBaseView = ibView;
        this.mISignRecordView = signRecordListView;

    }

    public void OnClickListener(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_left_head:
                mISignRecordView.gotofinish();
                break;
        }
    }

    /**
     * Code 0 with a true status replaces the list, using null for an exact "[]". Code 1 with a
     * true status reports mPath and dismisses the loading dialog. A false status shows stext for
     * either code, and any exception shows the raw reply.
     */
    public void getRequstSucceed(int what, String result) {
        try {
            JSONObject obj = JSON.parseObject(result);
            Boolean status = obj.getBoolean("status");
            if (what == 0 && status) {
                String data = obj.getString("data");
                List<PicSignRecordModel> items = null;
                if (!"[]".equals(data)) {
                    items = JSON.parseArray(data, PicSignRecordModel.class);
                }
                mISignRecordView.updateListData(items);
            }

            if (what == 1 && status) {
                mISignRecordView.submitSuccess(mPath);
                LoadingDialog.dimss();
            }

            if (!status) {
                mIBaseView.showToast(obj.getString("stext"));
                LoadingDialog.dimss();
            }
        } catch (Exception e) {
            mIBaseView.showToast(result);
        }
    }

    public void getImagPath(String path) {
        this.mPath = path;
    }


}
