/*
 * Binds PicSignActivity's five view fields by id: the title, the zoomable photo, the address text,
 * the right header ripple layout and the address loading image. It attaches a debouncing click
 * listener to each of three views (the left header image, the right header text and the right
 * header container), and all three call the activity's single OnClick. unbind clears the five
 * fields only.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class PicSignActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.PicSignActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every findRequiredView throws at bind time when the layout lacks the id, so all eight
    // looked-up views must exist in the bound layout. castView likewise checks each field's type.
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.photo_picSign, "field 'mimgPicSign'");
    target.mimgPicSign = finder.castView(view, R.id.photo_picSign, "field 'mimgPicSign'");
    view = finder.findRequiredView(source, R.id.tv_picSign_address, "field 'mtvPicSignAddress'");
    target.mtvPicSignAddress = finder.castView(view, R.id.tv_picSign_address, "field 'mtvPicSignAddress'");
    view = finder.findRequiredView(source, R.id.mr_tv_right_head, "field 'mMrtvHead'");
    target.mMrtvHead = finder.castView(view, R.id.mr_tv_right_head, "field 'mMrtvHead'");
    view = finder.findRequiredView(source, R.id.img_loading_picSign_address, "field 'mimgLoadingPicSignAddress'");
    target.mimgLoadingPicSignAddress = finder.castView(view, R.id.img_loading_picSign_address, "field 'mimgLoadingPicSignAddress'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
    // tv_right_head and rl_right_head are looked up only for their listeners, so no field holds
    // them. OnClick receives the clicked view, which is how the three click sources can be told
    // apart.
    view = finder.findRequiredView(source, R.id.tv_right_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_right_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mimgPicSign = null;
    target.mtvPicSignAddress = null;
    target.mMrtvHead = null;
    target.mimgLoadingPicSignAddress = null;
  }
}
