/*
 * Shows the personal tab: a pull-to-zoom scroll view built from three separately inflated layouts
 * (zoom, header, content), the user's nick and avatar from AppConfig, and a list of menu rows.
 * Clicks on the fixed rows and the right title button go to PersonalPresenter, which calls back
 * through the IPersonalView methods; those methods start the matching activities. onCreateView
 * binds the views before init runs. Inside init, setHeaderView must run before the avatar load and
 * before initStateLayout, because both use the header fields it fills. onResume adds the avatar
 * and the server-supplied rows once each, guarded by isHead and isItem. onActivityResult reloads
 * the nick and avatar after the profile screen returns OK.
 */
package com.cyrofen.ruifu.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.PersonalPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.activity.ApplyProveListActivity;
import com.cyrofen.ruifu.view.activity.AuthenticationListActivity;
import com.cyrofen.ruifu.view.activity.PersonalMessageActivity;
import com.cyrofen.ruifu.view.activity.PicSignRecordListActivity;
import com.cyrofen.ruifu.view.activity.SettingActivity;
import com.cyrofen.ruifu.view.activity.UserCodeActivity;
import com.cyrofen.ruifu.view.activity.UserMoneyOrSocialListActivity;
import com.cyrofen.ruifu.view.activity.X5WebViewActivity;
import com.cyrofen.ruifu.widget.pulltozoom.PullToZoomScrollViewEx;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalFragment extends BaseFragment implements IPersonalView{
    @Bind(R.id.pull_personal)
    PullToZoomScrollViewEx mPullToZoomScrollViewEx;
    @Bind(R.id.rl_title_head)
    RelativeLayout mrlTitleHead;//title背景
    @Bind(R.id.mr_img_left_head)
    MaterialRippleLayout mMrlImgLeftHead;//左按钮
    /**
     * Created in init with this fragment as its view, so it can call the *ClickListener methods
     * back.
     */
    PersonalPresenter mPersonalPresenter;
    /**
     * Inflated without a parent, so its children are looked up on it directly rather than on the
     * fragment root.
     */
    View mHeaderView;
    LinearLayout mllUserHead;
    TextView mtvUserNick;
    CircleImageView mimgUserHead;
    LinearLayout mLlUserItemAdd;
    /**
     * Set only inside the Glide callback in onResume, so a load that never delivers is retried on
     * every resume.
     */
    boolean isHead;//判断头像是否已加载
    /**
     * addUserItem appends without clearing mLlUserItemAdd, so this flag keeps the rows from being
     * added a second time.
     */
    boolean isItem;//判断列表是否增加
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        // Binding must happen before init, which uses mMrlImgLeftHead, mrlTitleHead and
        // mPullToZoomScrollViewEx.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init(){
        mMrlImgLeftHead.setVisibility(View.GONE);
        mrlTitleHead.setBackgroundResource(android.R.color.transparent);
        mPersonalPresenter = new PersonalPresenter(this);
        // The header is inflated before setHeaderView, which reads its children.
        mHeaderView = View.inflate(getActivity(), R.layout.layout_head_personal,null);
        //zoom部分
        View zoomView = View.inflate(getActivity(), R.layout.layout_zoom_personal,null);
        View contentView = View.inflate(getActivity(), R.layout.layout_content_personal,null);
        setHeaderView();
        setContentView(contentView);
        mPullToZoomScrollViewEx.setParallax(false);
        mPullToZoomScrollViewEx.setZoomView(zoomView);
        mPullToZoomScrollViewEx.setHeaderView(mHeaderView);
        mPullToZoomScrollViewEx.setScrollContentView(contentView);
        //加载头像
        if (AppConfig.getInstance().mUserInfo != null){
            mtvUserNick.setText(AppConfig.getInstance().mUserInfo.getNickName());
            // The URL is HttpUtil.SERVER followed by the user's photo path, and the drawable is
            // set on mimgUserHead by hand in the target callback.
            Glide.with(PersonalFragment.this)
                    .load(HttpUtil.SERVER + AppConfig.getInstance().mUserInfo.getPhotoUrl())
                    .placeholder(R.drawable.ico_user_head)
                    .crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            mimgUserHead.setImageDrawable(resource);
                        }
                    });
        }
        // Runs last because it resizes mHeaderView and pads mllUserHead, both set up above.
        initStateLayout();
    }

    private void setHeaderView(){
        mllUserHead = (LinearLayout) ButterKnife.findById(mHeaderView, R.id.ll_user_head_personal);
        mtvUserNick = (TextView) ButterKnife.findById(mHeaderView, R.id.tv_user_nick_personal);
        mimgUserHead = (CircleImageView) ButterKnife.findById(mHeaderView, R.id.img_user_heard_personal);
        // The profile screen opens only when AppConfig.getInstance().onClick() returns false.
        mimgUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.getInstance().onClick()){
                    psersonalClickListener();
                }
            }
        });
    }

    /**
     * Every fixed row passes the clicked view itself to the presenter, which decides which
     * callback to invoke.
     */
    private void setContentView(View contentView){
        RelativeLayout rl_user_code_personal = (RelativeLayout) ButterKnife.findById(contentView, R.id.rl_user_code_personal);
        RelativeLayout rl_user_money_personal = (RelativeLayout) ButterKnife.findById(contentView, R.id.rl_user_money_personal);
        RelativeLayout rl_user_setting_personal = (RelativeLayout) ButterKnife.findById(contentView, R.id.rl_user_setting_personal);
        RelativeLayout rl_user_insurance_personal = (RelativeLayout) ButterKnife.findById(contentView, R.id.rl_user_insurance_personal);
        RelativeLayout rl_user_sign_record_personal = (RelativeLayout) ButterKnife.findById(contentView, R.id.rl_user_sign_record_personal);
        RelativeLayout rl_user_apply_prove_personal = (RelativeLayout) ButterKnife.findById(contentView, R.id.rl_user_apply_prove_personal);
        RelativeLayout rl_user_authentication_personal = (RelativeLayout) ButterKnife.findById(contentView, R.id.rl_user_authentication_personal);
        // Kept as a field so addUserItem can append rows to it later.
        mLlUserItemAdd = (LinearLayout) ButterKnife.findById(contentView, R.id.ll_user_item_add);
        rl_user_code_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalPresenter.OnClickListener(v);
            }
        });
        rl_user_money_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalPresenter.OnClickListener(v);
            }
        });
        rl_user_setting_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalPresenter.OnClickListener(v);
            }
        });
        rl_user_insurance_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalPresenter.OnClickListener(v);
            }
        });
        rl_user_sign_record_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalPresenter.OnClickListener(v);
            }
        });
        rl_user_apply_prove_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalPresenter.OnClickListener(v);
            }
        });
        rl_user_authentication_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalPresenter.OnClickListener(v);
            }
        });
    }

    /**
     * For each entry in MyApplication's item list, inflates a row, sets its name, loads its icon
     * from HttpUtil.SERVER plus the icon path, and opens X5WebViewActivity on click.
     */
    private void addUserItem(){
        for (int i = 0;i < MyApplication.getInstance().mUserItemListModelList.size();i ++){
            // The listener captures this final copy of the index and reads the list again at click
            // time, so it uses the entry at that position when the row is clicked.
            final int index = i;
            View view = View.inflate(getActivity(), R.layout.layout_user_item, null);
            RelativeLayout rl = (RelativeLayout) ButterKnife.findById(view, R.id.rl_user_item);
            TextView tv = (TextView) ButterKnife.findById(view, R.id.tv_user_left_item);
            ImageView img = (ImageView) ButterKnife.findById(view, R.id.img_user_item);
            //设置文字和图片
            tv.setText(MyApplication.getInstance().mUserItemListModelList.get(index).getName());
            Glide.with(this)
                    .load(HttpUtil.SERVER + MyApplication.getInstance().mUserItemListModelList.get(index).getIcon())
                    .crossFade()
                    .into(img);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The web screen receives the item name under "title" and its URL under
                    // "linkUrl".
                    bundle.putString("title", MyApplication.getInstance().mUserItemListModelList.get(index).getName());
                    bundle.putString("linkUrl", MyApplication.getInstance().mUserItemListModelList.get(index).getUrl());
                    gotoActivity(getActivity(), X5WebViewActivity.class, false, bundle);
                }
            });
            mLlUserItemAdd.addView(view);
        }
    }

    @OnClick(R.id.imgbtn_right_head)
    void OnClick(View v){
        // The right title button goes to the same presenter entry point as the content rows.
        mPersonalPresenter.OnClickListener(v);
    }
    /**
     * 设置布局沉侵式显示
     * */
    private void initStateLayout(){
        // Both heights come from views of the first fragment in the FragmentManager.
        int statusBarHeight = AppConfig.getInstance().getStatusBarHeight(getActivity());//状态栏高度
        int tvHeight = getFragmentManager().getFragments().get(0).
                getView().findViewById(R.id.tv_title_head).getLayoutParams().height;//title要加的高度
        // Example: statusBarHeight 50, tvHeight 120 and adGalleyHeight 400 give a header 570 tall
        // and a title padded down by 50. Below KitKat the header keeps its inflated size and the
        // title gets no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //为需要加放大高度的子view设置高度
            int adGalleyHeight = getFragmentManager().getFragments().get(0).
                    getView().findViewById(R.id.gallery_ad_home).getLayoutParams().height;//广告栏高度
                mHeaderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(adGalleyHeight+tvHeight+statusBarHeight)));
                mrlTitleHead.setPadding(0,statusBarHeight,0,0);
        }
        // At every API level the nick and avatar block is pushed down by title plus status bar,
        // 170 in the example above.
        mllUserHead.setPadding(0,tvHeight + statusBarHeight,0,0);
    }

    @Override
    public void settingClickListener() {
        gotoActivity(getActivity(), SettingActivity.class, false);
    }

    @Override
    public void usercodeClickListener() {
        gotoActivity(getActivity(), UserCodeActivity.class, false);
    }

    @Override
    public void psersonalClickListener() {
        // onActivityResult checks REQUEST before refreshing nick and avatar.
        gotoActivity(getActivity(), PersonalMessageActivity.class,REQUEST, false);
    }

    @Override
    public void signRecordClickListener() {
        gotoActivity(getActivity(), PicSignRecordListActivity.class, false);
    }

    @Override
    public void applyProveClickListener() {
        Bundle bundle = new Bundle();
        // The bundle is passed empty.
        gotoActivity(getActivity(), ApplyProveListActivity.class, false, bundle);
    }

    @Override
    public void userMoneyClickListener() {
        Bundle bundle = new Bundle();
        // The "type" value lets one activity serve both the money list ("money") and the social
        // insurance list ("social").
        bundle.putString("type", "money");
        gotoActivity(getActivity(), UserMoneyOrSocialListActivity.class, false, bundle);
    }

    @Override
    public void userInsuranceClickListener() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "social");
        gotoActivity(getActivity(), UserMoneyOrSocialListActivity.class, false, bundle);
    }

    @Override
    public void userAuthenticationClickListener() {
        gotoActivity(getActivity(), AuthenticationListActivity.class, false);
    }

    /**
     * The request code psersonalClickListener passes.
     */
    final int REQUEST = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST){
            // Only an OK result triggers a refresh. Nick and avatar are reread from AppConfig's
            // user info, not from the returned Intent.
            if (resultCode == getActivity().RESULT_OK){
                mtvUserNick.setText(AppConfig.getInstance().mUserInfo.getNickName());
                Glide.with(PersonalFragment.this)
                        .load(HttpUtil.SERVER + AppConfig.getInstance().mUserInfo.getPhotoUrl())
                        .placeholder(R.drawable.ico_user_head)
                        .crossFade()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                mimgUserHead.setImageDrawable(resource);
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //加载头像
        if (AppConfig.getInstance().mUserInfo != null && !isHead){
            mtvUserNick.setText(AppConfig.getInstance().mUserInfo.getNickName());
            Glide.with(PersonalFragment.this)
                    .load(HttpUtil.SERVER + AppConfig.getInstance().mUserInfo.getPhotoUrl())
                    .placeholder(R.drawable.ico_user_head)
                    .crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            mimgUserHead.setImageDrawable(resource);
                            // The flag is set only here, after a drawable arrives, so a failed
                            // load leaves it false.
                            isHead = true;
                        }
                    });
        }
        // While the list is empty, isItem stays false, so the rows are added on a later resume
        // once the list has entries.
        if (MyApplication.getInstance().mUserItemListModelList.size() > 0 && !isItem){
            addUserItem();
            isItem = true;
        }
    }
}
