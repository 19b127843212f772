/*
 * Downloads one URL into memory on doRun and reports each state change to its observers through
 * the inherited Task fields and fireObserverEvent. The loop in doRun sends the request and retries
 * failed attempts a limited number of times. It follows 3xx redirects, streams a 200 body into a
 * byte array with throttled progress events, and ends with a single COMPLETED or FAILED event.
 * cancel only sets a flag and fires CANCELED; doRun checks the flag after each request and before
 * reading. Callers read getResponseData once the task reports COMPLETED.
 */
package com.tencent.mtt.miniqb.base.ui.widget;

import com.tencent.mtt.miniqb.basemodule.http.MttInputStream;
import com.tencent.mtt.miniqb.basemodule.http.MttRequest;
import com.tencent.mtt.miniqb.basemodule.http.MttResponse;
import com.tencent.mtt.miniqb.basemodule.http.RequesterFactory;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.utils.ApnException;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 图片下载任务
 */
public class PictureTask extends Task {
	private static final String TAG = "PictureTask";
	private byte[] mRspData;
	/**
	 * Taken from the response content length and used with mDownloadedSize by getProgress.
	 */
	private long mFileSize = 0;
	private long mDownloadedSize = 0;
	private int mRequesterType = 1;
	private String mOriginalUrl;

	/**
	 * PROGRESS events are fired at most once per 1000 ms while the body is read.
	 */
	public static final int FIRE_THREHOLD = 1000; // 在非完成与失败状态下，Observer被激发的时间间隔
	public static final int BUFFER_SIZE = 4096; // 读流的缓存区大小
	
	/**
	 * 错误码描述
	 */
	public static final int ERR_NON = 0;			   	// 没有任何错误
	public static final int ERR_APN_EXCEPTION = 1;		// apn不符合要求
	public static final int ERR_NETWORK_EXCEPTION = 2;	// 网络异常
	public static final int ERR_UNKNOWN_HOST = 3;		// 域名无法解析
	public static final int ERR_SOCKET_TIMEOUT = 4;	    // 套接字超时
	public static final int ERR_REDIRECT_TOOMUCH = 5;  	// 重定向次数超过6次
	public static final int ERR_TOOLARGE_FILE = 6;		// 文件太大
	public static final int ERR_FILE_NOTFOUND = 7;	  	// 文件不存在
	public static final int ERR_UNKNOWN = 8;	  		// 未知错误
	
	public static final int TASK_UI = 1;	  				// ui请求
	public static final int TASK_OFFLINE_DOWNLOAD = 2;	  	// 请求是离线下载器发起的（标清离线下载、高清离线下载）
	public static final int TASK_OFFLINE_DOWNLOAD_HEADICON = 3;	  	// 请求是离线下载器发起的 ，头像
	
	/**
	 * 最大重定向次数
	 */
	private static int MAX_REDIRECT_TIMES = 6;
	/**
	 * A failed attempt is repeated at most twice, and only while fewer than 30000 ms have passed
	 * since doRun started.
	 */
	private static int MAX_TRYING_TIMES = 2;
	private static int MAX_TRYING_TIME = 30000;	// 单位ms

	public Object mBindObject;
	
	/**
	 * Starts at 0, so the first chunk that is read always fires a PROGRESS event.
	 */
	private long mLastFireTime;

    /**
     * The referer is set only when noReferer is false; the shorter constructors pass a null refUrl
     * and method 0.
     */
    private PictureTask(String url, TaskObserver observer, boolean noReferer, String refUrl, byte method) {
    	mTaskType = -1;
    	mOriginalUrl = url;
		mMttRequest = new MttRequest();
		mMttRequest.setUrl(url);
		mMttRequest.setMethod(method);
		mMttRequest.mForceNoReferer = noReferer; 
    	if(!noReferer){
        	mMttRequest.setReferer(refUrl);
    	}
		addObserver(observer);
    }
    
    public PictureTask(String url, TaskObserver observer, boolean noReferer) {
    	this(url, observer, noReferer, null, (byte) 0);
    }
    
    private PictureTask(String url, TaskObserver observer, boolean noReferer, byte method) {
    	this(url, observer, noReferer, null, method);
    }
    
    public PictureTask(String url, TaskObserver observer, boolean noReferer, String refUrl) {
    	this(url, observer, noReferer, refUrl, (byte) 0);
    }
    
	public PictureTask(String url, TaskObserver observer) {
		this(url, observer, false); 
	}
	
	public PictureTask(String url, TaskObserver observer, byte method) {
		this(url, observer, false, method);
	}
	
	public byte[] getResponseData() {
		return mRspData;
	}
	
	public void setRequesterType(int type) {
		mRequesterType = type;
	}

	public int getRequesterType() {
		return mRequesterType;
	}

