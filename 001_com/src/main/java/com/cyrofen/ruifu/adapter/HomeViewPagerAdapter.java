package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrofen.ruifu.R;

import java.util.List;

/*
* 首页广告轮播适配器（AdGallery）*/

public class HomeViewPagerAdapter extends BaseAdapter {

    /**
     * The list is the caller's own: HomeFragment refills it and calls notifyDataSetChanged. The
     * count is very large so the banner never reaches an end; a position maps to an image by
     * position % size.
     */
    Context mContext;
    List<String> mImgUrls;

    public HomeViewPagerAdapter(Context context, List<String> imgUrls) {
        mContext = context;
        mImgUrls = imgUrls;
    }

    @Override
    public int getCount() {
        return mImgUrls.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return mImgUrls.get(position % mImgUrls.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Glide.with(mContext)
                .load(mImgUrls.get(position % mImgUrls.size()))
                .placeholder(R.drawable.ic_loading_pic)
                .error(R.drawable.ic_error_pic)
                .crossFade()
                .into(imageView);
        return imageView;
    }
}
