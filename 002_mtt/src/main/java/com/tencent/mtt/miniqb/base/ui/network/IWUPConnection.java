package com.tencent.mtt.miniqb.base.ui.network;

import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

/**
 * A connection that sends UniPacket requests to a server and reports the outcome through a
 * WUPConnectionListener.
 */
public interface IWUPConnection {
	/**
	 * Values for setFromWhere. Any value other than FROMWHERE_ADDRESSBAR is treated as the content
	 * view.
	 */
	public static final byte FROMWHERE_WEBVIEW = 0x00;
	public static final byte FROMWHERE_ADDRESSBAR = 0x01;
	
	/**
	 * Connect to server 
	 */ 
	void connectServer(long nDelayTime);
    	
	/**
	 * DisConnect to server
	 */ 
	void disConnectServer();
	
	/**
	 * Send data
	 * @param pUniPackage --  request data
	 */
	void sendData(UniPacket pUniPackage);
	
	/**
	 * Get the status of connection 
	 */
	boolean isConnected();
	
	/**
	 * Set package Listener
	 */ 
	void setWupConnectionListener(WUPConnectionListener packageListener);
	
	/**
	 * Reset the wup connection
	 */
	void reset(int nDelayTime);
	
	/**
	 * Set the parameter indicates connection is from addressbar or contentview
	 * @param nFromWhere 1:addressbar others:contentview
	 */
	void setFromWhere(byte nFromWhere);
	
	/**
	 * Whether all data requests should be held pending
	 */
	void setIsNeedPenddingAll(boolean isNeedPenddingAll);
	
	/**
	 * get connection binded server info
	 */
	String getServer();
}
