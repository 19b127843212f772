/*
 * Connects the learning-post list layout to its activity. bind casts the header title, the
 * header's right area, the empty-data layout and the list view into the target's fields. It sends
 * clicks on the header's left image to the target's OnClick through a debouncing listener. unbind
 * nulls those four fields but leaves the click listener in place, and a view id missing from
 * source fails its lookup with the quoted description.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class LearningPostItemListActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.LearningPostItemListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.rv_learning_post_item_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_learning_post_item_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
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
    target.mLinearLayout = null;
    target.mRecyclerView = null;
  }
}
