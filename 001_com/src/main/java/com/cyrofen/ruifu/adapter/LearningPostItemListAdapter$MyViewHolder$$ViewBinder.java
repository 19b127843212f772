/*
 * Attaches the five views of a learning-post row to MyViewHolder. bind finds each id in source,
 * casts the avatar to CircleImageView and the title, content, release-time and like views to
 * TextView, then stores each one. A missing id fails with the quoted field description.
 */
package com.cyrofen.ruifu.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LearningPostItemListAdapter$MyViewHolder$$ViewBinder<T extends LearningPostItemListAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_user_heard_learning_post_item, "field 'civHeard'");
    target.civHeard = finder.<CircleImageView>castView(view, R.id.img_user_heard_learning_post_item, "field 'civHeard'");
    view = finder.findRequiredView(source, R.id.tv_title_learning_post_item, "field 'tvTitle'");
    target.tvTitle = finder.<TextView>castView(view, R.id.tv_title_learning_post_item, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content_learning_post_item, "field 'tvContent'");
    target.tvContent = finder.<TextView>castView(view, R.id.tv_content_learning_post_item, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_release_time_learning_post_item, "field 'tvReleaseTime'");
    target.tvReleaseTime = finder.<TextView>castView(view, R.id.tv_release_time_learning_post_item, "field 'tvReleaseTime'");
    view = finder.findRequiredView(source, R.id.tv_like_learning_post_item, "field 'tvLike'");
    target.tvLike = finder.<TextView>castView(view, R.id.tv_like_learning_post_item, "field 'tvLike'");
  }

  /**
   * Clearing all five fields lets the holder drop its references to the row's views.
   */
  @Override public void unbind(T target) {
    target.civHeard = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvReleaseTime = null;
    target.tvLike = null;
  }
}