	/**
	 * Each pass of the loop is one request: a retry or a redirect continues the loop, and every
	 * other path fires a final event and ends it. startTime is not reset, so the 30 s retry window
	 * covers redirects as well.
	 */
	public void doRun() {
		boolean retry = true;
		int redirectTime = 0;
		long startTime = System.currentTimeMillis();
		int tryingTime = 0;
		while(retry) {
			// Releases the previous attempt's response before the next request is made.
			closeQuietly();
			final String url = mMttRequest.getUrl();
			boolean isRemoteUri = QBUrlUtils.isRemoteUrl(url);
			if (isRemoteUri) {
				// Non-remote URLs fail at once, with no retry.
				mRequester = RequesterFactory.getRequester(1, 0);
			} else {
				// 非http/https协议无法下载
				mStatus = STATUS_FAILED;
				fireObserverEvent();
				return;
			}
			int errCode = ERR_NON;
			removeTaskAttr(4);
			MttResponse mttResponse = null;
			try {
				mttResponse = mRequester.execute(mMttRequest);
				setMttResponse(mttResponse);
				mFileSize = mttResponse.getContentLength();
			} catch (ApnException e2) {
				errCode = ERR_APN_EXCEPTION;
			} catch (UnknownHostException e2) {
				errCode = ERR_UNKNOWN_HOST;
			} catch (SocketTimeoutException e2) {
				errCode = ERR_SOCKET_TIMEOUT;
			} catch (FileNotFoundException e2) {
				errCode = ERR_FILE_NOTFOUND;
			} catch (IOException e2) {
				errCode = ERR_NETWORK_EXCEPTION;
			} catch (Throwable e) {	// 未知异常的特殊处理，只针对图片下载
				errCode = ERR_UNKNOWN;				
			} finally {
				// The requester is aborted only when the request failed.
				if (errCode != ERR_NON && mRequester != null) {
					mRequester.abort();
				}
			}

			Integer statusCode = mttResponse == null ? null : mttResponse
					.getStatusCode();

			// A request that threw nothing but gave no status code counts as an unknown error, so
			// it can be retried.
			if (ERR_NON == errCode) {
				if (null == statusCode) {
					errCode = ERR_UNKNOWN;
				}
			}

			if (mCanceled) {
				closeQuietly();
				mStatus = STATUS_FAILED;
				fireObserverEvent();
				return;
			}

			// Retries cover network errors and a null or -1 status, but not APN or file-not-found
			// errors. For example, three timeouts in a row mean three requests with 500 ms pauses;
			// the third falls through with no stream and ends FAILED.
			if (errCode != ERR_APN_EXCEPTION
					&& (errCode != ERR_NON || statusCode == null || statusCode == -1)) {	
				long endTime = System.currentTimeMillis();
				if (errCode != ERR_FILE_NOTFOUND && tryingTime < MAX_TRYING_TIMES
						&& (int) (endTime - startTime) < MAX_TRYING_TIME) {	// 断网|无法连接网络情况下，重试机制 2次共30秒
					try {
						Thread.sleep(500);
					} catch (Exception e) {

					}
					tryingTime++;
					continue;
				}
			}

			MttInputStream is = null;
			// Only 200 yields a body. A 300–307 response with a Location header is followed as a
			// GET; after 6 redirects, or for any other status, the stream stays null and the task
			// ends FAILED.
			if (statusCode != null && statusCode.intValue() == 200) {
				is = mttResponse.getInputStream();
			} else if (statusCode != null && statusCode.intValue() >= 300
					&& statusCode.intValue() <= 307) {
				String redirectLocation = mttResponse.getLocation();
				if (redirectLocation == null) {
					closeQuietly();
					mStatus = STATUS_FAILED;
					fireObserverEvent();
					return;
				}
				if (redirectTime < MAX_REDIRECT_TIMES) {
					// resolveBase resolves a relative Location against the current request URL.
					mMttRequest.setUrl(QBUrlUtils.resolveBase(mMttRequest
							.getUrl(), redirectLocation));
					mMttRequest.setMethod(MttRequest.METHOD_GET);
					redirectTime++;
					continue;
				}
			}
			mStatus = STATUS_STARTED; 
			if (mCanceled) {
				closeQuietly();
				mStatus = STATUS_FAILED;
				fireObserverEvent();
				return;
			}

			boolean success = false;
			if (null != is) {
				ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
				try {

					byte[] array = new byte[BUFFER_SIZE];
					int len = 0;
					// The body is read in 4096-byte chunks until read returns 0 or less.
					while ((len = is.read(array, 0, array.length)) > 0) {
						byteArray.write(array, 0, len);
						mDownloadedSize += len;
						long time = System.currentTimeMillis();
						// Progress events are suppressed once the task is canceled, but the
						// reading continues.
						if (!mCanceled && (time - mLastFireTime) > FIRE_THREHOLD) {
							mLastFireTime = time;
							mStatus = STATUS_PROGRESS;
							fireObserverEvent();
						}
					}
					byteArray.flush();
					mRspData = byteArray.toByteArray();
					byteArray.close();
					success = true;
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
				} finally {
					closeQuietly();
				}
			}
			// The elapsed time is measured from the first attempt and includes retries, pauses and
			// redirects.
			mWasteTime = (int) (System.currentTimeMillis() - startTime);
			retry = false;
			if (success) {
				mStatus = STATUS_COMPLETED;
			} else {
				mStatus = STATUS_FAILED;
			}
			fireObserverEvent();
		}	
	}

	/**
	 * When doRun is still running, it later fires a FAILED event at its next cancellation check,
	 * after this CANCELED event.
	 */
	public void cancel() {
		mCanceled = true;
		setMttResponse(null);
		mStatus = STATUS_CANCELED;
		fireObserverEvent();
	}

	public String getTaskUrl() {
		return mOriginalUrl;
	}

	/**
	 * Returns a percentage, e.g. 2048 of 8192 bytes gives 25, and -1 while the content length is
	 * unknown or not positive.
	 */
	public int getProgress() {
		if (mFileSize > 0) {
			return (int) (mDownloadedSize * 100 / mFileSize);
		}
		return -1;
	}
	
}
