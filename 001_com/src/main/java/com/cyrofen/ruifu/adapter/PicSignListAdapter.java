/*
 * Lists PicSignModel entries by project name, reusing the common row layout with its image hidden.
 * onBindViewHolder takes the name at the given position. A listener set through
 * setOnItemClickListener receives taps and long presses on the row container, with the holder's
 * position at the time of the gesture.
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
import com.cyrofen.ruifu.model.PicSignModel;
import com.cyrofen.ruifu.utils.AppConfig;

import java.util.List;

public class PicSignListAdapter extends RecyclerView.Adapter<PicSignListAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Must be non-null; size() and get() run on it without checks.
     */
    List<PicSignModel> mList;

    public PicSignListAdapter(Context context, List<PicSignModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated with no parent; RecyclerView attaches the row itself.
        View v = View.inflate(mContext, R.layout.item_common, null);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Handlers are attached only while a listener is set, so set it before rows bind; rows
        // bound earlier stay without handlers until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.findViewById(R.id.rl_common_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is passed on only when AppConfig.getInstance().onClick() returns
                    // false; the position is read at tap time.
                    if (!AppConfig.getInstance().onClick()){
                        mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition() );
                    }
                }
            });
            holder.itemView.findViewById(R.id.rl_common_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition() );
                    // Returning true consumes the long press, so no tap follows it.
                    return true;
                }
            });
        }
        // Hidden on every bind because item_common is also used for rows that show an image; GONE
        // also removes the space the image would take.
        holder.imgCommon.setVisibility(View.GONE);
        holder.tvCommonName.setText(mList.get(position).getProjectName());


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_common)
        TextView tvCommonName;
        @Bind(R.id.img_common)
        ImageView imgCommon;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
        void OnItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
