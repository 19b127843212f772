/*
 * Pairs updateListData, which takes LernimgPostItemModel items, with gotofinish; only the list
 * type differs from ILearningPostView.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.LernimgPostItemModel;

import java.util.List;

public interface ILearningPostItemView {
    /**
     * 更新列表
     */
    void updateListData(List<LernimgPostItemModel> listDatas);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
