/*
 * Shows the current user's picture sign-in records in a two-column staggered list with
 * pull-to-refresh and load-more, and lets a record be uploaded from a local image file. The
 * records live in the application-wide mPicSignRecordModelList, which the adapter holds by
 * reference; updateListData refills that list in place. Each network reply goes to the presenter
 * as a string body with its request code. Item clicks either open PhotoActivity or show a confirm
 * dialog, and the dialog's OK handler reads the record picked by the last click, so OnItemClick
 * must run first. submitSuccess deletes the uploaded file and reloads the list.
 */
package com.cyrofen.ruifu.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.PicSignRecordListAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.PicSignRecordModel;
import com.cyrofen.ruifu.presenter.PicSignRecordListPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.FileUtil;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IDialogView;
import com.cyrofen.ruifu.view.IPicSignRecordListView;
import com.cyrofen.ruifu.widget.CustomDialog;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class PicSignRecordListActivity extends BaseActivity implements IPicSignRecordListView, IDialogView, PicSignRecordListAdapter.OnItemClickListener{

	//  ***************************以下为声明相关资源*************************************
	private PicSignRecordListPresenter mPicSignRecordListPresenter;
	/**
	 * Created in init over the shared record list; updateListData builds a new one only if this is
	 * null.
	 */
	private PicSignRecordListAdapter mPicSignRecordListAdapter;
	@Bind(R.id.tv_title_head)
	TextView mtvTitleHead;
	@Bind(R.id.rl_right_head)
	RelativeLayout mrlRightHead;
	@Bind(R.id.rv_sign_record_list)
	XRecyclerView mRecyclerView;
	@Bind(R.id.ll_null_data)
	LinearLayout mLinearLayout;
	/**
	 * Count sent on load-more where refresh sends 10: the size of the last non-empty reply plus
	 * ten, so a 10-record reply gives 20.
	 */
	private int size;
	/**
	 * Adapter position of the last clicked item, one above its list index; the dialog's OK handler
	 * reads record mPosition - 1.
	 */
	private  int mPosition;

	//  ***************************以下为onCreate相关*************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_sign_record_list);
		StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
		// Binding must follow setContentView so the ids resolve in the inflated layout, and must
		// precede init, which uses the bound views.
		ButterKnife.bind(this);
		init();
	}

	private void init() {
		mtvTitleHead.setText(R.string.title_sign_record);
		mrlRightHead.setVisibility(View.INVISIBLE);
		mPicSignRecordListPresenter = new PicSignRecordListPresenter(this, this);
		setInitRefresh(mRecyclerView);
		setLayoutManager(mRecyclerView, 2, StaggeredGridLayoutManager.VERTICAL);
		mPicSignRecordListAdapter = new PicSignRecordListAdapter(this, MyApplication.getInstance().mPicSignRecordModelList);
		mPicSignRecordListAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(mPicSignRecordListAdapter);
		// The loading dialog stays open until onRequstFinish or onRequstFailed dismisses it.
		LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
		HttpUtil.getInstance().httpPsignRecordList(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
	}
//  ***************************以下为点击事件*************************************

	@OnClick({R.id.mr_img_left_head})
	void OnClick(View v) {
		mPicSignRecordListPresenter.OnClickListener(v);
	}

	@Override
	public void gotofinish() {
		super.gotofinish();
	}
	@Override
	public void OnItemClick(View v, int position) {
		mPosition = position;
		// Position 1 maps to list index 0. If the sign-in image value contains .jpg, PhotoActivity
		// opens with that list index. Any other value asks whether to upload, and
		// setDialogOnOkClickListener handles the answer.
		if (MyApplication.getInstance().mPicSignRecordModelList.get(position - 1).getSigninImage().contains(".jpg")) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position -1);
			gotoActivity(this, PhotoActivity.class, false, bundle);
		}else{
			CustomDialog.initDialog(this, this, "确认是否上传图片", "", "", Gravity.TOP, 0);
			CustomDialog.shows();
		}
	}
	@Override
	public void OnItemLongClick(View v, int position) {

	}

	@Override
	public void updateListData(List<PicSignRecordModel> list) {
		// A null or empty list leaves the shared list, the adapter and size unchanged, so the
		// records already shown stay.
		if (list != null && list.size() > 0) {
			size = list.size() + 10;
			// The same list object is cleared and refilled instead of replaced, so the adapter's
			// reference stays valid and notifyDataSetChanged shows the new records.
			MyApplication.getInstance().mPicSignRecordModelList.clear();
			for (int i = 0; i < list.size(); i++) {
				MyApplication.getInstance().mPicSignRecordModelList.add(list.get(i));
			}
			if (mPicSignRecordListAdapter == null) {
				mPicSignRecordListAdapter = new PicSignRecordListAdapter(this, MyApplication.getInstance().mPicSignRecordModelList);
				mPicSignRecordListAdapter.setOnItemClickListener(this);
				mRecyclerView.setAdapter(mPicSignRecordListAdapter);
			} else {
				mPicSignRecordListAdapter.notifyDataSetChanged();
			}
		}
		// Visibility follows the shared list, not the reply: an empty reply after earlier data
		// still shows the list.
		if (MyApplication.getInstance().mPicSignRecordModelList.size() > 0) {
			mRecyclerView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
		} else {
			mRecyclerView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}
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
		// Sends size in place of refresh's 10, e.g. 20 after a 10-record reply, and updateListData
		// then replaces the whole list with the reply.
		HttpUtil.getInstance().httpPsignRecordList(mNoHttpManage, MyApplication.getInstance().uid, size, 0);
	}

	@Override
	public void setOnRefreshBegin() {
		// Refresh goes back to a 10-record request, and the next non-empty reply resets size.
		HttpUtil.getInstance().httpPsignRecordList(mNoHttpManage, MyApplication.getInstance().uid, 10, 0);
	}

	@Override
	public void onRequstStart(int what) {
		super.onRequstStart(what);
	}

	@Override
	public void onRequstFinish(int what) {
		super.onRequstFinish(what);
		// Shows the empty view while the shared list is still empty and stops both the refresh and
		// load-more indicators, whichever one was active.
		if (MyApplication.getInstance().mPicSignRecordModelList.size() <= 0) {
			mRecyclerView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		mRecyclerView.refreshComplete();
		mRecyclerView.loadMoreComplete();
		LoadingDialog.dimss();
	}

	@Override
	public void onRequstSucceed(int what, Response<String> response) {
		mPicSignRecordListPresenter.getRequstSucceed(what, response.get());
	}

	@Override
	public void onRequstFailed(int what, String message) {
		showToast(message);
		LoadingDialog.dimss();
	}

	@Override
	public void setDialogOnOkClickListener(int what) {
		CustomDialog.dimss();
		LoadingDialog.newInstance(this, "图片上传中，请稍后...").show();
		// The local file is named from the record's time-point ID plus .jpg in the configured
		// sign-picture folder; mPosition - 1 turns the clicked adapter position into the list
		// index.
		File file = new File(AppConfig.getInstance().mPicSignPath, MyApplication.getInstance().mPicSignRecordModelList.get(mPosition - 1).getPsignTimePointID()+".jpg");
		if (file.exists()){
			// The presenter is given the file path before the upload request is sent.
			mPicSignRecordListPresenter.getImagPath(file.toString());
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;//解码完整图片而非只取尺寸
			opts.inSampleSize = 4;//宽高各缩小为原来的四分之一
			Bitmap bitmap= BitmapFactory.decodeFile(file.toString(),opts);
			// The reduced bitmap is encoded as Base64 text and sent together with the record's ID.
			String base64 = AppConfig.getInstance().bitmap2StrByBase64(bitmap);
			HttpUtil.getInstance().httpSubmitPsignImage(mNoHttpManage, MyApplication.getInstance().uid, MyApplication.getInstance().mPicSignRecordModelList.get(mPosition - 1).getPsignRecordID(), base64, 1);
		}else{
			// No request is sent when the file is missing, so the loading dialog is closed here.
			LoadingDialog.dimss();
			showToast("图片不存在");
		}
	}

	@Override
	public void setDialogOnCancelClickListener(int what) {
		CustomDialog.dimss();
	}

	@Override
	public void submitSuccess(String path) {
		// After the local file is deleted, the request asks for as many records as are now shown,
		// so the reloaded list keeps its length.
		FileUtil.getInstance().delFile(path);
		showToast("上传成功");
		HttpUtil.getInstance().httpPsignRecordList(mNoHttpManage, MyApplication.getInstance().uid, MyApplication.getInstance().mPicSignRecordModelList.size(), 0);
		mPicSignRecordListAdapter.notifyDataSetChanged();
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
