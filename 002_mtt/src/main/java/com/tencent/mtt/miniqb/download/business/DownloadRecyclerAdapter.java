/*
 * Feeds the download list shown in a QBRecyclerView. refreshData rebuilds the data from
 * DownloadManager as two fixed rows, the "my files" entry and a "recent downloads" title, followed
 * by one row per task. Because of this layout, every index above 1 is a task row.
 * onCreateContentView builds a view per type, and onBindContentView and the holder's inTraversals
 * both pass the task at that index to DownloadNormalView.setData. The holder's refresh uses
 * preventLayout to update rows in place. Mode changes and data refreshes are passed to optional
 * listeners.
 */
package com.tencent.mtt.miniqb.download.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.List;

public class DownloadRecyclerAdapter extends QBRecyclerAdapter {
    /**
     * Both listeners are optional and checked for null before use.
     */
    private OnModeChangeListener mOnModeChangeListener;
    private OnRefreshDataListener mOnRefreshDataListener;

    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_TILE = 1;
    public final static int TYPE_MY_FILE = 2;


    public DownloadRecyclerAdapter(QBRecyclerView parent){
        super(parent);
    }

    /**
     * Loads the first data set; call after setting the listeners if the refresh listener should
     * see it.
     */
    public void init(){
        refreshData();
    }

    public OnModeChangeListener getOnModeChangeListener() {
        return mOnModeChangeListener;
    }

