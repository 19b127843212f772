/*
 * Forwards statistics calls to a host-side stat object, calling its methods by name through
 * ReflectionUtils. That object is fetched lazily from the mid-page webview wrapper and sits behind
 * a process-wide singleton. User-behaviour counts and beacon events skip the reflective object and
 * go straight to SmttService. statCommonData and statMiniqbEntry send to both paths. While the
 * wrapper is missing, the reflective calls return without effect and creation is retried on the
 * next call, but the SmttService calls still go through.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.utils.ReflectionUtils;

import java.util.HashMap;

/**
 * 点击打点
 *
 */
public class TBSStatManager {
	public static final String TAG = "TBSStatManager";

	/**
	 * Each name must match a method on the host stat object, and the paramsType array built by its
	 * caller must match that method's signature in order and type.
	 */
	private static String statCommonData_method = "statCommonData";
	private static String onReportMetrics_method = "onReportMetrics";
	private static String statMiniqbEntry_method = "statMiniqbEntry";
	private static String statDebugAction_method = "statDebugAction";
	
    /**
     * Used only as a monitor for creating mStatManagerInstance.
     */
    private byte[] mInstanceLock = new byte[0];
    /**
     * Stays null until the wrapper exists and returns an object, so initInstanceIfNeeded may run
     * many times before it is set.
     */
    private Object mStatManagerInstance = null;
	
    private static TBSStatManager mTBSStatManager = null;
    
    public final static byte PV_ADD = 0;				//新增PV
	public final static byte PV_REPLACE = 1;			//替换PV
	public final static byte PV_IGNORE = 2;			//不统计PV
	
	public static final int PV_STAT_TOTAL = 0x01; 	// 总pv
	public static final int PV_STAT_OUTER = 0x02;	// 外网pv
	public static final int PV_STAT_ENTRY = 0x03;	// 入口pv
	
	public final static int PV_STAT_ALL =0xff;	
	
	public static final String QBPluginCommKey = "QBPluginStat" ;
	
	/**
	 * Synchronized so two threads cannot both see null and build two managers.
	 */
	public synchronized static TBSStatManager getInstance(){
		if (null == mTBSStatManager) {
			mTBSStatManager = new TBSStatManager();
		}

		return mTBSStatManager;
	}
	
	private TBSStatManager(){
	    initInstanceIfNeeded();
	}
	
	private void initInstanceIfNeeded(){
		// The unlocked check skips the lock once the delegate exists; the locked check stops a
		// second thread from creating it again after waiting on the lock.
		if (null==mStatManagerInstance) {
        	synchronized (mInstanceLock){
        		if(null == mStatManagerInstance){
        		    MidPageWebViewWrapper webviewWrapper = MidPageController.getInstance().getMidPageWrapper();
        			// With no wrapper yet the field stays null and the next invokeStatManager call
        			// tries again.
        			if (webviewWrapper!=null) {
        			    mStatManagerInstance = webviewWrapper.createTbsStatManager();	
        			}			    
        		}
        	}    		
		}
	}
	
    /**
     * 统计流量等信息
     */
    public void onReportMetrics(String sURL, long lBeginTime, long lEndTime, int errorCode, String sMimeType, boolean usedProxy, 
	            int apnType, String responseData, boolean isMainResource, int is_int_static, int sendSize) {	
        // Callers of this overload report traffic with fromSimpleQB set to false.
        onReportMetrics(sURL, lBeginTime, lEndTime, errorCode, sMimeType, usedProxy, 
                apnType, responseData, isMainResource, is_int_static, sendSize, false);
    }
    
    /**
     * 统计流量等信息
     * @param fromSimpleQB: 是否是从单网页QB发送过来的流量信息
     */
    public void onReportMetrics(String sURL, long lBeginTime, long lEndTime, int errorCode, String sMimeType, boolean usedProxy, 
	        int apnType, String responseData, boolean isMainResource, int is_int_static, int sendSize, boolean fromSimpleQB) {
        // An empty URL is dropped before any reflective lookup.
        if (TextUtils.isEmpty(sURL)) {
            return;
        }

        // Twelve types for twelve arguments; the boxed long, int and boolean arguments must line
        // up with these primitive types position by position.
        Class<?>[] paramsType = { String.class, long.class, long.class, int.class, String.class, boolean.class, int.class,
                String.class, boolean.class, int.class, int.class, boolean.class };
        invokeStatManager(onReportMetrics_method, paramsType, sURL, lBeginTime, lEndTime, errorCode, sMimeType, usedProxy,
                apnType, responseData, isMainResource, is_int_static, sendSize, fromSimpleQB);
	}
    
