/*
 * Static entry points: init stores the value o.a returns for appId in a.l and then passes the
 * context to conf.a.a, while setDebug sets j.a.
 */
package com.pgyersdk;

import android.content.Context;

import com.pgyersdk.conf.a;
import com.pgyersdk.utils.j;
import com.pgyersdk.utils.o;

public class Pgy {
	
	/**
	 * 蒲公英分发的应用ID。
	 * @param context
	 * @param appId
	 */
	public static void init(Context context,String appId){
		a.l = o.a(appId);
		com.pgyersdk.conf.a.a(context);
	}
	
	/**
	 * 是否是debug模式
	 * @param debug
	 */
	public static void setDebug(boolean debug){
		j.a = debug;
	}
}
