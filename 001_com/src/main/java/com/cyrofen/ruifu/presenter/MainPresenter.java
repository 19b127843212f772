/*
 * Routes tab button clicks to IMainView, shows one of two fragments in fl_main through a single
 * transaction, and exits the app only when a second exit request comes within 1.5 s of the first.
 */
package com.cyrofen.ruifu.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.fragment.PersonalFragment;
import com.cyrofen.ruifu.view.IExitBy2Click;
import com.cyrofen.ruifu.view.IMainView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面Presenter
 *
 */
public class MainPresenter {
	 /**
	  * exitBy2Click sets this flag and the Timer thread clears it, hence volatile.
	  */
	 volatile boolean isExit;// 退出

	IMainView mIMainView;
	IExitBy2Click mIExitBy2Click;// 按两次退出程序

	public MainPresenter(IMainView iMainView, IExitBy2Click iExitBy2Click) {
		this.mIMainView = iMainView;
		this.mIExitBy2Click = iExitBy2Click;
	}

	/**
	 * Fragment 监听器
	 */
	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.rb_home_main:
			mIMainView.homeClickListener();
			break;
		case R.id.rb_personal_main:
			mIMainView.personalClickListener();
			break;
		default:
			break;
		}

	}

	/**
	 * 根据选择id跳转Fragment
	 *
	 */
	public Fragment selectFragment(FragmentManager fragmentManager, int id,
			 HomeFragment homeFragment,PersonalFragment personalFragment) {
		// Both fragments are hidden first, then one is shown, or added if it is still null, and
		// every change commits together. id 0 picks home and 1 picks personal; any other id only
		// hides both and returns null. A fragment created here is not written back to the caller's
		// variable, so the caller must keep the returned instance and pass it in next time, or
		// another instance is added.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = null;
		// 隐藏当前展示的fragment
		HindFragment(ft, homeFragment,personalFragment);

		switch (id) {
		case 0:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				ft.add(R.id.fl_main, homeFragment);
			} else {
				ft.show(homeFragment);
			}
			fragment = homeFragment;
			break;
		case 1:
			if (personalFragment== null) {
				personalFragment= new PersonalFragment();
				ft.add(R.id.fl_main, personalFragment);
			} else {
				ft.show(personalFragment);
			}
			fragment = personalFragment;
			break;
		default:
			break;
		}

		// 结束Fragment事务
		ft.commit();
		return fragment;
	}

	/**
	 * 隐藏Fragment
	 *
	 */
	public void HindFragment(FragmentTransaction ft,
			HomeFragment homeFragment,PersonalFragment personalFragment) {
		// 隐藏当前展示的fragment
		if (homeFragment != null) {
			ft.hide(homeFragment);
		}
		if (personalFragment!= null) {
			ft.hide(personalFragment);
		}
	}

	/**
	 * 按两次退出程序
	 */
	public void exitBy2Click() {
		final Timer tExit;
		// The first call arms the flag and calls exit2Click; a call within the next 1500 ms calls
		// appExit.
		if (isExit == false) {
			isExit = true; // 准备退出
			mIExitBy2Click.exit2Click();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 1500); // 1.5秒后取消退出状态
		} else {
			mIExitBy2Click.appExit();// 程序退出
		}
	}

}
