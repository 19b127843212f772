/*
 * Connects UserCodeActivity's five views to its fields and routes clicks on the left header image
 * to OnClick. Each lookup makes binding fail if the id is missing or the view does not match the
 * field type, and the quoted field name appears in the message. unbind clears the same five
 * fields.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserCodeActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.UserCodeActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.img_user_heard_code, "field 'mimgUserHeard'");
    // The view is cast to CircleImageView to match the field's type.
    target.mimgUserHeard = finder.castView(view, R.id.img_user_heard_code, "field 'mimgUserHeard'");
    view = finder.findRequiredView(source, R.id.tv_user_nick_code, "field 'mtvUserNick'");
    target.mtvUserNick = finder.castView(view, R.id.tv_user_nick_code, "field 'mtvUserNick'");
    view = finder.findRequiredView(source, R.id.img_code, "field 'mimgCode'");
    target.mimgCode = finder.castView(view, R.id.img_code, "field 'mimgCode'");
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    // The listener is debounced, so a quick double tap on the back image calls OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mimgUserHeard = null;
    target.mtvUserNick = null;
    target.mimgCode = null;
  }
}
