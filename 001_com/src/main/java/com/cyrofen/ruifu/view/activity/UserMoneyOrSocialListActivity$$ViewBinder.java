/*
 * Binds the views of a UserMoneyOrSocialListActivity to its fields, routes one click to it, and
 * clears those fields on unbind. Each view is found by resource id, throwing if it is absent, then
 * cast to the field's type and stored on the target.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class UserMoneyOrSocialListActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.UserMoneyOrSocialListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    // The cast fits the field's XRecyclerView type.
    view = finder.findRequiredView(source, R.id.rv_money_or_social_post_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_money_or_social_post_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
    // No field holds this view. Its click goes to target.OnClick through a debouncing listener
    // that drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Nulls the four fields set in bind. The click listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
  }
}
