/*
 * Delivers UserMessageModel lists through updateListData and closes through gotofinish.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.UserMessageModel;

import java.util.List;

public interface IMessageView {
    /**
     * 更新列表
     */
    void updateListData(List<UserMessageModel> listDatas);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

}
