/*
 * Handler for PushActivity steps: messages 0, 2 and 4 each set an orientation, clear their own
 * pair of codes on the activity's handler g, and post the next code one second later. Of those
 * follow-ups, only 5 is handled here, calling onOrientationSettled. Codes 1 and 3 fall to default.
 */
package cn.jpush.android.ui;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.service.ServiceInterface;

final class i extends Handler
{
    final PushActivity a_4;

    i(PushActivity pushactivity)
    {
        a_4 = pushactivity;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            // 0 is SCREEN_ORIENTATION_LANDSCAPE, and the 1 used below is
            // SCREEN_ORIENTATION_PORTRAIT.
            a_4.setRequestedOrientation(0);
            a_4.g.removeMessages(0);
            a_4.g.removeMessages(1);
            sendEmptyMessageDelayed(1, 1000L);
            break;

        case 2:
            a_4.setRequestedOrientation(1);
            a_4.g.removeMessages(2);
            a_4.g.removeMessages(3);
            sendEmptyMessageDelayed(3, 1000L);
            break;

        case 4:
            a_4.setRequestedOrientation(1);
            a_4.g.removeMessages(4);
            a_4.g.removeMessages(5);
            sendEmptyMessageDelayed(5, 1000L);
            break;

        case 5:
            a_4.onOrientationSettled();
            break;

        case 6:
            // Case 6 acts only while f is non-null. Its obj must be a String, or the cast throws.
            if(a_4.f != null)
            {
                a_4.f.dismiss();
                cn.jpush.android.util.a.e(a_4.getApplicationContext(), (String)message.obj);
                ServiceInterface.a(a_4.b, 1007, a_4);
                a_4.finish();
            }
            break;

        default:
            break;
        }
    }
}
