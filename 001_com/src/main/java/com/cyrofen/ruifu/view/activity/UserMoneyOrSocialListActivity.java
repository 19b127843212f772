/*
 * Lists the user's salary or pension records and opens the detail screen for a tapped row. init
 * reads the type and sets the title. It then sets up the XRecyclerView through BaseActivity
 * helpers, with pull-to-refresh on and load-more off, and attaches an adapter holding both
 * still-empty lists. Finally it shows a loading dialog and sends the list request.
 * setOnRefreshBegin sends the same request again. When any request finishes, the presenter
 * receives the type and both lists, the refresh indicators stop, and the dialog closes. Responses
 * go to the presenter, and the update methods refill the shared lists and toggle the empty-data
 * layout.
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
import com.cyrofen.ruifu.adapter.UserMoneyOrSocialListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.UserMoneyListModel;
import com.cyrofen.ruifu.model.UserSocialListModel;
import com.cyrofen.ruifu.presenter.UserMoneyOrSocialListPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IUserMoneyOrSocialListView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class UserMoneyOrSocialListActivity extends BaseActivity implements IUserMoneyOrSocialListView, UserMoneyOrSocialListAdapter.OnItemClickListener {

    private UserMoneyOrSocialListPresenter mUserMoneyOrSocialListPresenter;

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;

    @Bind(R.id.rv_money_or_social_post_list)
    XRecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;
    private UserMoneyOrSocialListAdapter mUserMoneyListAdapter;
    /**
     * These lists are shared with the adapter, so the update methods refill them in place instead
     * of replacing them.
     */
    public List<UserMoneyListModel> mUserMoneyListModelList = new ArrayList<>();
    public List<UserSocialListModel> mUserSocialListModelList = new ArrayList<>();
    /**
     * "money" selects salary. Any other value selects pension.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_money_or_social_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();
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

    private void init(){
        // getExtras() and "type" are dereferenced unchecked, so the "type" extra is required.
        mType = getIntent().getExtras().getString("type");
        // The non-money title uses R.string.user_social, not the title_user_social string used by
        // the detail screen.
        mtvTitleHead.setText(mType.equals("money") ?R.string.title_user_money:R.string.user_social);
        mrlRightHead.setVisibility(View.INVISIBLE);

        mUserMoneyOrSocialListPresenter = new UserMoneyOrSocialListPresenter(this,this);
        // setInitRefresh and setLayoutManager are BaseActivity helpers. The overrides below only
        // forward to them.
        setInitRefresh(mRecyclerView);
        setLayoutManager(mRecyclerView,1,StaggeredGridLayoutManager.VERTICAL);
        // Created here with the empty lists, so the update methods normally take the
        // notifyDataSetChanged branch.
        mUserMoneyListAdapter = new UserMoneyOrSocialListAdapter(this,mUserMoneyListModelList,mUserSocialListModelList,mType);
        mUserMoneyListAdapter.setOnItemClickListener(this);
        // Load-more is off. Each refresh sends the same arguments again instead of paging.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setAdapter(mUserMoneyListAdapter);

        // Closed in onRequstFinish or onRequstFailed.
        LoadingDialog.newInstance(this,"数据加载中，请稍后...").show();
        if(mType.equals("money")){//月俸
            HttpUtil.getInstance().httpUserSalayList(mNoHttpManage, MyApplication.getInstance().uid, 0);
        }else{//养老金
            HttpUtil.getInstance().httpUserSocialList(mNoHttpManage, MyApplication.getInstance().uid, 0);
        }
    }

    @OnClick(R.id.mr_img_left_head)
    void OnClick(View view){
        mUserMoneyOrSocialListPresenter.OnClickListener(view);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void refreshFinish() {
        mRecyclerView.setVisibility(View.GONE);
        mLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateMoneyListData(List<UserMoneyListModel> update) {
        if (update != null && update.size() > 0) {
            mUserMoneyListModelList.clear();
            for (int i = 0; i < update.size(); i++) {
                mUserMoneyListModelList.add(update.get(i));
            }

            // Creates the adapter and registers the click listener only when no adapter exists
            // yet.
            if (mUserMoneyListAdapter == null) {
                mUserMoneyListAdapter = new UserMoneyOrSocialListAdapter(this, mUserMoneyListModelList,mUserSocialListModelList, mType);
                mUserMoneyListAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mUserMoneyListAdapter);
            } else {
                mUserMoneyListAdapter.notifyDataSetChanged();
            }
        }

        if(mUserMoneyListModelList.size()>0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateScoialListData(List<UserSocialListModel> update) {
        if (update != null && update.size() > 0) {
            mUserSocialListModelList.clear();
            for (int i = 0; i < update.size(); i++) {
                mUserSocialListModelList.add(update.get(i));
            }
            if (mUserMoneyListAdapter == null) {
                mUserMoneyListAdapter = new UserMoneyOrSocialListAdapter(this, mUserMoneyListModelList,mUserSocialListModelList, mType);
                mUserMoneyListAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mUserMoneyListAdapter);
            } else {
                mUserMoneyListAdapter.notifyDataSetChanged();
            }
        }

        if(mUserSocialListModelList.size()>0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        Bundle bundle =new Bundle();
        if(mType.equals("money")){//工资
            bundle.putString("type","money");
            bundle.putString("id",mUserMoneyListModelList.get(position-1).getId());
            bundle.putString("title",mUserMoneyListModelList.get(position-1).getTitle());
        }else{//养老金
            bundle.putString("type","social");
            bundle.putString("id",mUserSocialListModelList.get(position-1).getId());
            bundle.putString("title",mUserSocialListModelList.get(position-1).getTitle());
        }
        // Opens the detail screen with the bundle as extras, through BaseActivity's gotoActivity.
        this.gotoActivity(this,UserMoneyOrSocialActivity.class,false,bundle);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void onRequstStart(int what) {
        super.onRequstStart(what);
    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);
        mUserMoneyOrSocialListPresenter.refreshFinish(mType,mUserMoneyListModelList,mUserSocialListModelList);
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();

        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        // Passes the response body and mType to the presenter.
        mUserMoneyOrSocialListPresenter.getRequstSucceed(what, response.get(), mType);
    }

    @Override
    public void onRequstFailed(int what, String msg) {
        showToast(msg);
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
    public void setOnRefreshBegin() {
        if(mType.equals("money")){//月俸
            HttpUtil.getInstance().httpUserSalayList(mNoHttpManage, MyApplication.getInstance().uid, 0);
        }else{//养老金
            HttpUtil.getInstance().httpUserSocialList(mNoHttpManage, MyApplication.getInstance().uid, 0);
        }
    }
}
