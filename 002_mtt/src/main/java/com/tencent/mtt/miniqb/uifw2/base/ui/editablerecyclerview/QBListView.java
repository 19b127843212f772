package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

/**
 * A one-column QBRecyclerView.
 */
public class QBListView extends QBRecyclerView {

	public QBListView(Context context, boolean enableEditmode, boolean enableRefresh) {
		super(context, enableEditmode, enableRefresh);
	}

	/**
	 * Whether a long press in edit mode lets the row be dragged to another place.
	 */
	public void setDragEnabled(boolean enable) {
		mDragEnabled = enable;
		if (!enable && isDraggingMode()) {
			onDragUp();
		}
	}
}
