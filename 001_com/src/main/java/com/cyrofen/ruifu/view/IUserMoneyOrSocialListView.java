/*
 * Splits list delivery by type: UserMoneyListModel rows and UserSocialListModel rows each arrive
 * through their own method. refreshFinish stops a refresh, and gotofinish closes the view.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.UserMoneyListModel;
import com.cyrofen.ruifu.model.UserSocialListModel;

import java.util.List;

public interface IUserMoneyOrSocialListView {
    /**
     * 更新列表
     * @param listDatas
     */
    void updateMoneyListData(List<UserMoneyListModel> listDatas);
    /**
     * 更新列表
     * @param listDatas
     */
    void updateScoialListData(List<UserSocialListModel> listDatas);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

    /**
     * 刷新停止
     */
    void refreshFinish();
}
