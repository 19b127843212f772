/*
 * Lists projects as RecyclerView rows, one per SelfProjectDataModel, each with its name and an
 * icon fetched from the server. The adapter reads the caller's list by position on every bind and
 * count. Click and long click on a row reach an OnItemClickListener, provided it was set before
 * that row was bound.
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
import com.cyrofen.ruifu.model.SelfProjectDataModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;

import java.util.List;

/*
* 项目列表展示的adapter
* */
public class SelfListAdapter extends RecyclerView.Adapter<SelfListAdapter.MyViewHolder> {
    Context mContext;
    List<SelfProjectDataModel> mList;


    public SelfListAdapter(Context context, List<SelfProjectDataModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.item_common, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        //只有mOnItemClickListener不为空

        if (mOnItemClickListener != null) {
            //通过itemView找到设置响应的view
            holder.itemView.findViewById(R.id.rl_common_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result from AppConfig.getInstance().onClick() drops the click before
                    // the listener sees it.
                    if (AppConfig.getInstance().onClick()) {
                        return;
                    }
                    // getLayoutPosition is read at click time, so the index matches the row even
                    // after moves since this bind.
                    mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            //设置长按事件
            holder.itemView.findViewById(R.id.rl_common_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
        // Sets the name, then loads the icon from HttpUtil.SERVER with getProjectIconUrl appended
        // as is. Glide ties each request to holder.img, so rebinding a reused holder replaces its
        // earlier load.
        holder.tv.setText(mList.get(position).getProjectName());
        //网络图片
        Glide.with(mContext).
                load(HttpUtil.SERVER+mList.get(position).getProjectIconUrl()).
                crossFade().
                into(holder.img);

    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list, which must not be null.
        return mList.size();
    }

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

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_common)
        TextView tv;
        @Bind(R.id.img_common)
        ImageView img;
        @Bind(R.id.rl_common_item)
        RelativeLayout rl;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
