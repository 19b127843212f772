/*
 * Parses the self-service project list reply into SelfProjectDataModel items for the view, and
 * calls gotofinish on a left header click. Only request code 0 with a true status updates the
 * list. A false status shows stext and dismisses the loading dialog.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.SelfProjectDataModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.ISelfHelpView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class SelfHelpPresenter {
    IBaseView mIBaseView;
    ISelfHelpView mISelfHelpView;

    public SelfHelpPresenter(IBaseView ibView,ISelfHelpView iSelfHelpView){
        this.mIBaseView = ibView;
        this.mISelfHelpView = iSelfHelpView;
    }
    public void OnClickListener(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_left_head:
                mISelfHelpView.gotofinish();
                break;

        }
    }

    /**
     * An exact "[]" data string sends a null list to the view. Any exception, such as an
     * unparsable reply, shows the raw reply as a toast.
     */
    public void getRequstSucceed(int what, String result) {
        try {
            JSONObject obj = JSON.parseObject(result);
            Boolean status = obj.getBoolean("status");
            if (what == 0 && status) {
                String data = obj.getString("data");
                List<SelfProjectDataModel> items = null;
                if (!"[]".equals(data)) {
                    items = JSON.parseArray(data, SelfProjectDataModel.class);
                }
                mISelfHelpView.updateListData(items);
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
