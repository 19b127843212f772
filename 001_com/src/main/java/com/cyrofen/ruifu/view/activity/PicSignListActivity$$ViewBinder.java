/*
 * Looks up PicSignListActivity's right-header text, title, right-header layout, list and
 * empty-data layout by id and stores each in its field. The right-header text and the left header
 * image each get a debounced listener, and both listeners call the same OnClick method. Unbind
 * clears the five fields.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class PicSignListActivity$$ViewBinder<T extends PicSignListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The right-header text is both stored in a field and made clickable, so its lookup
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.tv_right_head, "field 'mtvRightHead' and method 'OnClick'");
    target.mtvRightHead = finder.castView(view, R.id.tv_right_head, "field 'mtvRightHead'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.rv_pic_sign_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_pic_sign_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
    // Both listeners pass on the clicked view, so OnClick receives it and can tell the two header
    // controls apart.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
  }

  /**
   * The left header image was never stored, so only five fields are cleared.
   */
  @Override public void unbind(T target) {
    target.mtvRightHead = null;
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
  }
}
