package com.cyrofen.ruifu.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.fragment.PersonalFragment;
import com.cyrofen.ruifu.presenter.MainPresenter;
import com.cyrofen.ruifu.view.IExitBy2Click;
import com.cyrofen.ruifu.view.IMainView;

import qiu.niorgai.StatusBarCompat;

/**
 * 主界面：首页 / 个人中心 两个Tab，按两次返回键退出
 */
public class MainActivity extends BaseActivity implements IMainView, IExitBy2Click {

    private MainPresenter mMainPresenter;
    /**
     * Kept from selectFragment, which creates each fragment on its first selection.
     */
    private HomeFragment mHomeFragment;
    private PersonalFragment mPersonalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // HomeFragment pads its own title by the status-bar height.
        StatusBarCompat.translucentStatusBar(this);
        init();
    }

    private void init() {
        mMainPresenter = new MainPresenter(this, this);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainPresenter.OnClickListener(v);
            }
        };
        RadioButton rbHome = (RadioButton) findViewById(R.id.rb_home_main);
        rbHome.setOnClickListener(listener);
        findViewById(R.id.rb_personal_main).setOnClickListener(listener);
        rbHome.setChecked(true);
        // The home tab is added first: PersonalFragment reads its views as fragment 0.
        homeClickListener();
    }

    @Override
    public void homeClickListener() {
        mHomeFragment = (HomeFragment) mMainPresenter.selectFragment(getSupportFragmentManager(), 0, mHomeFragment, mPersonalFragment);
    }

    @Override
    public void personalClickListener() {
        mPersonalFragment = (PersonalFragment) mMainPresenter.selectFragment(getSupportFragmentManager(), 1, mHomeFragment, mPersonalFragment);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mMainPresenter.exitBy2Click();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void exit2Click() {
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void appExit() {
        MyApplication.getInstance().AppExit();
    }
}
