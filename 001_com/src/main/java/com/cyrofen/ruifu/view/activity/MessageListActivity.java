/*
 * Shows the user's message list. On creation it binds views, clears push notifications, attaches
 * an adapter over the application-wide message list and requests the first ten messages. Network
 * callbacks arrive through the onRequst methods: successful responses go to the presenter, which
 * calls back updateListData to replace the shared list, and onRequstFinish ends the refresh and
 * load-more spinners and closes the loading dialog. Tapping an item opens a web view for its
 * detail page, and a RESULT_OK return marks that item read. mPosition and mScrolly carry state
 * from the tap to the return.
 */
package com.cyrofen.ruifu.view.activity;

import android.app.Activity;
import android.content.Intent;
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

import cn.jpush.android.api.JPushInterface;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.MessageListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.model.UserMessageModel;
import com.cyrofen.ruifu.presenter.MessageListPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IMessageView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class MessageListActivity extends BaseActivity implements IMessageView, MessageListAdapter.OnItemClickListener {

    /**
     * Request code passed when the detail page is opened; onActivityResult reacts only to results
     * that carry this code.
     */
    private final int REQUESTCODE = 0x000000;
    private MessageListPresenter mMessagePresenter;
    private MessageListAdapter mMessageAdapter;
    @Bind(R.id.rv_message_list)
    XRecyclerView mRecyclerView;
    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;
    /**
     * Number of messages to ask for on load-more; updateListData sets it to the current count plus
     * ten, so 10 loaded messages leads to a request for 20.
     */
    private int size;
    /**
     * Scroll offset saved when an item is tapped and reapplied after the list is reloaded.
     */
    private int mScrolly;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        StatusBarCompat.setStatusBarColor(MessageListActivity.this, Color.parseColor("#2D5097"));
        // Binding must follow setContentView because the binder looks the views up in the inflated
        // layout, and init uses the bound fields.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        JPushInterface.clearAllNotifications(this);
        mtvTitleHead.setText(R.string.title_message);
        mrlRightHead.setVisibility(View.INVISIBLE);
        // Asks the home screen's static presenter to check for new messages again; HomeFragment
        // must have created that presenter before this runs.
        HomeFragment.mHomePersenter.getNewMessage(false);
        mMessagePresenter = new MessageListPresenter(MessageListActivity.this, this);
        setInitRefresh(mRecyclerView);
        setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);
        // The adapter shares the application's list object, so clearing and refilling that list
        // and then calling notifyDataSetChanged is what updates the rows.
        mMessageAdapter = new MessageListAdapter(MessageListActivity.this, MyApplication.getInstance().mUserMessageModelList);
        mMessageAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mMessageAdapter);
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        // Initial load: requests 10 messages for the current user, the same request a
        // pull-to-refresh makes.
        HttpUtil.getInstance().httpUserMessage(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
    }

    @OnClick(R.id.mr_img_left_head)
    void OnClick(View v) {
        mMessagePresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void updateListData(List<UserMessageModel> list) {
        HomeFragment.mHomePersenter.getNewMessage(false);
        if (list != null && list.size() > 0) {
            // Load-more asks for the whole list again with ten more entries instead of a separate
            // page, so the shared list is replaced rather than appended to.
            size = list.size() + 10;
            // The list is cleared and refilled in place instead of reassigned, so the adapter
            // keeps pointing at the same list.
            MyApplication.getInstance().mUserMessageModelList.clear();
            for (int i = 0; i < list.size(); i++) {
                MyApplication.getInstance().mUserMessageModelList.add(list.get(i));
            }
            // Creates and attaches an adapter if none exists; otherwise the existing adapter is
            // told that the shared list changed.
            if (mMessageAdapter == null) {
                mMessageAdapter = new MessageListAdapter(MessageListActivity.this, MyApplication.getInstance().mUserMessageModelList);
                mMessageAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mMessageAdapter);
            } else {
                mMessageAdapter.notifyDataSetChanged();
            }
            mRecyclerView.setScrollY(mScrolly);
        }
        // Visibility depends on the shared list, not on the response, so an empty or null response
        // keeps showing messages that were already loaded.
        if (MyApplication.getInstance().mUserMessageModelList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private int mPosition;

    @Override
    public void OnItemClick(View v, int postion) {
        // Stored so that onActivityResult can mark the same entry read when the detail page
        // returns.
        mPosition = postion;
        mScrolly = mRecyclerView.getScrollY();
        Bundle bundle = new Bundle();
        bundle.putString("title", "消息详情");
        // the list has a header row, so adapter positions start at 1
        bundle.putString("linkUrl", HttpUtil.SERVER + MyApplication.getInstance().mUserMessageModelList.get(postion - 1).getDetailurl());
        gotoActivity(MessageListActivity.this, X5WebViewActivity.class, REQUESTCODE, false, bundle);
    }

    @Override
    public void OnItemLongClick(View v, int postion) {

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
        // Shows the empty placeholder whenever a request finishes with nothing loaded.
        if (MyApplication.getInstance().mUserMessageModelList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        // Both are called because the finished request may have started from either a
        // pull-to-refresh or a load-more.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        // response.get() returns the body string; the presenter parses it and uses what to tell
        // which request it answers.
        mMessagePresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        showToast(message);
        // The dialog is dismissed here as well as in onRequstFinish.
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
    public void setOnLoadMoreBegin() {
        // Requests size messages with the last argument 0, the same as the other requests, so the
        // server is asked for the full list again.
        HttpUtil.getInstance().httpUserMessage(mNoHttpManage, MyApplication.getInstance().uid, size, 0);
    }

    @Override
    public void setOnRefreshBegin() {
        // Requests ten messages again; updateListData then replaces the shared list with whatever
        // comes back.
        HttpUtil.getInstance().httpUserMessage(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for the detail request changes the read state; any other result
        // leaves the list unchanged.
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            HomeFragment.mHomePersenter.getNewMessage(false);
            // Uses the same minus-one header offset as OnItemClick and stores "1" as the read
            // status of the tapped entry.
            MyApplication.getInstance().mUserMessageModelList.get(mPosition - 1).setReadstatus("1");
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
