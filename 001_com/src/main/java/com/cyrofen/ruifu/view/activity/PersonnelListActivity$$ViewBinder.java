/*
 * Connects PersonnelListActivity's four view fields to views found in its layout by id. It also
 * sends clicks on the left header image to the activity's OnClick through a debouncing listener,
 * and unbind clears those fields again.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class PersonnelListActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.PersonnelListActivity>
    implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup uses findRequiredView, so a layout that lacks one of these ids fails at bind
    // time rather than later through a null field. The quoted string names the field in that
    // error.
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.rv_personnel_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_personnel_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the four fields are cleared; the click listener stays set on the header image view.
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
  }
}
