/*
 * Displays one image named by the launching intent and lets the user save it to local storage.
 * init shows a copy from disk when one exists at the save path, and otherwise loads the URL
 * through Glide; both paths close the loading dialog. On Android 6.0 and later, saving first asks
 * for write-storage permission through AndPermission, whose results reach the annotated yes and no
 * methods; the file is then downloaded through mNoHttpManage. The IDownLoad callbacks close the
 * dialog and report the outcome. A rationale dialog, with this activity as its IDialogView,
 * decides whether the pending permission request resumes or is cancelled.
 */
package com.cyrofen.ruifu.view.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.http.IDownLoad;
import com.cyrofen.ruifu.presenter.AuthenticationEtailsPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.FileUtil;
import com.cyrofen.ruifu.view.IAuthenticationEtailsView;
import com.cyrofen.ruifu.view.IDialogView;
import com.cyrofen.ruifu.widget.CustomDialog;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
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

import java.io.File;

import qiu.niorgai.StatusBarCompat;

/**
 * 显示认证图片详情，可保存图片
 */
public class AuthenticationEtailsActivity extends BaseActivity implements IAuthenticationEtailsView, IDownLoad, IDialogView {
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.tv_right_head)
    TextView mtvRightHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.img_authentication)
    ImageView mImgAuthenticaiton;

    private DownloadRequest mDownloadRequest;// 下载请求对象
    private AuthenticationEtailsPresenter mAuthenticationEtailsPresenter;
    //图片连接、图片名称
    private String mImgUrl, mName;


    private final int WRITE_EXTERNAL_STORAGE = 10011;          // 读写手机存储权限
    /**
     * Runs when the permission was denied before; it keeps the Rationale so the dialog's OK and
     * cancel handlers can resume or cancel the request.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            mRationale = rationale;
            // mIDialogView is set only in init, which runs before any save click can reach this
            // listener.
            CustomDialog.initDialog(mIDialogView, AuthenticationEtailsActivity.this, "您已拒绝过"+"读写SD"+"权限，无法使用该功能，"+"请重新获取", "", "", Gravity.TOP, 1);
            CustomDialog.shows();
        }
    };
    private IDialogView mIDialogView;
    private Rationale mRationale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticationetails);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);
        init();

    }


    private void init() {
        mIDialogView = this;
        LoadingDialog.newInstance(this, "数据加载中，请稍后...").show();
        // Expects extras with title, linkUrl and name; getExtras() returns null without them, and
        // these lines throw.
        mtvTitleHead.setText(getIntent().getExtras().getString("title"));
        mtvRightHead.setText("保存");
        mAuthenticationEtailsPresenter = new AuthenticationEtailsPresenter(this, this);
        mImgUrl = getIntent().getExtras().getString("linkUrl");
        mName = getIntent().getExtras().getString("name");
        // A name of foo gives mPicSignPath + "/foo.jpg", the same folder and file name the
        // download in savePicture writes, so an image saved once is shown from disk on later
        // visits.
        String path = AppConfig.getInstance().mPicSignPath + "/" + mName + ".jpg";
        if (FileUtil.getInstance().fileExists(path)) {
            LoadingDialog.dimss();
            Glide.with(this).load(new File(path)).crossFade().into(mImgAuthenticaiton);
        } else {
            // The dialog is dismissed once the bitmap arrives or the load fails.
            Glide.with(AuthenticationEtailsActivity.this).load(mImgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    LoadingDialog.dimss();
                    mImgAuthenticaiton.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    LoadingDialog.dimss();
                }
            });
        }

    }

    @OnClick({R.id.mr_img_left_head, R.id.tv_right_head})
    void OnClick(View v) {
        mAuthenticationEtailsPresenter.OnClickListener(v);
    }

    @Override
    public void savePicture() {
        // From Android 6.0 the permission must be granted at runtime, so the download waits for
        // getMultiYes; on older versions it is granted at install and the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(AuthenticationEtailsActivity.this)
                    .requestCode(WRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(rationaleListener)
                    .send();
        } else {
            LoadingDialog.newInstance(this, "正在保存，请稍后...").show();
            mNoHttpManage.downloadRequest(mImgUrl, RequestMethod.GET, AppConfig.getInstance().mPicSignPath, mName + ".jpg", true, false, 0);
        }
    }


    /**
     * 权限获取成功回调
     */
    @PermissionYes(WRITE_EXTERNAL_STORAGE)
    private void getMultiYes() {
        AppConfig.getInstance().createFile();
        LoadingDialog.newInstance(this, "正在保存，请稍后...").show();
        mNoHttpManage.downloadRequest(mImgUrl, RequestMethod.GET, AppConfig.getInstance().mPicSignPath, mName + ".jpg", true, false, 0);
    }

    // 权限获取失败回调
    @PermissionNo(WRITE_EXTERNAL_STORAGE)
    private void getMultiNo() {
        Toast.makeText(this, "获取手机存储权限失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to AndPermission, which calls getMultiYes or getMultiNo for the
        // matching request code; without this neither would run.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @Override
    public void onDownloadCancel(int what) {
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
        LoadingDialog.dimss();
    }

    @Override
    public void onDownloadFinish(int what, String filePath) {
        LoadingDialog.dimss();
        showToast("保存成功");
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        LoadingDialog.dimss();
        String message = "";
        // Checks NoHttp's error types in turn and appends one message; any other exception type
        // falls through to the unknown-error text.
        if (exception instanceof ServerError) {
            message += "服务器数据错误";
        } else if (exception instanceof NetworkError) {
            message += "网络不可用，请检查网络";
        } else if (exception instanceof StorageReadWriteError) {
            message += "存储卡错误，请检查存储卡";
        } else if (exception instanceof StorageSpaceNotEnoughError) {
            message += "存储卡空间不足";
        } else if (exception instanceof TimeoutError) {
            message += "下载超时";
        } else if (exception instanceof UnKnownHostError) {
            message += "找不到服务器";
        } else if (exception instanceof URLError) {
            message += "URL地址错误";
        } else if (exception instanceof ArgumentError) {
            message += "下载参数错误";
        } else {
            message += "未知错误";
        }
        showToast(message);

    }

    @Override
    public void onDownloadProgress(int what, int progress, long fileCount) {
        // The loading dialog is closed at the first progress report, so it does not stay up while
        // the transfer continues.
        LoadingDialog.dimss();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
    }

    /**
     * mRationale is set only in the rationale listener, so these handlers assume that dialog is
     * the one being answered; OK resumes the permission request and cancel abandons it.
     */
    @Override
    public void setDialogOnOkClickListener(int what) {
        CustomDialog.dimss();
        mRationale.resume();
    }

    @Override
    public void setDialogOnCancelClickListener(int what) {
        CustomDialog.dimss();
        mRationale.cancel();
    }
}
