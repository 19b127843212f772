package com.tencent.mtt.miniqb.base.ui.addressbar;

/**
 * Loading state of one web view, as the address bar shows it.
 */
public class AddressBarDataSource {
    /**
     * The last progress the page reported, 0-100.
     */
    public int mProgress = 0;
    /**
     * 0 while a page loads, 1 once it has finished.
     */
    public int mStatus = 0;
}
