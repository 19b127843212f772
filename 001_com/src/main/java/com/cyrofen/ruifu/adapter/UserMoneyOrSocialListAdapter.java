/*
 * Shows either a money list or a social list in one RecyclerView, chosen once by the type string
 * given to the constructor. Binding and counting both test that string: for "money" every row
 * takes its title from the UserMoneyListModel list, and any other type uses the
 * UserSocialListModel list. Each row shows the same local icon, and click and long click go to an
 * OnItemClickListener set before the rows are bound.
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
import com.cyrofen.ruifu.model.UserMoneyListModel;
import com.cyrofen.ruifu.model.UserSocialListModel;
import com.cyrofen.ruifu.utils.AppConfig;

import java.util.List;

/*
* money或social列表的adapter
* */
public class UserMoneyOrSocialListAdapter extends RecyclerView.Adapter<UserMoneyOrSocialListAdapter.MyViewHolder> {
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

    private Context mContext;
    private List<UserMoneyListModel> mMoneyList;
    private List<UserSocialListModel> mSocialList;
    //区分显示money列表还是social列表
    private String mType;

    public UserMoneyOrSocialListAdapter(Context context, List<UserMoneyListModel> moneyList,
                                        List<UserSocialListModel> socialList, String type) {
        // The type must not be null, as equals is called on it. Only the list the type selects is
        // read, so for "money" the social list may be null, and the reverse holds for any other
        // type.
        mType = type;
        mContext = context;
        mMoneyList = moneyList;
        mSocialList = socialList;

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
                    // A true result from AppConfig.getInstance().onClick() drops the click;
                    // otherwise the layout position at click time is passed on.
                    if (AppConfig.getInstance().onClick()) {
                        return;
                    }
                    mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            //设置长按事件
            holder.itemView.findViewById(R.id.rl_common_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
        // For example, with type "social" and three social items, positions 0 to 2 show their
        // titles from mSocialList and mMoneyList is never touched.
        if (mType.equals("money")) {
            holder.tv.setText(mMoneyList.get(position).getTitle());
        } else {
            holder.tv.setText(mSocialList.get(position).getTitle());
        }

        //本地图标
        Glide.with(mContext).
                load(R.drawable.ic_user_money).
                crossFade().
                into(holder.img);

    }

    @Override
    public int getItemCount() {
        // Must test the type the same way as onBindViewHolder; if the count came from the other
        // list, bind would index past the end of the selected one.
        return mType.equals("money") ? mMoneyList.size() : mSocialList.size();
    }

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
