/*
 * Runs the home screen: a looping ad gallery with indicator dots, shortcut tiles and a message
 * icon whose clicks go to HomePresenter, push alias and tag registration, and an in-app update
 * download. onCreateView binds the views, then init builds the static presenter with this fragment
 * in each callback role, shows cached ad URLs and calls loadingData. Request results reach the
 * presenter through onRequstSucceed. The update path runs versionUpdate, a storage permission
 * check, appUpdate, then either a prompt or an immediate download whose callbacks drive a progress
 * dialog and finally open the downloaded package.
 */
package com.cyrofen.ruifu.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.adapter.HomeViewPagerAdapter;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.IDownLoad;
import com.cyrofen.ruifu.model.AdModel;
import com.cyrofen.ruifu.model.UserInfoModel;
import com.cyrofen.ruifu.presenter.HomePresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.DataCleanUtl;
import com.cyrofen.ruifu.view.IAppVersionUpdate;
import com.cyrofen.ruifu.view.IDialogView;
import com.cyrofen.ruifu.view.INewMessage;
import com.cyrofen.ruifu.view.activity.LearningPostListActivity;
import com.cyrofen.ruifu.view.activity.MessageListActivity;
import com.cyrofen.ruifu.view.activity.PersonnelListActivity;
import com.cyrofen.ruifu.view.activity.PicSignListActivity;
import com.cyrofen.ruifu.view.activity.QuestionnaireListActivity;
import com.cyrofen.ruifu.view.activity.SelfHelpListActivity;
import com.cyrofen.ruifu.view.activity.X5WebViewActivity;
import com.cyrofen.ruifu.widget.AdGallery;
import com.cyrofen.ruifu.widget.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.error.ArgumentError;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements several view interfaces so this one object can be handed to HomePresenter for each
 * role, and also serves as the gallery's click and selection listener.
 */
public class HomeFragment extends BaseFragment implements IHomeView, IAppVersionUpdate, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, INewMessage, IDialogView, IDownLoad {