    public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        this.mOnModeChangeListener = onModeChangeListener;
    }

    public OnRefreshDataListener getOnRefreshDataListener() {
        return mOnRefreshDataListener;
    }

    public void setOnRefreshDataListener(OnRefreshDataListener mOnRefreshDataListener) {
        this.mOnRefreshDataListener = mOnRefreshDataListener;
    }

    /**
     * Clears existing data first, so repeated calls do not duplicate rows; a null or empty task
     * list still leaves the two fixed rows.
     */
    public void refreshData(){
        clearData();
        List<DownloadTask> tasks = DownloadManager.getAllTaskList(false);
        DataHolder dataHolder = new DataHolder();
        dataHolder.mItemHeight = UIUtils.dp2px(48,mParentRecyclerView.getContext());
        dataHolder.mItemViewType = TYPE_MY_FILE;
        //第一个固定的“我的文件”
        addData(dataHolder);

        dataHolder = new DataHolder();
        dataHolder.mItemHeight = UIUtils.dp2px(32,mParentRecyclerView.getContext());
        dataHolder.mItemViewType = TYPE_TILE;
        //第二个固定的“最近下载”
        addData(dataHolder);
        if(tasks!=null && !tasks.isEmpty()) {
            for (int i = 0; i < tasks.size(); i++) {
                 // Task i ends up at adapter index i + 2 with a 64dp row height.
                 dataHolder = new DataHolder();
                dataHolder.mItemHeight = UIUtils.dp2px(64, mParentRecyclerView.getContext());
                dataHolder.mItemViewType = TYPE_NORMAL;
                dataHolder.mData = tasks.get(i);
                addData(dataHolder);
            }
        }

        // The listener gets the list exactly as returned, which may be null.
        if(mOnRefreshDataListener!=null){
            mOnRefreshDataListener.onRefreshData(tasks);
        }
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public QBContentHolder onCreateContentView(ViewGroup parent, int viewType) {
        // Each holder can re-bind its own row when the list is traversed with the refresh-status
        // purpose, without going through a normal bind.
        QBContentHolder holder = new QBContentHolder(){
            @Override
            public void inTraversals(int traversalPurpose, int index) {
                switch (traversalPurpose){
                    case DownloadNormalView.DOWNLOAD_TRAVERSAL_PURPOSE_REFRESH_STATUS:
                        //忽略前两个
                        if(index>1 && mContentView!=null && DownloadRecyclerAdapter.this.getDataHolder(index)!=null){
                            ((DownloadNormalView)mContentView).setData((DownloadTask) DownloadRecyclerAdapter.this.getDataHolder(index).mData,true);
                        }
                        break;
                }
            }
        };
        Context context = parent.getContext();
        switch (viewType) {
            case TYPE_NORMAL: {
                // Task rows are created without edit mode; onBindContentView enables it per bind.
                holder.setCanEnterEditmode(false);
                DownloadNormalView itemView = new DownloadNormalView(context);
                holder.mContentView = itemView;
                holder.mContentLeftPadding = UIUtils.dp2px(24, TESResources.getResourceContext());
            }
            break;
            case TYPE_TILE: {
                holder.setCanEnterEditmode(false);
                QBTextView itemView = new QBTextView(context);
                itemView.setGravity(Gravity.LEFT);
                itemView.setText("最近下载");
                itemView.setPadding(UIUtils.dp2px(24, context), UIUtils.dp2px(10, context), 0, 0);
                itemView.setTextColor(Color.parseColor("#ff777777"));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(14, context));
                holder.mContentView = itemView;
            }
            break;
            // Edit mode set here is reset to false by onBindContentView, which only re-enables it
            // for indices above 1.
            case TYPE_MY_FILE: {
                holder.setCanEnterEditmode(true);
                QBFrameLayout itemView = new QBFrameLayout(context);
                itemView.setBackgroundDrawable(UIUtils.addStateColorDrawable(Color.parseColor("#ffffff"), Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
                QBTextView fileView = new QBTextView(context);
                fileView.setText("我的文件");
                fileView.setGravity(Gravity.CENTER_VERTICAL);
                fileView.setTextColor(Color.parseColor("#ff333333"));
                fileView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(16, context));
                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lps.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                lps.leftMargin = UIUtils.dp2px(24, context);
                itemView.addView(fileView, lps);
                QBTextView desView = new QBTextView(context);
                desView.setText("仅支持最新版QQ浏览器");
                desView.setGravity(Gravity.CENTER_VERTICAL);
                desView.setTextColor(Color.parseColor("#ff777777"));
                desView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(12, context));
                FrameLayout.LayoutParams lps2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lps2.rightMargin = UIUtils.dp2px(31, context);
                lps2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                itemView.addView(desView, lps2);
                QBImageView arrowIv = new QBImageView(context);
                arrowIv.setScaleType(ImageView.ScaleType.CENTER);
                arrowIv.setImageDrawable(TESResources.getDrawable("x5_midpage_arrow_icon"));
                FrameLayout.LayoutParams lps3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lps3.rightMargin = UIUtils.dp2px(16, context);
                lps3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                itemView.addView(arrowIv, lps3);
                holder.mContentView = itemView;
            }
            break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Flags are reset to false on every bind because holders are reused between fixed rows and
     * task rows; only task rows at index 2 and above get edit mode and a full setData with normal
     * layout.
     */
    @Override
    public void onBindContentView(QBContentHolder holder, int index, int type) {
        super.onBindContentView(holder,index,type);
        holder.setCanEnterEditmode(false);
        holder.setCanChangeOrder(false);
        if(index >1){
            holder.setCanEnterEditmode(true);
            ((DownloadNormalView)holder.mContentView).setData((DownloadTask) getDataHolder(index).mData,false);
        }
    }

    /**
     * Positions 0 and 1 use card type 0, and every task row shares one other fixed card type
     * value.
     */
    @Override
    public int getCardItemViewType(int position) {
        //前两项使用card类型0，其余项使用固定的card类型
        return position<=1?0:2147483543;
    }

    /**
     * Forwards the mode to the listener when one is set; with no listener the call does nothing.
     */
    @Override
    public void onEnterModeStart(int mDownloadRecyclerAdapterMode) {
        if (mOnModeChangeListener != null) {
            mOnModeChangeListener.onEnterModeStart(mDownloadRecyclerAdapterMode);
        }
    }

    public interface OnModeChangeListener{
        void onEnterModeStart(int mDownloadRecyclerAdapterMode);
    }

    public interface OnRefreshDataListener{
        void onRefreshData(List<DownloadTask> tasks);

    }
}
