/*
 * updateListData receives PersonnelModel items; gotofinish is the only other member.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.PersonnelModel;

import java.util.List;

public interface IPersonnelView{

    /**
     * 更新列表
     */
    void updateListData(List<PersonnelModel> listDatas);

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
