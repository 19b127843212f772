package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.ArrayList;

/**
 * A vertical list of menu entries (labels with their ids); a click goes to the listener with the
 * entry's view, whose id is the entry's id. The selected entry is highlighted. Taller than
 * maxHeight, it scrolls.
 */
public class ClarityListView extends ScrollView {

	private final LinearLayout list;
	private final ArrayList<String> labels;
	private final ArrayList<Integer> ids;
	private final View.OnClickListener listener;
	private final int maxHeight;
	private int selectedId = Integer.MIN_VALUE;

	public ClarityListView(Context context, ArrayList<String> labels, ArrayList<Integer> ids,
			View.OnClickListener listener, int maxHeight) {
		super(context);
		this.labels = labels;
		this.ids = ids;
		this.listener = listener;
		this.maxHeight = maxHeight;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setSelectedId(int id) {
		this.selectedId = id;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i);
			t.setTextColor(t.getId() == id ? highlight() : Color.WHITE);
		}
	}

	int highlight() {
		try {
			return TESResources.getColor("video_qb_highlight_color");
		} catch (RuntimeException e) {
			return Color.CYAN;
		}
	}

	int itemHeight() {
		return TESResources.getDimensionPixelSize("video_dp_40");
	}

	/** Builds the entries again from the labels and ids. */
	public void refreshItems() {
		list.removeAllViews();
		int n = Math.min(labels.size(), ids.size());
		for (int i = 0; i < n; i++) {
			TextView t = new TextView(getContext());
			t.setText(labels.get(i));
			t.setId(ids.get(i).intValue());
			t.setGravity(Gravity.CENTER);
			t.setTextColor(ids.get(i).intValue() == selectedId ? highlight() : Color.WHITE);
			t.setOnClickListener(listener);
			list.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight()));
		}
	}

	/** The list's height: all entries, at most maxHeight. */
	public int getContentHeight() {
		int h = list.getChildCount() * itemHeight();
		return maxHeight > 0 ? Math.min(h, maxHeight) : h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(getContentHeight(), MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
