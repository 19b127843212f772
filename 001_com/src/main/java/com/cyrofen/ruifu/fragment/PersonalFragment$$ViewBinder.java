/*
 * Binds views from PersonalFragment's layout into its fields and sends clicks on the right title
 * button to its OnClick method. bind runs once the view tree exists; unbind clears the same three
 * fields afterwards.
 */
package com.cyrofen.ruifu.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.widget.pulltozoom.PullToZoomScrollViewEx;

public class PersonalFragment$$ViewBinder<T extends PersonalFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, and castView
    // converts the view to the type of the target field.
    view = finder.findRequiredView(source, R.id.rl_title_head, "field 'mrlTitleHead'");
    target.mrlTitleHead = finder.castView(view, R.id.rl_title_head, "field 'mrlTitleHead'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "field 'mMrlImgLeftHead'");
    target.mMrlImgLeftHead = finder.castView(view, R.id.mr_img_left_head, "field 'mMrlImgLeftHead'");
    view = finder.findRequiredView(source, R.id.pull_personal, "field 'mPullToZoomScrollViewEx'");
    target.mPullToZoomScrollViewEx = finder.castView(view, R.id.pull_personal, "field 'mPullToZoomScrollViewEx'");
    view = finder.findRequiredView(source, R.id.imgbtn_right_head, "method 'OnClick'");
    // DebouncingOnClickListener lets a rapid double tap reach OnClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener set in bind stays on its view.
    target.mrlTitleHead = null;
    target.mMrlImgLeftHead = null;
    target.mPullToZoomScrollViewEx = null;
  }
}
