/*
 * Serves as the base for the app's screens. In onCreate it registers the activity with
 * MyApplication, registers a MyReceiver for connectivity-change broadcasts and creates a
 * NoHttpManage tied to this activity. onDestroy reverses these steps: it unregisters the receiver,
 * cancels a pending string request and removes the activity from MyApplication. The gotoActivity
 * overloads start another screen, with or without a Bundle and optionally for a result, each with
 * the same transition animation. The request, download and refresh callbacks are empty hooks that
 * subclasses override.
 */
package com.cyrofen.ruifu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.IDownLoad;
import com.cyrofen.ruifu.http.INoHttp;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.receiver.MyReceiver;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Response;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 项目基本框架
 */
public class BaseActivity extends AutoLayoutActivity implements IBaseView,INoHttp,IDownLoad, IRefreshView {
    /**
     * Created once in onCreate through getInstance, with this activity passed for both constructor
     * arguments, and used in onDestroy to cancel its string request.
     */
    public NoHttpManage mNoHttpManage;
    private MyReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is undone by finishActivity in onDestroy, so every subclass must call
        // super.onCreate and super.onDestroy to keep MyApplication's record balanced.
        MyApplication.getInstance().addActivity(this);
        initBroadcastReceiver();
        getInstance();

    }

    /**
     * Creates the manager lazily; a second call returns the existing instance instead of building
     * a new one.
     */
    private NoHttpManage getInstance() {
        if(mNoHttpManage == null) {
            mNoHttpManage = new NoHttpManage(this,this);
        }
        return mNoHttpManage;
    }
    /**
     * 广播
     */
    private void initBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
        }
        // Each live activity registers its own receiver instance, so one network change reaches
        // every open screen; onDestroy unregisters it so the receiver does not outlive the
        // activity.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
        }
        // This relies on onCreate having set mNoHttpManage; only a non-null pending string request
        // is cancelled.
        if(mNoHttpManage.mStringRequest != null) {
            mNoHttpManage.mStringRequest.cancel();
        }

        System.gc();
        MyApplication.getInstance().finishActivity(this);

    }

    /**
     * 不带Bundle的跳转
     */
    @Override
    public void gotoActivity(Context c, Class<?> cls, boolean animation) {
        // The boolean named animation decides whether this screen finishes after starting the next
        // one; the transition below is applied either way.
        Intent intent = new Intent(c, cls);
        this.startActivity(intent);
        // Android applies overridePendingTransition only when it is called right after
        // startActivity or finish, so this call must stay directly after the start.
        overridePendingTransition(R.anim.act_in_anim, R.anim.act_out_2_anim);
        if (animation) {
            gotofinish();
        }
    }

    /**
     * 带Bundle的跳转
     */
    @Override
    public void gotoActivity(Context c, Class<?> cls, boolean animation, Bundle bundle) {
        Intent intent = new Intent(c, cls);
        intent.putExtras(bundle);
        // The new screen is started from the passed context rather than from this activity, while
        // the transition is still set on this activity.
        c.startActivity(intent);
        overridePendingTransition(R.anim.act_in_anim, R.anim.act_out_2_anim);
        if (animation) {
            gotofinish();
        }
    }

    /**
     * 不带Bundle的startForResult的跳转
     *
     * @param c
     * @param cls
     * @param requestCode
     * @param animation
     */
    @Override
    public void gotoActivity(Context c, Class<?> cls, int requestCode, boolean animation) {

        Intent intent = new Intent(c, cls);
        // If the boolean is true, this screen finishes immediately after the start, and then it
        // cannot receive the result for requestCode.
        this.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.act_in_anim, R.anim.act_out_2_anim);
        if (animation) {
            gotofinish();
        }
    }

    /**
     * 带Bundle的startForResult跳转
     *
     * @param c
     * @param cls
     * @param requestCode
     * @param animation
     * @param bundle
     */
    @Override
    public void gotoActivity(Context c, Class<?> cls, int requestCode, boolean animation, Bundle bundle) {
        Intent intent = new Intent(c, cls);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.act_in_anim, R.anim.act_out_2_anim);
        if (animation) {
            gotofinish();
        }
    }

    /**
     * 设置物理返回键，以及点击后动画效果
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key down event, with a repeat count of 0, is consumed and routed to
        // gotofinish, so holding the key does not finish repeatedly. Other keys fall through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.gotofinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置activity的返回标记
     */
    @Override
    public void gotofinish() {
        // The activity finishes with no entering animation and act_out_anim as its exit, so every
        // back path through gotofinish shows the same exit animation.
        finish();
        overridePendingTransition(0, R.anim.act_out_anim);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush and MobclickAgent are notified in pairs, here and in onPause, so a subclass
        // override must still call super.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * The four request callbacks do nothing here; a subclass overrides only the ones its requests
     * need.
     */
    @Override
    public void onRequstStart(int what) {

    }

    @Override
    public void onRequstFinish(int what) {

    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {

    }

    @Override
    public void onRequstFailed(int what, String message) {

    }

    /**
     * The download callbacks are likewise empty defaults for subclasses to fill in.
     */
    @Override
    public void onDownloadStart(DownloadRequest request, int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

    }

    @Override
    public void onDownloadError(int what, Exception exception) {

    }

    @Override
    public void onDownloadFinish(int what, String filePath) {

    }

    @Override
    public void onDownloadCancel(int what) {

    }

    @Override
    public void onDownloadProgress(int what, int progress, long fileCount) {

    }

    /**
     * 重用XRecycleView.
     *
     * @param recyclerView
     */
    @Override
    public void setInitRefresh(XRecyclerView recyclerView) {
        // Sets the arrow image and two progress styles, then routes pull and load gestures to
        // setOnRefreshBegin and setOnLoadMoreBegin. Those two are empty here, so a subclass must
        // override them for a gesture to have any effect.
        recyclerView.setArrowImageView(R.drawable.ic_arrows);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The call is dispatched virtually, so a subclass's override of setOnRefreshBegin
                // runs here.
                setOnRefreshBegin();
            }

            @Override
            public void onLoadMore() {
                setOnLoadMoreBegin();
            }
        });
    }

    /**
     * 加载更多请求的监听
     */
    @Override
    public void setOnLoadMoreBegin() {

    }

    /**
     * 刷新请求的监听
     */
    @Override
    public void setOnRefreshBegin() {
    }

    /**
     * 设置页面布局格式,设置布局管理者,设置排列方向,
     *
     * @param recyclerView
     * @param spanCount
     * @param orientation
     */
    @Override
    public void setLayoutManager(XRecyclerView recyclerView, int spanCount, int orientation) {
        // One span with VERTICAL gives a single-column list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, orientation));
    }
}
