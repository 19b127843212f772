/*
 * Lists LernimgPostItemModel posts in a RecyclerView, each row showing a round avatar, title,
 * intro, like value and labelled creation time. onCreateViewHolder inflates item_learning_post,
 * and MyViewHolder binds its five views through ButterKnife. onBindViewHolder copies one model's
 * fields into those views and starts a Glide avatar load. Click and long-click handlers on the
 * ll_learning_post_item container are attached during binding only if a listener is already set,
 * and they report the holder's layout position.
 */
package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.LernimgPostItemModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LearningPostItemListAdapter extends RecyclerView.Adapter<LearningPostItemListAdapter.MyViewHolder>
{
    Context mContext;
    List<LernimgPostItemModel> mList;
    OnItemClickListener mOnItemClickListener;


    public LearningPostItemListAdapter(Context context, List<LernimgPostItemModel> list)
    {
        mContext = context;
        // The caller's list is held directly, so item count and binding follow later changes to
        // it.
        mList = list;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null parent means the root's layout_* attributes in item_learning_post
        // are not applied.
        View v = View.inflate(mContext, R.layout.item_learning_post, null);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        if (mOnItemClickListener != null)
        {
            holder.itemView.findViewById(R.id.ll_learning_post_item).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap is forwarded only when AppConfig's onClick() returns false.
                    // getLayoutPosition yields the row's current place rather than the position at
                    // bind time.
                    if (!AppConfig.getInstance().onClick())
                        mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            holder.itemView.findViewById(R.id.ll_learning_post_item).setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so it does not also trigger the
                    // click handler.
                    return true;
                }
            });
        }

        LernimgPostItemModel       lernimgPostItemModel=mList.get(position);
        holder.tvTitle.setText(lernimgPostItemModel.getDocTitle());
        holder.tvLike.setText(lernimgPostItemModel.getPraisePoint());
        holder.tvContent.setText(lernimgPostItemModel.getDocIntro());
        // The creation time follows the fixed label "发布时间：", so a stored value T displays as
        // "发布时间：T".
        holder.tvReleaseTime.setText("发布时间："+lernimgPostItemModel.getCreateDateTime());
        // The avatar URL is the model's display icon path appended to HttpUtil.SERVER. On a
        // successful load the image cross-fades in, and if the load fails Glide shows
        // ico_user_head instead.
        Glide.with(mContext)
                .load(HttpUtil.SERVER+lernimgPostItemModel.getDisplayIcon())
                .crossFade()
                .error(R.drawable.ico_user_head)
                .into(holder.civHeard);

    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }


    public void setOnItemClickListener(OnItemClickListener OnItemClickListener)
    {
        this.mOnItemClickListener = OnItemClickListener;
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener
    {
        void OnItemClick(View view, int position);

        void OnItemLongClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        @Bind(R.id.img_user_heard_learning_post_item)
        CircleImageView civHeard;
        @Bind(R.id.tv_title_learning_post_item)
        TextView tvTitle;
        @Bind(R.id.tv_content_learning_post_item)
        TextView tvContent;
        @Bind(R.id.tv_release_time_learning_post_item)
        TextView tvReleaseTime;
        @Bind(R.id.tv_like_learning_post_item)
        TextView tvLike;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
