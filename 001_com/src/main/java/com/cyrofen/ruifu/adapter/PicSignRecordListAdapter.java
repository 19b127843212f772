/*
 * Lists photo sign-in records as a timeline, one row per PicSignRecordModel, showing the project
 * name, the sign-in time and the sign-in photo. Each bind chooses where the photo comes from: a
 * record whose image string holds ".jpg" is fetched from the server, and any other record is read
 * from a local file and its row shows an upload button. Clicks and long clicks on the row go to an
 * OnItemClickListener that must be set before rows are bound.
 */
package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.PicSignRecordModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;

import java.io.File;
import java.util.List;

/*
* 拍照签到时间轴 列表适配器*/

public class PicSignRecordListAdapter extends RecyclerView.Adapter<PicSignRecordListAdapter.MyViewHolder> {

    Context mContext;
    List<PicSignRecordModel> mlist;
    public PicSignRecordListAdapter(Context context, List<PicSignRecordModel> list) {
        mContext = context;
        mlist = list;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.item_sign_record, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        //只有mOnItemClickListener不为空

        if (mOnItemClickListener != null) {
            //通过itemView找到设置响应的view
            holder.itemView.findViewById(R.id.rl_item_sign_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result from AppConfig.getInstance().onClick() drops the click.
                    if (AppConfig.getInstance().onClick()) {
                        return;
                    }
                    // The position is taken when the click happens, so it stays right if rows have
                    // moved since this bind.
                    mOnItemClickListener.OnItemClick(v, holder.getLayoutPosition());
                }
            });
            //设置长按事件
            holder.itemView.findViewById(R.id.rl_item_sign_record).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
        PicSignRecordModel picSignRecordModel = mlist.get(position);
        holder.tvName.setText(picSignRecordModel.getProjectName());
        holder.tvTime.setText(picSignRecordModel.getSigninTime());
        //加载图片
        if (picSignRecordModel.getSigninImage().contains(".jpg")){
            // Visibility is set in both branches because holders are reused; otherwise a row left
            // VISIBLE by a local record would keep its upload button.
            holder.mImageButton.setVisibility(View.GONE);
            //网络图片
            Glide.with(mContext).
                    load(HttpUtil.SERVER+picSignRecordModel.getSigninImage()).
                    thumbnail(0.3f).
                    crossFade().
                    placeholder(R.drawable.ic_loading_pic).
                    error(R.drawable.ic_error_pic).
                    into(holder.img);

        }else {
            holder.mImageButton.setVisibility(View.VISIBLE);
            //本地图片，需要做出一个上传按钮
            File file = new File(AppConfig.getInstance().mPicSignPath, picSignRecordModel.getPsignTimePointID() + ".jpg");
            // Glide first shows a thumbnail at 0.3 of full size and then cross-fades to the full
            // image; ic_loading_pic shows while loading and ic_error_pic if the file is missing or
            // cannot be decoded.
            Glide.with(mContext).
                    load(file).
                    thumbnail(0.3f).
                    crossFade().
                    placeholder(R.drawable.ic_loading_pic).
                    error(R.drawable.ic_error_pic).
                    into(holder.img);
        }
        holder.mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Toast.makeText(mContext,"asdf"+position,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list as it is now, so changes to it show once the adapter is
        // notified.
        return mlist.size();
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
        @Bind(R.id.tv_date_item_sign_record)
        TextView tvTime;

        @Bind(R.id.tv_date_item_name_sign_record)
        TextView tvName;

        @Bind(R.id.img_pic_item_sign_record)
        ImageView img;

        @Bind(R.id.rl_item_sign_record)
        RelativeLayout rl;
        //拍照上传按钮
        @Bind(R.id.imgbtn_upload)
        ImageButton mImageButton;
        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