    @Bind(R.id.ll_ad_circle)
    LinearLayout mllAdCircle;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.gallery_ad_home)
    AdGallery mAdGallery;

    @Bind(R.id.mr_img_left_head)
    MaterialRippleLayout mMrlImgLeftHead;
    @Bind(R.id.img_remind_right_head)
    ImageView mimgNewMessageHead;
    @Bind(R.id.rl_home_title_head)
    RelativeLayout mrlTitleHead;
    /**
     * Static, so the presenter is reachable without an instance; a new one is assigned in every
     * init and it is set to null in onDestroy.
     */
    public static HomePresenter mHomePersenter;
    private List<AdModel> mListAd;
    private List<String> mListimgUrl;
    private HomeViewPagerAdapter mHomeViewPagerAdapter;
    private List<ImageView> mListCircleImg;
    /**
     * Position in mListCircleImg of the highlighted dot; it must go back to 0 whenever the dots
     * are rebuilt, as updateHome does.
     */
    private int mPreSelImgIndex = 0;
    private Dialog mUpdateAppProgressDialog;
    private ProgressBar mProgressBar;
    private TextView mtvProgressBar;
    /**
     * Percentage shown when a download starts; it keeps its previous value if the new total is
     * zero, and onDownloadCancel resets it.
     */
    private int mProgress = 0;
    /**
     * Assigned in onDownloadStart and null until then, so every cancel path checks it first.
     */
    private DownloadRequest mDownloadRequest;
    /**
     * Holds this fragment because inside the anonymous RationaleListener, this refers to the
     * listener, and CustomDialog needs the fragment as its callback.
     */
    private IDialogView mIDialogView;
    private Rationale mRationale;
    /**
     * Request code that links the permission request in versionUpdate to the PermissionYes and
     * PermissionNo handlers.
     */
    private final int WRITE_EXTERNAL_STORAGE = 10011;
    private LinearLayout mllUpdateCancel;
    private TextView mtvCancelProgressBar;

    public HomeFragment() {
        mListAd = new ArrayList<>();
        mListimgUrl = new ArrayList<>();
        mListCircleImg = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, v);
        init();
        return v;
    }

    /**
     * Order matters: the views must already be bound for the padding and text calls, and the
     * presenter must exist before the dots are built and loadingData runs.
     */
    private void init() {
        mIDialogView = this;
        //增加沉浸式状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mrlTitleHead.setPadding(0, AppConfig.getInstance().getStatusBarHeight(getActivity()), 0, 0);
        }
        mtvTitleHead.setText(R.string.title_home);
        mMrlImgLeftHead.setVisibility(View.INVISIBLE);
        mHomePersenter = new HomePresenter(this, this, this, this, mNoHttpManage);
        mListCircleImg = new ArrayList<>();
        mAdGallery.setOnItemClickListener(this);
        mAdGallery.setOnItemSelectedListener(this);
        // Cached ad URLs are stored as one string with "RF" after each URL. For "aRFbRF" the loop
        // adds "a" and "b", then breaks once index reaches the length, so the gallery has images
        // before any reload.
        String imgAds = AppConfig.getInstance().getString("imgAds", "");
        if (!TextUtils.isEmpty(imgAds)) {
            int index = 0;
            for (int i = 0; i < imgAds.length(); i++) {
                // Near the end, i is clamped so that substring(i, i + 2) stays inside the string
                // and the last two characters are still checked.
                if (i + 2 >= imgAds.length()) {
                    i = imgAds.length() - 2;
                }
                if (imgAds.substring(i, i + 2).equals("RF")) {
                    String url = imgAds.substring(index, i);
                    mListimgUrl.add(url);
                    index = i + 2;
                    if (index == imgAds.length()) {
                        break;
                    }
                }
            }
        }
        // Dots are created from the cached URL count before the adapter is attached, so
        // onItemSelected always has dots to index.
        mHomePersenter.initIndicatorContainer(getActivity(), mListCircleImg, mllAdCircle, mListimgUrl.size());
        // The adapter is constructed with mListimgUrl itself, which is why updateHome refills that
        // list in place instead of replacing it.
        mHomeViewPagerAdapter = new HomeViewPagerAdapter(getActivity(), mListimgUrl);
        mAdGallery.setAdapter(mHomeViewPagerAdapter);
        mHomePersenter.loadingData();
    }

    /**
     * One handler covers all six ids; the presenter's OnClickListener decides what each view does.
     */
    @OnClick({R.id.ll_self_help_home, R.id.ll_pic_sign_home,
            R.id.ll_personnel_home, R.id.ll_learning_post_home, R.id.ll_questionnaire_home, R.id.imgbtn_right_head})
    void OnClick(View v) {
        mHomePersenter.OnClickListener(v);
    }

    @Override
    public void selfHelpHomeClickListener() {
        gotoActivity(getActivity(), SelfHelpListActivity.class, false);
    }

    @Override
    public void picSignHomeClickListener() {
        gotoActivity(getActivity(), PicSignListActivity.class, false);
    }

    @Override
    public void personnelHomeClickListener() {
        gotoActivity(getActivity(), PersonnelListActivity.class, false);
    }

    @Override
    public void learningPostHomeClickListener() {
        gotoActivity(getActivity(), LearningPostListActivity.class, false);
    }

    @Override
    public void questionnaireHomeClickListener() {
        gotoActivity(getActivity(), QuestionnaireListActivity.class, false);
    }

    @Override
    public void updateHome(String imgAds, List<AdModel> adModelList) {
        mListimgUrl.clear();
        mListAd.clear();
        int index = 0;
        for (int i = 0; i < imgAds.length(); i++) {
            if (i + 2 >= imgAds.length()) {
                i = imgAds.length() - 2;
            }
            if (imgAds.substring(i, i + 2).equals("RF")) {
                String url = imgAds.substring(index, i);
                mListimgUrl.add(url);
                index = i + 2;
                if (index == imgAds.length()) {
                    break;
                }
            }
        }
        for (int i = 0; i < adModelList.size(); i++) {
            mListAd.add(adModelList.get(i));
        }
        // The dots are cleared and mPreSelImgIndex is reset before rebuilding; otherwise
        // onItemSelected could use an index from an old, larger dot list.
        mListCircleImg.clear();
        mPreSelImgIndex = 0;
        mllAdCircle.removeAllViews();
        mHomePersenter.initIndicatorContainer(getActivity(), mListCircleImg, mllAdCircle, mListimgUrl.size());
        // Both lists were changed in place, so notifying the existing adapter is enough.
        mHomeViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void messageClickListener() {
        gotoActivity(getActivity(), MessageListActivity.class, false);
    }


    @Override
    public void sendJPushAliasAndTags(UserInfoModel userInfo) {
        if (JPushInterface.isPushStopped(getActivity().getApplicationContext())) {
            JPushInterface.resumePush(getActivity().getApplicationContext());
        }
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(userInfo.getEntpID())) {
            set.add(userInfo.getEntpID());
        }
        if (!TextUtils.isEmpty(userInfo.getCompanyID())) {
            set.add(userInfo.getCompanyID());
        }
        if (!TextUtils.isEmpty(userInfo.getProjectID())) {
            set.add(userInfo.getProjectID());
        }
        if (!TextUtils.isEmpty(userInfo.getDepartmentID())) {
            set.add(userInfo.getDepartmentID());
        }
        Log.i("TAG", "sendJPushAliasAndTags: " + MyApplication.getInstance().uid + "\t标签：" + set.toString());
        JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), MyApplication.getInstance().uid, set, MyApplication.getInstance().mTagAliasCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!AppConfig.getInstance().onClick()) {
            int size = mListAd.size();
            if (size > 0) {
                int index = position % size;
                Bundle bundle = new Bundle();
                bundle.putString("title", mListAd.get(index).getText());
                bundle.putString("linkUrl", mListAd.get(index).getTarget());
                if (!TextUtils.isEmpty(mListAd.get(index).getTarget())) {
                    gotoActivity(getActivity(), X5WebViewActivity.class, false, bundle);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (mListimgUrl.size() > 0) {
            int index = position % mListimgUrl.size();
            mListCircleImg.get(mPreSelImgIndex).setImageResource(R.drawable.ic_ad_circle_n);
            mListCircleImg.get(index).setImageResource(R.drawable.ic_ad_circle_p);
            mPreSelImgIndex = index;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onRequstStart(int what) {
        super.onRequstStart(what);
    }

    @Override
    public void onRequstFinish(int what) {
        super.onRequstFinish(what);
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mHomePersenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        showToast(message);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void versionUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(this).requestCode(WRITE_EXTERNAL_STORAGE).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(rationaleListener).send();
        } else {
            appUpdate();
        }
    }

    @PermissionYes(WRITE_EXTERNAL_STORAGE)
    private void getMultiYes() {
        AppConfig.getInstance().createFile();
        appUpdate();
    }

    @PermissionNo(WRITE_EXTERNAL_STORAGE)
    private void getMultiNo() {
        Toast.makeText(getActivity(), "获取手机存储权限失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            mRationale = rationale;
            CustomDialog.initDialog(mIDialogView, getActivity(), "您已拒绝过读写SD权限，无法使用该功能，请重新获取", "", "", Gravity.TOP, 1);
            CustomDialog.shows();
        }
    };

    /**
     * When getForce() is 0, the user is asked first through dialog index 0, and
     * setDialogOnOkClickListener then starts the download with a cancel row. Otherwise the
     * progress dialog opens with that row hidden and the download starts at once.
     */
    private void appUpdate() {
        if (AppConfig.getInstance().mAppInfo.getForce() == 0) {
            CustomDialog.initDialog(this, getActivity(), "版本更新", AppConfig.getInstance().mAppInfo.getDesc(), null, null, Gravity.TOP, 0);
            CustomDialog.shows();
            return;
        }
        updateAppDialog(true);
        mNoHttpManage.downloadRequest(AppConfig.getInstance().mAppInfo.getApk(), RequestMethod.GET, AppConfig.getInstance().mApkPath, AppConfig.getInstance().mAppName, false, true, 6);
    }

    @Override
    public void isNewMessage(Boolean isNew) {
        if (isNew) {
            mimgNewMessageHead.setVisibility(View.VISIBLE);
        } else {
            mimgNewMessageHead.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDialogOnOkClickListener(int index) {
        CustomDialog.dimss();
        switch (index) {
            case 0:
                updateAppDialog(false);
                mNoHttpManage.downloadRequest(AppConfig.getInstance().mAppInfo.getApk(), RequestMethod.GET, AppConfig.getInstance().mApkPath, AppConfig.getInstance().mAppName, false, true, 6);
                break;
            case 1:
                CustomDialog.dimss();
                mRationale.resume();
                break;
        }
    }

    @Override
    public void setDialogOnCancelClickListener(int index) {
        CustomDialog.dimss();
        // The update dialog can be cancelled before any permission rationale exists
        if (mRationale != null) {
            mRationale.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHomePersenter = null;
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
    }

    /**
     * Builds a new progress dialog on every call, replacing the fields that the download callbacks
     * write to. isHide hides the cancel row for forced updates.
     */
    private void updateAppDialog(boolean isHide) {
        mUpdateAppProgressDialog = new Dialog(getActivity(), R.style.dialog_style);
        View v = View.inflate(getActivity(), R.layout.layout_progressdialog, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.pb_update);
        mtvProgressBar = (TextView) v.findViewById(R.id.tv_updateProgress);
        mllUpdateCancel = (LinearLayout) v.findViewById(R.id.ll_update_cancel);
        mtvCancelProgressBar = (TextView) v.findViewById(R.id.tv_cancel_dialog);
        mtvCancelProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is only known once the download has started
                if (mDownloadRequest != null) {
                    mDownloadRequest.cancel();
                }
            }
        });
        if (isHide) {
            mllUpdateCancel.setVisibility(View.GONE);
        }
        // The dialog is 80% of the screen width in integer math: 1080 * 8 / 10 = 864 pixels.
        int screenWidth = AppConfig.getInstance().getScreenWidth(getActivity()) * 8 / 10;
        mUpdateAppProgressDialog.setContentView(v, new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touches outside the dialog are ignored, so it stays open while the download runs.
        mUpdateAppProgressDialog.setCanceledOnTouchOutside(false);
        mUpdateAppProgressDialog.show();
    }

    @Override
    public void onDownloadCancel(int what) {
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
        mProgress = 0;
        mUpdateAppProgressDialog.dismiss();
    }

    @Override
    public void onDownloadFinish(int what, String filePath) {
        DataCleanUtl.cleanApplicationData(getActivity(), getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        mUpdateAppProgressDialog.dismiss();
        File apkfile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        getActivity().startActivity(intent);
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        mUpdateAppProgressDialog.dismiss();
        String message = "";
        if (exception instanceof ServerError) {
            message = message + "服务器数据错误";
        } else if (exception instanceof NetworkError) {
            message = message + "网络不可用，请检查网络";
        } else if (exception instanceof StorageReadWriteError) {
            message = message + "存储卡错误，请检查存储卡";
        } else if (exception instanceof StorageSpaceNotEnoughError) {
            message = message + "存储卡空间不足";
        } else if (exception instanceof TimeoutError) {
            message = message + "下载超时";
        } else if (exception instanceof UnKnownHostError) {
            message = message + "找不到服务器";
        } else if (exception instanceof URLError) {
            message = message + "URL地址错误";
        } else if (exception instanceof ArgumentError) {
            message = message + "下载参数错误";
        } else {
            message = message + "未知错误";
        }
        showToast(message);
    }

    @Override
    public void onDownloadProgress(int what, int progress, long fileCount) {
        mProgressBar.setProgress(progress);
        mtvProgressBar.setText("已完成: " + progress + "%");
    }


    @Override
    public void onDownloadStart(DownloadRequest downloadRequest, int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
        mDownloadRequest = downloadRequest;
        if (allCount != 0) {
            mProgress = (int) (rangeSize * 100 / allCount);
            mProgressBar.setProgress(mProgress);
        }
        mtvProgressBar.setText("已完成: " + mProgress + "%");
    }
}
