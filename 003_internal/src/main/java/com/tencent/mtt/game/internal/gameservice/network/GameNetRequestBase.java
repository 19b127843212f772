package com.tencent.mtt.game.internal.gameservice.network;

import java.util.ArrayList;

/**
 * A request to the game servers: servant and function, request type (handed back with the
 * outcome), the object bound to it, the transport's flags, its failure, and the record of its
 * way through the sender (path marks, task paths, network times, waits) kept for statistics.
 */
public class GameNetRequestBase
{
	protected String mServerName = null;
	protected String mFuncName = null;
	protected String mUrl = null;
	protected byte mType = 0;
	protected Object mBindObject = null;
	protected String mFailedReason = null;
	protected int mNetworkStatus = -1;
	protected boolean mNeedCloseConnection = false;
	protected boolean mNeedStatFlow = false;
	protected boolean mIsBackgroudTask = false;
	protected boolean mIsBootTask = false;
	protected String mEncodeName = "UTF-8";
	protected String mRequestName = "";
	protected long mSendTime = 0;
	protected int mErrorCode = 0;
	protected String mCurrentIP = null;
	protected byte mExecuteRes = -1;
	protected long mThreadWaitTime = 0;
	protected ArrayList<String> mPaths = new ArrayList<String>();
	protected ArrayList<String> mTaskPaths = new ArrayList<String>();
	protected ArrayList<Long> mNetTimes = new ArrayList<Long>();

	/** The body to send; null when there is none. */
	public byte[] getPostData()
	{
		return null;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setServerName(String serverName)
	{
		mServerName = serverName;
	}

	public String getFuncName()
	{
		return mFuncName;
	}

	public void setFuncName(String funcName)
	{
		mFuncName = funcName;
	}

	public byte getType()
	{
		return mType;
	}

	public void setType(byte type)
	{
		mType = type;
	}

	public void setBindObject(Object bindObject)
	{
		mBindObject = bindObject;
	}

	public String getFailedReason()
	{
		return mFailedReason;
	}

	public void setFailedReason(String failedReason)
	{
		mFailedReason = failedReason;
	}

	public void setNetworkStatus(int networkStatus)
	{
		mNetworkStatus = networkStatus;
	}

	public boolean getNeedCloseConnection()
	{
		return mNeedCloseConnection;
	}

	public boolean getNeedStatFlow()
	{
		return mNeedStatFlow;
	}

	public boolean getIsBackGroudTask()
	{
		return mIsBackgroudTask;
	}

	public boolean isBootTask()
	{
		return mIsBootTask;
	}

	public String getEncodeName()
	{
		return mEncodeName;
	}

	public String getRequestName()
	{
		return mRequestName;
	}

	public void setSendTime(long sendTime)
	{
		mSendTime = sendTime;
	}

	public void setErrorCode(int errorCode)
	{
		mErrorCode = errorCode;
	}

	public void setCurrentIP(String currentIP)
	{
		mCurrentIP = currentIP;
	}

	public void setExecuteRes(byte executeRes)
	{
		mExecuteRes = executeRes;
	}

	public synchronized void addPath(String path)
	{
		mPaths.add(path);
	}

	public synchronized void addTaskPaths(ArrayList<String> paths)
	{
		if (paths != null)
		{
			mTaskPaths.addAll(paths);
		}
	}

	public synchronized void addNetTime(ArrayList<Long> netTimes)
	{
		if (netTimes != null)
		{
			mNetTimes.addAll(netTimes);
		}
	}

	/**
	 * Given the time the task was queued, or (after the task has run) the time it waited.
	 */
	public void addThreadWaitTime(long waitTime)
	{
		mThreadWaitTime = waitTime;
	}
}
