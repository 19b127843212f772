/*
 * Binds the views of a UserMoneyOrSocialActivity to its fields, routes one click to it, and clears
 * those fields again on unbind. bind looks up each view by resource id in the source, throwing if
 * the id is not found, then casts it to the field's type and stores it on the target. unbind nulls
 * the same seven fields, so the target keeps no view references after teardown.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrofen.ruifu.R;

public class UserMoneyOrSocialActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.UserMoneyOrSocialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.tv_user_nick_money_or_social, "field 'mtvUserNick'");
    target.mtvUserNick = finder.castView(view, R.id.tv_user_nick_money_or_social, "field 'mtvUserNick'");
    view = finder.findRequiredView(source, R.id.tv_user_month_money, "field 'mtv_userMonthMoney'");
    target.mtv_userMonthMoney = finder.castView(view, R.id.tv_user_month_money, "field 'mtv_userMonthMoney'");
    view = finder.findRequiredView(source, R.id.rv_money_or_social, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_money_or_social, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_null_data, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.ll_null_data, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.img_user_heard_money_or_social, "field 'mimgUserHeard'");
    target.mimgUserHeard = finder.castView(view, R.id.img_user_heard_money_or_social, "field 'mimgUserHeard'");
    // The left header image is not kept in a field. Only its click is forwarded to target.OnClick,
    // through a debouncing listener that drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fields set in bind. The click listener stays attached to its view.
   */
  @Override public void unbind(T target) {
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mtvUserNick = null;
    target.mtv_userMonthMoney = null;
    target.mRecyclerView = null;
    target.mLinearLayout = null;
    target.mimgUserHeard = null;
  }
}
