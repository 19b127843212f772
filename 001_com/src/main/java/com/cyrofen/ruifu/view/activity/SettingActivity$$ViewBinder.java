/*
 * Connects SettingActivity's layout views to its fields and sends clicks on six views to its
 * single OnClick method. bind looks each id up in source through the finder, casts the view to the
 * field's type and assigns it. A missing id or a wrong view type makes binding fail, and the
 * quoted field or method name appears in the message. unbind clears the four view fields that bind
 * set.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class SettingActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.SettingActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each found view in turn and is reused for every lookup below.
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.tv_cache_setting, "field 'mtvCache'");
    target.mtvCache = finder.castView(view, R.id.tv_cache_setting, "field 'mtvCache'");
    view = finder.findRequiredView(source, R.id.tv_update_setting, "field 'mtvAppVersion'");
    target.mtvAppVersion = finder.castView(view, R.id.tv_update_setting, "field 'mtvAppVersion'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    // The debouncing listener drops a repeat click that arrives before clicks are enabled again,
    // so a fast double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six listeners call the same method with the clicked view, so OnClick has to tell the
        // views apart by their ids.
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_password_setting, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_cache_setting, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_update_setting, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback_setting, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about_setting, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners set in bind stay on their views.
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mtvCache = null;
    target.mtvAppVersion = null;
  }
}
