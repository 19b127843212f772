package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.MTT.AssWordRichMediaData;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;

/**
 * One suggestion row of the address bar for the web view with the given id: either a word the
 * server suggested (with its optional rich data) or a local row, a site or a search for the typed
 * text.
 */
public class AddressSearchItem {

    /**
     * Tells a row that the icon it asked for has been loaded.
     */
    public interface upateItemDataCallback {
        void onResultIcon(ImageView iv, Bitmap iconImage);
    }

    public int mWebId;
    public String url;
    public String title;
    public String sAssociationalWordName;
    public String sButtonName;
    public String sTagName;
    public String sUpdateInfo;
    public String sIconURL;
    public int iUrlType = 0;
    public AssWordRichMediaData sRichMediaData;
    public boolean isSearch = false;
    /**
     * Set for the local rows, which the normal list shows.
     */
    public boolean isNormalSearch = false;

    /**
     * A row for a word the server suggested; its url is the word's URL.
     */
    public AddressSearchItem(int webId, AssociationalWordInfo info) {
        mWebId = webId;
        if (info != null) {
            url = info.sUrl;
            title = info.sAssociationalWordName;
            sAssociationalWordName = info.sAssociationalWordName;
            sButtonName = info.sButtonName;
            sTagName = info.sTagName;
            sUpdateInfo = info.sUpdateInfo;
            sIconURL = info.sIconURL;
            iUrlType = info.iUrlType;
            sRichMediaData = info.sRichMediaData;
        }
    }

    /**
     * A local row: a site (url and title) or, with isSearch, a search for url.
     */
    public AddressSearchItem(int webId, String url, String title, boolean isSearch) {
        mWebId = webId;
        this.url = url;
        this.title = title;
        this.sAssociationalWordName = isSearch ? url : title;
        this.isSearch = isSearch;
        this.isNormalSearch = true;
    }
}
