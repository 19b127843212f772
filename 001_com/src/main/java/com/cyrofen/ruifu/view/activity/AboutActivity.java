package com.cyrofen.ruifu.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.AboutPresenter;
import com.cyrofen.ruifu.view.IAboutView;

import qiu.niorgai.StatusBarCompat;

/**
 * 关于页面：显示当前版本
 */
public class AboutActivity extends BaseActivity implements IAboutView {

    private AboutPresenter mAboutPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title_head)).setText(R.string.title_about);
        findViewById(R.id.rl_right_head).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_version_about)).setText(MyApplication.getInstance().versionName);
        mAboutPresenter = new AboutPresenter(this);
        // The ripple layout hands the listener to its only child, imgbtn_left_head.
        findViewById(R.id.mr_img_left_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAboutPresenter.OnClickListener(v);
            }
        });
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }
}
