/*
 * Abstract base for HTTP requesters: subclasses implement execute, abort and close, while this
 * class holds the settings callers change through its setters (APN, timeouts, cookies, proxy,
 * header removal, context) and offers parseContentType to turn a Content-Type header into a
 * ContentType. getResponse yields null unless a subclass overrides it.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import android.content.Context;
import android.webkit.MimeTypeMap;

public abstract class Requester {
	final public static String TAG = "Requester";
	
	public static final int REQUEST_REMOTE = 1;
	public static final int REQUEST_LOCAL  = 2;
	
	protected int mApn;
	
	protected int mReadTimeout = 30000;
	protected int mConnectTimeout = 20000;
	protected boolean  mCookieEnable = true;
	protected boolean  Q_DEBUG = true;							
	protected boolean  mIsRemoveHeader = false;          			
	protected boolean  disableProxy = false;							// Whether proxy is forbidden
	protected Context mContext = null;
	protected boolean mIsX5 = true;
	
	/**
	 * Whether proxy is forbidden
	 */
	public void setDisableProxy(boolean bDisableProxy) {
		this.disableProxy = bDisableProxy;
	}

	public int getApn() {
		return mApn;
	}

	public void setApn(int mApn) 
	{
		this.mApn = mApn;
	}

	
	public void setReadTimeout(int aReadTimeout) {
		this.mReadTimeout = aReadTimeout;
	}
	
	public void setConnectTimeout(int aConnectTimeout) {
		this.mConnectTimeout = aConnectTimeout;
	}
	
	public abstract void abort();
	public abstract MttResponse execute(MttRequestBase aRequest) throws Exception;
	public MttResponse getResponse() {return null;}
	public abstract void close();
	public boolean getCookieEnable() {
		
		return mCookieEnable;
	}

	public void setCookieEnable(boolean mCookieEnable) {
		
		this.mCookieEnable = mCookieEnable;
	}
	
	public void setQDebugEnable(boolean q_debug) {
		this.Q_DEBUG = q_debug;
	}
	
	public void setIsRemoveHeader(boolean is){
		mIsRemoveHeader = is;
	}
	
	
	/**
	 * Parses "type/value; x=encoding" into a ContentType, using the MIME type guessed from the
	 * URL's file extension when the header is missing, and text/html when nothing is known or the
	 * header is blank.
	 */
	protected ContentType  parseContentType(String strContentType,String url) {
		
		if( strContentType == null ) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	        if (extension != null) {
	        	strContentType =  MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	        }
		}
		
		ContentType contentTypeObj = new ContentType("text" , "html" ,null);
		if(strContentType != null)
		{
			strContentType = strContentType.trim();	
			if("".equals(strContentType))
				return contentTypeObj;
			
			String strOne = null, strTwo = null;
			String strEle1, strEle2;

			// Only the first ';' splits, so "text/html; charset=utf-8" gives "text/html" and "
			// charset=utf-8", ending as type text, value html, encoding utf-8.
			int index1 = strContentType.indexOf(';');

			if (index1 != -1) 
			{
				strEle1 = strContentType.substring(0, index1);
				strEle2 = strContentType.substring(index1 + 1);
				strOne = strEle1;
				strTwo = strEle2;
			}
			else
			{
				strOne = strContentType;
			}
			
			if(strOne != null)
			{
				// there should be a "/" in the first portion
				index1 = strOne.indexOf('/');
				if (index1 != -1) 
				{
					strEle1 = strOne.substring(0, index1);
					strEle2 = strOne.substring(index1 + 1);
					contentTypeObj.setType(strEle1);
					contentTypeObj.setTypeValue(strEle2);
				}
				else
				{
					// Without a '/', only the type changes and the value keeps its default "html",
					// so "image" becomes image/html.
					contentTypeObj.setType(strOne);
				}
			}
			if(strTwo != null)
			{
				// Everything after the first '=' becomes the encoding, whatever the parameter's
				// name.
				index1 = strTwo.indexOf('=');
				if (index1 != -1) 
				{
					contentTypeObj.setEncoding(strTwo.substring(index1 + 1));
				}
			}
		}
		return contentTypeObj;
	}
	
	public void setContext(Context context) {
		mContext = context;		
	}
	
	public void setIsX5(boolean is) {
		mIsX5 = is;
	}
}
