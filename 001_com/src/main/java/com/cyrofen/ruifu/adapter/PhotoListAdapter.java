package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.PicSignRecordModel;
import com.cyrofen.ruifu.utils.HttpUtil;

import java.util.List;

import photoview.PhotoView;

/*
* 签到照片浏览适配器：每条记录一页，可缩放*/

public class PhotoListAdapter extends PagerAdapter {

    Context mContext;
    List<PicSignRecordModel> mlist;

    public PhotoListAdapter(Context context, List<PicSignRecordModel> list) {
        mContext = context;
        mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        // No cross-fade: PhotoView keeps its zoom matrix for the drawable it is given.
        Glide.with(mContext)
                .load(HttpUtil.SERVER + mlist.get(position).getSigninImage())
                .placeholder(R.drawable.ic_loading_pic)
                .error(R.drawable.ic_error_pic)
                .dontAnimate()
                .into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
