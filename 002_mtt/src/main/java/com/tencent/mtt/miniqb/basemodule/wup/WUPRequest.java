/*
 * Describes one remote call as a servant name, a function name and an ordered set of named
 * parameters, together with delivery flags such as retry, encryption, background and emergency,
 * and turns it into request bytes. putRequestParam fills two parallel lists in step, and
 * getPostDataFromWUPRequest writes them in that order into a UniPacket and encodes it. The request
 * id uses Integer.MIN_VALUE to mean unset; the encoder and WUPTaskProxy.send both test for it and
 * then use an id the caller supplies.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

import java.util.ArrayList;
import java.util.Iterator;

public class WUPRequest extends WUPRequestBase {

	protected String mServerName;
	protected String mFuncName;
	protected ArrayList<String> mRequestParamNames;
	protected ArrayList<Object> mRequestParams;
	/**
	 * Integer.MIN_VALUE, set by the constructor, means no id was chosen; any other value,
	 * including a negative one, is encoded as given.
	 */
	protected int mRequestID;
	protected byte mType; 
	protected boolean mHasReplied;
	protected Object mBindObject;
	protected boolean mNeedRetry;  // false
	protected boolean mIsFromService; // false
	protected boolean mNeedNotifyIfCancled; // false
	protected boolean mNeedCloseConnection; // false
	protected boolean mNeedEncrypt;	// true
	protected String mUrl;
	protected boolean mNeedStatFlow;
	protected boolean mIsPacketRequest;
	protected byte[] mPostData;
	protected int mPacketSize;
	protected int mNetworkStatus;
	protected boolean mIsBackgroudTask;
	protected String mEncodeName;
	protected String mFailedReason;
	protected String mRequestName;
    protected IWUPRequestCallBack mRequestCallBack;
    protected boolean mIsEmergencyRequest;
	public long mRequestTime;
    protected ClassLoader mClassLoader;
	
	/**
	 * Every other constructor calls this one first, so these defaults always apply: UTF-8
	 * encoding, encryption on, packet size 1 and network status -1. Names and URL start as empty
	 * strings, and the parameter lists stay null until the first parameter is added.
	 */
	public WUPRequest() {
		mServerName = "";
		mFuncName = "";
		mRequestParamNames = null;
		mRequestParams = null;
		mRequestID = Integer.MIN_VALUE;
		mType = Byte.MIN_VALUE;
		mBindObject = null;
		mNeedRetry = false;
		mIsFromService = false;
		mNeedNotifyIfCancled = false;
		mNeedCloseConnection = false;
		mNeedEncrypt = true;
		mUrl = "";
		mNeedStatFlow = false;
		mIsPacketRequest = false;
		mPostData = null;
		mPacketSize = 1;
		mIsBackgroudTask = false;
		mEncodeName = "UTF-8";
		mNetworkStatus = -1;
		mFailedReason = null;
		mRequestName = "";
		mHasReplied = false;
		mRequestCallBack = null;
		mClassLoader = null;
		mIsEmergencyRequest = false;
		mRequestTime = 0;
	}
	
	public WUPRequest(String serverName, String funcName)
    {
        this();
		mServerName = serverName;
		mFuncName = funcName;
	}
	
	public WUPRequest(String serverName, String funcName, IWUPRequestCallBack cb)
	{
	    this();
	    mServerName = serverName;
	    mFuncName = funcName;
	    mRequestCallBack = cb;
	}
	
	public String getServerName() {
		return mServerName;
	}
	
	public void setServerName(String serverName) {
		mServerName = serverName;
	}
	
	public String getFuncName() {
		return mFuncName;
	}
	
	public void setFuncName(String funcName) {
		mFuncName = funcName;
	}

	/**
	 * Returns the internal list itself, or null before any parameter was added; changing it from
	 * outside alters what is encoded and can break the pairing with the values list.
	 */
	public ArrayList<String> getRequestParamNames() {
		return mRequestParamNames;
	}

	public ArrayList<Object> getRequestParams() {
		return mRequestParams;
	}

	public void put(String key, Object param) {
		putRequestParam(key, param);
	}




	/**
	 * 添加请求参数
	 * @param paramName 参数名
	 * @param param 参数
	 */
	public void putRequestParam(String paramName, Object param)
	{
		// Both lists are created on the first call even when the pair below is rejected, so after
		// any call both getters return non-null lists.
		if (mRequestParamNames == null)
			mRequestParamNames = new ArrayList<String>();
		if (mRequestParams == null)
			mRequestParams = new ArrayList<Object>();
		
		// A pair is stored only when the name and value are non-null and the name is new, so both
		// lists keep equal length and matching positions. A repeated name keeps its first value:
		// put("a",1) then put("a",2) leaves names [a] and values [1].
		if (paramName!=null&&!mRequestParamNames.contains(paramName)&&param!=null){
			mRequestParamNames.add(paramName);
			mRequestParams.add(param);
		}
	}

	public int getRequstID() {
		return mRequestID;
	}

	public void setRequstID(int requestID) {
		mRequestID = requestID;
	}

	public byte getType() {
		return mType;
	}

	public void setType(byte type) {
		mType = type;
	}

	public Object getBindObject() {
		return mBindObject;
	}

	public void setBindObject(Object bindObject) {
		mBindObject = bindObject;
	}

	public boolean getNeedRetry() {
		return mNeedRetry;
	}

	public void setNeedRetry(boolean needRetry) {
		mNeedRetry = needRetry;
	}

	public boolean getIsFromService() {
		return mIsFromService;
	}

	public void setIsFromService(boolean isFromService) {
		mIsFromService = isFromService;
	}

	public boolean getNeedCloseConnection() {
		return mNeedCloseConnection;
	}

	public void setNeedCloseConnection(boolean needCloseConnection) {
		mNeedCloseConnection = needCloseConnection;
	}

	public boolean getNeedEncrypt() {
		return mNeedEncrypt;
	}

	public void setNeedEncrypt(boolean needEncrypt) {
		mNeedEncrypt = needEncrypt;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public boolean getNeedStatFlow() {
		return mNeedStatFlow;
	}

	public void setNeedStatFlow(boolean needStatFlow) {
		mNeedStatFlow = needStatFlow;
	}
	
	
	public void setIsPacketRequest(boolean isPacketRequest) {
		mIsPacketRequest = isPacketRequest;
	}
	
	public boolean getIsPacketRequest() {
		return mIsPacketRequest;
	}

	public void setPostData(byte[] bytes) {
		mPostData = bytes;
	}
	
	public byte[] getPostData() {
		return mPostData;
	}
	
	public void setPackageSize(int packetSize) {
		mPacketSize = packetSize;
	}
	
	public int getPackageSize() {
		return mPacketSize;
	}
	
	public void setRequestCallBack(IWUPRequestCallBack callBack) {
		mRequestCallBack = callBack;
	}
	
	public IWUPRequestCallBack getRequestCallBack() {
		return mRequestCallBack;
	}
	
	public void setIsBackgroudTask(boolean isBackgroudTask) {
		mIsBackgroudTask = isBackgroudTask;
	}
	
	public boolean getIsBackGroudTask() {
		return mIsBackgroudTask;
	}
	
	public void setEncodeName(String encName) {
		mEncodeName = encName;
	}
	
	public String getEncodeName() {
		return mEncodeName;
	}

	public void setNetworkStatus(int networkStatus) {
		mNetworkStatus = networkStatus;
	}
	
	public int getNetworkStatus() {
		return mNetworkStatus;
	}
	
	/**
	 * Never returns null; an unset reason comes back as an empty string, so WUPTaskProxy.send
	 * always gets a string for its bundle.
	 */
	public String getFailedReason() {
		return mFailedReason != null ? mFailedReason : "";
	}
	
	public ClassLoader getClassLoader() {
	    return mClassLoader;
	}
	
	public void setClassLoader(ClassLoader cl) {
	    mClassLoader = cl;
	}
	
	public void setFailedReason(String failedReason) {
		mFailedReason = failedReason;
	}
	
	public void setRequestName(String requestName) {
		mRequestName = requestName;
	}
	
	public String getRequestName() {
		return mRequestName;
	}
	
	public void setHasReplied(boolean hasReplied) {
		mHasReplied = hasReplied;
	}
	
	public boolean getHasReplied() {
		return mHasReplied;
	}
	
	public void setEmergencyTag(boolean isEmergency) {
		mIsEmergencyRequest = isEmergency;
	}
	
	public boolean isEmergencyRequest() {
		return mIsEmergencyRequest;
	}

    public byte[] getPostDataFromWUPRequest(int requestId){
        // Stays null if anything below throws, including OutOfMemoryError, so a null return means
        // encoding failed.
        byte[] result = null;
        try {
            UniPacket uniPacket = new UniPacket();
            uniPacket.setEncodeName(mEncodeName);
            // The request's own id wins over the argument: own id 7 with argument 3 encodes 7,
            // while an unset own id with argument 3 encodes 3.
            if (this.getRequstID() != Integer.MIN_VALUE)
                uniPacket.setRequestId(mRequestID);
            else 
                uniPacket.setRequestId(requestId);
            
            uniPacket.setFuncName(mFuncName);
            uniPacket.setServantName(mServerName);
            
            if (mRequestParamNames != null && mRequestParams != null)
            {
                Iterator<String> iterNames = mRequestParamNames.iterator();
                Iterator<Object> iterParam = mRequestParams.iterator();
                
                // The two iterators advance together and stop at the shorter list; putRequestParam
                // keeps the lists equal, so every stored pair is written in insertion order.
                while (iterNames.hasNext() && iterParam.hasNext())
                    uniPacket.put(iterNames.next(), iterParam.next());
            }
            
            result = uniPacket.encode();
        } catch (Exception e) {
        } catch (java.lang.OutOfMemoryError e) {
        }
        
        return result;
    }
}
