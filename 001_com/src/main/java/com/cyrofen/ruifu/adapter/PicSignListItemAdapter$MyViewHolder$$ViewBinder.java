/*
 * Connects PicSignListItemAdapter.MyViewHolder to its row views. bind looks up each of the three
 * TextViews by ID in the row and stores it in the matching holder field, and unbind clears those
 * fields again.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

// Generated code from Butter Knife. Do not modify!
public class PicSignListItemAdapter$MyViewHolder$$ViewBinder<T extends PicSignListItemAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the field description, if the row layout lacks this ID, so
    // the layout and the holder must stay in step.
    view = finder.findRequiredView(source, R.id.tv_common_name, "field 'tvCommonName'");
    target.tvCommonName = finder.castView(view, R.id.tv_common_name, "field 'tvCommonName'");
    view = finder.findRequiredView(source, R.id.tv_common_state, "field 'tvCommonState'");
    target.tvCommonState = finder.castView(view, R.id.tv_common_state, "field 'tvCommonState'");
    view = finder.findRequiredView(source, R.id.tv_common_time, "field 'tvCommonTime'");
    target.tvCommonTime = finder.castView(view, R.id.tv_common_time, "field 'tvCommonTime'");
  }

  @Override public void unbind(T target) {
    target.tvCommonName = null;
    target.tvCommonState = null;
    target.tvCommonTime = null;
  }
}
