package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

/**
 * Asks whoever draws an object (the refresh header for its balls) to draw again.
 */
public interface InvalidateCallback {
	void postInvalidate();
}
