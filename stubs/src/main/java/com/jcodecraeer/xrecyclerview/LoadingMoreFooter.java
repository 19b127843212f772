/*
 * Stand-in for the list library's load-more footer (XRecyclerView is not served): the last row of
 * an XRecyclerView while loading more is enabled, spinning while more rows load.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingMoreFooter extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;

    LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setPadding(0, size / 3, 0, size / 3);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(size, size));
        mTextView = new TextView(context);
        mTextView.setPadding(size / 3, 0, 0, 0);
        addView(mTextView);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLoading(false);
    }

    void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        mTextView.setText(loading ? "正在加载..." : "上拉加载更多");
    }
}
