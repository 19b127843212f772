/*
 * Shows ApplyProveMode entries in a RecyclerView, one row per entry with its project name and
 * process-status text. onCreateViewHolder inflates item_common_state, and MyViewHolder binds its
 * two text views through ButterKnife. onBindViewHolder fills the text and, if a listener has been
 * set, routes the row's click and long-click to OnItemClickListener. Set the listener before rows
 * bind, because handlers are attached only during binding.
 */
package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.ApplyProveMode;
import com.cyrofen.ruifu.utils.AppConfig;

import java.util.List;

public class ApplyProveStateListAdapter extends RecyclerView.Adapter<ApplyProveStateListAdapter.MyViewHolder>
{
    Context mContext;
    List<ApplyProveMode> mList;
    OnItemClickListener mOnItemClickListener;


    public ApplyProveStateListAdapter(Context context, List<ApplyProveMode> list)
    {
        mContext = context;
        // The caller's list is kept as is, so getItemCount and binding follow later changes made
        // to that same list.
        mList = list;
    }


    @Override
    public ApplyProveStateListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null parent means the root's layout_* attributes in item_common_state
        // are not applied.
        View v = View.inflate(mContext, R.layout.item_common_state, null);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ApplyProveStateListAdapter.MyViewHolder holder, int position)
    {
        if (mOnItemClickListener != null)
        {
            holder.itemView.findViewById(R.id.rl_common_state_item).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap is forwarded only when AppConfig's onClick() returns false.
                    // getLayoutPosition gives the row's current place rather than the position
                    // captured at bind time.
                    if (!AppConfig.getInstance().onClick())
                        mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            holder.itemView.findViewById(R.id.rl_common_state_item).setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so it does not also produce a click.
                    return true;
                }
            });
        }

        holder.tvCommonName.setText(mList.get(position).getProjectName());
        holder.tvCommonState.setText(mList.get(position).getProcessStatusText());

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
        @Bind(R.id.tv_common_name)
        TextView tvCommonName;
        @Bind(R.id.tv_common_state)
        TextView tvCommonState;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
