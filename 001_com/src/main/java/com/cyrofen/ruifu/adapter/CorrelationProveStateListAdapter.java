/*
 * Lists SelfChildProjectDataModel projects in a RecyclerView, each row showing the project name
 * and an icon fetched from the server. Rows use the item_common layout, bound through ButterKnife
 * in MyViewHolder. onBindViewHolder sets the name and starts a Glide load of the icon. If a
 * listener was set before binding, it also forwards clicks and long-clicks on the row with its
 * layout position.
 */
package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.SelfChildProjectDataModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;

import java.util.List;

public class CorrelationProveStateListAdapter extends RecyclerView.Adapter<CorrelationProveStateListAdapter.MyViewHolder>
{
    Context mContext;
    List<SelfChildProjectDataModel> mList;
    OnItemClickListener mOnItemClickListener;


    public CorrelationProveStateListAdapter(Context context, List<SelfChildProjectDataModel> list)
    {
        mList = list;
        mContext = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null parent means the root's layout_* attributes in item_common are not
        // applied.
        View v = View.inflate(mContext, R.layout.item_common, null);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        if (mOnItemClickListener != null)
        {
            holder.itemView.findViewById(R.id.rl_common_item).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap reaches the listener only when AppConfig's onClick() returns false.
                    // getLayoutPosition gives the row's current place rather than the bind-time
                    // position.
                    if (!AppConfig.getInstance().onClick())
                        mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            holder.itemView.findViewById(R.id.rl_common_item).setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so it does not also count as a
                    // click.
                    return true;
                }
            });
        }

        holder.tvCommonName.setText(mList.get(position).getProjectName());
        // The icon URL is the model's icon path appended to HttpUtil.SERVER. Glide ties the
        // request to mContext, cross-fades the image in once loaded, and replaces any earlier load
        // into this recycled holder's ImageView.
        Glide.with(mContext)
                .load(HttpUtil.SERVER+mList.get(position).getProjectIcon())
                .crossFade()
                .into(holder.imgCommon);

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
        @Bind(R.id.tv_common)
        TextView tvCommonName;
        @Bind(R.id.img_common)
        ImageView imgCommon;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
