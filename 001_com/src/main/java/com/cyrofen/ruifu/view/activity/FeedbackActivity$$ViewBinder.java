/*
 * Binds FeedbackActivity's title, submit text, feedback box and ripple header into its fields and
 * routes clicks on the submit text and the left header image to its OnClick. Each lookup goes
 * through findRequiredView, so a missing id stops binding with an exception. unbind sets the four
 * fields back to null; the left image has no field and keeps its listener.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;

public class FeedbackActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    // Bound and listened to at once: the field lets init set the submit label, and the debouncing
    // listener passes only one of two rapid taps.
    view = finder.findRequiredView(source, R.id.tv_right_head, "field 'mtvRightHead' and method 'OnClick'");
    target.mtvRightHead = finder.castView(view, R.id.tv_right_head, "field 'mtvRightHead'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ed_feedback, "field 'medFeedBack'");
    target.medFeedBack = finder.castView(view, R.id.ed_feedback, "field 'medFeedBack'");
    view = finder.findRequiredView(source, R.id.mr_tv_right_head, "field 'mMrtvHead'");
    target.mMrtvHead = finder.castView(view, R.id.mr_tv_right_head, "field 'mMrtvHead'");
    // Listener only; the back image needs no field.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mtvRightHead = null;
    target.medFeedBack = null;
    target.mMrtvHead = null;
  }
}
