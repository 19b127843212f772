package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.view.View;

/**
 * The content of one list row, made by QBRecyclerAdapter.onCreateContentView, with what the row
 * may do in edit mode.
 */
public class QBContentHolder {
	public View mContentView;
	/**
	 * Padding the content has on its left already; edit mode shifts it by the check box width less
	 * this.
	 */
	public int mContentLeftPadding = 0;
	public int mItemPaddingLeft = 0;
	public int mItemPaddingRight = 0;
	/**
	 * true: the row shows a check box and slides its content in edit mode; false: the holder does
	 * it in customEnterEditMode/customExitEditMode.
	 */
	public boolean mDefaultChangeModeAnimation = true;
	public boolean mEnableLongClick = true;
	/**
	 * Bind again every time the row comes back, even to the same position.
	 */
	public boolean mForceBind = false;
	public boolean mFocusable = false;
	/**
	 * The row keeps its own background instead of the card background of its card type.
	 */
	public boolean mUseCustomCardType = false;

	/**
	 * In edit mode the row shows a check box (with the default animation).
	 */
	public boolean mNeedCheckBox = true;
	/**
	 * The row may be swiped sideways to delete it, where the list allows swipe delete.
	 */
	public boolean mCanSwipeDelete = false;

	boolean mCanEnterEditmode = true;
	boolean mCanChangeOrder = true;

	public boolean canEnterEditmode() {
		return mCanEnterEditmode;
	}

	public void setCanEnterEditmode(boolean canEnterEditmode) {
		mCanEnterEditmode = canEnterEditmode;
	}

	public boolean canChangeOrder() {
		return mCanChangeOrder;
	}

	public void setCanChangeOrder(boolean canChangeOrder) {
		mCanChangeOrder = canChangeOrder;
	}

	public boolean needCheckBox() {
		return mNeedCheckBox;
	}

	public boolean canSwipeDelete() {
		return mCanSwipeDelete;
	}

	/**
	 * Told of a traversal of the list (QBRecyclerView.traversal) with the position the row holds,
	 * Integer.MIN_VALUE when it holds none.
	 */
	public void inTraversals(int traversalPurpose, int position) {
	}

	/**
	 * Edit mode for rows without the default animation; checked is the row's check state.
	 */
	public void customEnterEditMode(boolean checked) {
	}

	public void onEnterEditMode() {
	}

	public void customExitEditMode() {
	}

	public void onExitEditMode() {
	}
}
