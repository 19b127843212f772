/*
 * Fills the three view fields of a LearningPostListAdapter row holder from a row view and clears
 * them again. bind looks up each id in source, casts the view to the field's type and stores it on
 * target; unbind sets the same three fields back to null.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

public class LearningPostListAdapter$MyViewHolder$$ViewBinder<T extends LearningPostListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field text names the field in
    // that failure.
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
