/*
 * Reacts to JPush broadcasts: a received notification asks HomeFragment's static presenter to
 * fetch new messages, and an opened notification starts LoginActivity when no task of this app is
 * running, or MessageListActivity otherwise. The context given to onReceive is stored in mContext,
 * and the start and check helpers below read it, so they work only after onReceive has set it.
 */
package com.cyrofen.ruifu.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MessageListActivity;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {

	private ConnectivityManager mConnectivityManager;
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;

		// 网络改变消息
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
		}
		// 收到通知消息
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// The forward is skipped while that static field is null.
			if (HomeFragment.mHomePersenter != null) {
				HomeFragment.mHomePersenter.getNewMessage(true);
			}
		}

        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            if (!isOpenApplicaiont()) {
                gotoLoginActivity();
            } else {
                gotoMessageActivity();
            }

        }

    }

	/**
	 * 检查网络状态
	 *
	 */
	private void NetStatus() {
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {

			if (mConnectivityManager.getActiveNetworkInfo() == null
					|| !mConnectivityManager.getActiveNetworkInfo()
							.isAvailable()) {
				Log.i("TAG", "网络连接失败");
				MyApplication.getInstance().mNetworkState = false;
			} else {
				if (isNetworkAvailable(mConnectivityManager)) {
					Log.i("TAG", "网络连接成功");
					MyApplication.getInstance().mNetworkState = true;
				} else {
					Log.i("TAG", "网络连接失败");
					MyApplication.getInstance().mNetworkState = false;
				}
			}
		}
	}

	/**
	 * 返回是否有已连接的网络
	 * 
	 * @param connectivityManager
	 * @return 是--》ture否--》false
	 */
	public static boolean isNetworkAvailable(
			ConnectivityManager connectivityManager) {
		// Returns true on the first network entry whose state is CONNECTED; a null manager, a null
		// array or no connected entry gives false.
		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

    private void gotoMessageActivity() {

        Intent intent = new Intent(mContext.getApplicationContext(), MessageListActivity.class);
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }
    private void gotoLoginActivity() {
        Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        mContext.startActivity(intent);
    }
    /**
     * 检测应用是否在运行
     *
     * @return
     */
    private boolean isOpenApplicaiont() {
        boolean isOpen = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks; the app counts as open only when some task has both
        // its top and its base activity in this package, so a task started by another app that
        // merely shows one of these screens does not count.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.cyrofen.ruifu") && info.baseActivity.getPackageName().equals(
                    "com.cyrofen.ruifu")) {
                isOpen = true;
                break;
            }

        }

        return isOpen;
    }


}
