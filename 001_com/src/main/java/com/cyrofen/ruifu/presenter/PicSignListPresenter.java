/*
 * Turns the list reply for the picture sign-in screen into PicSignModel items and routes header
 * clicks to the view. The view hands clicks to OnClickListener and server replies to
 * getRequstSucceed. Successful replies go to the list view, and failures go to the base view.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.PicSignModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IPicSignListView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class PicSignListPresenter {
    IBaseView mIBaseView;
    IPicSignListView mIPicSignList;

    public PicSignListPresenter(IBaseView ibView, IPicSignListView iPicSignListView){
        this.mIBaseView = ibView;
        this.mIPicSignList = iPicSignListView;
    }

    public void OnClickListener(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_left_head:
                mIPicSignList.gotofinish();
                break;
            case R.id.tv_right_head:
                //签到记录
                if (!AppConfig.getInstance().onClick()) {
                    mIPicSignList.signRecordClickListener();
                }
                break;
        }
    }

    /**
     * Only request code 0 with a true status updates the list. An exact "[]" data string gives the
     * view a null list rather than an empty one. Any exception, including an unparsable reply,
     * shows the raw reply text as a toast.
     */
    public void getRequstSucceed(int what, String result) {
        try {
            JSONObject obj = JSON.parseObject(result);
            Boolean status = obj.getBoolean("status");
            if (what == 0 && status) {
                String data = obj.getString("data");
                List<PicSignModel> items = null;
                if (!"[]".equals(data)) {
                    items = JSON.parseArray(data, PicSignModel.class);
                }
                mIPicSignList.updateListData(items);
            }

            if (!status) {
                mIBaseView.showToast(obj.getString("stext"));
                LoadingDialog.dimss();
            }
        } catch (Exception e) {
            mIBaseView.showToast(result);
        }
    }
}
