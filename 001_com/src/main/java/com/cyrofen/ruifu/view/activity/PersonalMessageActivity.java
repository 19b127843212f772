/*
 * Shows the signed-in user's profile and lets the user change the avatar, nickname, phone and
 * email, or log out. Clicks go to the presenter, which calls back into this activity through the
 * view interfaces to open an editor, pick a photo or ask for logout confirmation. Each editor or
 * image step starts under its own request code. onActivityResult hands every reply to all of its
 * handlers, and each handler acts only on its own code. A new avatar goes from camera or gallery
 * to the cropper and then to a base64 upload, while the network callbacks open and close a loading
 * dialog.
 */
package com.cyrofen.ruifu.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.UserInfoModel;
import com.cyrofen.ruifu.presenter.PersonalMessagePresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.FileUtil;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IDialogView;
import com.cyrofen.ruifu.view.IOpenCameraOrPictureView;
import com.cyrofen.ruifu.view.IPersonalMessageView;
import com.cyrofen.ruifu.widget.CustomDialog;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yolanda.nohttp.rest.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import qiu.niorgai.StatusBarCompat;

/**
 * 用户信息界面
 */
public class PersonalMessageActivity extends BaseActivity implements IPersonalMessageView, IOpenCameraOrPictureView, IDialogView {
    /**
     * Request codes passed to startActivityForResult. They must stay distinct, because each result
     * handler filters on the code alone.
     */
    private final int CAMERA = 0;//相机标识
    private final int PICTURE = 1;//图片标识
    private final int CODE = 2;//裁剪标识
    private final int EDNAME = 3;//修改昵称
    private final int EDMAIL = 4;//修改邮箱
    private final int EDPHONE = 5;//修改电话
    private final int WRITE_EXTERNAL_STORAGE = 10011;//Android6.0获取权限
    /**
     * These fields are package-private because the generated binder assigns them directly. They
     * are null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.tv_user_nick_message)
    TextView mtvUserNick;
    @Bind(R.id.tv_user_phone_message)
    TextView mtvUserPhone;
    @Bind(R.id.tv_user_enterprise_message)
    TextView mtvUserEnterprise;
    @Bind(R.id.tv_user_mail_message)
    TextView mtvUserMail;
    @Bind(R.id.tv_user_jobnumber_message)
    TextView mtvUserJobNum;
    @Bind(R.id.tv_user_true_name_message)
    TextView mtvUserTrueName;
    @Bind(R.id.tv_user_nick_personal_message)
    TextView mtvUserHeadNick;
    @Bind(R.id.img_user_heard_personal_message)
    CircleImageView mimgUserHeard;
    private BottomSheetDialog mBottomSheetDialog;//菜单
    private UserInfoModel mUserInfo;//用户信息
    private PersonalMessagePresenter mPersonalMessagePresenter;//受理者
    /**
     * Set to this activity in init, so the rationale listener can hand it to the dialog as its
     * button callback.
     */
    private IDialogView mIDialogView;//弹框接口对象
    /**
     * Holds the request the library paused for a rationale, so the dialog buttons can resume or
     * cancel it later. It stays null until the first rationale arrives.
     */
    private Rationale mRationale;//6.0权限受理

    /**
     * Fixed file that the camera writes to and getCamera reads back. It sits in the picture
     * folder, which onDestroy empties.
     */
    private String mimgPath = AppConfig.getInstance().mPicSignPath + "/head.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind must come after setContentView, because it searches the inflated layout. init must
        // come after bind, because it writes into the bound views.
        setContentView(R.layout.activity_personal_message);
        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        ButterKnife.bind(this);

