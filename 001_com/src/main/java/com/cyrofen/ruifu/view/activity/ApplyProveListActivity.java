/*
 * Shows the user's application records for one project in a pull-to-refresh list. onCreate binds
 * views, and init starts the first request with a loading dialog open. Network results come back
 * through the onRequst callbacks, which hand the success body to the presenter. updateListData
 * copies rows into the list held by MyApplication, which the adapter reads directly. Refresh and
 * load-more send the same request again, and a tapped row opens its link in a web view.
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
import com.cyrofen.ruifu.adapter.ApplyProveStateListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.ApplyProveMode;
import com.cyrofen.ruifu.presenter.ApplyProveListPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IApplyProveView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

// 申请列表
public class ApplyProveListActivity extends BaseActivity implements IApplyProveView, ApplyProveStateListAdapter.OnItemClickListener {
    @Bind(R.id.rv_applyprove_list)
    XRecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;

    private ApplyProveStateListAdapter mApplyProveStateListAdapter;
    private ApplyProveListPresenter mApplyProvePresenter;

    private String mSelfservicesProjectID;//项目ID

    /**
     * Fourth argument for load-more requests, set to the last non-empty result size plus ten, so
     * after a 10-row result the next load-more sends 20; it stays 0 until a non-empty result
     * arrives.
     */
    private int size;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_prove_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // setContentView must come before bind so the ids resolve, and init must follow bind
        // because it uses the bound fields.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The launching intent must carry extras, since getExtras() returns null otherwise and
        // this line throws; a missing key falls back to an empty string.
        mSelfservicesProjectID = getIntent().getExtras().getString("SelfservicesProjectID", "");
        mtvTitleHead.setText(R.string.title_applyprove);
        mrlRightHead.setVisibility(View.INVISIBLE);

        mApplyProvePresenter = new ApplyProveListPresenter(this, this);
        setInitRefresh(mRecyclerView);
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);
        // The shared list outlives this activity, so it is emptied before the adapter is built
        // over it.
        MyApplication.getInstance().mApplyProveModeList.clear();
        mApplyProveStateListAdapter = new ApplyProveStateListAdapter(this, MyApplication.getInstance().mApplyProveModeList);
        mApplyProveStateListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mApplyProveStateListAdapter);

        // The dialog is dismissed in onRequstFinish or onRequstFailed.
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        HttpUtil.getInstance().httpMyWorkProve(mNoHttpManage, MyApplication.getInstance().uid, mSelfservicesProjectID, 10, 0);
    }

    @OnClick({R.id.mr_img_left_head})
    void OnClick(View v) {
        mApplyProvePresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void updateListData(List<ApplyProveMode> list) {
        // A null or empty result leaves the shared list untouched, so rows already shown stay
        // visible; only the visibility check below still runs.
        if (list != null && list.size() > 0) {
            size = list.size() + 10;
            MyApplication.getInstance().mApplyProveModeList.clear();
            for (int i = 0; i < list.size(); i++) {
                MyApplication.getInstance().mApplyProveModeList.add(list.get(i));
            }
            // The adapter holds the same shared list object, so after a refill
            // notifyDataSetChanged is enough; a new adapter is built only if none exists.
            if (mApplyProveStateListAdapter == null) {
                mApplyProveStateListAdapter = new ApplyProveStateListAdapter(this, MyApplication.getInstance().mApplyProveModeList);
                mApplyProveStateListAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mApplyProveStateListAdapter);
            } else {
                mApplyProveStateListAdapter.notifyDataSetChanged();
            }
        }
        // Picks the list or the empty-data layout from the shared list's size, not from the
        // incoming result.
        if (MyApplication.getInstance().mApplyProveModeList.size() > 0) {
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
        bundle.putString("title", "申请状态");
        // position is reduced by one before indexing the shared list, so position 1 opens element
        // 0; the row's link is appended to HttpUtil.SERVER.
        bundle.putString("linkUrl", HttpUtil.SERVER + MyApplication.getInstance().mApplyProveModeList.get(position - 1).getLinkUrl());
        gotoActivity(this, X5WebViewActivity.class, false, bundle);
    }

    @Override
    public void OnItemLongClick(View v, int position) {

    }

    @Override
    public void onRequstStart(int what) {
        super.onRequstStart(what);
    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);
        // Also shows the empty-data layout when a request ends with no rows, then stops both the
        // refresh and load-more indicators, whichever one was running.
        if (MyApplication.getInstance().mApplyProveModeList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();

        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mApplyProvePresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        showToast(message);
        LoadingDialog.dimss();
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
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
        // Same request as refresh, with size in place of 10.
        HttpUtil.getInstance().httpMyWorkProve(mNoHttpManage, MyApplication.getInstance().uid, mSelfservicesProjectID, size, 0);
    }

    @Override
    public void setOnRefreshBegin() {
        HttpUtil.getInstance().httpMyWorkProve(mNoHttpManage, MyApplication.getInstance().uid, mSelfservicesProjectID, 10, 0);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
