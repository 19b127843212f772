package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

/**
 * Told when an animated scroll the refresh header asked for has come to its end.
 */
public interface OnScrollFinishListener {
	void onScrollFinished();
}
