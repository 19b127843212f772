/*
 * Screen that edits one account value, a password, nickname, phone number or e-mail, chosen by the
 * "type" extra of the launching intent. onCreate inflates the layout, binds the views and builds
 * an EditPresenter with this activity as its view, then hands it the type; all clicks also go to
 * the presenter. The IEditView methods are what the presenter has to work with: the setEdit*
 * methods reshape the shared layout for one mode, the getters return trimmed field text, and the
 * success* methods store the new value. Network callbacks show or dismiss a loading dialog and
 * pass the response body to the presenter.
 */
package com.cyrofen.ruifu.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.EditPresenter;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.IEditView;
import com.cyrofen.ruifu.widget.ClearEditText;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import qiu.niorgai.StatusBarCompat;

/**
 * 编辑页面
 */
public class EditActivity extends BaseActivity implements IEditView {
    /**
     * These fields are filled by ButterKnife.bind in onCreate, so they are null before that call
     * and again after unbind.
     */
    @Bind(R.id.tv_right_head)
    TextView mtvRightHead;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    @Bind(R.id.mr_tv_right_head)
    MaterialRippleLayout mMrtvHead;
    @Bind(R.id.ed_edit)
    ClearEditText mClearEditText;
    @Bind(R.id.ed_edit02)
    ClearEditText mClearEditText02;
    @Bind(R.id.ed_pwd)
    ClearEditText mEditPwd;
    @Bind(R.id.ll_ed)
    LinearLayout mLinearLayoutEdit;
    @Bind(R.id.ll_ed02)
    LinearLayout mLinearLayoutEdit02;
    @Bind(R.id.ll_code)
    LinearLayout mLinearLayoutCode;
    @Bind(R.id.ll_code02)
    LinearLayout mLinearLayoutCode02;
    @Bind(R.id.ll_edpwd)
    LinearLayout mLinearQPwd;
    @Bind(R.id.ed_verification_code_edit)
    ClearEditText mCodeEditText;
    @Bind(R.id.ed_verification_code_edit02)
    ClearEditText mCodeEditText02;
    @Bind(R.id.btn_getcode_edit)
    Button mbtnGetCodeEdit;
    @Bind(R.id.btn_getcode_edit02)
    Button mbtnGetCodeEdit02;

