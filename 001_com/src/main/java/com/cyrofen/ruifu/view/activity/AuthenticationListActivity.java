/*
 * Shows a one-column list of the entries in MyApplication's shared mAuthenticationListModelList,
 * or an empty-data panel when that list has no entries. onCreate inflates the layout, binds views
 * and then runs init, which wires the presenter, layout manager and adapter. A tap on the left
 * header image goes to the presenter. A tap on a list item packs a title, a name and a link built
 * from that entry into a Bundle and opens AuthenticationEtailsActivity on top of this screen.
 */
package com.cyrofen.ruifu.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.AuthenticationListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.AuthenticationListModel;
import com.cyrofen.ruifu.presenter.AuthenticationListPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IAuthenticationListView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import qiu.niorgai.StatusBarCompat;

public class AuthenticationListActivity extends BaseActivity implements IAuthenticationListView,
        AuthenticationListAdapter.OnItemClickListener {
    /**
     * These fields are filled by the generated binder during ButterKnife.bind and are null before
     * that call and after unbind.
     */
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.rv_authentication_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    private AuthenticationListPresenter mAuthenticationListPresenter;
    private AuthenticationListAdapter mAuthenticationListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the binder looks the annotated
        // ids up in the inflated view tree.
        setContentView(R.layout.activity_authentication_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mtvTitleHead.setText(R.string.title_authentication_list);
        mrlRightHead.setVisibility(View.INVISIBLE);
        // The presenter receives this activity twice, as its context and as the
        // IAuthenticationListView it drives; OnClick below forwards header clicks to it.
        mAuthenticationListPresenter = new AuthenticationListPresenter(this,this);

        // This is a plain RecyclerView, so the layout manager is set directly instead of through
        // BaseActivity.setLayoutManager, which takes an XRecyclerView.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        // The adapter receives the application's shared list itself, so the positions passed to
        // OnItemClick index that same list.
        mAuthenticationListAdapter = new AuthenticationListAdapter(this,MyApplication.getInstance()
                .mAuthenticationListModelList);
        mAuthenticationListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAuthenticationListAdapter);

        // Visibility is chosen once, from the list size at init. For example, size 0 hides the
        // list and shows the empty panel, while size 3 only hides the panel.
        if(MyApplication.getInstance().mAuthenticationListModelList.size() > 0 ){
            mLinearLayout.setVisibility(View.GONE);
        }else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置点击监听
     * @param v
     */
    @OnClick({R.id.mr_img_left_head})
    void OnClick(View v) {
        // The presenter decides what a click does; here the only bound source is the left header
        // image.
        mAuthenticationListPresenter.OnClickListener(v);
    }
    /**
     * showToast and gotofinish pass straight to BaseActivity; the presenter reaches them through
     * the view interface.
     */
    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The position is used as the index without adjustment, because a plain RecyclerView has
        // no refresh header row.
        AuthenticationListModel authenticationListModel = MyApplication.getInstance().mAuthenticationListModelList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("title","证书详情");
        // The certificate name and number are joined with no separator; for example, "A" and "01"
        // give "A01".
        bundle.putString("name",authenticationListModel.getCertName()+authenticationListModel.getCertNo());
        // The server base is joined directly to the entry's certificate path, so the path must
        // carry any separator the URL needs.
        bundle.putString("linkUrl", HttpUtil.SERVER+authenticationListModel.getCertUrl());
        // Passing false leaves this list open beneath the details screen.
        gotoActivity(this, AuthenticationEtailsActivity.class, false, bundle);
    }

    /**
     * Long presses are accepted but do nothing.
     */
    @Override
    public void OnItemLongClick(View view, int position) {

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
