/*
 * Connects QuestionStateListAdapter.MyViewHolder to the name and state TextViews of its row. bind
 * looks each one up by ID and stores it, and unbind clears both fields.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

// Generated code from Butter Knife. Do not modify!
public class QuestionStateListAdapter$MyViewHolder$$ViewBinder<T extends QuestionStateListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup fails, naming the field, if the row has no view with this ID.
    view = finder.findRequiredView(source, R.id.tv_common_name, "field 'tvCommonName'");
    target.tvCommonName = finder.castView(view, R.id.tv_common_name, "field 'tvCommonName'");
    view = finder.findRequiredView(source, R.id.tv_common_state, "field 'tvCommonState'");
    target.tvCommonState = finder.castView(view, R.id.tv_common_state, "field 'tvCommonState'");
  }

  @Override public void unbind(T target) {
    target.tvCommonName = null;
    target.tvCommonState = null;
  }
}
