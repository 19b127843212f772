/*
 * Pages through the photo sign-in records held in the application's mPicSignRecordModelList,
 * starting at the index passed in the intent. The pager adapter and the caption texts read the
 * same list, so a page index is also the record index. init fills the project name, sign-in time
 * and address for the starting page, and onPageSelected refills them after each swipe. Clicks on
 * the back header image go to the presenter.
 */
package com.cyrofen.ruifu.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.PhotoListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.PhotoPresenter;
import com.cyrofen.ruifu.view.ISignPhotoView;
import com.umeng.analytics.MobclickAgent;

import photoview.ViewPagerFixed;

import qiu.niorgai.StatusBarCompat;

public class PhotoActivity extends BaseActivity implements ISignPhotoView,ViewPager.OnPageChangeListener {

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.vp_photo)
    ViewPagerFixed mViewPager;
    @Bind(R.id.tv_photo_address)
    TextView    mtvPhototAddress;
    @Bind(R.id.tv_photo_name)
    TextView    mtvPhotoName;
    @Bind(R.id.tv_photo_time)
    TextView    mtvPhotoTime;

    private PhotoPresenter mPhotoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);

        init();
    }

    private void init(){
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        mtvTitleHead.setText(R.string.photo_browse);
        mrlRightHead.setVisibility(View.INVISIBLE);
        mPhotoPresenter = new PhotoPresenter(this);

        // The intent's "position" extra picks both the starting page and the record whose captions
        // appear first. -1 is the value used when the extra is absent.
        int position = getIntent().getIntExtra("position",-1);
        PhotoListAdapter adapter = new PhotoListAdapter(this, MyApplication.getInstance().mPicSignRecordModelList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(position);

        // The three captions read the record at the same index the pager was just moved to.
        mtvPhotoName.setText(MyApplication.getInstance().mPicSignRecordModelList.get(position).getProjectName());
        mtvPhotoTime.setText(MyApplication.getInstance().mPicSignRecordModelList.get(position).getSigninTime());
        mtvPhototAddress.setText(MyApplication.getInstance().mPicSignRecordModelList.get(position).getSigninAddress());

        // The listener is registered only after the first captions are set, so the setCurrentItem
        // call above does not reach onPageSelected. That is why init fills the captions directly.
        mViewPager.addOnPageChangeListener(this);
    }

    @OnClick({R.id.mr_img_left_head})
    void OnClick(View v){
        mPhotoPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The new page index is used directly as the index into the same list the pager adapter
        // was built on.
        mtvPhotoName.setText(MyApplication.getInstance().mPicSignRecordModelList.get(position).getProjectName());
        mtvPhotoTime.setText(MyApplication.getInstance().mPicSignRecordModelList.get(position).getSigninTime());
        mtvPhototAddress.setText(MyApplication.getInstance().mPicSignRecordModelList.get(position).getSigninAddress());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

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
