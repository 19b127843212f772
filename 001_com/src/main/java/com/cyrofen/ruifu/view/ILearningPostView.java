/*
 * Same two callbacks as ILearningPostItemView, but updateListData takes ListItemModel entries.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.ListItemModel;

import java.util.List;

public interface ILearningPostView {
    /**
     * 更新列表
     */
    void updateListData(List<ListItemModel> listDatas);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
