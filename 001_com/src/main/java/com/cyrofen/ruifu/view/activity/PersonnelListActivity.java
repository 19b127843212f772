/*
 * Shows a pull-to-refresh, load-more list of personnel policy entries and opens the chosen entry's
 * detail page in a web view. The entries live in the application-wide mPersonnelModelList. The
 * adapter is built over that list, response bodies go to the presenter through onRequstSucceed,
 * and updateListData receives entry lists, refills the shared list in place and switches between
 * the list and an empty-data layout. Refresh and load-more send the same request and differ only
 * in the first numeric argument, which the size field grows. onRequstFinish closes the loading
 * dialog and stops both spinners after each request.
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
import com.cyrofen.ruifu.adapter.PersonnelListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.PersonnelModel;
import com.cyrofen.ruifu.presenter.PersonnelPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IPersonnelView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class PersonnelListActivity extends  BaseActivity implements IPersonnelView,PersonnelListAdapter.OnItemClickListener {
    @Bind(R.id.tv_title_head)
    TextView    mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout  mrlRightHead;
    @Bind(R.id.rv_personnel_list)
    XRecyclerView  mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    /**
     * Load-more argument, set to the count of the last non-empty result plus ten; for example, 10
     * entries give 20. It stays 0 until a non-empty list arrives.
     */
    private int size;

    private PersonnelPresenter mPersonnelPresenter;
    private PersonnelListAdapter mPersonnelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        mtvTitleHead.setText(R.string.title_personnel);

        mrlRightHead.setVisibility(View.INVISIBLE);
        mPersonnelPresenter = new PersonnelPresenter(this, this);
        setInitRefresh(mRecyclerView);
        // A span count of 1 with vertical orientation lays the staggered grid out as a single
        // column.
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);
        // Built over the shared application list, which is the same object that updateListData
        // refills and OnItemClick indexes.
        mPersonnelAdapter = new PersonnelListAdapter(this, MyApplication.getInstance().mPersonnelModelList);
        mPersonnelAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mPersonnelAdapter);

        // This dialog is dismissed in onRequstFinish, or in onRequstFailed when the request fails.
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        HttpUtil.getInstance().httpPersonnelPolicieData(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
    }

    @OnClick({R.id.mr_img_left_head})
    void OnClick(View v){
        mPersonnelPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void updateListData(List<PersonnelModel> list) {
        // A null or empty result leaves both the shared list and size untouched, so the previous
        // entries stay on screen.
        if(list!=null&&list.size()>0){
            size = list.size()+10;
            // The list is cleared and refilled in place rather than replaced, because the adapter
            // was handed this exact list object.
            MyApplication.getInstance().mPersonnelModelList.clear();
            for(int i=0;i<list.size();++i){
                MyApplication.getInstance().mPersonnelModelList.add(list.get(i));
            }
            if(mPersonnelAdapter == null){
                mPersonnelAdapter = new PersonnelListAdapter(this, MyApplication.getInstance().mPersonnelModelList);
                mPersonnelAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mPersonnelAdapter);
            }else {
                mPersonnelAdapter.notifyDataSetChanged();
            }
        }
        // Visibility depends on the shared list, not on the new result, so an empty response still
        // shows older entries if any remain.
        if(MyApplication.getInstance().mPersonnelModelList.size()>0){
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
        bundle.putString("title", "政策详情");
        // The reported position is shifted down by one before indexing the shared list; a click at
        // position 1 opens the first entry. The entry's detail path is appended to HttpUtil.SERVER
        // to form the page URL.
        bundle.putString("linkUrl", HttpUtil.SERVER + MyApplication.getInstance().mPersonnelModelList.get(position-1).getDetailUrl());
        gotoActivity(PersonnelListActivity.this, X5WebViewActivity.class,false, bundle);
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
        // Only the empty case switches views here; a non-empty list keeps the visibility
        // updateListData gave it.
        if(MyApplication.getInstance().mPersonnelModelList.size()>0){
        }else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        // Both completion calls run after every request, so the indicator stops whichever of
        // refresh or load-more started it.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mPersonnelPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        showToast(message);
        LoadingDialog.dimss();
    }

    @Override
    public void setLayoutManager(XRecyclerView recyclerView, int spanCount, int orientation) {
        super.setLayoutManager(recyclerView, spanCount, orientation);
    }

    @Override
    public void setOnLoadMoreBegin() {
        // Sends size where the first load and refresh send 10, with the same trailing 0. After a
        // 10-entry response this asks with 20.
        HttpUtil.getInstance().httpPersonnelPolicieData(mNoHttpManage, MyApplication.getInstance().uid, size, 0);
    }

    @Override
    public void setOnRefreshBegin() {
        HttpUtil.getInstance().httpPersonnelPolicieData(mNoHttpManage, MyApplication.getInstance().uid,10, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
