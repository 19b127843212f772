/*
 * Connects the forgot-password layout to its activity. bind looks up each view by id in source and
 * casts it into the matching field of target. It also attaches click listeners to the get-code
 * button, the header's left image and the submit button, and all three forward to the target's
 * single OnClick. unbind clears the seven fields so the activity holds no views afterwards, but it
 * leaves the listeners on their views.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class ForgetPasswordActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.ForgetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not found in source, so
    // every id bound here must exist in the layout passed in.
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    // The get-code button is both kept in a field and given a listener, which is why its lookup
    // description names both.
    view = finder.findRequiredView(source, R.id.btn_getcode_forget_password, "field 'mbtnGetcodeForgetPassword' and method 'OnClick'");
    target.mbtnGetcodeForgetPassword = finder.castView(view, R.id.btn_getcode_forget_password, "field 'mbtnGetcodeForgetPassword'");
    // DebouncingOnClickListener ignores a click that arrives while another bound click is still
    // being handled, so a fast double tap does not call OnClick twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
       target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ed_phone_forget_password, "field 'medPhoneForgetPassword'");
    target.medPhoneForgetPassword = finder.castView(view, R.id.ed_phone_forget_password, "field 'medPhoneForgetPassword'");
    view = finder.findRequiredView(source, R.id.ed_newpassword_forget_password, "field 'medNewpasswordForgetPassword'");
    target.medNewpasswordForgetPassword = finder.castView(view, R.id.ed_newpassword_forget_password, "field 'medNewpasswordForgetPassword'");
    view = finder.findRequiredView(source, R.id.ed_newpassword2_forget_password, "field 'medNewpasswordForgetPassword2'");
    target.medNewpasswordForgetPassword2 = finder.castView(view, R.id.ed_newpassword2_forget_password, "field 'medNewpasswordForgetPassword2'");
    view = finder.findRequiredView(source, R.id.ed_verification_code_forget_password, "field 'medVerificationCodeForgetPassword'");
    target.medVerificationCodeForgetPassword = finder.castView(view, R.id.ed_verification_code_forget_password, "field 'medVerificationCodeForgetPassword'");
    // The header's left image and the submit button are only wired for clicks and stored in no
    // field, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_forget_password, "method 'OnClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mbtnGetcodeForgetPassword = null;
    target.medPhoneForgetPassword = null;
    target.medNewpasswordForgetPassword = null;
    target.medNewpasswordForgetPassword2 = null;
    target.medVerificationCodeForgetPassword = null;
  }
}
