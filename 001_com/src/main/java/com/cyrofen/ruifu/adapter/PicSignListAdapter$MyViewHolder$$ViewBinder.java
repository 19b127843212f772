/*
 * Fills the image and name fields of a PicSignListAdapter row holder from a row view and clears
 * them again. bind finds each id in source, failing if it is absent, and casts the view to the
 * field's type; unbind sets both fields to null.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class PicSignListAdapter$MyViewHolder$$ViewBinder<T extends PicSignListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_common, "field 'imgCommon'");
    target.imgCommon = finder.castView(view, R.id.img_common, "field 'imgCommon'");
    view = finder.findRequiredView(source, R.id.tv_common, "field 'tvCommonName'");
    target.tvCommonName = finder.castView(view, R.id.tv_common, "field 'tvCommonName'");
  }

  @Override public void unbind(T target) {
    target.imgCommon = null;
    target.tvCommonName = null;
  }
}
