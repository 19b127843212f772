/*
 * Lists the user's questionnaire projects in a single-column list with pull-to-refresh and
 * load-more, and opens each one in X5WebViewActivity. The records live in the application-wide
 * mQuestionModelList, which the adapter holds by reference; updateListData refills that list in
 * place. A project whose write status is "1" opens its detail page. Any other status opens the
 * form page and waits for a result, and a RESULT_OK return reloads the list at its current length.
 * The scroll offset saved on each click is applied again when a non-empty reply arrives.
 */
package com.cyrofen.ruifu.view.activity;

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

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.QuestionStateListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.QuestionModel;
import com.cyrofen.ruifu.presenter.QuestionnairPresenter;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IQuestionnairView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class QuestionnaireListActivity extends BaseActivity implements IQuestionnairView, QuestionStateListAdapter.OnItemClickListener{

	//  ***************************以下为声明相关资源*************************************
	private QuestionnairPresenter mQuestionnairPresenter;
	/**
	 * Created in init over the shared list; updateListData builds a new one only if this is null.
	 */
	private QuestionStateListAdapter mQuestionStateListAdapter;
	@Bind(R.id.tv_title_head)
	TextView mtvTitleHead;
	@Bind(R.id.rl_right_head)
	RelativeLayout mrlRightHead;
	@Bind(R.id.rv_questionn_list)
	XRecyclerView mRecyclerView;
	@Bind(R.id.ll_null_data)
	LinearLayout mLinearLayout;
	/**
	 * Count sent on load-more where refresh sends 10: the size of the last non-empty reply plus
	 * ten, so 10 records gives 20.
	 */
	private int size;
	/**
	 * Scroll offset taken at the last item click and applied again after the next non-empty
	 * update.
	 */
	private int  mScrolly;
	/**
	 * Request code for the form page; onActivityResult reloads only when this code comes back with
	 * RESULT_OK.
	 */
	private final int REQUESTCODE = 0;

	//  ***************************以下为onCreate相关*************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_list);
		StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
		ButterKnife.bind(this);
		init();
	}

	private void init() {
		mtvTitleHead.setText(R.string.title_questionnaire);
		mrlRightHead.setVisibility(View.INVISIBLE);
		mQuestionnairPresenter = new QuestionnairPresenter(this, this);
		setInitRefresh(mRecyclerView);
		// With one span, the staggered layout becomes a single vertical column.
		setLayoutManager(mRecyclerView, 1, StaggeredGridLayoutManager.VERTICAL);
		mQuestionStateListAdapter = new QuestionStateListAdapter(this, this, MyApplication.getInstance().mQuestionModelList);
		mQuestionStateListAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(mQuestionStateListAdapter);
		LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
		// The first load asks for 10 projects, and the loading dialog stays open until the request
		// finishes or fails.
		HttpUtil.getInstance().httpMyQuestProject(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
	}
//  ***************************以下为点击事件*************************************

	@OnClick({R.id.mr_img_left_head})
	void OnClick(View v) {
		mQuestionnairPresenter.OnClickListener(v);
	}

	@Override
	public void gotofinish() {
		super.gotofinish();
	}

	@Override
	public void updateListData(List<QuestionModel> list) {
		// A null or empty reply leaves the previous records, size and scroll offset unchanged.
		if (list != null && list.size() > 0) {
			size = list.size() + 10;
			// The list is refilled in place so the adapter's reference stays valid for
			// notifyDataSetChanged.
			MyApplication.getInstance().mQuestionModelList.clear();
			for (int i = 0; i < list.size(); i++) {
				MyApplication.getInstance().mQuestionModelList.add(list.get(i));
			}
			if (mQuestionStateListAdapter == null) {
				mQuestionStateListAdapter = new QuestionStateListAdapter(this, this, MyApplication.getInstance().mQuestionModelList);
				mQuestionStateListAdapter.setOnItemClickListener(this);
				mRecyclerView.setAdapter(mQuestionStateListAdapter);
			} else {
				mQuestionStateListAdapter.notifyDataSetChanged();
			}
			// Applies the offset saved in OnItemClick after the data has changed.
			mRecyclerView.setScrollY(mScrolly);
		}
		if (MyApplication.getInstance().mQuestionModelList.size() > 0) {
			mRecyclerView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
		} else {
			mRecyclerView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnItemClick(View v, int position) {
		// The offset is saved before leaving the page so the reload after a finished form can
		// apply it again.
		mScrolly = mRecyclerView.getScrollY();
		// Position 1 maps to list index 0. Status "1" opens the detail URL, titled with the
		// project name, without waiting for a result. Any other status opens the write URL, titled
		// 填写问卷, under REQUESTCODE. Both URLs are paths added to HttpUtil.SERVER.
		if (MyApplication.getInstance().mQuestionModelList.get(position - 1).getWriteStatus().equals("1")){
			Bundle bundle = new Bundle();
			bundle.putString("title", MyApplication.getInstance().mQuestionModelList.get(position - 1).getProjectName());
			bundle.putString("linkUrl", HttpUtil.SERVER + MyApplication.getInstance().mQuestionModelList.get(position - 1).getDetailUrl());
			gotoActivity(this, X5WebViewActivity.class, false, bundle);
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("title", "填写问卷");
			bundle.putString("linkUrl", HttpUtil.SERVER + MyApplication.getInstance().mQuestionModelList.get(position - 1).getWriteUrl());
			gotoActivity(this, X5WebViewActivity.class, REQUESTCODE, false, bundle);
		}
	}

	@Override
	public void OnItemLongClick(View v, int position) {

	}

	@Override
	public void setLayoutManager(XRecyclerView recyclerView, int spanCount, int orientation) {
		super.setLayoutManager(recyclerView, spanCount, orientation);
	}

	@Override
	public void setOnLoadMoreBegin() {
		// Sends size, e.g. 20 after a 10-record reply, and the reply then replaces the whole list.
		HttpUtil.getInstance().httpMyQuestProject(mNoHttpManage, MyApplication.getInstance().uid, size, 0);
	}

	@Override
	public void setOnRefreshBegin() {
		// Refresh goes back to a 10-record request, and the next non-empty reply resets size.
		HttpUtil.getInstance().httpMyQuestProject(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
	}

	@Override
	public void onRequstStart(int what) {
		super.onRequstStart(what);
	}

	@Override
	public void onRequstFinish(int what) {
		super.onRequstFinish(what);
		// Shows the empty view while nothing is loaded and stops both the refresh and load-more
		// indicators.
		if (MyApplication.getInstance().mQuestionModelList.size() <= 0) {
			mRecyclerView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		mRecyclerView.refreshComplete();
		mRecyclerView.loadMoreComplete();
		LoadingDialog.dimss();
	}

	@Override
	public void onRequstSucceed(int what, Response<String> response) {
		mQuestionnairPresenter.getRequstSucceed(what, response.get());
	}

	@Override
	public void onRequstFailed(int what, String message) {
		showToast(message);
		LoadingDialog.dimss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the form page returns RESULT_OK, the request asks for as many projects as are
		// loaded now, so the changed status comes back without dropping records.
		if(requestCode == REQUESTCODE && resultCode == RESULT_OK){
			HttpUtil.getInstance().httpMyQuestProject(mNoHttpManage, MyApplication.getInstance().uid, MyApplication.getInstance().mQuestionModelList.size(), 0);
		}
	}

	//  ***************************以下为生命周期相关*************************************

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session starts here and pauses in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
