/*
 * Lists PersonnelModel entries. Each row shows a title, an intro text and a round icon loaded from
 * the server. onBindViewHolder fills the holder's views from the model at the given position. A
 * listener set through setOnItemClickListener receives taps and long presses on the row container,
 * with the holder's position at the time of the gesture.
 */
package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.PersonnelModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PersonnelListAdapter extends RecyclerView.Adapter<PersonnelListAdapter.MyViewHolder> {
    /**
     * Must be non-null; size() and get() are called on it without checks.
     */
    List<PersonnelModel> mList;
    Context mContext;

    public PersonnelListAdapter(Context context, List<PersonnelModel> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.item_personnel, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Handlers are attached only while a listener is set, so set it before rows bind; rows
        // bound earlier stay without handlers until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.findViewById(R.id.ll_personnel_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is passed on only when AppConfig.getInstance().onClick() returns
                    // false; the position is read at tap time.
                    if (!AppConfig.getInstance().onClick()){
                        mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
            holder.itemView.findViewById(R.id.ll_personnel_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no tap follows it.
                    return true;
                }
            });
        }
        PersonnelModel model = mList.get(position);
        holder.tvTitle.setText(model.getDocTitle());
        holder.tvContent.setText(model.getDocIntro());
        // The URL is HttpUtil.SERVER with the icon path appended directly; when the load fails,
        // Glide shows ico_user_head instead.
        Glide.with(mContext)
                .load(HttpUtil.SERVER + model.getDisplayIcon())
                .crossFade()
                .error(R.drawable.ico_user_head)
                .into(holder.img);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_title_personnel)
        TextView tvTitle;
        @Bind(R.id.tv_content_personnel)
        TextView tvContent;
        /**
         * Declared as CircleImageView, so the view at img_personnel must be of that type for the
         * binder's cast to succeed.
         */
        @Bind(R.id.img_personnel)
        CircleImageView img;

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
