/*
 * Attaches a project row's text view and image view to MyViewHolder fields. bind finds each id in
 * source, casts it to the field type and stores it, and fails with the quoted field description
 * when an id is missing. unbind nulls both fields to release the views.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class CorrelationProveStateListAdapter$MyViewHolder$$ViewBinder<T extends CorrelationProveStateListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_common, "field 'tvCommonName'");
    target.tvCommonName = finder.castView(view, R.id.tv_common, "field 'tvCommonName'");
    view = finder.findRequiredView(source, R.id.img_common, "field 'imgCommon'");
    target.imgCommon = finder.castView(view, R.id.img_common, "field 'imgCommon'");
  }

  @Override public void unbind(T target) {
    target.tvCommonName = null;
    target.imgCommon = null;
  }
}
