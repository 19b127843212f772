/*
 * Shows photo sign-in projects as RecyclerView rows, one per PicSignItemModel, each with a project
 * name, a time and a sign-in state label. The adapter keeps the caller's list and reads it by
 * position on each bind and count, so the caller changes rows by editing that list and notifying
 * the adapter. Row click and long click reach an OnItemClickListener, but only if it was set
 * before that row was bound.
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
import com.cyrofen.ruifu.model.PicSignItemModel;
import com.cyrofen.ruifu.utils.AppConfig;

import java.util.List;

/*拍照签到列表的adapter*/
public class PicSignListItemAdapter extends RecyclerView.Adapter<PicSignListItemAdapter.MyViewHolder> {

    Context mContext;
    List<PicSignItemModel> mList;
    //定义接口
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);

        void OnItemLongClick(View view, int position);
    }

    //需要外部访问，所以需要设置set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Rows bound before this call get no click handlers until they are bound again.
        this.mOnItemClickListener = onItemClickListener;
    }

    //定义一个成员变量
    OnItemClickListener mOnItemClickListener;


    public PicSignListItemAdapter(Context context, List<PicSignItemModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.item_common_state, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        //只有mOnItemClickListener不为空

        if (mOnItemClickListener != null) {
            //通过itemView找到设置响应的view
            holder.itemView.findViewById(R.id.rl_common_state_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When AppConfig.getInstance().onClick() returns true, the click is dropped
                    // before the listener hears of it.
                    if (AppConfig.getInstance().onClick()) {
                        return;
                    }
                    // getLayoutPosition is read at click time rather than taken from the bind, so
                    // the index stays right after rows move.
                    mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            //设置长按事件
            holder.itemView.findViewById(R.id.rl_common_state_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        holder.tvCommonTime.setVisibility(View.VISIBLE);
        holder.tvCommonTime.setText(mList.get(position).getProjectTime());
        holder.tvCommonName.getPaint().setFakeBoldText(true);
        holder.tvCommonName.setText(mList.get(position).getProjectName());
        // The default background is set first so that a recycled holder does not keep the
        // highlight that status "0" gives; only "0" changes it.
        holder.tvCommonState.setBackgroundResource(R.drawable.ic_common_state_n);
        // The status must not be null, because a switch on a null String throws
        // NullPointerException; a value other than 0, 1, 3 or 4 sets no new label.
        switch (mList.get(position).getSigninStatus()) {
            case "0"://未签到
                holder.tvCommonState.setText("未签到");
                holder.tvCommonState.setBackgroundResource(R.drawable.ic_common_state_p);
                break;
            case "1"://签到
                holder.tvCommonState.setText("已签到");
                break;
            case "3"://结束
                holder.tvCommonState.setText("已结束");
                break;
            case "4"://未开始
                holder.tvCommonState.setText("未开始");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_common_name)
        TextView tvCommonName;

        @Bind(R.id.tv_common_state)
        TextView tvCommonState;

        @Bind(R.id.tv_common_time)
        TextView tvCommonTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
