/*
 * A list update with PicSignModel items, a callback for clicking a sign record, and gotofinish.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.PicSignModel;

import java.util.List;

public interface IPicSignListView {
    /**
     * 更新列表
     */
    void updateListData(List<PicSignModel> listDatas);
    /**
     * 图签记录点击
     */
    void signRecordClickListener();
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
