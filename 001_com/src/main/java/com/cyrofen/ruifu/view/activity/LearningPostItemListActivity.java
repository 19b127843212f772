/*
 * Lists the content items of one learning document category in a pull-to-refresh XRecyclerView;
 * the category id and the screen title arrive as intent extras. Items are requested through
 * HttpUtil with the user's uid and the category id, and successful responses go to
 * LearningPostItemPresenter. updateListData refills the item list and switches between the list
 * and an empty-data layout. Tapping an item opens its detail page in X5WebViewActivity, and a
 * RESULT_OK return from that page reloads the list.
 */
package com.cyrofen.ruifu.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.LearningPostItemListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.LernimgPostItemModel;
import com.cyrofen.ruifu.presenter.LearningPostItemPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.ILearningPostItemView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 学习园地文档下内容列表
 */
public class LearningPostItemListActivity extends BaseActivity implements ILearningPostItemView, LearningPostItemListAdapter.OnItemClickListener {
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rv_learning_post_item_list)
    XRecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    private LearningPostItemListAdapter mLearningPostItemAdapter;
    private LearningPostItemPresenter mLearningPostItemPresenter;
    /**
     * Request code for the detail page; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private final int REQUESTCODE = 0;
    private String mDocCategoryID;
    /**
     * Fourth argument for the next load-more request, set to the last received list size plus 10.
     */
    private int size;

    /**
     * The adapter is built on this list, and updateListData refills this same object in place
     * before notifying the adapter.
     */
    List<LernimgPostItemModel> mLernimgPostItemModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_post_item_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();

    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        // The category id is kept in a field because every later request, whether refresh, load
        // more or reload, passes it again.
        mDocCategoryID = bundle.getString("mDocCategoryID");
        String title = bundle.getString("title");

        mtvTitleHead.setText(title);

        mrlRightHead.setVisibility(View.INVISIBLE);
        mLearningPostItemPresenter = new LearningPostItemPresenter(this, this);
        //设置XRecycleView刷新
        setInitRefresh(mRecyclerView);
        //设置RecycleView的LayoutManager
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);

        mLearningPostItemAdapter = new LearningPostItemListAdapter(this, mLernimgPostItemModelList);
        mLearningPostItemAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mLearningPostItemAdapter);

        // The dialog shown here is closed in onRequstFinish or onRequstFailed. The first request
        // passes 10 as its fourth argument, the same value a refresh uses.
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        HttpUtil.getInstance().httpDocContentData(mNoHttpManage, MyApplication.getInstance().uid, mDocCategoryID, 10, 0);


    }

    @OnClick({R.id.mr_img_left_head})
    void OnClick(View v) {
        mLearningPostItemPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void updateListData(List<LernimgPostItemModel> list) {
        if (list != null && list.size() > 0) {
            // Only a non-empty result replaces the items and moves size. For example, receiving 10
            // items sets size to 20, so the next load more passes 20, and that reply replaces the
            // list rather than being appended to it. A null or empty result keeps both the old
            // items and the old size.
            size = list.size() + 10;
            mLernimgPostItemModelList.clear();
            for (int i = 0; i < list.size(); i++) {
                mLernimgPostItemModelList.add(list.get(i));
            }
            if (mLearningPostItemAdapter == null) {
                mLearningPostItemAdapter = new LearningPostItemListAdapter(this, mLernimgPostItemModelList);
                mLearningPostItemAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mLearningPostItemAdapter);

            } else {
                mLearningPostItemAdapter.notifyDataSetChanged();

            }
        }

        // Visibility follows the stored list, not the argument, so an empty reply after earlier
        // data still shows the old items.
        if (mLernimgPostItemModelList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void OnItemClick(View v, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "详情");
        // Positions are offset by one against the list, so position 1 opens item 0. The item's
        // detail path is appended to HttpUtil.SERVER to form the page address.
        bundle.putString("linkUrl", HttpUtil.SERVER+mLernimgPostItemModelList.get(position - 1).getDetailUrl());
        gotoActivity(this,X5WebViewActivity.class,REQUESTCODE,false,bundle);

    }

    @Override
    public void OnItemLongClick(View v, int position) {

    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void onRequstStart(int what) {
        super.onRequstStart(what);

    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);
        // Shows the empty layout if nothing has been loaded, then stops both the refresh and the
        // load-more indicators and closes the loading dialog.
        if (mLernimgPostItemModelList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        LoadingDialog.dimss();

    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mLearningPostItemPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        showToast(message);
        LoadingDialog.dimss();

    }

    @Override
    public void setInitRefresh(XRecyclerView recyclerView) {
        super.setInitRefresh(recyclerView);
    }

    @Override
    public void setLayoutManager(XRecyclerView recyclerView, int spanCount, int orientation) {
        super.setLayoutManager(recyclerView, spanCount, orientation);

    }

    @Override
    public void setOnLoadMoreBegin() {
        // Before any non-empty result has arrived, size is still 0, so 0 is passed.
        HttpUtil.getInstance().httpDocContentData(mNoHttpManage, MyApplication.getInstance().uid, mDocCategoryID, size, 0);

    }

    @Override
    public void setOnRefreshBegin() {
        HttpUtil.getInstance().httpDocContentData(mNoHttpManage, MyApplication.getInstance().uid, mDocCategoryID, 10, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // Passes the current item count so the reloaded list keeps its length, for example 20
            // when 20 items are shown.
            HttpUtil.getInstance().httpDocContentData(mNoHttpManage, MyApplication.getInstance().uid, mDocCategoryID,mLernimgPostItemModelList.size(), 0);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's analytics session through MobclickAgent, paired with onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
