/*
 * Replaces the base bar's layout with a horizontal title bar: back button on the left, a
 * left-aligned ellipsised title in the centre and a "more" button on the right, above a 2px dark
 * underline. init ignores its height argument and calls initUI. initUI sizes the side slots from a
 * resource width and gives the centre the screen width minus both. updateUI sets the drawables,
 * white text and the getBbColor background, so setData must precede init. The back button field
 * hides the base class's own, and the overridden methods act only on the views built here.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public class ReaderTopBarWeChat extends ReaderTopBar
{
    /**
     * Assigned as the right button's view id so click handlers can tell it apart.
     */
    public static int READER_MENU_TITLEBAR_RIGHT = 1001;
    
    int mStatusBarHeight = DeviceUtils.getStatusBarHeight();
    
    Context mContext = null;
    
    private QBHorizontalLinearLayout mTitleBar;
    
    /**
     * Example: on a 1080px-wide screen with a 144px side slot this is 1080 - 2*144 = 792.
     */
    private int mCenterWidthTitle;
    
    // view
    QBImageView mBackBtn;
    QBTextView mTitleCenter;

    QBImageView mRightBtn;
    QBView mUnderLine;
    
    private int mbackBtnWidth;

    private int mTitlePadding;

    @SuppressWarnings("deprecation")
    public ReaderTopBarWeChat(Context context)
    {
        super(context);
        mContext = context;
    }

    protected void initUI() {

        mbackBtnWidth = TESResources.getDimensionPixelSize("func_btn_click_width_title_wechat");
        // 居中区域的宽度
        mCenterWidthTitle = DeviceUtils.getWidth(mContext) - 2*mbackBtnWidth;
        // 最右侧和最左侧间隔，如果需要
        mTitlePadding = TESResources.getDimensionPixelSize("dp_16");

        
        setOrientation(LinearLayout.VERTICAL);
        
        // 整体容器
        mTitleBar = new QBHorizontalLinearLayout(mContext);
        mTitleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 左侧容器
        QBLinearLayout leftContainer = new QBLinearLayout(mContext);
        leftContainer.setLayoutParams(new LinearLayout.LayoutParams(mbackBtnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // 居中布局容器
        QBLinearLayout titleCenterContainer = new QBLinearLayout(mContext);
        titleCenterContainer.setLayoutParams(new LinearLayout.LayoutParams(mCenterWidthTitle,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 右侧容器
        QBLinearLayout rightContainer = new QBLinearLayout(mContext);
        rightContainer.setLayoutParams(new LinearLayout.LayoutParams(mbackBtnWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));
        
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleCenterContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        // 添加到水平布局当中的左侧、中间、右侧
        mTitleBar.addLocatedView(leftContainer, 1);
        mTitleBar.addLocatedView(titleCenterContainer, 2);
        mTitleBar.addLocatedView(rightContainer, 4);

        // 1. 返回按钮
        mBackBtn = new QBImageView(mContext);
        LinearLayout.LayoutParams backBtnLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backBtnLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backBtnLp.leftMargin = 0;
        leftContainer.addView(mBackBtn, backBtnLp);
        
        // 2. 居中标题
        mTitleCenter = new QBTextView(mContext);
        mTitleCenter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitleCenter.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams centerLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        centerLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mTitleCenter.setTextSize(TESResources.getDimensionPixelSize("textsize_18"));
        mTitleCenter.setSingleLine();
        mTitleCenter.setEllipsize(TextUtils.TruncateAt.END);
        mTitleCenter.setFocusable(false);
        titleCenterContainer.addView(mTitleCenter, centerLp);
        
        // 3. 右侧按钮
        mRightBtn = new QBImageView(mContext);
        // MATCH_PARENT makes the button fill its side slot, so the whole mbackBtnWidth area is
        // tappable.
        LinearLayout.LayoutParams rightBtnLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightBtnLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rightBtnLp.rightMargin = 0;
        mRightBtn.setLayoutParams(rightBtnLp);
        mRightBtn.setId(READER_MENU_TITLEBAR_RIGHT);
        rightContainer.addView(mRightBtn, rightBtnLp);

        // Must run after the three child views exist, since updateUI uses each of them and
        // mTitleBar.
        updateUI();
        
        // The bar gets the titlebar height resource minus 2 so bar plus 2px underline equals that
        // height, e.g. 144 becomes 142 + 2.
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                TESResources.getDimensionPixelSize("common_function_window_titlebar_height") - 2));
        mUnderLine = new QBView(getContext());
        mUnderLine.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2));
        mUnderLine.setBackgroundColor(0xFF555555);
        addView(mUnderLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
    }
    
    public void updateUI() {             
        // 1. 返回按钮
        mBackBtn.setImageNormalPressDisableIds(
                "reader_topbar_back_wechat", QBViewResourceManager.UNDEFINED,
                "reader_topbar_back_pressed_wechat", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);

        // 2. 居中标题
        mTitleCenter.setTextColor(0xFFFFFFFF);

        // 3. 右侧按钮
        mRightBtn.setImageNormalPressDisableIds(
                "reader_topbar_more_wechat", QBViewResourceManager.UNDEFINED,
                "reader_topbar_more_pressed_wechat", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
        
        mTitleBar.setBackgroundColor(getBbColor());
        setRightBtnShow(true);
    }
    
    public void setTitle(String title) {
        mTitleCenter.setText(title);
    }
    /**
     * show is unboxed, so null throws NullPointerException; INVISIBLE keeps the button's space so
     * the title does not shift, and disabling stops clicks.
     */
    public void setLeftBtnShow(Boolean show) {
        if (show)
            mBackBtn.setVisibility(View.VISIBLE);
        else {
            mBackBtn.setVisibility(View.INVISIBLE);
        }
        mBackBtn.setEnabled(show);
        mBackBtn.setClickable(show);
    }
    /**
     * Called by updateUI with true, so any later updateUI makes the right button visible and
     * clickable again.
     */
    public void setRightBtnShow(Boolean show) {
        if (show)
            mRightBtn.setVisibility(View.VISIBLE);
        else {
            mRightBtn.setVisibility(View.INVISIBLE);
        }
        mRightBtn.setEnabled(show);
        mRightBtn.setClickable(show);
    }
    /**
     * Does nothing; the right button shows only an image.
     */
    public void setRightBtnTxt(String str) {
        
    }
    

    @Override
    public void setLeftBtnClickListener(OnClickListener listener)
    {
        mBackBtn.setOnClickListener(listener);
    }
    
    /**
     * Because updateUI calls setRightBtnShow(true), running updateUI after this re-enables the
     * button even when canPress was false.
     */
    @Override
    public void setRightBtnCanPressed(boolean canPress,  OnClickListener listener)
    {
        mRightBtn.setOnClickListener(listener);
        mRightBtn.setClickable(canPress);
        mRightBtn.setEnabled(canPress);
    }
    
    /**
     * This bar never animates, so it always reports false.
     */
    @Override
    public boolean isAnimating() {
        return false;
    }
    
    /**
     * Sums the title bar and underline heights; both are 0 before layout.
     */
    @Override
    public int getVisisableHeight()
    {
        return mTitleBar.getHeight() + mUnderLine.getHeight();
    }
    
    @Override
    public int getVisisableWidth()
    {
        return mTitleBar.getWidth();
    }


    /**
     * The height argument is not used; sizes come from resources inside initUI.
     */
    @Override
    public void init(int height)
    {
        initUI();
    }
}
