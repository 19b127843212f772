/*
 * Wires the register screen's views and clicks to a RegisterActivity. bind looks up each required
 * view by id, casts it to the field's declared type and stores it on the target. It also attaches
 * debounced click listeners to the code button, the left header image and the register button, and
 * all three go into the target's single OnClick(View). unbind clears only the eight fields and
 * leaves the listeners on the views. bind needs the target's layout to be set already, because
 * findRequiredView throws when an id is not found.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.widget.ClearEditText;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each step overwrites it before use.
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = (TextView) finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = (RelativeLayout) finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.ed_phone_register, "field 'medRegisterName'");
    target.medRegisterName = (ClearEditText) finder.castView(view, R.id.ed_phone_register, "field 'medRegisterName'");
    view = finder.findRequiredView(source, R.id.ed_verification_code_register, "field 'medRegisterCode'");
    target.medRegisterCode = (ClearEditText) finder.castView(view, R.id.ed_verification_code_register, "field 'medRegisterCode'");
    view = finder.findRequiredView(source, R.id.ed_idcard_register, "field 'medRegisterIdCard'");
    target.medRegisterIdCard = (ClearEditText) finder.castView(view, R.id.ed_idcard_register, "field 'medRegisterIdCard'");
    view = finder.findRequiredView(source, R.id.ed_pwd_register, "field 'medRegisterPwd'");
    target.medRegisterPwd = (ClearEditText) finder.castView(view, R.id.ed_pwd_register, "field 'medRegisterPwd'");
    view = finder.findRequiredView(source, R.id.ed_again_pwd_register, "field 'medRegisterAgainPwd'");
    target.medRegisterAgainPwd = (ClearEditText) finder.castView(view, R.id.ed_again_pwd_register, "field 'medRegisterAgainPwd'");
    // The description names both the field and the click method, so a failure for this id points
    // at both bindings.
    view = finder.findRequiredView(source, R.id.btn_getcode_register, "field 'mbtnGetCodeRegister' and method 'OnClick'");
    target.mbtnGetCodeRegister = (Button) finder.castView(view, R.id.btn_getcode_register, "field 'mbtnGetCodeRegister'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // dispatched, so a quick double tap calls OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // No field takes this view; it is bound only for its click, and OnClick tells it apart by the
    // View it receives.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_register, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * This nulls exactly the fields bind assigned; the click-only ids have no field to clear.
   */
  @Override
  public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.medRegisterName = null;
    target.medRegisterCode = null;
    target.medRegisterIdCard = null;
    target.medRegisterPwd = null;
    target.medRegisterAgainPwd = null;
    target.mbtnGetCodeRegister = null;
  }
}
