/*
 * Forwards preference, domain, GUID, request and statistics calls to a service object obtained
 * from the mid-page web view wrapper, calling each method by name through reflection. A lazily
 * created singleton holds that object, and every public method routes through invokeSmttService,
 * which first tries to create it. Calls made before the wrapper exists return defaults instead.
 * Results are type-checked and replaced by an empty string, false, null, an empty list or the
 * caller's default when they are not of the expected type.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.baseinfo.TempShell;
import com.tencent.mtt.miniqb.basemodule.utils.ReflectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SmttService {
	private static SmttService sInstance = null;

	public static final String TAG = "MiniQbSmttService";

	/**
	 * Lock for creating the delegate; the double-checked pattern in initInstanceIfNeeded also
	 * relies on mSmttServiceInstance being volatile.
	 */
	private byte[] mInstanceLock = new byte[0];
	/**
	 * Type code passed to createSmttService to pick the implementation.
	 */
	private static final byte IMPL_TYPE_MINIQB = 1;
	private volatile Object mSmttServiceInstance = null;

	/**
	 * These names and the type arrays built by each caller must match the delegate's method
	 * signatures exactly, or reflection finds no method.
	 */
	private static final String Method_getPreference = "getPreference";
	private static final String Method_getPreferenceInt = "getPreferenceInt";
	private static final String Method_getDomainList = "getDomainList";
	private static final String Method_sendWUPRequest = "sendWUPRequest";
	private static final String Method_isGuidValidate = "isGuidValidate";
	private static final String Method_doMultiWupRequest = "doMultiWupRequest";
	private static final String Method_forceDomainAndPrefs = "forceDomainAndPrefs";
	private static final String Method_getQUA2 = "getQUA2";
	private static final String Method_statWithBeacon = "statWithBeacon";
	private static final String Method_userBehaviorStatistics = "userBehaviorStatistics";
	private static final String Method_getByteGuid = "getByteGuid";
	private static final String Method_setContext = "setContext";

	/**
	 * Synchronized so only one wrapper is built; construction may still leave the delegate null,
	 * and later calls retry.
	 */
	public static synchronized SmttService getInstance() {
		if (sInstance == null) {
			sInstance = new SmttService();
		}
		return sInstance;
	}

	private SmttService() {
		initInstanceIfNeeded();
	}

	/**
	 * The outer check skips locking once the delegate is set; the inner check stops two threads
	 * from both creating it. setContext runs before the field is assigned, so other threads never
	 * see a delegate without a context. If the wrapper is null, or createSmttService returns null,
	 * the field stays null and the next call tries again.
	 */
	private void initInstanceIfNeeded() {
		if (mSmttServiceInstance == null) {
			synchronized (mInstanceLock) {
				if (mSmttServiceInstance == null) {
					MidPageWebViewWrapper wrapper = MidPageController
							.getInstance().getMidPageWrapper();
					if (wrapper != null) {
						Object instance = wrapper
								.createSmttService(IMPL_TYPE_MINIQB);
						if (instance != null) {
							Class<?>[] types = { Context.class };
							ReflectionUtils.invokeInstance(
									instance, Method_setContext,
									types, TempShell.getCallerContext());
						}
						mSmttServiceInstance = instance;
					}
				}
			}
		}
	}

	public String getPreference(String key) {
		// A null or empty key returns early without touching the delegate.
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		Class<?>[] types = { String.class };
		Object invokeResult = invokeSmttService(Method_getPreference, types,
				key);
		if (invokeResult instanceof String) {
			return (String) invokeResult;
		}
		return "";
	}

	/**
	 * dValue is sent to the delegate and also serves as the fallback, e.g. getPreferenceInt("k",
	 * 5) with no delegate returns 5.
	 */
	public int getPreferenceInt(String key, int dValue) {
		if (!TextUtils.isEmpty(key)) {
			Class<?>[] types = { String.class, int.class };
			Object invokeResult = invokeSmttService(Method_getPreferenceInt,
					types, key, dValue);
			if (invokeResult instanceof Integer) {
				dValue = (Integer) invokeResult;
			}
		}
		return dValue;
	}

	public ArrayList<String> getDomainList(int type) {
		// Always returns a new list, never null; exceptions while copying are swallowed.
		ArrayList<String> result = new ArrayList<String>();
		Class<?>[] types = { int.class };
		Object invokeResult = invokeSmttService(Method_getDomainList, types,
				type);
		if (invokeResult instanceof ArrayList) {
			try {
				result.addAll((ArrayList) invokeResult);
			} catch (Throwable e) {

			}
		}
		return result;
	}

	/**
	 * True means only that no exception escaped the call; it is also true when no delegate exists,
	 * since the call then does nothing.
	 */
	public boolean doSendRequest(Object oRequest, Object oCallback,
			byte[] postData, Bundle bundle) {
		try {
			Class<?>[] clazzs = { Object.class, Object.class, byte[].class,
					Bundle.class };
			invokeSmttService(Method_sendWUPRequest, clazzs, oRequest,
					oCallback, postData, bundle);
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	public boolean isGuidValidate() {
		Object result = invokeSmttService(Method_isGuidValidate,
				new Class<?>[0]);
		if (result instanceof Boolean) {
			return (Boolean) result;
		}
		return false;
	}

	public byte[] getByteGuid() {
		Object result = invokeSmttService(Method_getByteGuid, new Class<?>[0]);
		// Null or any non-byte[] result yields null.
		if (result instanceof byte[]) {
			result = (byte[]) result;
		} else {
			result = null;
		}
		return (byte[]) result;
	}

	public void doMultiWuprequest() {
		try {
			Class<?>[] types = new Class<?>[0];
			invokeSmttService(Method_doMultiWupRequest, types);
		} catch (Throwable e) {
			return;
		}
	}

	public void forceDomainAndPrefs(boolean rebuild) {
		try {
			Class<?>[] types = { boolean.class };
			invokeSmttService(Method_forceDomainAndPrefs, types, rebuild);
		} catch (Throwable e) {
			return;
		}
	}

	public String getQUA2() {
		Object result = invokeSmttService(Method_getQUA2, new Class<?>[0]);
		if (result instanceof String) {
			result = (String) result;
		} else {
			result = "";
		}
		return (String) result;
	}

	public void statWithBeacon(String eventName, boolean isRealtime,
			long duration, long token, HashMap<String, String> param,
			boolean isDelayEvent) {
		try {
			Class<?>[] types = { String.class, boolean.class, long.class,
					long.class, HashMap.class, boolean.class };
			invokeSmttService(Method_statWithBeacon, types, eventName,
					isRealtime, duration, token, param, isDelayEvent);
		} catch (Throwable e) {
			return;
		}
	}

	public void userBehaviorStatistics(String tag, int count, boolean isRealtime) {
		try {
			Class<?>[] types = { String.class, int.class, boolean.class };
			invokeSmttService(Method_userBehaviorStatistics, types, tag, count,
					isRealtime);
		} catch (Throwable e) {
			return;
		}
	}

	/**
	 * The parames must line up with types; returns null when no delegate could be created.
	 */
	private Object invokeSmttService(String methodName, Class<?>[] types,
			Object... parames) {
		Object retObj = null;
		initInstanceIfNeeded();
		if (mSmttServiceInstance != null) {
			retObj = ReflectionUtils.invokeInstance(mSmttServiceInstance,
					methodName, types, parames);
		}
		return retObj;
	}
}
