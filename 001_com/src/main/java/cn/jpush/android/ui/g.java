/*
 * Click listener that calls x.c() and then finishes the PushActivity given to its constructor.
 */
package cn.jpush.android.ui;

import android.view.View;
import android.view.View.OnClickListener;

import cn.jpush.android.util.x;

final class g implements OnClickListener
{
    final PushActivity a;

    g(PushActivity pushactivity)
    {
        a = pushactivity;
    }

    public final void onClick(View view)
    {
        x.c();
        a.finish();
    }
}
