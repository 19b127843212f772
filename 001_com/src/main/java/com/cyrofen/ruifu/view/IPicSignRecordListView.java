/*
 * Hands over PicSignRecordModel lists, reports a successful photo submit with a status string, and
 * closes through gotofinish.
 */
package com.cyrofen.ruifu.view;

import com.cyrofen.ruifu.model.PicSignRecordModel;

import java.util.List;

public interface IPicSignRecordListView {
    /**
     * 更新列表
     */
    void updateListData(List<PicSignRecordModel> listDatas);

    /**
     * 提交照片成功，更新单条数据
     */
    void submitSuccess(String status);

    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
