/*
 * Feedback screen where the header's right text acts as a submit action. FeedbackPresenter is
 * built with this activity as its view and with the base class's NoHttp manager, and it receives
 * both header clicks. The presenter reads the text through getFeed and gets the response body
 * through getRequstSucceed. A loading dialog with a submitting message is shown while a request
 * runs and is dismissed on finish and on failure.
 */
package com.cyrofen.ruifu.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.presenter.FeedbackPresenter;
import com.cyrofen.ruifu.view.IFeedbackView;
import com.cyrofen.ruifu.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import qiu.niorgai.StatusBarCompat;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements IFeedbackView {

    @Bind(R.id.tv_right_head)
    TextView mtvRightHead;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.mr_tv_right_head)
    MaterialRippleLayout mMrtvHead;
    @Bind(R.id.ed_feedback)
    EditText medFeedBack;//反馈内容

    private FeedbackPresenter mFeedbackPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // Binding must come after setContentView and before init, which sets texts on the bound
        // views.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mtvTitleHead.setText(R.string.title_feedback);
        mMrtvHead.setVisibility(View.VISIBLE);
        mtvRightHead.setText(R.string.feedback_commit);
        mFeedbackPresenter = new FeedbackPresenter(this, this, mNoHttpManage);
    }

    @OnClick({R.id.mr_img_left_head, R.id.tv_right_head})
    void OnClick(View v) {
        mFeedbackPresenter.OnClickListener(v);
    }

    @Override
    public void gotofinish() {
        super.gotofinish();
    }

    @Override
    public String getFeed() {
        // Trimmed, so a box holding only spaces yields an empty string.
        return medFeedBack.getText().toString().trim();
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void onRequstStart(int what) {
        // Unlike EditActivity, this dialog carries a message telling the user the submission is in
        // progress.
        LoadingDialog.newInstance(this,"正在提交，请稍后...").show();
    }

    @Override
    public void onRequstFinish(int what) {
        LoadingDialog.dimss();
    }

    @Override
    public void onRequstSucceed(int what, Response<String> response) {
        mFeedbackPresenter.getRequstSucceed(what,response.get());
    }

    @Override
    public void onRequstFailed(int what, String message) {
        // The dialog is dismissed on failure too, matching onRequstFinish.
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
