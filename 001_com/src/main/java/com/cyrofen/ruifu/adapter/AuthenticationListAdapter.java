/*
 * Lists AuthenticationListModel entries in a RecyclerView, each row showing a certificate's name
 * and number as one line of text. onCreateViewHolder inflates item_common, and MyViewHolder binds
 * its views through ButterKnife. onBindViewHolder fills the text and hides the layout's image.
 * When a listener was set beforehand, it also routes the row's clicks and long-clicks to
 * OnItemClickListener with the row's layout position.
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

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.AuthenticationListModel;
import com.cyrofen.ruifu.utils.AppConfig;

import java.util.List;

public class AuthenticationListAdapter extends RecyclerView.Adapter<AuthenticationListAdapter.MyViewHolder>
{
    Context mContext;
    List<AuthenticationListModel> mList;
    OnItemClickListener mOnItemClickListener;

    public AuthenticationListAdapter(Context context, List<AuthenticationListModel> list)
    {
        mContext = context;
        mList = list;
    }

    @Override
    public AuthenticationListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null parent means the root's layout_* attributes in item_common are not
        // applied.
        View v = View.inflate(mContext, R.layout.item_common, null);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final AuthenticationListAdapter.MyViewHolder holder, int position)
    {
        if (mOnItemClickListener != null)
        {
            holder.itemView.findViewById(R.id.rl_common_item).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap is forwarded only when AppConfig's onClick() returns false.
                    // getLayoutPosition reports the row's current place, not the position captured
                    // at bind time.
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
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        // item_common also carries an image that this list does not use, so it is set GONE and
        // takes no space in the row.
        holder.imgCommon.setVisibility(View.GONE);
        // Name and number are joined with a full-width colon. For example, name "A" and number
        // "123" give "A：123", and a null value from either getter prints as "null".
        holder.tvCommonName.setText(mList.get(position).getCertName()+"："+
                mList.get(position).getCertNo());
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
