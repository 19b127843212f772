/*
 * Shows a list of document categories in an XRecyclerView, backed by a list held on the
 * application singleton. The adapter and item clicks both read that shared list. init wires the
 * header, presenter and adapter, shows a loading dialog and sends the first HttpUtil request.
 * Replies go raw to the presenter through onRequstSucceed, and updateListData clears and refills
 * the shared list, then switches between the list and the empty-data layout. Refresh and the first
 * load pass 10 as the count argument; load-more passes size instead, with 0 as the last argument
 * in every case.
 */
package com.cyrofen.ruifu.view.activity;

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
import com.cyrofen.ruifu.adapter.LearningPostListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.ListItemModel;
import com.cyrofen.ruifu.presenter.LearningPostPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.ILearningPostView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class LearningPostListActivity extends BaseActivity implements ILearningPostView, LearningPostListAdapter.OnItemClickListener {

    private LearningPostListAdapter mSelfHelpListAdapter;
    private LearningPostPresenter mLearningPostPresenter;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.rv_learning_post_list)
    XRecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    /**
     * Last received list length plus 10, sent by load-more in place of the fixed 10. Stays 0 until
     * a non-empty list arrives.
     */
    private int size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_post_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // Must follow setContentView so the bound ids exist in the inflated layout, and must
        // precede init, which reads these fields at once.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mtvTitleHead.setText(R.string.title_learningpost);
        mrlRightHead.setVisibility(View.INVISIBLE);
        mLearningPostPresenter = new LearningPostPresenter(this,this);
        setInitRefresh(mRecyclerView);
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);
        // The adapter gets the application's shared list, the same one updateListData refills and
        // OnItemClick indexes.
        mSelfHelpListAdapter = new LearningPostListAdapter(this, MyApplication.getInstance().mListItemModelList, null, null);
        mSelfHelpListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mSelfHelpListAdapter);
        // The dialog is dismissed again in onRequstFinish or onRequstFailed.
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        //请求数据
        HttpUtil.getInstance().httpDocCategory(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
    }
    @OnClick({ R.id.mr_img_left_head })
    void OnClick(View v) {
        mLearningPostPresenter.OnClickListener(v);// 按钮单击事件处理
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void updateListData(List<ListItemModel> list) {
        // A null or empty result leaves the cached list untouched, so earlier data stays and only
        // the visibility check below runs.
        if (list != null && list.size()>0){
            //显示列表
            size = list.size() + 10;
            MyApplication.getInstance().mListItemModelList.clear();//清空缓存的列表数据
            for (int i =0; i<list.size(); i++){
                MyApplication.getInstance().mListItemModelList.add(list.get(i));
            }
            // init always builds the adapter, so this branch runs only if it has been lost;
            // otherwise the existing adapter is told to redraw.
            if (mSelfHelpListAdapter == null){
                mSelfHelpListAdapter = new LearningPostListAdapter(this, MyApplication.getInstance().mListItemModelList, null, null);
                mSelfHelpListAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mSelfHelpListAdapter);
            }else {
                mSelfHelpListAdapter.notifyDataSetChanged();
            }
        }
        // Visibility follows the shared list, not the reply, so an empty reply still shows old
        // data if any is cached.
        if (MyApplication.getInstance().mListItemModelList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        }else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // position is one past the list index, so position 1 opens item 0. Title and category id
        // are passed to the item list screen.
        bundle.putString("title", MyApplication.getInstance().mListItemModelList.get(position-1).getProjectName());
        bundle.putString("mDocCategoryID", MyApplication.getInstance().mListItemModelList.get(position-1).getProjectID());
        gotoActivity(this, LearningPostItemListActivity.class, false, bundle);
    }

    @Override
    public void OnItemLongClick(View view, int position) {
    }

    @Override
    public void showToast(String title) {
        super.showToast(title);
    }

    @Override
    public void onRequstStart(int what) {
        super.onRequstStart(what);
    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);
        // Covers a request that ends without ever filling the list, such as a failure on first
        // load, by showing the empty-data layout.
        if (MyApplication.getInstance().mListItemModelList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        // Both completions are signalled whatever request ran, so neither the refresh nor the
        // load-more indicator stays spinning.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mLearningPostPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        // The dialog is also dismissed here, as well as in onRequstFinish.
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
        //加载更多
        HttpUtil.getInstance().httpDocCategory(mNoHttpManage, MyApplication.getInstance().uid, size, 0);
    }

    @Override
    public void setOnRefreshBegin() {
        // Same arguments as the first request in init.
        HttpUtil.getInstance().httpDocCategory(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to the analytics SDK; paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
