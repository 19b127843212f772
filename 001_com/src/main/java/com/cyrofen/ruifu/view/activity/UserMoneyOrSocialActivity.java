/*
 * Shows the salary or pension details of one entry chosen on the list screen. init reads the type,
 * id and title extras and fills the header, nickname and avatar. It then shows a loading dialog
 * and sends either the salary or the social request through mNoHttpManage. Responses reach
 * onRequstSucceed, which passes the body and mType to the presenter. The two update methods refill
 * the lists that were given to the adapter, create the adapter on first use, and switch between
 * the list and the empty-data layout. The loading dialog is closed when a request finishes or
 * fails.
 */
package com.cyrofen.ruifu.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.MoneyOrSocialListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.UserInfoModel;
import com.cyrofen.ruifu.model.UserMoneyModel;
import com.cyrofen.ruifu.model.UserSocialModel;
import com.cyrofen.ruifu.presenter.UserMoneyOrSocialPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IUserMoneyOrSocialView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * mType is set once in init and decides, for the life of the screen, which request is sent and
 * which title is shown.
 */
public class UserMoneyOrSocialActivity extends BaseActivity implements IUserMoneyOrSocialView{

    private UserMoneyOrSocialPresenter mUserMoneyPresenter;

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    //头像
    @Bind(R.id.img_user_heard_money_or_social)
    CircleImageView mimgUserHeard;
    //昵称
    @Bind(R.id.tv_user_nick_money_or_social)
    TextView mtvUserNick;
    //每月发放金额
    @Bind(R.id.tv_user_month_money)
    TextView mtv_userMonthMoney;

    @Bind(R.id.rv_money_or_social)
    RecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    /**
     * Both lists are passed to the adapter constructor. The update methods then refill them in
     * place (clear, then add) and call notifyDataSetChanged, so no new list objects are handed
     * over.
     */
    private List<UserMoneyModel> mUserMoneyModels = new ArrayList<>();
    private List<UserSocialModel> mUserSocialModels = new ArrayList<>();
    private MoneyOrSocialListAdapter mMoneyOrSocialListAdapter;
    /**
     * Only the exact value "money" selects the salary branch. Any other value, including the
     * "social" sent by the list screen, takes the pension branch.
     */
    private String mType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_money_or_social);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // Must run after setContentView so the ids resolve, and before init, which uses the bound
        // views.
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
        // getExtras() and the "type" string are dereferenced without checks, so this screen needs
        // these extras to start.
        mType = getIntent().getExtras().getString("type");
        String id = getIntent().getExtras().getString("id");
        String title = getIntent().getExtras().getString("title");

        mtvTitleHead.setText(mType.equals("money") ? R.string.title_user_money : R.string.title_user_social);

        // The title extra, taken from the tapped list row, is shown in the month amount view.
        mtv_userMonthMoney.setText(title);
        mrlRightHead.setVisibility(View.INVISIBLE);
        mUserMoneyPresenter = new UserMoneyOrSocialPresenter(this,this);
        // A vertical staggered grid with one span lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        // If there is no cached user info, the nickname and avatar keep their layout defaults.
        UserInfoModel userInfo = AppConfig.getInstance().mUserInfo;

        if(userInfo != null){
            mtvUserNick.setText(userInfo.getNickName());
            if(!TextUtils.isEmpty(userInfo.getPhotoUrl())){
                // The photo path is appended to HttpUtil.SERVER. The placeholder shows until the
                // SimpleTarget receives the drawable and sets it on the circle image view.
                Glide.with(this)
                        .load(HttpUtil.SERVER+AppConfig.getInstance().mUserInfo.getPhotoUrl())
                        .placeholder(R.drawable.ico_user_head)//占位图
                        .crossFade()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                mimgUserHeard.setImageDrawable(resource);
                            }
                        });
            }
        }



        // Dismissed in onRequstFinish or onRequstFailed.
        LoadingDialog.newInstance(this,"数据加载中，请稍后...").show();

        if(mType.equals("money")){//月俸
            // The id extra selects the entry, and uid comes from the application instance. The
            // same pattern is used for the social request below.
            HttpUtil.getInstance().httpUserSalay(mNoHttpManage, MyApplication.getInstance().uid,id,0);
        }else{//养老金
            HttpUtil.getInstance().httpUserSocial(mNoHttpManage,MyApplication.getInstance().uid,id, 0);
        }
    }

    @OnClick(R.id.mr_img_left_head)
    void OnClick(View view){
        mUserMoneyPresenter.OnClickListener(view);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void updateMoneyListData(List<UserMoneyModel> update) {
        if (update != null && update.size() > 0) {
            mUserMoneyModels.clear();
            for (int i = 0; i < update.size(); i++) {
                mUserMoneyModels.add(update.get(i));
            }
            // The adapter is created on the first non-empty update of either kind. After that, it
            // is only told that its data changed.
            if (mMoneyOrSocialListAdapter == null) {
                mMoneyOrSocialListAdapter = new MoneyOrSocialListAdapter(this, mUserMoneyModels, mUserSocialModels, mType);
                mRecyclerView.setAdapter(mMoneyOrSocialListAdapter);
            } else {
                mMoneyOrSocialListAdapter.notifyDataSetChanged();
            }
        }
        if(mUserMoneyModels.size()>0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateSocialListData(List<UserSocialModel> update) {
        if (update != null && update.size() > 0) {
            mUserSocialModels.clear();
            for (int i = 0; i < update.size(); i++) {
                mUserSocialModels.add(update.get(i));
            }
            if (mMoneyOrSocialListAdapter == null) {
                mMoneyOrSocialListAdapter = new MoneyOrSocialListAdapter(this, mUserMoneyModels, mUserSocialModels, mType);
                mRecyclerView.setAdapter(mMoneyOrSocialListAdapter);
            } else {
                mMoneyOrSocialListAdapter.notifyDataSetChanged();
            }
        }
        if(mUserSocialModels.size()>0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        // Passes the response body and mType on to the presenter.
        mUserMoneyPresenter.getRequstSucceed(what, response.get(), mType);
    }

    @Override
    public void onRequstFailed(int what, String msg) {
        // Shows the error message and closes the loading dialog. onRequstFinish also closes it.
        showToast(msg);
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);
        LoadingDialog.dimss();
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }
}
