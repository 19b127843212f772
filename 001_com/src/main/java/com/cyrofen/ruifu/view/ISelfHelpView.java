/*
 * updateListData receives SelfProjectDataModel items; gotofinish is the other member.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.SelfProjectDataModel;

import java.util.List;

public interface ISelfHelpView {
    /**
     * 更新列表
     */
    void updateListData(List<SelfProjectDataModel> listDatas);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
