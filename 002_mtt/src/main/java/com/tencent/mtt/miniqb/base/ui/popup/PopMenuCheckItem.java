package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

/**
 * A popup menu row that carries a check mark (the chosen font size, for one); the mark shows
 * while the row is checked.
 */
public class PopMenuCheckItem extends QBLinearLayout {
    private final ImageView mCheckMark;

    public PopMenuCheckItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mCheckMark = new ImageView(context);
        mCheckMark.setImageDrawable(TESResources.getDrawable("x5_popup_item_selected_normal"));
        mCheckMark.setVisibility(View.INVISIBLE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(mCheckMark, lp);
    }

    public void setIsChecked(boolean isChecked) {
        mCheckMark.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }
}
