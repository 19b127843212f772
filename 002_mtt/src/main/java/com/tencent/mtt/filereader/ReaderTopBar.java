/*
 * Builds a vertical reader top bar: a 20dp centred single-line title and a 48dp exit button
 * stacked in a FrameLayout, with a 0.33dp grey divider below. The background colour is white
 * unless setData supplies another, and init reads it, so setData must come before init. init
 * creates the title and button, so setTitle and setLeftBtnClickListener only work after it. The
 * visible size getters report the bar's own laid-out size.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.Map;

class ReaderTopBar extends android.widget.LinearLayout
{
    private Map<String, String> mData;
    
    /**
     * Opaque white in ARGB; kept unless "topBarBgColor" parses as a decimal int.
     */
    private int mTopBarBgColor = 0xffffffff;
    private ImageView mBackBtn;
    private TextView mTitle;
    
    public ReaderTopBar(Context context)
    {
        super(context);
    }
    
    public void setData(Map<String, String> data)
    {
        mData = data;
        
        // Integer.parseInt takes only signed decimal, so opaque colours must arrive negative, e.g.
        // "-16777216" gives 0xff000000 (black); a hex string such as "#ffffff" throws, the
        // exception is swallowed and the previous colour stays.
        try {
            if (mData != null && mData.containsKey("topBarBgColor")) {
                String ret = mData.get("topBarBgColor");
                if(!TextUtils.isEmpty(ret))
                    mTopBarBgColor = Integer.parseInt(ret);
            }
        } catch (Exception e) {
        }
    }
    
    public int getBbColor()
    {
        return mTopBarBgColor;
    }
    
    public void setTitle(String title)
    {
        mTitle.setText(title);
    }
    
    boolean mIsAnimating = false;
    public boolean isAnimating()
    {
        return mIsAnimating;
    }
    
    @SuppressLint("NewApi") public void init(int height)
    {
        // height is the whole bar in pixels, divider included.
        LayoutParams containLp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(containLp);
        setBackgroundColor(mTopBarBgColor);
        // View.setAlpha exists only from API 11, hence the version check; 0.94 lets content behind
        // show through slightly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
            setAlpha((float)0.94);
        setOrientation(VERTICAL);
        
        {
            FrameLayout topBarLayout = new FrameLayout(getContext());
            // Subtracting the divider's 0.33dp keeps this row plus the divider equal to height.
            LayoutParams topBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, height - MidPageUtils.dp2px(0.33f));
            topBarLp.gravity = Gravity.CENTER;
            addView(topBarLayout, topBarLp);
            
            {
                mTitle = new TextView(getContext());
                // The title is a fixed 130dp wide and centred, and longer text is cut with an
                // ellipsis at the end.
                FrameLayout.LayoutParams titlelp = new FrameLayout.LayoutParams(
                        MidPageUtils.dp2px(130), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
                mTitle.setLayoutParams(titlelp);
                mTitle.setGravity(Gravity.CENTER);
                // Uses COMPLEX_UNIT_PX because dp2px has already turned 20dp into pixels.
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(20));
                mTitle.setTextColor(0xff242424);
                mTitle.setSingleLine();
                mTitle.setEllipsize(TruncateAt.END);
                
                topBarLayout.addView(mTitle);
            }
            
            mBackBtn = new ImageView(getContext());
            mBackBtn.setScaleType(ScaleType.CENTER);
            // Normal and pressed drawables; the pressed image is passed twice.
            mBackBtn.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_filereader_exit_normal",
                    "x5_midpage_filereader_exit_press", "x5_midpage_filereader_exit_press"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MidPageUtils.dp2px(48),
                    LayoutParams.MATCH_PARENT);
            // Pinned left and centred vertically in the same frame as the title, so both layers
            // share the row.
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mBackBtn.setLayoutParams(lp);
            topBarLayout.addView(mBackBtn);
            
        }
        {
            LinearLayout line = new LinearLayout(getContext());
            LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
            line.setBackgroundColor(0xffcccccc);
            addView(line, lineLp);
        }
    }
    
    public void setLeftBtnClickListener(OnClickListener listener)
    {
        mBackBtn.setOnClickListener(listener);
    }
    
    /**
     * Does nothing here; subclasses give it behaviour.
     */
    public void setRightBtnCanPressed(boolean canPress, OnClickListener listener)
    {}
    
    /**
     * Before the first layout pass this is 0.
     */
    public int getVisisableHeight()
    {
        return getHeight();
    }

    public int getVisisableWidth()
    {
        return getWidth();
    }
    
}
