/*
 * Binds the login screen's views to its fields: two edit fields, two shimmer hint labels and the
 * login panel are found by id and cast into their fields. The login panel and four other views get
 * debounced click listeners. Each listener forwards the clicked view to the same OnClick method.
 * unbind clears the five fields and leaves listeners on the views.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_input_ed_name, "field 'medLoginName'");
    target.medLoginName = finder.castView(view, R.id.txt_input_ed_name, "field 'medLoginName'");
    view = finder.findRequiredView(source, R.id.txt_input_ed_pwd, "field 'medLoginPwd'");
    target.medLoginPwd = finder.castView(view, R.id.txt_input_ed_pwd, "field 'medLoginPwd'");
    view = finder.findRequiredView(source, R.id.shimmer_tv_name, "field 'mShName'");
    target.mShName = finder.castView(view, R.id.shimmer_tv_name, "field 'mShName'");
    view = finder.findRequiredView(source, R.id.shimmer_tv_pwd, "field 'mShPwd'");
    target.mShPwd = finder.castView(view, R.id.shimmer_tv_pwd, "field 'mShPwd'");
    // One lookup serves both the field and the click target, so the description names both for the
    // missing-view error.
    view = finder.findRequiredView(source, R.id.rl_login, "field 'mRelativeLayout' and method 'OnClick'");
    target.mRelativeLayout = finder.castView(view, R.id.rl_login, "field 'mRelativeLayout'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // This and the next three views are looked up only to attach listeners; no field keeps them.
    view = finder.findRequiredView(source, R.id.btn_user_login, "method 'OnClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
        view = finder.findRequiredView(source, R.id.tv_register_login, "method 'OnClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forgetpwd_login, "method 'OnClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_new_guide, "method 'OnClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Only the five fields are nulled; the views set up for listeners alone keep their listeners.
   */
  @Override
  public void unbind(T target) {
    target.medLoginName = null;
    target.medLoginPwd = null;
    target.mShName = null;
    target.mShPwd = null;
    target.mRelativeLayout = null;
  }
}
