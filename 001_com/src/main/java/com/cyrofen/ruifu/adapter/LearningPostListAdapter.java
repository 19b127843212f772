/*
 * Shows rows of a caption and an image taken from one of two sources: a list of ListItemModel,
 * whose name and server icon path are used, or parallel arrays of drawable ids and captions.
 * getItemCount and onBindViewHolder check the two sources in the same order, and the arrays win
 * when both are given. A listener set through setOnItemClickListener receives taps and long
 * presses on the row container, with the holder's position at the time of the gesture.
 */
package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.ListItemModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;

import java.util.List;

public class LearningPostListAdapter extends RecyclerView.Adapter<LearningPostListAdapter.MyViewHolder> {
    Context mContext;
    List<ListItemModel> mList;
    /**
     * Drawable resource ids; when non-null, mTxts must hold at least as many entries, since row i
     * reads mTxts[i].
     */
    int[] mImgs;
    String[] mTxts;

    public LearningPostListAdapter(Context context, List<ListItemModel> list, int[]imgs,String[] txts) {
        mContext = context;
        mList = list;
        this.mImgs = imgs;
        mTxts = txts;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated with no parent; RecyclerView attaches the row itself.
        View v = View.inflate(mContext, R.layout.item_common, null);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Handlers are attached only while a listener is set, so it must be set before rows are
        // bound; rows bound earlier get none until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.findViewById(R.id.rl_common_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is passed on only when AppConfig.getInstance().onClick() returns
                    // false; getLayoutPosition is read at tap time, so a moved row reports its
                    // current index.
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
        if (mList!=null){
            holder.tv.setText(mList.get(position).getProjectName());
            // The icon URL is HttpUtil.SERVER with the model's icon path appended directly, with
            // no separator added.
            Glide.with(mContext)
                    .load(HttpUtil.SERVER+mList.get(position).getProjectIcon())
                    .crossFade()
                    .into(holder.img);
        }

       // Runs after the list branch, so with both sources set the array caption and image
       // overwrite the list values in each row.
       if (mImgs!=null){
           holder.tv.setText(mTxts[position]);
           Glide.with(mContext).load(
                   mImgs[position])
                   .crossFade()
                   .into(holder.img);
       }

    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mList != null) {
            count = mList.size();
        }
        // Replaces the list size when arrays are given; for example, a 5-item list and a 3-entry
        // array yield 3 rows.
        if (mImgs != null) {
            count = mImgs.length;
        }

        return count;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.rl_common_item)
        RelativeLayout rl;
        @Bind(R.id.tv_common)
        TextView tv;
        @Bind(R.id.img_common)
        ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills rl, tv and img from the row view; each id in the @Bind annotations must exist
            // in that view.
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
