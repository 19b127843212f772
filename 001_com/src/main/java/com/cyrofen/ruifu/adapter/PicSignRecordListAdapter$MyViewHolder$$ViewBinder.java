/*
 * Connects PicSignRecordListAdapter.MyViewHolder to its row views. bind finds the two TextViews,
 * the ImageView, the RelativeLayout and the upload ImageButton by ID and casts each into the
 * holder field of the same type, and unbind sets all five fields back to null.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

// Generated code from Butter Knife. Do not modify!
public class PicSignRecordListAdapter$MyViewHolder$$ViewBinder<T extends PicSignRecordListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails, naming the field in its message, if the inflated row has no view with
    // that ID.
    view = finder.findRequiredView(source, R.id.tv_date_item_sign_record, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_date_item_sign_record, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_date_item_name_sign_record, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_date_item_name_sign_record, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.img_pic_item_sign_record, "field 'img'");
    target.img = finder.castView(view, R.id.img_pic_item_sign_record, "field 'img'");
    view = finder.findRequiredView(source, R.id.rl_item_sign_record, "field 'rl'");
    target.rl = finder.castView(view, R.id.rl_item_sign_record, "field 'rl'");
    // castView also fails when the view found is not of the field's type, here an ImageButton.
    view = finder.findRequiredView(source, R.id.imgbtn_upload, "field 'mImageButton'");
    target.mImageButton = finder.castView(view, R.id.imgbtn_upload, "field 'mImageButton'");
  }

  @Override public void unbind(T target) {
    target.tvTime = null;
    target.tvName = null;
    target.img = null;
    target.rl = null;
    target.mImageButton = null;
  }
}
