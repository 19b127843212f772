package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.ClipboardManager;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;

/**
 * The bar shown over a text selection in the page: the web engine reports the selection (its
 * bounds and text) after the page entered selection mode; the bar then sits above the selection
 * inside the web view and copies the text to the clipboard. It hides when the engine cancels the
 * selection or when the toolbar or the menu is used.
 */
public class X5Selection extends LinearLayout implements ISelectionInterface, View.OnClickListener {

    /**
     * The view that holds the bar: places it (a point in the visible page) and gives its size.
     */
    public interface ISelectionHost {
        void setSelectionViewPosition(Point position);

        int getHostHeight();

        int getHostWidth();
    }

    private final ISelectionHost mHost;
    private IX5WebViewExtension mOwnerWebView;
    private final TextView mCopy;
    private String mSelectedText;

    public X5Selection(Context context, MidPageWebView host) {
        super(context);
        mHost = host;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xEE333333);
        bg.setCornerRadius(MidPageUtils.dp2px(4));
        setBackgroundDrawable(bg);

        mCopy = new TextView(context);
        mCopy.setText("复制");
        mCopy.setTextColor(Color.WHITE);
        mCopy.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(15));
        mCopy.setGravity(Gravity.CENTER);
        mCopy.setPadding(MidPageUtils.dp2px(16), 0, MidPageUtils.dp2px(16), 0);
        mCopy.setOnClickListener(this);
        addView(mCopy, new LayoutParams(LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(40)));
        setVisibility(View.GONE);
    }

    public void setOwnerWebView(IX5WebViewExtension webView) {
        mOwnerWebView = webView;
    }

    /**
     * Shows the bar above the selection's start, or below its end when there is no room above,
     * kept inside the page's width.
     */
    @Override
    public void onSelectionChange(Rect startHandle, Rect endHandle, String selectedText) {
        mSelectedText = selectedText;
        if (TextUtils.isEmpty(selectedText) || startHandle == null) {
            setVisibility(View.GONE);
            return;
        }
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int barWidth = getMeasuredWidth();
        int barHeight = getMeasuredHeight();
        int gap = MidPageUtils.dp2px(8);
        int x = startHandle.left;
        int y = startHandle.top - barHeight - gap;
        if (y < 0) {
            Rect below = endHandle != null ? endHandle : startHandle;
            y = below.bottom + gap;
        }
        int maxX = mHost.getHostWidth() - barWidth;
        if (x > maxX) {
            x = maxX;
        }
        if (x < 0) {
            x = 0;
        }
        int maxY = mHost.getHostHeight() - barHeight;
        if (maxY >= 0 && y > maxY) {
            y = maxY;
        }
        mHost.setSelectionViewPosition(new Point(x, y));
        setVisibility(View.VISIBLE);
        bringToFront();
        requestLayout();
    }

    @Override
    public void onSelectCancel() {
        mSelectedText = null;
        setVisibility(View.GONE);
    }

    /**
     * Hides the bar and ends the page's selection, if there is one.
     */
    public void removeSelectionView() {
        boolean selecting = getVisibility() == View.VISIBLE || mSelectedText != null;
        mSelectedText = null;
        setVisibility(View.GONE);
        if (selecting && mOwnerWebView != null) {
            mOwnerWebView.leaveSelectionMode();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCopy) {
            if (!TextUtils.isEmpty(mSelectedText)) {
                ClipboardManager.getInstance().setText(getContext().getApplicationContext(), mSelectedText);
                MttToaster.show("已复制到剪贴板", Toast.LENGTH_SHORT);
            }
            removeSelectionView();
        }
    }
}
