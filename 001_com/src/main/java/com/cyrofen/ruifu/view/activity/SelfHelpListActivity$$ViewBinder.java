/*
 * Binds SelfHelpListActivity's header title, header right area, list view and empty-data panel by
 * id, casting each view to its field's type. Clicks on the left header image go through a
 * debounced listener to the target's OnClick. unbind clears the four fields that bind set and
 * leaves the listener in place. The target's layout must already be set, since every id is
 * required.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class SelfHelpListActivity$$ViewBinder<T extends SelfHelpListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = (TextView) finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = (RelativeLayout) finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.rv_self_list, "field 'mRecyclerView'");
    target.mRecyclerView = (XRecyclerView) finder.castView(view, R.id.rv_self_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = (LinearLayout) finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
    // This id has no field; it is bound only so its click reaches OnClick.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    // Debouncing drops a second click that arrives before the first has been dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * This clears only what bind assigned; the header image was never stored.
   */
  @Override
  public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
  }
}
