/*
 * Fills the four text fields of a MessageListAdapter row holder (title, content, read state and
 * time) from a row view and clears them again. bind looks up each id in source and casts the view
 * to TextView; unbind sets all four back to null, so the holder drops its view references.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class MessageListAdapter$MyViewHolder$$ViewBinder<T extends MessageListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field text names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.tv_title_message, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title_message, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content_message, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content_message, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_state_message, "field 'tvState'");
    target.tvState = finder.castView(view, R.id.tv_state_message, "field 'tvState'");
    view = finder.findRequiredView(source, R.id.tv_time_message, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time_message, "field 'tvTime'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvContent = null;
    target.tvState = null;
    target.tvTime = null;
  }
}