    public void userBehaviorStatistics(String behavior){
        // One event with duplicate removal on; the two-argument form counts iCount events with
        // duplicate removal off.
        userBehaviorStatistics(behavior, 1, true);
    }
    
    public void userBehaviorStatistics(String behavior, int iCount){
        userBehaviorStatistics(behavior, iCount, false);
    }
    
    public void userBehaviorStatistics(String behavior, int iCount, boolean removeDuplcates){
        if (TextUtils.isEmpty(behavior)) {
            return;
        }
        
        // Goes to SmttService directly, so it works even when the reflective delegate was never
        // created.
        SmttService.getInstance().userBehaviorStatistics(behavior, iCount, removeDuplcates);
    }
    
    /** Counts a step of the module's own working (a request sent ...) with the host. */
    public void statDebugAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Class<?>[] paramsType = { String.class };
        invokeStatManager(statDebugAction_method, paramsType, action);
    }

    public void statCommonData(String eventId, HashMap<String, String> value) {
        // Only null is rejected here; an empty event id or empty map is still sent, unlike the
        // isEmpty checks elsewhere.
        if ((null == eventId) || (null == value)) {
        	return;
        }
        
        Class<?>[] paramsType = { String.class, HashMap.class};
        invokeStatManager(statCommonData_method, paramsType, eventId, value);
        // The beacon report is sent whether or not the reflective call found a delegate.
        statWithBeacon(eventId, value);
    }
    
    /**
	 * BEACON打点
	 * @param key
	 */
    
    public void statMiniqbEntry(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        
        Class<?>[] paramsType = { String.class};
        invokeStatManager(statMiniqbEntry_method, paramsType, key);
        
        HashMap<String, String> mapParam = new HashMap<String, String>();
        // The beacon event always uses MINIQB_ENTRY_URL with the key stored under "entry_url".
        String urlEntry = new String(key);
        mapParam.put("entry_url", urlEntry);
        statWithBeacon(BeaconConst.MINIQB_ENTRY_URL, mapParam);
     }
    
    
    public void statMiniqbEntryId(String entryId, String entryUrl) {
        if (TextUtils.isEmpty(entryId)) {
            return;
        }
        HashMap<String, String> mapParam = new HashMap<String, String>();
        String entryTemp = new String(entryId);
        mapParam.put("entry", entryTemp);
        // "entry" is always present; for ("a", "u") the map is {"entry":"a", "entry_url":"u"}, and
        // for ("a", "") it is {"entry":"a"} alone.
        if (!TextUtils.isEmpty(entryUrl)) {
            String entryUrlTemp = new String(entryUrl);
            mapParam.put("entry_url", entryUrlTemp);
        }      
        
        // Routing through statCommonData sends the map both to the reflective delegate and as a
        // beacon event.
        statCommonData(BeaconConst.MINIQB_ENTRY_URL, mapParam);
     }
    
    /**
	 * BEACON打点
	 * @param eventID
	 * @param mapParam
	 */
	public void statWithBeacon(String eventID, HashMap<String, String> mapParam) {
		// Defaults to a non-real-time report.
		statWithBeacon(eventID, mapParam, false);
	}
	
	public void statWithBeacon(String eventID, HashMap<String, String> mapParam, boolean isRealTime) {
	    // Only the event id, map and isRealTime vary per call; the true flag and the two -1L
	    // values are fixed.
	    SmttService.getInstance().statWithBeacon(eventID, true, -1L, -1L, mapParam, isRealTime);
	}
    
    /**
     * Returns null when the name is empty or no delegate exists; otherwise it returns whatever
     * ReflectionUtils returns. The callers in this class discard the result.
     */
    private Object invokeStatManager(String methodName, Class<?>[] paramsTypes, Object... params){
        Object result = null;
        
        if(TextUtils.isEmpty(methodName)){
            return result;
        }
        
            initInstanceIfNeeded();
            if(null== mStatManagerInstance){
                return result;
            }
        
            result = ReflectionUtils.invokeInstance(mStatManagerInstance, methodName, paramsTypes, params);
        return result;
    }
}
