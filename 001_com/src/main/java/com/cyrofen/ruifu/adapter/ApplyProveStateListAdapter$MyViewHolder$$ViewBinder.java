/*
 * Attaches a state row's two text views to MyViewHolder fields. bind finds each id in source,
 * casts it and stores it, and fails with the quoted field description if an id is missing. unbind
 * nulls both fields to release the views.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class ApplyProveStateListAdapter$MyViewHolder$$ViewBinder<T extends ApplyProveStateListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
