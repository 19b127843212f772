/*
 * Click listener that sends report 1006 with the activity's b, calls m.a(activity, a, 0), then
 * finishes the activity.
 */
package cn.jpush.android.ui;

import android.view.View;
import android.view.View.OnClickListener;

import cn.jpush.android.api.m;
import cn.jpush.android.service.ServiceInterface;

final class h implements OnClickListener
{
    final PushActivity a;

    h(PushActivity pushactivity)
    {
        a = pushactivity;
    }

    public final void onClick(View view)
    {
        ServiceInterface.a(a.b, 1006, a);
        m.a(a, a.a, 0);
        a.finish();
    }
}
