/*
 * Lists the sign-in projects for MyApplication.uid and keeps them in the application-wide
 * mPicSignModelList, which the adapter reads. init shows a loading dialog and sends the first
 * project request, and responses are handed to the presenter. updateListData refills the shared
 * list in place and switches between the list and the empty-data layout. Refresh sends 10 again
 * and load-more sends size, while the finish and failure callbacks close the dialog. Tapping a
 * project opens PicSignItemListActivity with that project's index.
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
import com.cyrofen.ruifu.adapter.PicSignListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.PicSignModel;
import com.cyrofen.ruifu.presenter.PicSignListPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IPicSignListView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

//图片签到项目列表Activity
public class PicSignListActivity extends BaseActivity implements IPicSignListView,PicSignListAdapter.OnItemClickListener {

    @Bind(R.id.tv_right_head)
    TextView mtvRightHead;

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;

    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;

    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    @Bind(R.id.rv_pic_sign_list)
    XRecyclerView mRecyclerView;

    private PicSignListPresenter mPicSignListPresenter;

    private PicSignListAdapter mPicSignListAdapter;

    /**
     * Set to the number of projects last received plus 10, so 10 projects give 20.
     * setOnLoadMoreBegin sends it in the place where the first request sends 10.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_sign_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mtvTitleHead.setText(R.string.title_picsign_list);
        mtvRightHead.setText("签到记录");
        mPicSignListPresenter = new PicSignListPresenter(this, this);
        setInitRefresh(mRecyclerView);
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);
        mPicSignListAdapter = new PicSignListAdapter(this,MyApplication.getInstance().mPicSignModelList);
        mPicSignListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mPicSignListAdapter);
        // This dialog is closed in onRequstFinish or onRequstFailed.
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        HttpUtil.getInstance().httpPsignProject(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
    }

    @OnClick({R.id.mr_img_left_head, R.id.tv_right_head})
    void OnClick(View v) {
        mPicSignListPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void signRecordClickListener() {
        gotoActivity(this,PicSignRecordListActivity.class,false);
    }

    @Override
    public void updateListData(List<PicSignModel> list) {
        // A null or empty result leaves the previous shared list untouched, so earlier projects
        // stay on screen.
        if(list != null && list.size() > 0){
            size = list.size() + 10;
            // The shared list is cleared and refilled rather than replaced, because the adapter
            // holds this same list object and notifyDataSetChanged only redraws what it already
            // references.
            MyApplication.getInstance().mPicSignModelList.clear();
            for (int i = 0;i<list.size();i++){
                MyApplication.getInstance().mPicSignModelList.add(list.get(i));
            }
            if(mPicSignListAdapter == null) {
                mPicSignListAdapter = new PicSignListAdapter(this,MyApplication.getInstance().mPicSignModelList);
                mPicSignListAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mPicSignListAdapter);
            }else {
                mPicSignListAdapter.notifyDataSetChanged();
            }
        }
        // Visibility depends on the shared list rather than the new result, so an empty reply
        // after earlier data keeps the list shown.
        if(MyApplication.getInstance().mPicSignModelList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        }else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnItemClick(View v, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("title","签到列表");
        // The row position is one past the list index, so position 1 sends index 0.
        // PicSignItemListActivity uses that index to pick the project from the shared list.
        bundle.putInt("position",position-1);
        gotoActivity(this,PicSignItemListActivity.class,false,bundle);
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
        if(MyApplication.getInstance().mPicSignModelList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        // Stops both the pull-refresh and load-more indicators whichever request finished, then
        // closes the loading dialog.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        // Passes the request id and the response body string to the presenter.
        mPicSignListPresenter.getRequstSucceed(what, response.get());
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
        // Keeps the last argument at 0 and only swaps the initial 10 for size.
        HttpUtil.getInstance().httpPsignProject(mNoHttpManage, MyApplication.getInstance().uid, size, 0);
    }

    @Override
    public void setOnRefreshBegin() {
        // Refresh sends the same arguments as the first request in init.
        HttpUtil.getInstance().httpPsignProject(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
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
