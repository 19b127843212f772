package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

/**
 * A row of a list: in edit mode its check box slides in at the left, the content moves right to
 * make room, and the customer view (if any) shows at the right.
 */
public class QBListViewItem extends QBRecyclerViewItem {

	public QBListViewItem(Context context, QBRecyclerView recyclerView, boolean supportSkin) {
		super(context, recyclerView, supportSkin);
	}

	@Override
	public void addCheckBox() {
		super.addCheckBox();
		if (mCheckBox != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			lp.leftMargin = UIResourceDimen.dimen.uifw_listitem_contentbase_marginleftandright;
			mCheckBox.setLayoutParams(lp);
		}
	}

	@Override
	public void addCustomView(View customerView) {
		if (customerView != null) {
			mCustomerView = customerView;
			mCustomerView.setId(CUSTOMERVIEW_ID);
			mCustomerView.setVisibility(GONE);
			addView(mCustomerView, new FrameLayout.LayoutParams(UIResourceDimen.dimen.uifw_recycler_item_customerview_width,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		}
	}

	/**
	 * How far the content moves right in edit mode (as QBRecyclerAdapter.positionContentView puts
	 * it).
	 */
	int getEditShift() {
		int padding = mHolder != null && mHolder.mContentHolder != null ? mHolder.mContentHolder.mContentLeftPadding : 0;
		return UIResourceDimen.dimen.uifw_recycler_item_checkbox_width - padding;
	}

	boolean showsCheckBox() {
		return mCheckBox != null && mHolder != null && mHolder.mContentHolder != null && mHolder.needCheckBox();
	}

	@Override
	public void defaultEnterEditMode(boolean checked) {
		if (showsCheckBox()) {
			mCheckBox.setChecked(checked);
			mCheckBox.setVisibility(VISIBLE);
		}
	}

	@Override
	public void defaultExitEditMode() {
		setPressed(false);
		// The adapter has dropped its checks; the box follows, so the row starts unchecked the
		// next time.
		if (showsCheckBox() && mCheckBox.isChecked()) {
			mCheckBox.setChecked(false);
		}
	}

	@Override
	public void onPreAnimate(int id, boolean enter, boolean hasAnimation) {
		super.onPreAnimate(id, enter, hasAnimation);
		if (id == CHECKBOX_ID && enter && showsCheckBox()) {
			ViewCompat.setTranslationX(mCheckBox, -UIResourceDimen.dimen.uifw_recycler_item_checkbox_width);
		}
	}

	@Override
	public void onAnimate(float percent, int id, boolean enter) {
		if (!mPreAnimated) {
			return;
		}
		float shown = enter ? percent : 1 - percent;
		if (id == CHECKBOX_ID && mCheckBox != null) {
			ViewCompat.setTranslationX(mCheckBox, -UIResourceDimen.dimen.uifw_recycler_item_checkbox_width * (1 - shown));
		} else if (id == CONTENTVIEW_ID && mContentView != null) {
			// The content is still laid out where the old mode put it; it moves toward the new place.
			ViewCompat.setTranslationX(mContentView, enter ? getEditShift() * percent : -getEditShift() * percent);
		}
	}

	@Override
	public void onPostAnimate(int id, boolean enter) {
		if (!mPreAnimated) {
			return;
		}
		if (id == CHECKBOX_ID && mCheckBox != null) {
			ViewCompat.setTranslationX(mCheckBox, 0f);
			if (!enter) {
				mCheckBox.setVisibility(GONE);
			}
		} else if (id == CONTENTVIEW_ID) {
			if (mContentView != null) {
				ViewCompat.setTranslationX(mContentView, 0f);
				if (mContentView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
					lp.leftMargin = enter ? getEditShift() : 0;
					lp.rightMargin = enter && mCustomerView != null ? UIResourceDimen.dimen.uifw_recycler_item_customerview_width : 0;
					mContentView.setLayoutParams(lp);
				}
			}
			if (mCustomerView != null) {
				mCustomerView.setVisibility(enter ? VISIBLE : GONE);
			}
			mPreAnimated = false;
		}
	}
}
