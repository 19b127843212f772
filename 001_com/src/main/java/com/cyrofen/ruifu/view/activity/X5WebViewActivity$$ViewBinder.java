/*
 * Binds the views and click handlers of X5WebViewActivity from a layout root. bind() looks up each
 * view by id through the Finder, casts it into the matching field of the target, and sends clicks
 * on the back, forward, left-header and refresh views to target.OnClick. unbind() clears the
 * fields again. bind must run before the activity reads any of these fields, which
 * X5WebViewActivity.onCreate ensures by calling ButterKnife.bind before init().
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;
import com.tencent.smtt.sdk.WebView;

public class X5WebViewActivity$$ViewBinder<T extends X5WebViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout without one of these ids fails here with the
   * quoted field description rather than leaving a null field. The view variable is reused for
   * every lookup, so each listener is attached to the view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.owv, "field 'mProgressWebView'");
    target.mProgressWebView = finder.castView(view, R.id.owv, "field 'mProgressWebView'");
    view = finder.findRequiredView(source, R.id.pb, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.pb, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'OnClick'");
    target.mImgBack = finder.castView(view, R.id.img_back, "field 'mImgBack'");
    // DebouncingOnClickListener drops a second tap that arrives before the first has been handled,
    // so a fast double tap on back or forward reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_go, "field 'mImgGo' and method 'OnClick'");
    target.mImgGo = finder.castView(view, R.id.img_go, "field 'mImgGo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_web_setting, "field 'mllSetting'");
    target.mllSetting = finder.castView(view, R.id.ll_web_setting, "field 'mllSetting'");
    // The left header image and refresh button get only a click listener and no field, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_refresh, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Clears only the seven fields set in bind, so the activity holds no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mProgressWebView = null;
    target.mProgressBar = null;
    target.mImgBack = null;
    target.mImgGo = null;
    target.mllSetting = null;
  }
}
