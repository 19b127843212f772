/*
 * Connects a PersonalMessageActivity instance to its inflated layout. bind looks up ten views by
 * resource id and stores each, cast to the field's declared type, directly into the activity's
 * fields. It then attaches click listeners to six more ids, and every one of them forwards to the
 * activity's single OnClick method. Because the fields are assigned directly from this class in
 * the same package, neither they nor OnClick can be private. unbind clears only the ten view
 * fields, so it belongs after the views are no longer needed.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Generic over T so the same binder serves any subclass of the activity; ButterKnife finds it by
 * the target's class name and calls bind once per bind request.
 */
public class PersonalMessageActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.PersonalMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The reused local only holds the lookup result until castView assigns it. castView checks the
    // view against the field type, so binding a TextView field to a view of another type fails at
    // this point.
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.tv_user_nick_message, "field 'mtvUserNick'");
    target.mtvUserNick = finder.castView(view, R.id.tv_user_nick_message, "field 'mtvUserNick'");
    view = finder.findRequiredView(source, R.id.tv_user_phone_message, "field 'mtvUserPhone'");
    target.mtvUserPhone = finder.castView(view, R.id.tv_user_phone_message, "field 'mtvUserPhone'");
    view = finder.findRequiredView(source, R.id.tv_user_enterprise_message, "field 'mtvUserEnterprise'");
    target.mtvUserEnterprise = finder.castView(view, R.id.tv_user_enterprise_message, "field 'mtvUserEnterprise'");
    view = finder.findRequiredView(source, R.id.tv_user_mail_message, "field 'mtvUserMail'");
    target.mtvUserMail = finder.castView(view, R.id.tv_user_mail_message, "field 'mtvUserMail'");
    view = finder.findRequiredView(source, R.id.tv_user_jobnumber_message, "field 'mtvUserJobNum'");
    target.mtvUserJobNum = finder.castView(view, R.id.tv_user_jobnumber_message, "field 'mtvUserJobNum'");
    view = finder.findRequiredView(source, R.id.tv_user_true_name_message, "field 'mtvUserTrueName'");
    target.mtvUserTrueName = finder.castView(view, R.id.tv_user_true_name_message, "field 'mtvUserTrueName'");
    view = finder.findRequiredView(source, R.id.tv_user_nick_personal_message, "field 'mtvUserHeadNick'");
    target.mtvUserHeadNick = finder.castView(view, R.id.tv_user_nick_personal_message, "field 'mtvUserHeadNick'");
    view = finder.findRequiredView(source, R.id.img_user_heard_personal_message, "field 'mimgUserHeard'");
    target.mimgUserHeard = finder.castView(view, R.id.img_user_heard_personal_message, "field 'mimgUserHeard'");
    // From here on, ids are only wired for clicks and are not kept in fields. The debouncing
    // listener ignores a click that arrives while an earlier one is still pending, so a fast
    // double tap reaches OnClick once.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // The clicked view is passed through so that OnClick can tell the six ids apart by the
          // view's id.
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnOutLogin, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_user_mail_message, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_user_nick_message, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_user_phone_message, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_user_heard_personal_message, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.OnClick(p0);
        }
      });
  }

  /**
   * Listeners set in bind stay on their views; only the references the activity holds are cleared
   * here.
   */
  @Override
  public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mtvUserNick = null;
    target.mtvUserPhone = null;
    target.mtvUserEnterprise = null;
    target.mtvUserMail = null;
    target.mtvUserJobNum = null;
    target.mtvUserTrueName = null;
    target.mtvUserHeadNick = null;
    target.mimgUserHeard = null;
  }
}
