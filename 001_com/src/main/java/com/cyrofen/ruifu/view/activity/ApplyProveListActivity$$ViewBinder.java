/*
 * Wires an ApplyProveListActivity to its views: bind looks up four views by id, casts each into
 * the matching target field, and gives the back button a debounced click listener that calls the
 * target's OnClick; unbind clears those four fields.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class ApplyProveListActivity$$ViewBinder<T extends ApplyProveListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its message when the id is absent from
    // source, so every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.rv_applyprove_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_applyprove_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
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
    // Only the field references are cleared; the click listener set in bind stays on its view.
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
  }
}
