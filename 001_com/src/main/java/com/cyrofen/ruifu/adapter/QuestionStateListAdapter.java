/*
 * Lists questionnaires as RecyclerView rows, one per QuestionModel in the caller's list, each with
 * a project name and a joined or not joined label. Row click and long click go to an
 * OnItemClickListener, which is attached only to rows bound after it was set.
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
import com.cyrofen.ruifu.model.QuestionModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.IBaseView;

import java.util.List;

/*
* 问卷状态列表的adapter
* */
public class QuestionStateListAdapter extends RecyclerView.Adapter<QuestionStateListAdapter.MyViewHolder> {
    //定义接口
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);

        void OnItemLongClick(View view, int position);
    }

    //需要外部访问，所以需要设置set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //定义一个成员变量
    OnItemClickListener mOnItemClickListener;

    List<QuestionModel> mList;
    Context mContext;
    IBaseView mIBaseView;
    public QuestionStateListAdapter(IBaseView iBaseView, Context context, List<QuestionModel> list) {
        this.mList = list;
        this.mContext = context;
        this.mIBaseView=iBaseView;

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
                    // A true result from AppConfig.getInstance().onClick() drops the click;
                    // otherwise the current layout position is reported, not the position of this
                    // bind.
                    if (AppConfig.getInstance().onClick()) {
                        return;
                    }
                    mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            //设置长按事件
            holder.itemView.findViewById(R.id.rl_common_state_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no click follows.
                    return true;
                }
            });
        }
        holder.tvCommonName.setText(mList.get(position).getProjectName());
        // Only the exact string "1" counts as joined and gets the ic_common_state_n background;
        // any other value, "0" or "2" alike, gets the not joined label and ic_common_state_p.
        // getWriteStatus must not be null, since equals is called on it.
        holder.tvCommonState.setText(mList.get(position).getWriteStatus().equals("1")?"已参与":"未参与");
        holder.tvCommonState.setBackgroundResource(mList.get(position).getWriteStatus().equals("1")?R.drawable.ic_common_state_n:R.drawable.ic_common_state_p);

    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list each time, so edits to that list must be followed by
        // a notify call.
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_common_name)
        TextView tvCommonName;

        @Bind(R.id.tv_common_state)
        TextView tvCommonState;


        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
