/*
 * Assigns five required views to the activity's fields and sends taps on both the right header
 * text and the left header image to the same OnClick method. unbind sets the five fields back to
 * null.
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

public class CorrelationProveListActivity$$ViewBinder<T extends CorrelationProveListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = (TextView) finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = (RelativeLayout) finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    // A single lookup serves both the field and the click binding, so the description names both,
    // and the listener below attaches to the same view object.
    view = finder.findRequiredView(source, R.id.tv_right_head, "field 'mtvRightHead' and method 'OnClick'");
    target.mtvRightHead = (TextView) finder.castView(view, R.id.tv_right_head, "field 'mtvRightHead'");
    // Both listeners in this binder call the same OnClick, so the code that receives the click
    // must tell the sources apart by the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_correlation_prove_list, "field 'mRecyclerView'");
    // The layout element for this id must be an XRecyclerView or a subclass of it; otherwise
    // castView fails and names the field.
    target.mRecyclerView = (XRecyclerView) finder.castView(view, R.id.rv_correlation_prove_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = (LinearLayout) finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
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
    // Only the field references are cleared; the listeners on the two clickable views stay
    // attached.
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mtvRightHead = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
  }
}
