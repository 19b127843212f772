package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

/**
 * What RecyclerView hands to the item being dragged in edit mode (QBRecyclerViewItem.onDrag).
 */
public class QBDragEvent {
	public static final int ACTION_DRAG_STARTED = 1;
	public static final int ACTION_DRAG_LOCATION = 2;
	public static final int ACTION_DROP = 3;
	public static final int ACTION_DRAG_ENDED = 4;

	public int mAction;

	public QBDragEvent(int action) {
		mAction = action;
	}
}