    private EditPresenter mEditPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout, and must precede init, which uses mMrtvHead and mtvRightHead at once.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mMrtvHead.setVisibility(View.VISIBLE);
        mtvRightHead.setText("保存");
        mEditPresenter = new EditPresenter(this,this, mNoHttpManage);
        // getExtras() is dereferenced without a check, so the activity must be started with
        // extras; a missing "type" key passes null to the presenter.
        mEditPresenter.getType(getIntent().getExtras().getString("type"));
    }

    /**
     * One handler serves the header back image, the save text and both get-code buttons; it only
     * hands the clicked view to the presenter.
     */
    @OnClick({R.id.mr_img_left_head, R.id.tv_right_head, R.id.btn_getcode_edit, R.id.btn_getcode_edit02})
    void OnClick(View v) {
        mEditPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        // The presenter's code countdown is cancelled while this activity is still alive;
        // successPwd also ends up here.
        mEditPresenter.cancelCountDown();
        super.gotofinish();
    }

    @Override
    public String getEditText() {
        // Every getter trims, so "  abc " comes back as "abc" and a field holding only spaces
        // gives an empty string.
        return mClearEditText.getText().toString().trim();
    }

    @Override
    public String getEditPwd() {
        return mEditPwd.getText().toString().trim();
    }

    @Override
    public String getEditText02() {
        return mClearEditText02.getText().toString().trim();
    }

    @Override
    public String getEditCodeText() {
        return mCodeEditText.getText().toString().trim();
    }

    @Override
    public String getEditCodeText02() {
        return mCodeEditText02.getText().toString().trim();
    }

    @Override
    public void setEditPwd() {
        // Password mode shows the phone from extras in the first field and makes it read-only by
        // disabling it and removing both kinds of focus; the first code row, the second field row
        // and the row bound as mLinearQPwd become visible.
        mtvTitleHead.setText("修改密码");
        mClearEditText.setText(getIntent().getExtras().getString("phone"));
        mClearEditText.setEnabled(false);
        mClearEditText.setFocusable(false);
        mClearEditText.setFocusableInTouchMode(false);
        mLinearLayoutCode.setVisibility(View.VISIBLE);
        mLinearLayoutEdit02.setVisibility(View.VISIBLE);
        mLinearQPwd.setVisibility(View.VISIBLE);
        mClearEditText02.maxLength(18);
        mClearEditText02.setHint("请输入新密码");
        // 0x81 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so the new-password
        // field masks its characters; the line above caps it at 18 characters.
        mClearEditText02.setInputType(0x81);
        // Puts the cursor after the prefilled phone; with no phone extra the text is empty and the
        // position is 0.
        mClearEditText.setSelection(mClearEditText.length());


    }

    @Override
    public void setEditNick() {
        mtvTitleHead.setText("编辑昵称");
        mClearEditText.setHint("请输入昵称");
        // Prefills the current nickname from the "nick" extra and moves the cursor to its end.
        mClearEditText.setText(getIntent().getExtras().getString("nick"));
        mClearEditText.setSelection(mClearEditText.length());
    }

    @Override
    public void setEditPhone() {
        // Phone mode locks the current number like password mode, shows both code rows and the
        // second field, and gives that field phone-type input for the new number.
        mClearEditText.setEnabled(false);
        mClearEditText.setText(getIntent().getExtras().getString("phone"));
        mClearEditText.setFocusable(false);
        mClearEditText.setFocusableInTouchMode(false);
        mLinearLayoutCode.setVisibility(View.VISIBLE);
        mLinearLayoutCode02.setVisibility(View.VISIBLE);
        mLinearLayoutEdit02.setVisibility(View.VISIBLE);
        mtvTitleHead.setText("编辑手机号码");
        mClearEditText.setHint("请输入手机号码");
        mClearEditText02.setHint("请输入新手机号码");
        mClearEditText02.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public void setEditMail() {
        mtvTitleHead.setText("编辑邮箱");
        mClearEditText.setHint("请输入邮箱地址");
        mClearEditText.setText(getIntent().getExtras().getString("mail"));
        mClearEditText.setSelection(mClearEditText.length());
    }

    @Override
    public void successPwd() {
        // Steps run in this order: the stored login flag is cleared, the application list is
        // reset, the Settings and Main screens are finished, this screen finishes, and the login
        // screen opens.
        AppConfig.getInstance().putBoolean("loginState", false);
        MyApplication.getInstance().initList();
        MyApplication.getInstance().finishActivity(SettingActivity.class);
        MyApplication.getInstance().finishActivity(MainActivity.class);
        gotofinish();
        gotoActivity(this, LoginActivity.class, true);
    }

    @Override
    public void successNick(String nick) {
        // Updates the cached user info and returns the nickname under "name", not under "nick" as
        // it was read; setResult alone does not close the screen.
        AppConfig.getInstance().mUserInfo.setNickName(nick);
        Intent intent = getIntent();
        intent.putExtra("name",nick);
        setResult(RESULT_OK,intent);
    }

    @Override
    public void successPhone(String phone) {
        // Same pattern as successNick: the phone is stored as the login name and returned under
        // "phone".
        AppConfig.getInstance().mUserInfo.setLoginName(phone);
        Intent intent = getIntent();
        intent.putExtra("phone",phone);
        setResult(RESULT_OK,intent);
    }

    @Override
    public void successMail(String mail) {
        AppConfig.getInstance().mUserInfo.setAccountEmail(mail);
        Intent intent = getIntent();
        intent.putExtra("mail",mail);
        setResult(RESULT_OK,intent);
    }

    /**
     * The 01 methods drive the first get-code button and the 02 methods drive the second one.
     */
    @Override
    public void countDownTimer01(String text) {
        mbtnGetCodeEdit.setText(text);
    }

    @Override
    public void countDownTimer02(String text) {
        mbtnGetCodeEdit02.setText(text);
    }

    @Override
    public void codeBtnEnable01(Boolean enabled) {
        mbtnGetCodeEdit.setEnabled(enabled);
    }

    @Override
    public void codeBtnEnable02(Boolean enabled) {
        mbtnGetCodeEdit02.setEnabled(enabled);
    }

    @Override
    public void setEditmaxLength(int maxLength) {
        // Only the first field is limited here; the second field's limit is set in setEditPwd.
        mClearEditText.maxLength(maxLength);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void onRequstStart(int what) {
        // A loading dialog opens at each request start; both onRequstFinish and onRequstFailed
        // dismiss it.
        LoadingDialog.newInstance(this).show();
    }

    @Override
    public void onRequstFinish(int what) {
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        // Passes the request's what code together with the body string, so the presenter can tell
        // which request finished.
        mEditPresenter.getRequstSucceed(what, response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        // Dismisses the dialog here as well as in onRequstFinish.
        showToast(message);
        LoadingDialog.dimss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below for Umeng page statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
