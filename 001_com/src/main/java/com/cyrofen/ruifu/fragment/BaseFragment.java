/*
 * Base fragment that implements the view, HTTP, download and list-refresh callback interfaces with
 * empty bodies, so subclasses override only the callbacks they need. The constructor builds a
 * presenter and a NoHttpManage that both receive this fragment. The gotoActivity overloads start
 * the target, play the custom enter/exit animations, and can also finish the host activity through
 * gotofinish.
 */
package com.cyrofen.ruifu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.http.IDownLoad;
import com.cyrofen.ruifu.http.INoHttp;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.presenter.BasePresenter;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Response;

public class BaseFragment extends Fragment implements IBaseView, INoHttp,IDownLoad,IRefreshView {

    private BasePresenter mBasePersenter;
    public NoHttpManage mNoHttpManage;

    /**
     * Runs at instantiation, before the fragment is attached, so mNoHttpManage is still null and a
     * new NoHttpManage is always created. This fragment is passed for both of its constructor
     * arguments.
     */
    public BaseFragment() {
        mBasePersenter = new BasePresenter(this);
        getInstance();
    }

    private NoHttpManage getInstance() {
        if (mNoHttpManage == null)
            mNoHttpManage = new NoHttpManage(this, this);
        return mNoHttpManage;
    }

    /**
     * Shows nothing unless a subclass overrides it.
     */
    @Override
    public void showToast(String value) {

    }

    /**
     * The context is used only to build the Intent. Starting the activity and reading getActivity
     * both require the fragment to be attached, or getActivity returns null.
     */
    @Override
    public void gotoActivity(Context context, Class<?> cls, boolean finish) {
        Intent intent = new Intent(context,cls);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.act_in_anim,R.anim.act_out_2_anim);
        if(finish)
            gotofinish();
    }

    @Override
    public void gotoActivity(Context context, Class<?> cls, boolean finish, Bundle bundle) {
        Intent intent = new Intent(context,cls);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.act_in_anim,R.anim.act_out_2_anim);
        if(finish)
            gotofinish();
    }

    @Override
    public void gotoActivity(Context context, Class<?> cls,int requestCode, boolean finish) {
        Intent intent = new Intent(context,cls);
        // Starting through the fragment means the result is delivered to this fragment's
        // onActivityResult with the given requestCode.
        startActivityForResult(intent,requestCode);
        getActivity().overridePendingTransition(R.anim.act_in_anim,R.anim.act_out_2_anim);
        if(finish)
            gotofinish();
    }

    @Override
    public void gotoActivity(Context context, Class<?> cls,int requestCode, boolean finish, Bundle bundle) {
        Intent intent = new Intent(context,cls);
        intent.putExtras(bundle);
        startActivityForResult(intent,requestCode);
        getActivity().overridePendingTransition(R.anim.act_in_anim,R.anim.act_out_2_anim);
        if(finish)
            gotofinish();
    }

    /**
     * The transition override comes right after finish, so the exit animation replaces the default
     * one. Passing 0 as the enter animation means no animation for the activity that is revealed.
     */
    @Override
    public void gotofinish() {
        getActivity().finish();
        getActivity().overridePendingTransition(0,R.anim.act_out_anim);
    }

    /**
     * Request and download callbacks default to no-ops. A subclass that sends requests through
     * mNoHttpManage overrides these to handle results by their what code.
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

    @Override
    public void onDownloadStart(DownloadRequest request, int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

    }

    @Override
    public void onDownloadProgress(int what, int progress, long fileCount) {

    }

    @Override
    public void onDownloadFinish(int what, String filePath) {

    }

    @Override
    public void onDownloadCancel(int what) {

    }

    @Override
    public void onDownloadError(int what, Exception exception) {

    }

    /**
     * Refresh hooks are also empty here, so a list view gets no refresh setup unless the subclass
     * supplies it.
     */
    @Override
    public void setInitRefresh(XRecyclerView recyclerView) {

    }

    @Override
    public void setLayoutManager(XRecyclerView recyclerView, int spanCount, int orientation) {

    }

    @Override
    public void setOnLoadMoreBegin() {

    }

    @Override
    public void setOnRefreshBegin() {

    }
}
