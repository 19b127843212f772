/*
 * updateListData takes QuestionModel items, and gotofinish closes the view.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.QuestionModel;

import java.util.List;

public interface IQuestionnairView {
    /**
     * 更新列表
     */
    void updateListData(List<QuestionModel> listDatas);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

}
