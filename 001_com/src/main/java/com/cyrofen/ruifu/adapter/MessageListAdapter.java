/*
 * Lists user messages. Each row shows a title, time, summary and read-state badge taken from a
 * UserMessageModel. Binding a row also reports unread messages to HomeFragment's shared presenter,
 * so a bind has an effect beyond the row's own views. Taps and long presses on the row container
 * go to the listener set through setOnItemClickListener, using the holder's position at the moment
 * of the gesture.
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
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.model.UserMessageModel;
import com.cyrofen.ruifu.utils.AppConfig;

import java.util.List;

/**
 * 类描述：消息中心列表适配器
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Read on every bind and count; it must be non-null, since getItemCount calls size() without a
     * check.
     */
    List<UserMessageModel> mList;

    public MessageListAdapter(Context context, List<UserMessageModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; RecyclerView attaches the row itself.
        View v = View.inflate(mContext, R.layout.item_message, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Handlers are attached only while a listener is set, so set it before rows bind; rows
        // bound earlier stay without handlers until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.findViewById(R.id.ll_message_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is passed on only when AppConfig.getInstance().onClick() returns
                    // false.
                    if (!AppConfig.getInstance().onClick()){
                        mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
            holder.itemView.findViewById(R.id.ll_message_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no tap follows it.
                    return true;
                }
            });
        }

        UserMessageModel model = mList.get(position);
        // Only a read status of exactly "0" counts as unread. The call runs each time such a row
        // is bound, including rebinds while scrolling, and needs HomeFragment.mHomePersenter to be
        // set and the status to be non-null.
        if (model.getReadstatus().equals("0")){
            HomeFragment.mHomePersenter.getNewMessage(true);
        }
        holder.tvTitle.setText(model.getMessagetitle());
        holder.tvTime.setText(model.getMessagedatetime());
        holder.tvContent.setText(model.getMessagesummary());
        // The label and the badge drawable follow the same "0" test: "0" gives the unread label
        // with ic_read_n, and any other value gives the read label with ic_read_p.
        holder.tvState.setText(model.getReadstatus().equals("0") ? "未读" : "已读");
        holder.tvState.setBackgroundResource(model.getReadstatus().equals("0") ? R.drawable.ic_read_n : R.drawable.ic_read_p);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_title_message)
        TextView tvTitle;
        @Bind(R.id.tv_content_message)
        TextView tvContent;
        @Bind(R.id.tv_state_message)
        TextView tvState;
        @Bind(R.id.tv_time_message)
        TextView tvTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills the four @Bind fields from the row view; each id must be present in
            // item_message.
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
