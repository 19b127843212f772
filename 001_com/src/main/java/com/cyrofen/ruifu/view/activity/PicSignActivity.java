/*
 * Shows a just-taken sign-in photo, finds the phone's location, and hands the photo and the time
 * point id from the intent's psigntimepointid extra to PicSignPresenter. init decodes the photo at
 * mimgPath at reduced size, displays it and keeps a Base64 copy. Location starts with that string
 * and the id either at once or, on Android 6.0 and later, only after the fine-location permission
 * is granted. showAddress swaps the loading animation for the address text, and submitSuccess
 * deletes the photo file and sets the result. onDestroy ends the location work.
 */
package com.cyrofen.ruifu.view.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.PicSignPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.FileUtil;
import com.cyrofen.ruifu.view.IDialogView;
import com.cyrofen.ruifu.view.IPicSignView;
import com.cyrofen.ruifu.widget.CustomDialog;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yolanda.nohttp.rest.Response;

import photoview.PhotoView;

import qiu.niorgai.StatusBarCompat;

public class PicSignActivity extends BaseActivity implements IPicSignView,IDialogView {

    private final int   ACCESS_FINE_LOCATION_CODE = 0;

    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.photo_picSign)
    PhotoView mimgPicSign;
    @Bind(R.id.tv_picSign_address)
    TextView mtvPicSignAddress;
    @Bind(R.id.mr_tv_right_head)
    MaterialRippleLayout mMrtvHead;
    @Bind(R.id.img_loading_picSign_address)
    ImageView   mimgLoadingPicSignAddress;

    private PicSignPresenter mPicSignPresenter;
    private String base64;
    private String psigntimepointid;
    /**
     * Passed to CustomDialog.initDialog as the IDialogView that receives the dialog's OK and
     * cancel callbacks.
     */
    private IDialogView mIDialogView;
    /**
     * Set by the rationale listener so the dialog buttons can resume or cancel the pending
     * permission request.
     */
    private Rationale   mRationale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_sign);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);

        init();
    }

    private void init(){
        mIDialogView = this;
        // The loading image's drawable must be an AnimationDrawable, or this cast throws. It keeps
        // animating until showAddress hides the image.
        AnimationDrawable animatable = (AnimationDrawable) mimgLoadingPicSignAddress.getDrawable();
        animatable.start();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // A sample size of 4 scales each dimension down by four, so a 4000x3000 photo decodes to
        // 1000x750, a sixteenth of the pixels. This keeps both the displayed bitmap and its Base64
        // string small.
        opts.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.getInstance().mimgPath, opts);
        mimgPicSign.setImageBitmap(bitmap);
        // The Base64 string is made from the downsampled bitmap, not from the original file.
        base64 = AppConfig.getInstance().bitmap2StrByBase64(bitmap);
        // getExtras() is read directly, so the activity has to be started with a bundle carrying
        // psigntimepointid.
        psigntimepointid = getIntent().getExtras().getString("psigntimepointid");
        mPicSignPresenter = new PicSignPresenter(this, this, mNoHttpManage);

        //目前只需要Android 6.0以上才申请定位运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The answer comes back through onRequestPermissionsResult, which hands it to
            // AndPermission to pick getMultiYes or getMultiNo. If the user refused before,
            // rationaleListener runs first.
            AndPermission.with(this)
                    .requestCode(ACCESS_FINE_LOCATION_CODE)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .rationale(rationaleListener)
                    .send();
        }else{
            // Below Android 6.0 permissions are granted at install time, so location starts
            // immediately with the same arguments getMultiYes uses.
            mPicSignPresenter.initLocation(psigntimepointid, base64);
            mPicSignPresenter.startLocation();
        }

        mMrtvHead.setVisibility(View.VISIBLE);
        mtvTitleHead.setText(R.string.title_picsign);
    }

    /**
     * Rationale接口，可以询问用户，是否重新授权。
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            // The rationale is kept until the user answers the dialog that follows.
            mRationale = rationale;
            CustomDialog.initDialog(mIDialogView, PicSignActivity.this, "您已拒绝过手机定位权限，无法使用该功能，请重新获取", "", "", Gravity.TOP, 1);
            CustomDialog.shows();
        }
    };

    /**
     * 回调函数
     */
    @PermissionYes(ACCESS_FINE_LOCATION_CODE)
    private void getMultiYes() {
        // initLocation has to run before startLocation, since it supplies the time point id and
        // photo string.
        mPicSignPresenter.initLocation(psigntimepointid, base64);
        mPicSignPresenter.startLocation();
    }

    @PermissionNo(ACCESS_FINE_LOCATION_CODE)
    private void getMultiNo() {
        Toast.makeText(this, "获取手机定位权限失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to AndPermission is what triggers the annotated handlers; without
        // it neither getMultiYes nor getMultiNo would run.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnClick({R.id.mr_img_left_head,R.id.tv_right_head,R.id.rl_right_head})
    void OnClick(View v){
        mPicSignPresenter.OnClickListener(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the location work that init or getMultiYes started.
        mPicSignPresenter.stopLocation();
        mPicSignPresenter.unRegisterLocationListener();
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public void submitSuccess(String path) {
        // The local photo file is deleted once the submit succeeds, and the time point shows signed.
        FileUtil.getInstance().delFile(path);
        // RESULT_OK tells the calling activity that the sign-in succeeded; this activity is not
        // finished here.
        setResult(RESULT_OK);
    }

    @Override
    public void showAddress(String address) {
        mimgLoadingPicSignAddress.setVisibility(View.GONE);
        mtvPicSignAddress.setText(address);
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void onRequstStart(int what) {
        // The submit loading dialog opens at each request start and closes in onRequstFinish, and
        // onRequstFailed closes it too.
        LoadingDialog.newInstance(this,"正在提交数据，请稍后...").show();
    }

    @Override
    public void onRequstFinish(int what) {
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mPicSignPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        showToast(message);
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
    public void setDialogOnOkClickListener(int what) {
        CustomDialog.dimss();
        // Resuming the saved rationale continues the permission request, so the system prompt
        // appears again.
        mRationale.resume();
    }

    @Override
    public void setDialogOnCancelClickListener(int what) {
        CustomDialog.dimss();
        // Cancelling the saved rationale drops the pending permission request instead of asking
        // again.
        mRationale.cancel();
    }
}
