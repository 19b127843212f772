/*
 * Click listener that calls the activity's d.b() when d.a() returns true, and otherwise calls the
 * activity's own a().
 */
package cn.jpush.android.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class j
    implements OnClickListener
{

    final PushActivity a;

    j(PushActivity pushactivity)
    {
        a = pushactivity;
    }

    public final void onClick(View view)
    {
        if(a.d.a())
        {
            a.d.b();
            return;
        } else
        {
            a.a();
            return;
        }
    }
}
