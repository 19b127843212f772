/*
 * Wires an AuthenticationEtailsActivity to its views: bind fills four target fields by id and
 * gives two views, the right-hand title text and the back button, debounced click listeners that
 * both call the same OnClick with the clicked view; unbind clears the four fields.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class AuthenticationEtailsActivity$$ViewBinder<T extends AuthenticationEtailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    // The right-hand text is both a bound field and a click source, so one lookup serves both and
    // its description names both.
    view = finder.findRequiredView(source, R.id.tv_right_head, "field 'mtvRightHead' and method 'OnClick'");
    target.mtvRightHead = finder.castView(view, R.id.tv_right_head, "field 'mtvRightHead'");
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // does not run OnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.img_authentication, "field 'mImgAuthenticaiton'");
    target.mImgAuthenticaiton = finder.castView(view, R.id.img_authentication, "field 'mImgAuthenticaiton'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mtvRightHead = null;
    target.mrlRightHead = null;
    target.mImgAuthenticaiton = null;
  }
}
