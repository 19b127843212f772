/*
 * Binds PhotoActivity's six view fields by id: the title text, the right header container, the
 * photo pager and the three caption texts. It also forwards clicks on the left header image to the
 * activity's OnClick through a debouncing listener. unbind nulls the six fields but leaves the
 * click listener in place.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class PhotoActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.PhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if an id is absent from the layout, and castView fails
    // if the view's type does not match the field. The quoted string names the field in either
    // error.
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.vp_photo, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.vp_photo, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tv_photo_address, "field 'mtvPhototAddress'");
    target.mtvPhototAddress = finder.castView(view, R.id.tv_photo_address, "field 'mtvPhototAddress'");
    view = finder.findRequiredView(source, R.id.tv_photo_name, "field 'mtvPhotoName'");
    target.mtvPhotoName = finder.castView(view, R.id.tv_photo_name, "field 'mtvPhotoName'");
    view = finder.findRequiredView(source, R.id.tv_photo_time, "field 'mtvPhotoTime'");
    target.mtvPhotoTime = finder.castView(view, R.id.tv_photo_time, "field 'mtvPhotoTime'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mViewPager = null;
    target.mtvPhototAddress = null;
    target.mtvPhotoName = null;
    target.mtvPhotoTime = null;
  }
}
