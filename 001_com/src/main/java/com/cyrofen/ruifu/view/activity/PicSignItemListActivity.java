/*
 * Shows the time points of one sign-in project and lets the user sign in to a time point by taking
 * a photo. The project is picked from the application-wide project list by the index passed in the
 * intent. Tapping a row with status "0" stores its index in mPosition and starts the camera,
 * writing to a file named after the time point id. A successful capture opens PicSignActivity, and
 * when that returns successfully the same row is marked "1" and the adapter is refreshed. The
 * shared item list in MyApplication holds the data that both this screen and its adapter read.
 */
package com.cyrofen.ruifu.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.PicSignListItemAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.PicSignListItemPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.IOpenCameraOrPictureView;
import com.cyrofen.ruifu.view.IPicSignListItemView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import qiu.niorgai.StatusBarCompat;

//时间点列表Activity
public class PicSignItemListActivity extends BaseActivity implements IPicSignListItemView,IOpenCameraOrPictureView,PicSignListItemAdapter.OnItemClickListener{

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;

    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;

    @Bind(R.id.ll_null_data)
    LinearLayout mLinearLayout;

    @Bind(R.id.rv_pic_sign_item_list)
    XRecyclerView mRecyclerView;

    /**
     * Request code for the PicSignActivity step; a successful result for it marks the row as
     * signed.
     */
    private final int REQUESTCODE = 0;

    /**
     * Request code for the camera capture started in openCameraClickListener.
     */
    private final int OPENREQUESTCODE = 2;

    private PicSignListItemPresenter mPicSignListItemPresenter;

    private PicSignListItemAdapter mPicSignListItemAdapter;

    /**
     * Index into mPicSignItemModelList of the row being signed. It is set before the camera starts
     * and read again in both onActivityResult branches, so it must stay unchanged until
     * PicSignActivity returns.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_sign_item_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // Binding has to come after setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        init();
    }

    //初始化
    private void init(){
        // Needs extras holding a "title" string and a "position" int, which PicSignListActivity
        // supplies.
        mtvTitleHead.setText(getIntent().getExtras().getString("title"));
        mrlRightHead.setVisibility(View.INVISIBLE);
        mPicSignListItemPresenter = new PicSignListItemPresenter(this,this);
        setInitRefresh(mRecyclerView);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        setLayoutManager(mRecyclerView,1,StaggeredGridLayoutManager.VERTICAL);
        // The chosen project's time point list becomes the shared item list, and the adapter is
        // built on that same list object. Status changes made through MyApplication therefore
        // appear after notifyDataSetChanged.
        MyApplication.getInstance().mPicSignItemModelList = MyApplication.getInstance().mPicSignModelList.get(getIntent().getExtras().getInt("position")).getTimePointData();
        mPicSignListItemAdapter = new PicSignListItemAdapter(this,MyApplication.getInstance().mPicSignItemModelList);
        mPicSignListItemAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mPicSignListItemAdapter);
        if(MyApplication.getInstance().mPicSignItemModelList.size() > 0) {
            mLinearLayout.setVisibility(View.GONE);
        }else {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.mr_img_left_head)
    void OnClick(View v){
        mPicSignListItemPresenter.OnClickListener(v);
    }

    @Override
    public void openCameraClickListener(int position) {
        mPosition = position;
        AppConfig.getInstance().createFile();
        // For a time point id of 57 the path becomes mPicSignPath + "/57.jpg". The path is also
        // kept in MyApplication.mimgPath.
        MyApplication.getInstance().mimgPath = AppConfig.getInstance().mPicSignPath + "/" + MyApplication.getInstance().mPicSignItemModelList.get(mPosition).getPsignTimePointID() + ".jpg";
        File file = new File(MyApplication.getInstance().mimgPath);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, OPENREQUESTCODE);
    }

    @Override
    public void openPictureClickListener() {
    }

    @Override
    public void openCutter(Uri uri, int size) {
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void OnItemClick(View v, int position) {
        // The click position is one past the list index, so position 1 reads element 0. The same
        // shifted index is passed on to the camera step.
        String SigninStatus = MyApplication.getInstance().mPicSignItemModelList.get(position-1).getSigninStatus();
        // Any status other than "0", "1", "3" or "4" falls through with no action.
        switch (SigninStatus){
            case "0":
                openCameraClickListener(position-1);
                break;
            case "1":
                showToast("已签到");
                break;
            case "3":
                showToast("已结束");
                break;
            case "4":
                showToast("未开始");
                break;
        }
    }

    @Override
    public void OnItemLongClick(View v, int position) {
    }

    @Override
    public void setInitRefresh(XRecyclerView recyclerView) {
        super.setInitRefresh(recyclerView);
    }

    @Override
    public void setLayoutManager(XRecyclerView recyclerView,int spanCount,int orientation) {
        super.setLayoutManager(recyclerView,spanCount,orientation);
    }

    @Override
    public void onRequstStart(int what) {
        super.onRequstStart(what);
    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);
        // When any request finishes, an empty item list switches the screen to the empty-data
        // layout.
        if(MyApplication.getInstance().mPicSignItemModelList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so a cancelled capture or sign step leaves the row
        // unchanged.
        if(requestCode == REQUESTCODE && resultCode == RESULT_OK){
            MyApplication.getInstance().mPicSignItemModelList.get(mPosition).setSigninStatus("1");
            mPicSignListItemAdapter.notifyDataSetChanged();

        }else if (requestCode == OPENREQUESTCODE && resultCode == RESULT_OK){
            Bundle bundle = new Bundle();
            // The id of the row chosen earlier is passed to PicSignActivity under the key
            // "psigntimepointid".
            bundle.putString("psigntimepointid",MyApplication.getInstance().mPicSignItemModelList.get(mPosition).getPsignTimePointID());
            gotoActivity(this,PicSignActivity.class,REQUESTCODE,false,bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking starts here and is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
