/*
 * Parses the questionnaire list reply into QuestionModel items for the view, and calls gotofinish
 * on a left header click. Only request code 0 with a true status updates the list. A false status
 * shows the server's stext and dismisses the loading dialog.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.QuestionModel;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IQuestionnairView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.util.List;

public class QuestionnairPresenter {
    IBaseView mIBaseView;
    IQuestionnairView mIQuestionnairView;

    public QuestionnairPresenter(IBaseView ibView, IQuestionnairView iQuestionnairView){
        this.mIBaseView = ibView;
        this.mIQuestionnairView = iQuestionnairView;
    }

    public void OnClickListener(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_left_head:
                mIQuestionnairView.gotofinish();
                break;

        }
    }

    /**
     * An exact "[]" data string gives the view a null list instead of an empty one. Any exception,
     * including an unparsable reply, shows the raw reply as a toast.
     */
    public void getRequstSucceed(int what, String result) {
        try {
            JSONObject obj = JSON.parseObject(result);
            Boolean status = obj.getBoolean("status");
            if (what == 0 && status) {
                String data = obj.getString("data");
                List<QuestionModel> items = null;
                if (!"[]".equals(data)) {
                    items = JSON.parseArray(data, QuestionModel.class);
                }
                mIQuestionnairView.updateListData(items);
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
