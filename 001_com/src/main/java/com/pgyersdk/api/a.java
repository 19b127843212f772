/*
 * Static helpers keep the context in a_4, overwriting it on each call, and pass a new b or c built
 * from it to utils.a.a. Method c first creates a helper.a when its b field is null, may then run
 * a, and always runs b last.
 */
package com.pgyersdk.api;

import android.content.Context;

import com.pgyersdk.utils.l;
import com.pgyersdk.utils.n;

public class a {
	static Context a_4;

	public static void a(Context context){
		a_4 = context;
		com.pgyersdk.utils.a.a(new b(a_4));
	}
	
	public static void b(Context context){
		a_4 = context;
		com.pgyersdk.utils.a.a(new c(a_4));
	}
	
	public static void c(Context context){
		a_4 = context;
		if(com.pgyersdk.helper.a.b==null){
			new com.pgyersdk.helper.a().e(context);
		}
		// runs task a only when the stored "install" value is empty
		if(n.a(l.a(a_4, "install"))){
			a(a_4);
		}
		b(a_4);
	}
}
