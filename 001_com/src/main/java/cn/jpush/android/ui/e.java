/*
 * Item click handler for a ListViewActivity list: the tapped message has its q flag cleared and is
 * passed to a.a, and the activity starts the intent that comes back.
 */
package cn.jpush.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.jpush.android.util.a;

import java.util.List;

final class e implements OnItemClickListener
{
    final ListViewActivity b;
    final List a_4;

    e(ListViewActivity listviewactivity, List list)
    {
        b = listviewactivity;
        a_4 = list;
    }
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The position i is used directly as the list index, so this list must line up with the
        // rows shown.
        cn.jpush.android.data.d item = (cn.jpush.android.data.d)a_4.get(i);
        item.q = false;
        Intent intent = a.a(b, item, false);
        b.startActivity(intent);
    }
}
