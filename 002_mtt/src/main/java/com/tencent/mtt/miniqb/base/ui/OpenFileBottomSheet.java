/*
 * Builds a white vertical list of text rows with a one-pixel grey line between rows, and puts it
 * into the bottom sheet. Each row stores its index as its view tag, so one click handler for all
 * rows can turn a tap back into the row number the listener gets.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBBottomSheet;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * Asks how a downloaded file is to be opened: row 0 opens it in the full browser (installing it
 * first if need be), row 1 with another app of the phone. A chosen row closes the sheet and is
 * handed to the listener.
 */
public class OpenFileBottomSheet extends QBBottomSheet implements View.OnClickListener {

    public interface OnSheetItemClickListener {
        void onSheetItemChick(int index);
    }

    /**
     * The order here fixes the index a caller receives: the first entry is 0 and the second is 1,
     * so reordering changes what every listener's index means.
     */
    private static final String[] ITEMS = { "用浏览器专业版打开", "用其他应用打开" };

    private final OnSheetItemClickListener mListener;

    public OpenFileBottomSheet(Context context, OnSheetItemClickListener listener) {
        super(context);
        mListener = listener;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < ITEMS.length; i++) {
            // A divider goes before every row but the first, so n rows get n-1 dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xffdddddd);
                content.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView item = new TextView(context);
            item.setText(ITEMS[i]);
            // The index is boxed to an Integer here, which is the type onClick checks for before
            // it unboxes.
            item.setTag(i);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(0xff333333);
            // The size is turned from dp into pixels and set in raw pixel units, so it follows
            // screen density but not the system font-scale setting.
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(16f, context));
            item.setBackgroundDrawable(UIUtils.addStateColorDrawable(Color.WHITE, 0xffe0e0e0, 0xffe0e0e0));
            item.setOnClickListener(this);
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UIUtils.dp2px(56f, context)));
        }
        addContent(content);
    }

    @Override
    public void onClick(View v) {
        // The sheet closes before the listener runs, so the listener sees it already dismissed.
        dismiss();
        // A view without an Integer tag, or a null listener, only closes the sheet.
        if (mListener != null && v.getTag() instanceof Integer) {
            mListener.onSheetItemChick((Integer) v.getTag());
        }
    }
}
