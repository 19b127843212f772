/*
 * Connects SelfListAdapter.MyViewHolder to its row. bind finds the TextView, ImageView and
 * RelativeLayout by ID and casts each into its holder field, and unbind nulls all three fields.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

// Generated code from Butter Knife. Do not modify!
public class SelfListAdapter$MyViewHolder$$ViewBinder<T extends SelfListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails, naming the field, if the item layout lacks the ID, and castView fails if
    // the view has another type.
    view = finder.findRequiredView(source, R.id.tv_common, "field 'tv'");
    target.tv = finder.castView(view, R.id.tv_common, "field 'tv'");
    view = finder.findRequiredView(source, R.id.img_common, "field 'img'");
    target.img = finder.castView(view, R.id.img_common, "field 'img'");
    view = finder.findRequiredView(source, R.id.rl_common_item, "field 'rl'");
    target.rl = finder.castView(view, R.id.rl_common_item, "field 'rl'");
  }

  @Override public void unbind(T target) {
    target.tv = null;
    target.img = null;
    target.rl = null;
  }
}
