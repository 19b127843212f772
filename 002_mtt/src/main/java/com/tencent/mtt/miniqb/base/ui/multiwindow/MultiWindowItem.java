package com.tencent.mtt.miniqb.base.ui.multiwindow;

/**
 * One row of the multi-window list: the window's web id, its title and whether it is the current
 * window.
 */
public class MultiWindowItem {
    public int mId;
    public String mName;
    public boolean mIsCurrWindow = false;

    public MultiWindowItem(int id, String name) {
        mId = id;
        mName = name;
    }
}
