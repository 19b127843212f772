/*
 * Shows the child entries of one SelfProjectDataModel, picked from MyApplication's shared list by
 * the int extra "position". The entries appear in a one-column XRecyclerView with pull-refresh and
 * load-more switched off, or an empty-data panel appears when there are none. Taps on the header
 * view go to the presenter, which can call gotoApplyProveListActivity back to open
 * ApplyProveListActivity with the project's id. Tapping a child entry opens X5WebViewActivity with
 * a URL built from that entry, and both moves keep this screen open underneath.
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
import com.cyrofen.ruifu.adapter.CorrelationProveStateListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.SelfProjectDataModel;
import com.cyrofen.ruifu.presenter.CorrelationProvePresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.ICorrelationProveView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import qiu.niorgai.StatusBarCompat;

/**
 * Describe:相关证明界面
 */

public class CorrelationProveListActivity extends BaseActivity implements ICorrelationProveView,
        CorrelationProveStateListAdapter.OnItemClickListener {
    /**
     * These fields are filled by the generated binder during ButterKnife.bind and are null before
     * that call.
     */
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.tv_right_head)
    TextView mtvRightHead;
    @Bind(R.id.rv_correlation_prove_list)
    XRecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    private CorrelationProvePresenter mCorrelationProvePresenter;
    private CorrelationProveStateListAdapter mCorrelationProveStateListAdapter;
    private SelfProjectDataModel mSelfProjectDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correlation_prove_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mtvTitleHead.setText(R.string.title_correlation_prove);
        // The right header text is set in code, and taps on it reach OnClick along with taps on
        // the back image.
        mtvRightHead.setText("表单记录");
        // The presenter receives this activity as both its context and its ICorrelationProveView,
        // which exposes gotoApplyProveListActivity, showToast and gotofinish.
        mCorrelationProvePresenter = new CorrelationProvePresenter(this, this);

        /**
         * 布局管理
         */
        setInitRefresh(mRecyclerView);
        // The setInitRefresh call before this line resolves to this class's override, which
        // installs the base gesture wiring and then disables both gestures.
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);

        /**
         * 数据初始化
         */
        mSelfProjectDataModel = MyApplication.getInstance().mSelfProjectDataModelList.get(getIntent().getExtras().getInt("position"));
        // The starting intent must carry an int "position" within the shared project list; the
        // adapter then shows that project's child entries.
        mCorrelationProveStateListAdapter = new CorrelationProveStateListAdapter(this, mSelfProjectDataModel.getChildProjectData());
        mCorrelationProveStateListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mCorrelationProveStateListAdapter);
        // For example, a project with no children hides the list and shows the empty panel, while
        // two children hide only the panel.
        if (mSelfProjectDataModel.getChildProjectData().size() > 0) {
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置点击监听
     *
     * @param v
     */
    @OnClick({R.id.mr_img_left_head, R.id.tv_right_head})
    void OnClick(View v) {
        // Both bound sources arrive here, so the presenter must branch on the view it is given.
        mCorrelationProvePresenter.OnClickListener(v);
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void gotoApplyProveListActivity() {
        // The key is spelled "SelfservicesProjectID", and ApplyProveListActivity must read exactly
        // this key to receive the id.
        Bundle bundle = new Bundle();
        bundle.putString("SelfservicesProjectID", mSelfProjectDataModel.getSelfServicesProjectID());
        gotoActivity(this, ApplyProveListActivity.class, false, bundle);
    }

    @Override
    public void OnItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // The URL is the server base, then the child's link, then "?id=" and the child's project
        // id. For example, position 1 reads child 0, so link "a/b" with id "7" gives SERVER +
        // "a/b?id=7".
        bundle.putString("title", "申请详情");
        // XRecyclerView 的位置包含刷新头，需减一
        bundle.putString("linkUrl", HttpUtil.SERVER +
                mSelfProjectDataModel.getChildProjectData().get(position - 1).getLinkUrl()
                +"?id="
                +mSelfProjectDataModel.getChildProjectData().get(position - 1).getSelfServicesProjectID());

        // Passing false keeps this list open beneath the web view screen.
        gotoActivity(this, X5WebViewActivity.class, false, bundle);
    }

    /**
     * Long presses are accepted but do nothing.
     */
    @Override
    public void OnItemLongClick(View view, int position) {

    }

    /**
     * The base wiring runs first and then both gestures are disabled, so neither pull nor
     * scroll-to-end triggers the empty refresh hooks.
     */
    @Override
    public void setInitRefresh(XRecyclerView recyclerView) {
        super.setInitRefresh(recyclerView);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public void setLayoutManager(XRecyclerView recyclerView, int spanCount, int orientation) {
        super.setLayoutManager(recyclerView, spanCount, orientation);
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
