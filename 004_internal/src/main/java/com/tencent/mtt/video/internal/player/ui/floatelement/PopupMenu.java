package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

import java.util.ArrayList;

/**
 * A menu of the "more" button (main menu, aspect ratio, subtitles): the clarity popup's list
 * window, with the menu type it shows.
 */
public class PopupMenu extends ClarityPopupWindow {

	public int menuId;
	private int menuStyle;

	public PopupMenu(VideoMediaController controller, Context context, int selected, ArrayList<String> labels,
			ArrayList<Integer> ids, View.OnClickListener listener, int maxHeight) {
		super(controller, context, selected, labels, ids, listener, maxHeight);
	}

	/** 0 the standard dark menu. */
	public void setMenuStyle(int style) {
		this.menuStyle = style;
	}

	public int getMenuStyle() {
		return menuStyle;
	}

	public int getMenuWidth() {
		return getPopupWidth();
	}
}
