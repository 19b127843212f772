/*
 * A 48dp-high horizontal tip bar: a single-line message fills the spare width on the left and a go
 * icon sits on the right. The caller shows or hides it, sets the text and attaches a click
 * handler. dispatchDraw() lays a translucent dark mask over the drawn content whenever
 * BaseUiManager's midpage view is missing or not in day mode.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class pushTips extends LinearLayout {

    private TextView mTipsMessage;
    private ImageView mTipsGo;

    private Drawable mMask;

    private Context mContext;

    public pushTips(Context context) {
        super(context);
        mContext = context;

        // FrameLayout.LayoutParams with full width and a fixed 48dp height, set on the bar itself.
        FrameLayout.LayoutParams tvDownloadTipContainLP = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                MidPageUtils.dp2px(48));
        this.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_download_tips_bg"));

        this.setLayoutParams(tvDownloadTipContainLP);
        this.setOrientation(HORIZONTAL);

        initUI();
    }

    public void initUI() {

        mTipsMessage = new TextView(mContext);

        LinearLayout.LayoutParams tvDownloadTipLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Weight 1 on a MATCH_PARENT child lets the message take what the icon leaves, and the
        // ellipsis cuts off longer text at the end.
        tvDownloadTipLP.weight = 1;
        mTipsMessage.setLayoutParams(tvDownloadTipLP);

        int tipHorPadding = MidPageUtils.dp2px(16);
        mTipsMessage.setPadding(tipHorPadding, 0, tipHorPadding, 0);

        mTipsMessage.setGravity(Gravity.CENTER_VERTICAL);
        mTipsMessage.setTextColor(0xff333333);
        // The size is converted from dp to pixels and set in PX units, so it follows screen
        // density but not the user's font scale.
        mTipsMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(14));

        mTipsMessage.setLines(1);
        mTipsMessage.setEllipsize(TextUtils.TruncateAt.END);

        this.addView(mTipsMessage);

        mTipsGo = new ImageView(mContext);

        LinearLayout.LayoutParams tipsGoLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tipsGoLp.setMargins(0, 0, MidPageUtils.dp2px(16), 0);
        tipsGoLp.gravity = Gravity.CENTER_VERTICAL;

        mTipsGo.setLayoutParams(tipsGoLp);
        mTipsGo.setScaleType(ImageView.ScaleType.CENTER);
        // The same icon drawable is passed for all three states, so pressing does not change the
        // icon.
        mTipsGo.setImageDrawable(
                MidPageUtils.addStateDrawable(
                        TESResources.getDrawable("x5_midpage_download_tips_icon"), TESResources
                                .getDrawable("x5_midpage_download_tips_icon"), TESResources
                                .getDrawable
                                        ("x5_midpage_download_tips_icon")));

        this.addView(mTipsGo);
    }

    public void hideTips() {
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.GONE);
        }
    }

    public void showTips() {
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShow() {
        return this.getVisibility() == View.VISIBLE;
    }

    public void setTipsMessage(String message) {
        mTipsMessage.setText(message);
    }

    /**
     * A null listener also makes the bar non-clickable and non-focusable, so it stops taking
     * touches and focus.
     */
    public void setTipsClickListener(OnClickListener clickListener) {
        if (clickListener != null) {
            this.setClickable(true);
            this.setFocusable(true);
        } else {
            this.setClickable(false);
            this.setFocusable(false);
        }
        this.setOnClickListener(clickListener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The mask is drawn after the children so it dims them too. Integer.MIN_VALUE is ARGB
        // 0x80000000, half-transparent black. It is built once and resized to the current bounds
        // on every draw.
        if (BaseUiManager.getInstance().getMidpageView() == null ||
                !BaseUiManager.getInstance().getMidpageView().isDayMode()) {
            if (mMask == null) {
                mMask = new ColorDrawable(Integer.MIN_VALUE);
            }
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

}
