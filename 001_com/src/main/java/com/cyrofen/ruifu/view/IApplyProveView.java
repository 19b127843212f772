/*
 * Two callbacks: gotofinish, and updateListData, which receives ApplyProveMode items to show.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.ApplyProveMode;

import java.util.List;

public interface IApplyProveView {
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

    /**
     * 更新列表
     * @param listDatas
     */
    void updateListData(List<ApplyProveMode> listDatas);
}
