/*
 * Fills the title and content text fields and the image field of a PersonnelListAdapter row holder
 * from a row view and clears them again. bind finds each id in source, failing if it is absent,
 * and casts the view to the field's type; unbind sets all three fields to null.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class PersonnelListAdapter$MyViewHolder$$ViewBinder<T extends PersonnelListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_personnel, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title_personnel, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content_personnel, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content_personnel, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.img_personnel, "field 'img'");
    target.img = finder.castView(view, R.id.img_personnel, "field 'img'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvContent = null;
    target.img = null;
  }
}
