/*
 * Looks up four required views by id, casts each to the type of its field and assigns it to the
 * target activity. It then hooks the left header image to the activity's OnClick through a
 * debouncing listener. unbind sets the same four fields back to null.
 */
package com.cyrofen.ruifu.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class AuthenticationListActivity$$ViewBinder<T extends AuthenticationListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // inflated layout, so every id here must exist in the layout the activity set before binding.
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = (TextView) finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = (RelativeLayout) finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.rv_authentication_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.rv_authentication_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = (LinearLayout) finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    // The debouncing wrapper drops a second tap delivered before its reset runs, so a quick double
    // tap on the back image reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener stays attached to the header image
    // view.
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
  }
}
