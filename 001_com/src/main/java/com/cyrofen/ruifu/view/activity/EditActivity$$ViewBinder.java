/*
 * Wires the views of an EditActivity's inflated layout into the activity's fields and routes
 * clicks on four of them to its single OnClick method. bind looks each id up in source through the
 * finder, casts it to the field's type and stores it on target. The quoted strings only describe
 * each binding for error messages. Three ids get both a field and a listener, while
 * mr_img_left_head gets a listener only. unbind reverses the field assignments by setting all
 * sixteen fields back to null.
 */
package com.cyrofen.ruifu.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.widget.ClearEditText;

public class EditActivity$$ViewBinder<T extends com.cyrofen.ruifu.view.activity.EditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception carrying this description when the id is absent, so
    // every id bound here must exist in the layout the target inflated; none of these bindings is
    // optional.
    view = finder.findRequiredView(source, R.id.tv_right_head, "field 'mtvRightHead' and method 'OnClick'");
    target.mtvRightHead = finder.castView(view, R.id.tv_right_head, "field 'mtvRightHead'");
    // The listener goes on the same view just bound; DebouncingOnClickListener drops a click that
    // arrives before the previous click's reset has run, so a fast double tap on the save text
    // reaches OnClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // Every listener in this method forwards to the same OnClick, so the receiver can only
        // tell the source apart by this view argument.
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
    target.mtvTitleHead = finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
    view = finder.findRequiredView(source, R.id.rl_right_head, "field 'mrlRightHead'");
    target.mrlRightHead = finder.castView(view, R.id.rl_right_head, "field 'mrlRightHead'");
    view = finder.findRequiredView(source, R.id.mr_tv_right_head, "field 'mMrtvHead'");
    target.mMrtvHead = finder.castView(view, R.id.mr_tv_right_head, "field 'mMrtvHead'");
    view = finder.findRequiredView(source, R.id.ed_edit, "field 'mClearEditText'");
    target.mClearEditText = finder.castView(view, R.id.ed_edit, "field 'mClearEditText'");
    view = finder.findRequiredView(source, R.id.ed_edit02, "field 'mClearEditText02'");
    target.mClearEditText02 = finder.castView(view, R.id.ed_edit02, "field 'mClearEditText02'");
    view = finder.findRequiredView(source, R.id.ed_pwd, "field 'mEditPwd'");
    target.mEditPwd = finder.castView(view, R.id.ed_pwd, "field 'mEditPwd'");
    view = finder.findRequiredView(source, R.id.ll_ed, "field 'mLinearLayoutEdit'");
    target.mLinearLayoutEdit = finder.castView(view, R.id.ll_ed, "field 'mLinearLayoutEdit'");
    view = finder.findRequiredView(source, R.id.ll_ed02, "field 'mLinearLayoutEdit02'");
    target.mLinearLayoutEdit02 = finder.castView(view, R.id.ll_ed02, "field 'mLinearLayoutEdit02'");
    view = finder.findRequiredView(source, R.id.ll_code, "field 'mLinearLayoutCode'");
    target.mLinearLayoutCode = finder.castView(view, R.id.ll_code, "field 'mLinearLayoutCode'");
    view = finder.findRequiredView(source, R.id.ll_code02, "field 'mLinearLayoutCode02'");
    target.mLinearLayoutCode02 = finder.castView(view, R.id.ll_code02, "field 'mLinearLayoutCode02'");
    view = finder.findRequiredView(source, R.id.ll_edpwd, "field 'mLinearQPwd'");
    target.mLinearQPwd = finder.castView(view, R.id.ll_edpwd, "field 'mLinearQPwd'");
    view = finder.findRequiredView(source, R.id.ed_verification_code_edit, "field 'mCodeEditText'");
    target.mCodeEditText = finder.castView(view, R.id.ed_verification_code_edit, "field 'mCodeEditText'");
    view = finder.findRequiredView(source, R.id.ed_verification_code_edit02, "field 'mCodeEditText02'");
    target.mCodeEditText02 = finder.castView(view, R.id.ed_verification_code_edit02, "field 'mCodeEditText02'");
    // The two get-code buttons are both fields and click sources: the field lets the activity
    // change their text and enabled state, and the listener sends taps to OnClick.
    view = finder.findRequiredView(source, R.id.btn_getcode_edit, "field 'mbtnGetCodeEdit' and method 'OnClick'");
    target.mbtnGetCodeEdit = finder.castView(view, R.id.btn_getcode_edit, "field 'mbtnGetCodeEdit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_getcode_edit02, "field 'mbtnGetCodeEdit02' and method 'OnClick'");
    target.mbtnGetCodeEdit02 = finder.castView(view, R.id.btn_getcode_edit02, "field 'mbtnGetCodeEdit02'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    // The left header image is looked up only to attach a listener; with no field stored, unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.mr_img_left_head, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
  }

  /**
   * Only field references are cleared; the listeners set in bind stay on their views, and any
   * activity method reading these fields afterwards gets null.
   */
  @Override public void unbind(T target) {
    target.mtvRightHead = null;
    target.mtvTitleHead = null;
    target.mrlRightHead = null;
    target.mMrtvHead = null;
    target.mClearEditText = null;
    target.mClearEditText02 = null;
    target.mEditPwd = null;
    target.mLinearLayoutEdit = null;
    target.mLinearLayoutEdit02 = null;
    target.mLinearLayoutCode = null;
    target.mLinearLayoutCode02 = null;
    target.mLinearQPwd = null;
    target.mCodeEditText = null;
    target.mCodeEditText02 = null;
    target.mbtnGetCodeEdit = null;
    target.mbtnGetCodeEdit02 = null;
  }
}
