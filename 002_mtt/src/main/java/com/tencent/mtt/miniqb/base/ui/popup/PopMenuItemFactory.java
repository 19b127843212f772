/*
 * Builds QBImageTextView menu items for three reader menu ids, setting each item's view id to the
 * menu id and its text from a named string resource.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;

public class PopMenuItemFactory {

    public final static int MENU_ID_READER_SENDTO = 100;
    public final static int MENU_ID_READER_STORE = 101;
    public final static int MENU_ID_READER_OPEN_THIRDPARTY = 102;

    public static QBImageTextView createItem(Context context, int menuId) {
        QBImageTextView curItem = new QBImageTextView(context);
        // An unknown menuId gives an item with no text and its default id.
        switch (menuId) {
            case MENU_ID_READER_SENDTO:
                setContent(curItem, menuId, "reader_wx_send_to");
                break;
            case MENU_ID_READER_STORE:
                setContent(curItem, menuId, "reader_wx_store");
                break;
            case MENU_ID_READER_OPEN_THIRDPARTY:
                setContent(curItem, menuId, "reader_wx_open_thirdparty");
                break;
        }
        return curItem;
    }

    private static void setContent(QBImageTextView item, int menuId, String strSrcId) {
        item.setText(TESResources.getString(strSrcId));
        item.setId(menuId);
    }

    /**
     * Sets the image only when a drawable is given, then sets the tag, text and id.
     */
    private static void setContent(QBImageTextView item, int menuId, String tag, String text,
            Drawable bitmap, Bundle bundle) {
        if (bitmap != null) {
            item.setImageDrawable(bitmap);
        }
        item.setTag(tag);
        item.setText(text);
        item.setId(menuId);
    }
}
