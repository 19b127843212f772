package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

/**
 * Lays the items out in rows of mColumns equal cells; headers and footers still take a whole row.
 */
public class GridLayoutManager extends RecyclerView.LayoutManager {
	public int mColumns;

	public GridLayoutManager(int columns) {
		mColumns = columns < 1 ? 1 : columns;
	}

	@Override
	public int getColumns() {
		return mColumns;
	}

	@Override
	public int getLayoutType() {
		return 2;
	}
}
