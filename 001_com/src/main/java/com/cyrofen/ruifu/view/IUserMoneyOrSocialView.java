/*
 * Counterpart of IUserMoneyOrSocialListView: UserMoneyModel and UserSocialModel lists each have
 * their own update method, gotofinish closes, and there is no refresh callback.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.UserMoneyModel;
import com.cyrofen.ruifu.model.UserSocialModel;

import java.util.List;

public interface IUserMoneyOrSocialView {
    /**
     * 更新列表
     * @param listDatas
     */
    void updateMoneyListData(List<UserMoneyModel> listDatas);
    /**
     * 更新列表
     * @param listDatas
     */
    void updateSocialListData(List<UserSocialModel> listDatas);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
