package com.cyrofen.ruifu.view;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public interface IRefreshView {
    //初次刷新
    void setInitRefresh(XRecyclerView xmRefresh);
    /**
     * 数据下拉刷新
     */
    void setOnRefreshBegin();
    /**
     *  数据上拉加载
     */
    void setOnLoadMoreBegin();
    /**
     * 设置布局类型
     * @param xRecyclerView
     * @param spanCount
     * @param orientation
     */
    void setLayoutManager(XRecyclerView xRecyclerView, int spanCount, int orientation);
}
