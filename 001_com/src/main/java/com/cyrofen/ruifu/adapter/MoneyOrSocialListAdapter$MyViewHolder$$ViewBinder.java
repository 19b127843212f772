/*
 * Fills the name and state text fields of a MoneyOrSocialListAdapter row holder from a row view
 * and clears them again. bind finds each id in source, failing if it is absent, and casts the view
 * to TextView; unbind sets both fields to null.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class MoneyOrSocialListAdapter$MyViewHolder$$ViewBinder<T extends MoneyOrSocialListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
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