        init();
    }

    @OnClick({R.id.mr_img_left_head, R.id.rl_user_heard_personal_message,
            R.id.rl_user_phone_message,R.id.rl_user_nick_message,R.id.rl_user_mail_message,
            R.id.btnOutLogin})
    void OnClick(View v) {
        // Every bound click id arrives here, and the presenter chooses the action from the view.
        mPersonalMessagePresenter.OnClickListener(v);
    }

    /**
     * Builds the presenter with this activity as both view and context, plus the inherited NoHttp
     * manager, and then fills the texts from the cached user info. With no cached user, the texts
     * keep their layout values and no avatar is requested.
     */
    private void init() {
        mIDialogView = this;

        mtvTitleHead.setText(R.string.title_personal_message);
        mrlRightHead.setVisibility(View.INVISIBLE);

        mPersonalMessagePresenter = new PersonalMessagePresenter(this, this, mNoHttpManage);

        mUserInfo = AppConfig.getInstance().mUserInfo;
        if (mUserInfo != null) {
            mtvUserNick.setText(mUserInfo.getNickName());//用户昵称
            mtvUserPhone.setText(mUserInfo.getLoginName());//用户登录名
            mtvUserHeadNick.setText(mUserInfo.getNickName());//用户头像昵称
            mtvUserTrueName.setText(mUserInfo.getRealName());//用户真实名字
            mtvUserJobNum.setText(mUserInfo.getAgentJobno());//用户工号
            mtvUserMail.setText(mUserInfo.getAccountEmail());//用户邮箱
            mtvUserEnterprise.setText(mUserInfo.getEntpJobno());//企业用户名
            // The photo path is appended to the server base. The placeholder shows until the load
            // finishes, and the SimpleTarget sets the drawable on the image view by hand.
            Glide.with(this).load(HttpUtil.SERVER+ AppConfig.getInstance().mUserInfo.getPhotoUrl())
                    .placeholder(R.drawable.ico_user_head).crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            mimgUserHeard.setImageDrawable(resource);
                        }
                    });

        }

    }

    /**
     * The presenter builds a camera intent that targets mimgPath; the position argument is not
     * used.
     */
    @Override
    public void openCameraClickListener(int position) {
        //开启相机，拍照
        startActivityForResult(mPersonalMessagePresenter.openCamera(mimgPath), CAMERA);
    }

    @Override
    public void openPictureClickListener() {
        //开启相册
        startActivityForResult(mPersonalMessagePresenter.openPicture(), PICTURE);
    }

    /**
     * The crop reply comes back under CODE and is handled by getCode.
     */
    @Override
    public void openCutter(Uri uri, int size) {
        //剪裁图片
        startActivityForResult(mPersonalMessagePresenter.openCutter(uri, size), CODE);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    /**
     * On Android 6.0 and later, the storage permission is requested at run time, and the picker
     * sheet opens only from getMultiYes once the permission is granted. Older versions open the
     * sheet at once.
     */
    @Override
    public void editUserHead() {
        //   修改头像图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(this)
                    .requestCode(WRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(rationaleListener)
                    .send();
        } else {
            initBottomView();
        }
    }

    @Override
    public void editUserNick() {
        //修改昵称
        Bundle bundle = new Bundle();
        bundle.putString("type", "nick");
        bundle.putString("nick",mtvUserNick.getText().toString().trim());
        // Each editor launch sends a type and the current trimmed value. Its request code decides
        // which handler in onActivityResult reads the reply.
        gotoActivity(this, EditActivity.class, EDNAME, false,bundle);
    }
    @Override
    public void editUserPhone() {
        //修改电话
        Bundle bundle = new Bundle();
        bundle.putString("type", "phone");
        bundle.putString("phone",mtvUserPhone.getText().toString().trim());
        gotoActivity(this, EditActivity.class, EDPHONE, false,bundle);
    }

    @Override
    public void editUserMail() {
        //修改邮箱
        Bundle bundle = new Bundle();
        bundle.putString("type", "mail");
        bundle.putString("mail",mtvUserMail.getText().toString().trim());
        gotoActivity(this, EditActivity.class, EDMAIL, false,bundle);
    }

    /**
     * A new sheet is built on every call. All three rows dismiss it, and the camera and gallery
     * rows start their picker before dismissing.
     */
    private void initBottomView() {
        mBottomSheetDialog = new BottomSheetDialog(this);
        View view = View.inflate(this, R.layout.layout_bottom, null);
        view.findViewById(R.id.bottom_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用相机拍照
                openCameraClickListener(0);

                mBottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.bottom_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPictureClickListener();

                mBottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.bottom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    //--------------------START 6.0权限-------------------

    /**
     * 成功回调。
     */
    @PermissionYes(WRITE_EXTERNAL_STORAGE)
    private void getMultiYes() {
        // createFile runs only after the write permission is granted, and before the sheet can
        // start the camera.
        AppConfig.getInstance().createFile();
        initBottomView();
    }

    /**
     * 失败回调。
     */
    @PermissionNo(WRITE_EXTERNAL_STORAGE)
    private void getMultiNo() {
        Toast.makeText(this, "获取手机存储权限失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 监听
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            // Runs when the library asks for a rationale. Dialog id 1 sends that dialog's buttons
            // to the permission branches of the two dialog callbacks.
            mRationale = rationale;
            CustomDialog.initDialog(mIDialogView, PersonalMessageActivity.this,
                    "您已拒绝过读写SD权限，无法使用该功能，请重新获取", "", "", Gravity.TOP
                    , 1);
            CustomDialog.shows();
        }
    };

    /**
     * 必须加的。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward the library never sees the outcome, and neither annotated method
        // runs.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //--------------------END 6.0权限---------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every helper checks its own request code, so at most one of them acts on a reply. For
        // example, a reply with code 0 and RESULT_OK makes getCamera open the cropper at size 200.
        // The next reply, with code 2 and data, makes getCode upload the bitmap.
        super.onActivityResult(requestCode, resultCode, data);
        //拍照activity结果回调
        getCamera(requestCode, resultCode);
        //裁剪activity结果回调
        getCode(requestCode, resultCode, data);
        //修改名字activity结果回调
        getEdName(requestCode, data);
        //修改邮箱activity结果回调
        getEdMail(requestCode, data);
        //修改手机activity结果回调
        getPhone(requestCode, data);
        //图片获取之后回调
        getPicure(requestCode, data);
    }

    private void getPhone(int requestCode, Intent data) {
        // The editor's reply is applied whenever data came back, whatever the result code.
        if (requestCode == EDPHONE && data != null) {
            mtvUserPhone.setText(data.getStringExtra("phone"));
        }
    }

    private void getEdMail(int requestCode, Intent data) {
        if (requestCode == EDMAIL && data != null) {
            mtvUserMail.setText(data.getStringExtra("mail"));
        }
    }

    private void getEdName(int requestCode, Intent data) {
        if (requestCode == EDNAME && data != null) {
            // The nickname appears in two places, so both texts take the value of the "name"
            // extra.
            mtvUserNick.setText(data.getStringExtra("name"));
            mtvUserHeadNick.setText(data.getStringExtra("name"));
            // The caller of this screen receives RESULT_OK after a nickname change.
            setResult(Activity.RESULT_OK);
        }
    }

    private void getCode(int requestCode, int resultCode, Intent data) {
        // Any crop reply that carries data goes to upload. The picture folder is emptied only when
        // no data came back and the result code equals CODE.
        if (requestCode == CODE && data != null) {
            getImage(data);
        } else if (requestCode == CODE && resultCode == CODE) {
            //删除所有的图片
            FileUtil.getInstance().delAllFile(AppConfig.getInstance().mPicSignPath);
        }
    }

    private void getCamera(int requestCode, int resultCode) {
        // The camera reply carries no data, so the photo is read back from mimgPath, and only a
        // RESULT_OK reply is used.
        if (requestCode == CAMERA && resultCode == RESULT_OK) {
            Uri uri = Uri.fromFile(new File(mimgPath));
            if (uri != null) {
                openCutter(uri, 200);
            }
        }
    }

    private void getPicure(int requestCode, Intent data) {
        // The data URI from the gallery reply is cropped at size 200, the same size as a camera
        // photo.
        if (requestCode == PICTURE && data != null) {
            openCutter(data.getData(), 200);
        }
    }

    private void getImage(Intent data) {
        // The cropper's image is read as a Bitmap from the "data" extra. If that extra is absent,
        // nothing is uploaded.
        Bitmap bm = data.getParcelableExtra("data");
        if (bm != null) {
            // The bitmap reaches the presenter as a base64 string.
            String base64 = AppConfig.getInstance().bitmap2StrByBase64(bm);
            //上传图片
            mPersonalMessagePresenter.uploadPhoto(base64);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From 6.0 on, the folder is emptied only while the storage permission is granted; on
        // older versions it is always emptied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                FileUtil.getInstance().delAllFile(AppConfig.getInstance().mPicSignPath);
            }
        } else {
            FileUtil.getInstance().delAllFile(AppConfig.getInstance().mPicSignPath);
        }
    }

    /**
     * 网络相关调试
     */
    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void onRequstStart(int what) {
        // what names the request: 0 shows the upload message, 1 shows the logout message, and any
        // other value shows nothing.
        switch (what) {
            case 0:
                LoadingDialog.newInstance(this, "正在上传数据，请稍后...").show();
                break;
            case 1:
                LoadingDialog.newInstance(this, "正在注销账号，请稍后...").show();
                break;
        }
    }

    @Override
    public void onRequstFinish(int what) {
        // The same dismiss call closes the dialog for both kinds of request.
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        // The response body string goes to the presenter together with what.
        mPersonalMessagePresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        // Shows the error and closes the loading dialog.
        showToast(message);
        LoadingDialog.dimss();
    }

    /**
     * Reloads the avatar from the photo URL in the cached user info, then reports RESULT_OK to
     * this screen's caller.
     */
    @Override
    public void binPhoto() {
        //调用修改头像
        Glide.with(this).load(HttpUtil.SERVER + AppConfig.getInstance().mUserInfo.getPhotoUrl())
                .placeholder(R.drawable.ico_user_head).crossFade()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mimgUserHeard.setImageDrawable(resource);
                    }
                });
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void outLogin() {
        //弹出注销确认框
        // Dialog id 0 makes the OK button call logOut in setDialogOnOkClickListener.
        CustomDialog.initDialog(this, this,
                "是否注销当前账号", "", "", Gravity.TOP
                , 0);
        CustomDialog.shows();
    }

    /**
     * Steps run in this order: close the dialog, clear the push alias and notifications, stop
     * push, mark the user logged out, call initList, close the main screen, and finally open the
     * login screen.
     */
    @Override
    public void clearDataGotoLogin() {
        //跳转到登陆界面
        CustomDialog.dimss();
        //清除别名
        JPushInterface.setAliasAndTags(getApplicationContext(), "", null, MyApplication.getInstance().mTagAliasCallback);
        //取消通知
        JPushInterface.clearAllNotifications(getApplicationContext());
        //停止推送服务
        JPushInterface.stopPush(getApplicationContext());
        //清除登录状态
        AppConfig.getInstance().putBoolean("loginState", false);
        MyApplication.getInstance().initList();
        //关闭主页面
        MyApplication.getInstance().finishActivity(MainActivity.class);
        //跳转到登陆界面
        gotoActivity(this, LoginActivity.class, true);

    }

    /**
     * 弹框相关内容
     * @param what
     */
    @Override
    public void setDialogOnOkClickListener(int what) {
        // what is the dialog id that was given to initDialog: 0 comes from outLogin, and 1 comes
        // from the rationale listener.
        switch (what) {
            case 0:
                // The login flag is cleared before logOut is sent, and clearDataGotoLogin clears
                // it again.
                AppConfig.getInstance().putBoolean("loginState", false);
                mPersonalMessagePresenter.logOut();
                break;

            case 1:
                //重新申请权限
                CustomDialog.dimss();
                // Continues the paused permission request. mRationale was stored just before this
                // dialog was shown.
                mRationale.resume();
                break;
        }
    }

    @Override
    public void setDialogOnCancelClickListener(int what) {
        CustomDialog.dimss();
        // For the logout dialog, cancel only closes it. For dialog id 1, the paused permission
        // request is cancelled as well.
        if (what == 1 && mRationale != null) {
            mRationale.cancel();
        }
    }
    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // The analytics calls come in pairs, onResume here and onPause below, so each visible
        // period of this screen is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
