/*
 * Wraps a DexClassLoader and reaches classes inside the loaded code purely by reflection, naming
 * each target class by a string constant. The public methods that call into loaded code first
 * check that the loader is non-null. They then go through invokeStaticMethod or invokeMethod,
 * which look up a public method by name and parameter types, call it, and hand back null on any
 * failure. Callers turn that null, or a result of the wrong type, into a fallback: null, -1, true,
 * false or an empty list. The loader is static, so the most recently constructed wrapper decides
 * the loader every instance uses, and until one is constructed only fallbacks come back.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import dalvik.system.DexClassLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MidPageWebViewWrapper {

	private String WEBCOREPROXY_CLASSNAME = "com.tencent.tbs.tbsshell.WebCoreProxy";

	private String MINIQBPROXY_CLASSNAME = "com.tencent.tbs.miniqb.TbsMiniQBProxy";	
	private String X5WEBVIEW_CLASSNAME = "com.tencent.smtt.webkit.adapter.X5WebViewAdapter";
	private String WEBSETTINGS_CLASSNAME = "com.tencent.smtt.webkit.WebSettingsExtension";
	private String TBSSTATMANAGER_CLASSNAME = "com.tencent.tbs.common.stat.TBSStatManager";
	private String SMTTSERVICEFACTORY_CALSSNAME = "com.tencent.tbs.x5core.SmttServiceFactory";
	private String CLIPBOARDMANAGERADAPTER_CALSSNAME = "com.tencent.smtt.webkit.adapter.ClipboardMangerAdapter";
	private String QBDOWNLOADPROXY_CALSSNAME = "com.tencent.tbs.common.download.qb.QBDownloadProxy";
	private String WEBVIEWLIST_CALSSNAME = "com.tencent.smtt.webkit.WebViewList";

	/**
	 * Shared by all instances and null until the first constructor runs; each new wrapper
	 * overwrites it.
	 */
	private static DexClassLoader mBaseDexLoader = null;

	/**
	 * Only the loader is kept; the context argument is not stored.
	 */
	public MidPageWebViewWrapper(Context context, DexClassLoader dex) {
		mBaseDexLoader = dex;
	}

	public DexClassLoader getDexLoader() {
		return mBaseDexLoader;
	}

	// 创建WebView
	public IX5WebViewBase creatWebView(Context cx) {
		if (mBaseDexLoader != null) {
			Object obj;
			Class<?>[] args = { Context.class };
			// The signature array must match the target's declared parameters exactly, or
			// getMethod fails and the result is null.
			obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createSDKWebview", args, cx);

			// The instanceof check turns a failed lookup or an object of another type into the
			// null return below.
			if (obj != null && obj instanceof IX5WebViewBase) {
				return ((IX5WebViewBase) obj);
			}
		}
		return null;
	}

	// WebChromeClient
	public IX5WebChromeClient createWebChromeClient() {
		if (mBaseDexLoader != null) {
			Object obj;
			obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createDefaultX5WebChromeClient" ,new Class[]{});

			if (obj != null && obj instanceof IX5WebChromeClient) {
				return ((IX5WebChromeClient) obj);
			}
		}
		return null;
	}
	
	// WebViewClient
	public IX5WebViewClient createWebViewClient() {
		if (mBaseDexLoader != null) {
			Object obj;
			obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createDefaultX5WebViewClient" ,new Class[]{});

			if (obj != null && obj instanceof IX5WebViewClient) {
				return ((IX5WebViewClient) obj);
			}
		}
		return null;
	}
	
	//  WebViewClientExtension
	public IX5WebViewClientExtension createWebViewClientExtension() {
		if (mBaseDexLoader != null) {
			Object obj;
			obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createDefaultX5WebChromeClientExtension" ,new Class[]{});

			if (obj != null && obj instanceof IX5WebViewClientExtension) {
				return ((IX5WebViewClientExtension) obj);
			}
		}
		return null;
	}

	// Webview调用方法
	public void setMiniQBSourcePosID(IX5WebViewBase instance, int positionID) {
		if (mBaseDexLoader != null && instance != null) {
		  Class<?>[] args = { int.class };
		  // positionID is boxed to Integer for the varargs array, and Method.invoke unboxes it
		  // back to match the int parameter.
		  invokeMethod(instance, X5WEBVIEW_CLASSNAME, "setMiniQBSourcePosID", args, positionID);
		}
	}
	
	// Webview调用方法
	public int getCurrentHistoryItemIndex(IX5WebViewBase instance) {
		if (mBaseDexLoader != null && instance != null) {
			Object obj;
			Class<?>[] args = {};
			obj = invokeMethod(instance, X5WEBVIEW_CLASSNAME, "getCurrentHistoryItemIndex", args);
			// -1 comes back when the loader or instance is missing, when the call fails, or when
			// it returns something other than an Integer.
			if(obj != null && obj instanceof Integer) {
				return (Integer)obj;
			}
		}
		return -1;
	}
	
	public void setText(Context context, String  text){
		if(mBaseDexLoader != null){
			Class<?>[] args = { Context.class , String.class};
			invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "setText", args, context, text);
		}
	}
	
	public String getText(Context context){
		// Stays "" only when there is no loader; if the reflective call fails, invokeStaticMethod
		// returns null and that null is returned instead.
		String text = "";
		if(mBaseDexLoader != null){
			Class<?>[] args = { Context.class};
			text = (String)invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "getText", args, context);
		}
		return text;
	}
	
	public void setTextToSysClipBoard(Context context){
		if(mBaseDexLoader != null){
			Class<?>[] args = { Context.class};
			invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "setTextToSysClipBoard", args, context);
		}
	}
	
	public void getTextFromSysClipBoard(Context context){
		if(mBaseDexLoader != null){
			Class<?>[] args = { Context.class};
			String text = (String)invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "getTextFromSysClipBoard", args, context);
		}
	}
	
	// Webview调用方法
	public int getMiniQBSourcePosID(IX5WebViewBase instance) {
		if (mBaseDexLoader != null && instance != null) {
			Object obj;
			Class<?>[] args = {};
			obj = invokeMethod(instance, X5WEBVIEW_CLASSNAME, "getMiniQBSourcePosID", args);
			if(obj != null && obj instanceof Integer) {
				return (Integer)obj;
			}
		}
		return -1;
	}

	public InputStream getCacheFile(IX5WebViewBase instance, String url) {
		InputStream fis = null;
		if (mBaseDexLoader != null && instance != null) {
			Class<?>[] args = { String.class };
			fis = ((InputStream) invokeMethod(instance, WEBCOREPROXY_CLASSNAME, "getInputStream", args,
					url));
		}

		return fis;
	}
	
	// Webview调用方法
	public boolean getDayOrNight(IX5WebViewBase wx) {
		// Runs before the loader check, so the extension is fetched even when the reflective call
		// is skipped; true is the fallback in every failure case.
		IX5WebSettingsExtension webExtension = getSettingsExtension(wx);
		if (webExtension != null && mBaseDexLoader != null && wx != null) {
			Object obj;
			Class<?>[] args = {};
			// The method is resolved on the settings class but invoked on the extension object; if
			// that object is not an instance of the loaded class, Method.invoke throws, the throw
			// is caught, and true is returned.
			obj = invokeMethod(webExtension, WEBSETTINGS_CLASSNAME, "getDayOrNight", args);
			if(obj != null && obj instanceof Boolean) {
				return (Boolean)obj;
			}
		}
		return true;
	}

	// WebView获取webExtension
	public IX5WebSettingsExtension getSettingsExtension(IX5WebViewBase wx) {
		// Calls getX5WebViewExtension twice, once for the null test and once to read the settings
		// extension.
		if (wx != null && wx.getX5WebViewExtension() != null) {
			return wx.getX5WebViewExtension().getSettingsExtension();
		}

		return null;
	}

	// 判断是否是从Qb中启动的WebView
	public boolean isMiniQb(IX5WebViewBase instance) {
		if (mBaseDexLoader != null && instance != null) {
			Object obj;
			Class<?>[] args = {};
			obj = invokeMethod(instance, X5WEBVIEW_CLASSNAME, "isMiniQB", args);
			if(obj != null && obj instanceof Boolean) {
				return (Boolean)obj;
			}
		}
		return false;
	}
	
	// 标记是否从QB中启动
	public void setIsMiniQB(IX5WebViewBase instance) {
		if (mBaseDexLoader != null && instance != null) {
			Class<?>[] args = { boolean.class };
			// Always passes true, so this method can only set the flag, never clear it.
			invokeMethod(instance, X5WEBVIEW_CLASSNAME, "setIsMiniQB", args, true);
		}
	}
	
	/**
	 * 获取webview列表，过滤QQ浏览器的webview
	 */
	public List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB(){
		// A fresh empty list is the fallback, so callers never receive null from this method.
		List<WeakReference<IX5WebViewBase>> list = new ArrayList<WeakReference<IX5WebViewBase>>();
		if (mBaseDexLoader != null) {
			Object obj = invokeStaticMethod(WEBVIEWLIST_CALSSNAME, "getAllWebViewIgnoreMiniQB" ,new Class[]{});
            if(obj != null){
            	list = (List<WeakReference<IX5WebViewBase>>)obj;
            }
		}
		return list;
	}
	
	/**
	 * 获取当前主WebView
	 */
	public WeakReference<IX5WebViewBase> getCurrentMainWebview(){
		WeakReference<IX5WebViewBase> miniqb_webview = null;
		try {
			if (mBaseDexLoader != null) {
				// The surrounding try also catches a ClassCastException from the cast below, so a
				// result that is not an IX5WebViewBase yields null.
				Object obj = invokeStaticMethod(WEBVIEWLIST_CALSSNAME, "getCurrentMainWebviewJustForQQandWechat" ,new Class[]{});
	            if(obj != null){
	            	miniqb_webview = new WeakReference<IX5WebViewBase>((IX5WebViewBase)obj);
	            }
			}
		} catch (Exception e) {
		}
		return miniqb_webview;
	}

	/**
	 * 通知miniqb的状态
	 * 
	 * @param str
	 */
	public void notifyTbsMiniQbStatus(WeakReference<IX5WebViewBase> miniqb_webview, String str, String json){
		try {
			// Returns quietly when the reference is null or its referent has already been
			// collected.
			if (mBaseDexLoader != null && miniqb_webview != null && miniqb_webview.get() != null) {				
				Class<?>[] args = { String.class , String.class};
				invokeMethod(miniqb_webview.get(), X5WEBVIEW_CLASSNAME, "notifyMiniQbStatus", args, str, json);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 *  cookie接口
	 * @param context
	 */
	public void CookieSyncManager(Context context){
		if(mBaseDexLoader != null){
			// The cookie methods here are all static calls on the same proxy class, each guarded
			// by the loader check.
			invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_createInstance" , new Class[]{Context.class}, context);
		}
	}
	
	public void sync(){
		if(mBaseDexLoader != null){
			invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_Sync" ,new Class[]{});
		}
	}
	
	public void stopSync(){
		if(mBaseDexLoader != null){
			invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_stopSync" ,new Class[]{});
		}
	}
	
	public void startSync(){
		if(mBaseDexLoader != null){
			invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_startSync" ,new Class[]{});
		}
	}
	
	

	/**
	 * Loads the class again on every call and finds only public methods, including inherited ones,
	 * then invokes with a null receiver. Any Throwable is swallowed, including a missing class or
	 * method and an exception thrown inside the target. In each of those cases the result is null,
	 * so a void target and a failure cannot be told apart.
	 */
	@SuppressLint("NewApi")
	private Object invokeStaticMethod(String libraryClass, String methodName,
			Class<?>[] signature, Object... args) {
		Object objRet = null;
		try {
			Method method = mBaseDexLoader.loadClass(libraryClass).getMethod(
					methodName, signature);
			method.setAccessible(true);
			objRet = method.invoke(null, args);
		} catch (Throwable t) {
		}

		return objRet;
	}
	
	// MiniQB onStart回调
	public void miniQBStart(){
		if (mBaseDexLoader != null) {
			// An empty signature array matches only a no-argument public static method.
			invokeStaticMethod(MINIQBPROXY_CLASSNAME, "miniQBStarted",new Class[0]);
		}
	}

	public Object createTbsStatManager() {
		Object objRet = null;
		if (mBaseDexLoader != null) {
			// getMethod treats a null parameter array as empty, so this resolves a no-argument
			// getInstance.
			objRet = invokeStaticMethod(TBSSTATMANAGER_CLASSNAME, "getInstance", null);
		}
		return objRet;
	}

	public Object createQBDownloadProxy() {
		Object objRet = null;
		if (mBaseDexLoader != null) {
			objRet = invokeStaticMethod(QBDOWNLOADPROXY_CALSSNAME,"getInstance", null);
		}
		return objRet;
	}

	public String getCookie(String url) {
		Object objRet = null;
		if (mBaseDexLoader != null) {
			objRet = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "getCookie",
					new Class[] { String.class }, url);

			// A null result and a skipped call both give null, so callers cannot distinguish "no
			// cookie" from "no loader".
			if (objRet != null) {
				return (String) objRet;
			} else {
				return null;
			}
		}

		return null;
	}

	public void setCookie(String url, Map<String, List<String>> oriCookies) {
		if (mBaseDexLoader != null) {
			// Map.class matches only a parameter declared exactly as Map, not one declared as a
			// subtype.
			invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "setCookie",
					new Class[] { String.class, Map.class }, url, oriCookies);
		}
	}

	public Object createSmttService(byte miniVersion) {
		Object objRet = null;
		if (mBaseDexLoader != null) {
			// miniVersion is boxed to Byte and unboxed to fit the byte parameter, for example 3
			// becomes Byte 3 and back.
			objRet = invokeStaticMethod(SMTTSERVICEFACTORY_CALSSNAME,
					"getSmttService", new Class[] { byte.class }, miniVersion);
		}
		return objRet;

	}
	
	/**
	 * Same lookup as invokeStaticMethod but with a receiver. The receiver must be an instance of
	 * the class loaded under libraryClass, otherwise invoke throws IllegalArgumentException, which
	 * is caught, and null is returned.
	 */
	@SuppressLint("NewApi")
	private Object invokeMethod(Object obj, String libraryClass,
			String methodName, Class<?>[] signature, Object... args) {
		Object objRet = null;
		try {
			Method method = mBaseDexLoader.loadClass(libraryClass).getMethod(
					methodName, signature);
			method.setAccessible(true);
			objRet = method.invoke(obj, args);
		} catch (Throwable t) {
		}

		return objRet;
	}
}
