/*
 * Shows the self-service project list held in MyApplication's shared mSelfProjectDataModelList and
 * opens CorrelationProveListActivity for a tapped item. init points the adapter at that shared
 * list and starts a fetch through HttpUtil behind a loading dialog. Successful responses go to
 * SelfHelpPresenter, and updateListData refills the shared list and switches between the list and
 * the empty-data panel. Pull-to-refresh sends the same request, and load-more is turned off.
 * Because the list lives in the application object, items from an earlier visit are shown right
 * away while the new fetch runs.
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
import com.cyrofen.ruifu.adapter.SelfListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.SelfProjectDataModel;
import com.cyrofen.ruifu.presenter.SelfHelpPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.ISelfHelpView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class SelfHelpListActivity extends BaseActivity implements ISelfHelpView, SelfListAdapter.OnItemClickListener{

    private SelfHelpPresenter mSelfHelpPresenter;
    private SelfListAdapter mSelfListAdapter;

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;

    @Bind(R.id.rv_self_list)
    XRecyclerView mRecyclerView;

    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    /**
     * updateListData sets this to the received count plus ten, so 5 items store 15.
     */
    private int size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_help_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        mtvTitleHead.setText(R.string.title_selfhelp);
        mrlRightHead.setVisibility(View.INVISIBLE);

        mSelfHelpPresenter = new SelfHelpPresenter(this,this);

        // Refresh setup and the layout manager come from BaseActivity helpers.
        setInitRefresh(mRecyclerView);
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);

        // The adapter is given the shared application list, the same list updateListData clears
        // and refills before calling notifyDataSetChanged.
        mSelfListAdapter = new SelfListAdapter(this, MyApplication.getInstance().mSelfProjectDataModelList);
        mSelfListAdapter.setOnItemClickListener(this);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setAdapter(mSelfListAdapter);
        // onRequstFinish or onRequstFailed dismisses this dialog.
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        // Sends the user id from MyApplication with 0 as the last argument; setOnRefreshBegin
        // sends the identical request.
        HttpUtil.getInstance().httpGetSelfservicesProjectData(mNoHttpManage, MyApplication.getInstance().uid, 0);
    }

    @OnClick({R.id.mr_img_left_head})
    void OnClick(View v){
        mSelfHelpPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void updateListData(List<SelfProjectDataModel> list) {
        // A null or empty result leaves the shared list untouched, so items from an earlier load
        // stay visible.
        if(list != null && list.size() > 0){
            size = list.size() + 10;
            // The list is cleared before copying, so a refresh replaces the items instead of
            // appending duplicates.
            MyApplication.getInstance().mSelfProjectDataModelList.clear();
            for(int i = 0;i < list.size(); i++){
                MyApplication.getInstance().mSelfProjectDataModelList.add(list.get(i));
            }
            // init normally sets the adapter already; this branch runs only when it is null.
            if(mSelfListAdapter == null){
                mSelfListAdapter = new SelfListAdapter(this, MyApplication.getInstance().mSelfProjectDataModelList);
                mSelfListAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mSelfListAdapter);
            }else{
                mSelfListAdapter.notifyDataSetChanged();
            }
        }
        // Visibility follows the shared list, not the argument: an empty result with 3 earlier
        // items still kept leaves the list shown.
        if (MyApplication.getInstance().mSelfProjectDataModelList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // The next screen receives the reported position minus one, so a click reported at 1
        // arrives as 0.
        bundle.putInt("position", position - 1);
        gotoActivity(this, CorrelationProveListActivity.class, false, bundle);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void setOnRefreshBegin() {
        HttpUtil.getInstance().httpGetSelfservicesProjectData(mNoHttpManage, MyApplication.getInstance().uid, 0);
    }

    @Override
    public void setOnLoadMoreBegin() {
    }

    @Override
    public void onRequstStart(int what) {
        super.onRequstStart(what);
    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);

        // Shows the empty panel if the shared list is still empty once the request ends.
        if (MyApplication.getInstance().mSelfProjectDataModelList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        // Resets the list's refresh and load-more states after every request, whatever its
        // outcome.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, com.yolanda.nohttp.rest.Response<String> response) {
        // The presenter gets the request code and the body string and decides whether to call
        // updateListData.
        mSelfHelpPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String error) {
        showToast(error);
        // Both this and onRequstFinish dismiss the dialog.
        LoadingDialog.dimss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below to track the page session.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
