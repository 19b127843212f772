/*
 * Wires HomeFragment's views for ButterKnife. bind looks up six views in the inflated layout,
 * casts each to the type of its field and stores it. It then attaches click listeners to six more
 * views, and every one of them calls the fragment's OnClick. unbind releases only the field
 * references. bind has to run before the fragment uses those fields, which HomeFragment ensures by
 * calling ButterKnife.bind at the start of onCreateView.
 */
package com.cyrofen.ruifu.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.widget.AdGallery;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.ll_ad_circle, "field 'mllAdCircle'");
        target.mllAdCircle = (LinearLayout) finder.castView(view, R.id.ll_ad_circle, "field 'mllAdCircle'");
        view = (View) finder.findRequiredView(source, R.id.tv_title_head, "field 'mtvTitleHead'");
        target.mtvTitleHead = (TextView) finder.castView(view, R.id.tv_title_head, "field 'mtvTitleHead'");
        view = (View) finder.findRequiredView(source, R.id.gallery_ad_home, "field 'mAdGallery'");
        target.mAdGallery = (AdGallery) finder.castView(view, R.id.gallery_ad_home, "field 'mAdGallery'");
        view = (View) finder.findRequiredView(source, R.id.rl_home_title_head, "field 'mrlTitleHead'");
        target.mrlTitleHead = (RelativeLayout) finder.castView(view, R.id.rl_home_title_head, "field 'mrlTitleHead'");
        view = (View) finder.findRequiredView(source, R.id.img_remind_right_head, "field 'mimgNewMessageHead'");
        target.mimgNewMessageHead = (ImageView) finder.castView(view, R.id.img_remind_right_head, "field 'mimgNewMessageHead'");
        view = (View) finder.findRequiredView(source, R.id.mr_img_left_head, "field 'mMrlImgLeftHead'");
        target.mMrlImgLeftHead = (MaterialRippleLayout) finder.castView(view, R.id.mr_img_left_head, "field 'mMrlImgLeftHead'");
        // Each click view gets its own DebouncingOnClickListener, which ignores repeated clicks in
        // quick succession. The listener passes the clicked view on, so OnClick can tell the six
        // ids apart.
        view = (View) finder.findRequiredView(source, R.id.ll_self_help_home, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.OnClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_pic_sign_home, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.OnClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_personnel_home, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.OnClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_learning_post_home, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.OnClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_questionnaire_home, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.OnClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.imgbtn_right_head, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mllAdCircle = null;
        target.mtvTitleHead = null;
        target.mAdGallery = null;
        target.mrlTitleHead = null;
        target.mimgNewMessageHead = null;
        target.mMrlImgLeftHead = null;
    }
}
