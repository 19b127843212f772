/*
 * Downloads one byte section of a download task over HTTP on a thread of its own, writing the
 * bytes into pooled buffers owned by the section. runDownload repeats a request loop: it picks the
 * URL, sets the Range header, executes the request, then hands the response to dealWithHttp20x,
 * dealWithHttp30x or dealWithOthers, or hands a thrown exception to dealWithHttpException. Each
 * handler returns true to end the loop and false to try again. Received byte counts reach the task
 * through the recvDataLen callback, and status changes reach it through fireObserverEvent. cancel
 * runs on another thread and sets mCanceled and mIsForcePause, which the read loop checks. The
 * detect downloader blocks on mDetectDownloaderLock until the task wakes it.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.http.MttInputStream;
import com.tencent.mtt.miniqb.basemodule.http.MttRequestBase;
import com.tencent.mtt.miniqb.basemodule.http.MttResponse;
import com.tencent.mtt.miniqb.basemodule.http.RequesterFactory;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Extends Task for status and observer handling. Implements recvFullyBack so that
 * MttInputStream.readFully can report received bytes back through recvDataLen.
 */
public   class HttpDownloader extends  Task
implements MttInputStream.recvFullyBack {



	/**
	 * isLowSpeed reports low speed once more than this many slow reads have been counted. For
	 * example, four reads of 1.5 s each push mAboveTimes to 4.
	 */
	private static final int MAX_ABOVE_TIMES = 3;

	/**
	 * In runDownload, a response that takes longer than this to arrive is dropped and requested
	 * again. This holds only off 2G and while mLowSpeedRetryTimes is under its cap.
	 */
	private static final long MAX_GET_RESPONSE_TIME = 1000; //1s

    /**
     * Slow responses in runDownload and slow reads in dealWithHttp20x share this single cap.
     * Because mLowSpeedRetryTimes is private and only ever incremented, at most three low-speed
     * restarts happen over the object's lifetime.
     */
    private static final int MAX_LOW_SPEED_RETRY_TIMES = 3;

	private int mAboveTimes = 0;

    private int mLowSpeedRetryTimes = 0;

    /**
     * Refreshed from Apn.is2GMode at the top of each loop pass. While it is true, both low-speed
     * restart paths are disabled.
     */
    private boolean mCurrentIs2G = false;

    public final static int  FIRE_THREHOLD = 1000;

	static final String TAG = "HttpDownloader";

	/**
	 * Passed as the second argument of StringUtils.parseLong in makeSureSectionLength. It is also
	 * compared with mRspContentLen there.
	 */
	static final long String = 0;

    public interface GetMttRequesterInterface
    {
        MttRequestBase getMttRequestBase();
    }


	/**
	 * Creates a downloader through createDownloader. The response code stays -1 until a response
	 * arrives. The task's downloader data URL, which is set after a redirect, takes priority over
	 * the task URL, although runDownload picks the URL again on every pass.
	 */
	protected HttpDownloader(DownloadTask task, DownloadSection pos, int downloaderId)
	{
		super();

		this.setNeedNotfiyCanceled(true);

		 mTask = task;
		 mDownloaderId = downloaderId;
		 mDownloadSection = pos;


		 mHttpResponseCode = -1;

		mMttRequest = RequesterFactory.getMttRequestBase();
		new MttRequestBase();
		byte reqType = 104;
		mMttRequest.setRequestType(reqType);

		String newUrl = task.getDownloaderDownloadDataUrl();
		if(!TextUtils.isEmpty(newUrl))
		{
			mMttRequest.setUrl(newUrl);
		}
		else
		{
			mMttRequest.setUrl(task.getTaskUrl());
		}
		// Adds the task to Task's own observer list, which only superFireObserverEvent reaches.
		// The fireObserverEvent override calls mTask.downloaderFireEvent directly.
		addObserver(mTask);
	}
	
	public DownloadSection downloadSection()
	{
		return mDownloadSection;
	}
	
	/**
	 * Doubles the stored wait and then returns it, so starting from 100 the waits are 200, 400,
	 * 800 ms and so on. Nothing in this class resets the value, so the backoff keeps growing
	 * across every retry path that calls it.
	 */
	public long downloadExceptionSleepTime()
	{
		mDownloadExceptionSleepTime = mDownloadExceptionSleepTime*2;
		return mDownloadExceptionSleepTime;
	}
	
	public static HttpDownloader createDownloader(DownloadTask task, DownloadSection pos, int downloaderId )
	{
		return new HttpDownloader(task, pos, downloaderId);
	}
	
	public DownloadDataBuffer getDataBuffer()
	{
		return downloadSection().dataBuffer();
	}
	
	/**
	 * True once the section has counted any bytes, whether from this run or, when resume is
	 * supported, from an earlier one.
	 */
	public boolean hasGetData()
	{
		return mDownloadSection.getSectionDownloadLen() != 0;
	}
	
	/**
	 * Returns mTmpTryWithNoRange. This is true once this downloader has switched to requesting the
	 * body without a Range header.
	 */
	public boolean hasTmpTryRange()
	{
		return mTmpTryWithNoRange;
	}
	
	public void setHasTryNoRange(boolean hasTry)
	{
		mHasTryNoRange = hasTry;
	}
	
	public void setIsFirstSection(boolean first)
	{
		mIsFirstSection = first;
	}

	public int getDownloaderErrorCode()
	{
		return mDownloadErrorCode;
	}
	
	/**
	 * Matches code 3, which is set by the body-read IOException path; codes 34 to 40, which are
	 * chosen by exception class; and code 42, the default for request exceptions.
	 */
	public boolean isNetWorkError()
	{
		if( mDownloadErrorCode == 3
            || mDownloadErrorCode == 42
            || mDownloadErrorCode == 39
            || mDownloadErrorCode == 36
            || mDownloadErrorCode == 37
				|| mDownloadErrorCode == 40
				|| mDownloadErrorCode == 34
                || mDownloadErrorCode == 35)
				return true;
		else
			return false;
	}
	
	public int getDownloaderId()
	{
		return mDownloaderId;
	}
	
	public int getResponseCode()
	{
		return mHttpResponseCode;
	}

	/**
	 * Counts both ends inclusively: next position 100 and end 199 give 100. For an open-ended
	 * section, whose end is -1, the result is negative: 100 and -1 give -100.
	 */
	public long getRemainingLen( )
	{
		return mDownloadSection.getCurrentSectionEndPos() - mDownloadSection.getSectionNextDownloadPos() +1;
	}
	
	public void setDownloaderFinished( boolean finished )
	{
		mDownloaderFinish = finished;
	}

	public int getRetryTimes()
	{
		return mRetryTimes;
	}
	
	public String getTaskUrl()
	{
		return  mMttRequest.getUrl()  ;
	}

	public String getDownloaderErrorDes()
	{
		return mErrorDes;
	}
	
	/**
	 * Runs doRun on a new thread named after the downloader id. mThread is assigned inside that
	 * thread, so refreshThreadPriority does nothing until the thread has started.
	 */
	public void start()
	{
		new Thread() {
			public void run()
	        {
				mThread = Thread.currentThread();
				mThread.setName("downloader:"+mDownloaderId);
				doRun();
	        }
	    }.start();

	}

    /**
     * Sets the downloader thread to normal priority while the task is in the foreground and to
     * minimum priority otherwise.
     */
    public void refreshThreadPriority() {
        if(mTask == null || mThread == null)
            return;

        if(mTask.isForground())
            mThread.setPriority(Thread.NORM_PRIORITY);
        else
            mThread.setPriority(Thread.MIN_PRIORITY);
    }

    public String getLastUrl()
    {
    	return mLastUrl;
    }
    
	/**
	 * Resets the per-run state at the start of runDownload. Clearing mCanceled here means that
	 * only cancel calls made after this point stop the run.
	 */
	protected void init()
	{
        if(mTask.isForground())
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        else
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        setDownloaderFinished( false);
		mDownloadErrorCode = 0;
		mCanceled = false;   
	}

	/**
	 * The method is synchronized, so runs on the same object happen one at a time. cancel is not
	 * synchronized and can change flags while the run is in progress.
	 */
	public synchronized void doRun()
	{
		runDownload();
	}

	/**
	 * Each of these helpers sets the status and the error code before firing, so the task reads
	 * consistent values when it is called back.
	 */
	void  downloaderCompleteNofity()
	{
		setStatus(STATUS_COMPLETED);
		mDownloadErrorCode = 0;
		fireObserverEvent();
	}

	void  downloaderStartNofity()
	{
		setStatus(STATUS_STARTED);
		mDownloadErrorCode = 0;
		fireObserverEvent();
	}
	
	void downloaderFaildNotify( int errno)
	{
		mDownloadErrorCode = errno;

		setStatus(STATUS_FAILED);
		fireObserverEvent();
	}
    /**
     * Returns true when enough slow reads have been counted or when this single read took over
     * MAX_SPEND_TIME; a 3.5 s read triggers it at once. The counter is cleared on true, so the
     * next trigger needs a fresh run of slow reads.
     */
    private boolean isLowSpeed(long spendtime)
    {
        boolean bRet = (mAboveTimes > MAX_ABOVE_TIMES ||  spendtime > MAX_SPEND_TIME);

        if(bRet) {
            mAboveTimes = 0;
        }

        return bRet;
    }

    /**
     * Counts any read slower than SECOND_MAX_SPEND_TIME. Callers run this before isLowSpeed, so
     * the current read is included in the count.
     */
    private void statSpeed(long spendtime)
    {
        if(spendtime > SECOND_MAX_SPEND_TIME)
            mAboveTimes ++;
    }
	/**
	 * Handles a 200 or 206 response and returns true to end the runDownload loop or false to
	 * request again. The detect downloader gives the response to the task and waits; other
	 * downloaders first check the ETag. After that, the body is read into buffers until the
	 * section end, end of stream, cancel, a low-speed restart or an error.
	 */
	boolean dealWithHttp20x(MttResponse mMttResponse)
	{
		// Clears the statistics fields and fills them from Content-Range before any bytes of this
		// body are counted.
		makeSureSectionLength(mMttResponse);

        if(mIsDetectDownloader)
        {
            // If the detect downloader already dropped the Range header and still got a 2xx, the
            // task is marked as not supporting ranges.
            if(mTmpTryWithNoRange)
            {
                addRunStep(RUN_RECV_HEADER_QUIT_1);
                mTask.setRangeNotSupported(true);
            }

            if(mIsForcePause)
            {
                addRunStep(RUN_FORCE_QUIT);
                uploadRunPath();
                return true;
            }
            // mNeedGoon is set before the callback so that the task can clear it to stop this
            // downloader. The wait has no timeout: the thread stays blocked until someone calls
            // notify on mDetectDownloaderLock, and an interrupt also releases it, after which the
            // thread carries on.
            final MttResponse finalResponse = mMttResponse;
            final String finalurl = getTaskUrl();
            mNeedGoon = true;
            mTask.firstSectionComeBack(mTask.getDownloadTaskId(), finalurl, finalResponse);

            //wait here
            synchronized (mDetectDownloaderLock) {
                try{
                    mDetectDownloaderLock.wait();
                }catch (InterruptedException e) {

                }
            }
            //if can not continue , exit(in the callback, it may decide this downloader is not
            //the first downloader again!!!)
            if (!mNeedGoon) {
                closeQuietly();
                uploadRunPath();
                return true;
            }

        }
        else
        {
            //won't check the first section
            //patch for second downloader, judge if ETag is valid.
            String originalETag = mTask.getETag();
            // The ETag check runs only when both values are non-empty. If they differ, the task
            // takes the new ETag and this downloader fails with code 8 through notifyFileChanged
            // instead of mixing content from two versions of the file.
            String newETag = mMttResponse.getETag();

            if(!TextUtils.isEmpty(originalETag) && !TextUtils.isEmpty(newETag))
            {
                if(!originalETag.equals(newETag))
                {
                    mTask.setETag(newETag, true);
                    closeQuietly();
                    notifyFileChanged();
                    uploadRunPath();
                    return true;
                }
            }
        }

		try {

			// A null stream returns false, and runDownload requests again without counting a retry
			// here.
			MttInputStream in = mMttResponse.getInputStream();
			if (in == null) {
                uploadRunPath();
				return false;
			}

			mTask.setStatus(DownloadTask.DT_RUNNING);

			int readLen = 0;
			// Starts at a full buffer and shrinks to the remaining byte count near a bounded
			// section's end, so that the last read does not ask for bytes past the end.
			int maxBuflen = DownloadDataBuffer.Buffer.BUFFERLEN;
			long remainingLen = 0;
			boolean reachEnd = false;

			
			DownloadDataBuffer.Buffer buffer;  
			addRunStep(RUN_RECV_200);

			while (true) 
			{	
				if(mIsForcePause)
				{
	    			addRunStep(RUN_FORCE_QUIT);
					closeQuietly();
                    uploadRunPath();
					return true;
				}
		        if (mCanceled)
		        {
	    			closeQuietly();
		        	break;
		        }

		        // obtainBuffer can return null when the shared pool is empty. The inner loop keeps
		        // polling until a buffer becomes free, and a cancel exits the wait.
		        buffer = DownloadDataBuffer.obtainBuffer();

            		while (buffer == null) 
            		{
            			if(mCanceled)
            			{
            	    		closeQuietly();
            				break;
            		    }
            			buffer = DownloadDataBuffer.obtainBuffer();
            		}

            		// Tags the buffer with the section's current index before any data goes into
            		// it.
            		buffer.mBufferSectionIndex = mDownloadSection.mCurrentIndex;
            		if(mCanceled)
            		{
            	    		closeQuietly();
            				DownloadDataBuffer.recyleBuffer(buffer);
            				break;
            		}
            		long curTime = System.currentTimeMillis();
        			// Reads into buffer.data starting at buffer.len, up to maxBuflen bytes.
        			// Passing this as the callback means recvDataLen adds the bytes to the task as
        			// they arrive. The elapsed time feeds the speed statistics.
        			readLen = in.readFully(buffer.data, buffer.len, maxBuflen, this);
        			long spendTime = System.currentTimeMillis() - curTime;
                    statSpeed(spendTime);
                    // The low-speed decision is computed now but acted on only after the buffer
                    // has been stored, so the bytes already read are kept.
                    boolean lowSpeedRetry = !mCurrentIs2G && isLowSpeed(spendTime) && mLowSpeedRetryTimes < MAX_LOW_SPEED_RETRY_TIMES;

        			// A negative length means end of stream. On a bounded section that ends early,
        			// a marker with the reached and end positions is added to the statistics
        			// string; the method then exits the loop and goes on to the completion checks.
        			if (readLen < 0) 
        			{		
        				if (mDownloadSection.getSectionNextDownloadPos() < mDownloadSection.getCurrentSectionEndPos()
        						&& mDownloadSection.getCurrentSectionEndPos() != -1)
        				{
                            mStrDividePos = mStrDividePos + ",cry(" +mDownloadSection.getSectionNextDownloadPos() + "|"+mDownloadSection.getSectionEndPos() + ")";
                        }

                		closeQuietly();

                		DownloadDataBuffer.recyleBuffer(buffer);
    
        				break ;
            		}

        			buffer.len = readLen;
        			// The buffer's file offset is the section's next download position, taken
        			// before this read's bytes are counted.
        			buffer.initBuffer( mTask.getDownloadTaskId(), mDownloaderId,
        					mDownloadSection.getSectionNextDownloadPos());
        			
        			if( mCanceled )
        			{

			    		closeQuietly();
	
		                        DownloadDataBuffer.recyleBuffer(buffer);
				        break;
        			}
        			
        			// Trims any read that runs past the section end. With next position 900, end
        			// 999 and a read of 150: 900 + 150 = 1050 > 1000, so readLen -= 1050 - 999 - 1
        			// = 50, leaving 100 counted, and reachEnd is set.
        			if( mDownloadSection.getCurrentSectionEndPos() != -1 )
        			{
        				if( mDownloadSection.getSectionNextDownloadPos()+readLen > 
						     mDownloadSection.getCurrentSectionEndPos() + 1 )
        				{
        					reachEnd= true;
							readLen -=  ( 
									(mDownloadSection.getSectionNextDownloadPos()+readLen) - 
									 mDownloadSection.getCurrentSectionEndPos() -1 );
        				}
	
                        downloadSection().dataBuffer().appendItem(buffer);
                        
			 	        mDownloadSection.addSectionDownloadLen(readLen);
					
    	    		        // Recomputes the remaining bytes after counting. With end 999 and 900
    	    		        // bytes done, 100 remain, so the next read asks for at most 100.
    	    		        remainingLen = mDownloadSection.getCurrentSectionEndPos() - mDownloadSection.getSectionNextDownloadPos() + 1;
		                	if ( remainingLen > 0 && remainingLen < DownloadDataBuffer.Buffer.BUFFERLEN )
        	    			{
           		 			maxBuflen = (int)remainingLen;
            	    		}
        			} else {

        				// An open-ended section, with end -1, always reads full buffers until the
        				// stream ends.
        				maxBuflen = DownloadDataBuffer.Buffer.BUFFERLEN;
 
                    	downloadSection().dataBuffer().appendItem(buffer);
                    	
  			 	    mDownloadSection.addSectionDownloadLen( readLen);
                	}

        			// Stops once the next position has moved past a bounded end. This also covers
        			// reads that land exactly on the end without setting reachEnd.
        			if ( mDownloadSection.getSectionNextDownloadPos() > mDownloadSection.getCurrentSectionEndPos() && 
        					mDownloadSection.getCurrentSectionEndPos() != -1)
        			{
	                    closeQuietly();
                    	break;
        			}
        			
        			if( reachEnd )
        			{
        	    		closeQuietly();
                        break;
        			}
        			
	        		// Drops this connection and clears the task's special data URL, so the next
	        		// pass requests the task URL from the current position. mRetryTimes is not
	        		// incremented.
	        		if ( lowSpeedRetry )
	        		{
	        			mLowSpeedRetryTimes ++;
	        			closeQuietly();
	        			mTask.setDownloaderDownloadDataUrl(null);
	        			return false;
	        		}

	        		// A force pause that arrives in the middle of the loop is only logged here.
	        		// The check at the top of the next pass then returns.
	        		if ( mIsForcePause )
	        		{
	        			addRunStep(RUN_FORCE_QUIT);
	        		}
			
		           
			}

			in.close();
		} catch (IOException e) {
    			if(mIsForcePause)
    			{

    				addRunStep(RUN_FORCE_QUIT);
    		        uploadRunPath();
    				return true;
    				
    			}
    		
    			mErrorDes = e.toString();
			// Below the cap, the failure is counted and false is returned to request again. At the
			// cap, the method falls through with code 3.
			if ((e instanceof SocketTimeoutException || e instanceof SocketException)
					&& Apn.isNetworkConnected() )
			{
				if( mRetryTimes >= MAX_RETRY_TIMES )
				{
					mDownloadErrorCode = 3;
				}
                else
                {
					addRunStep(RUN_RECV_200_CONTINUE_1);
					mRetryTimes++;
                    uploadRunPath();
                    return false;
                }
			}
			else
			{
				mDownloadErrorCode = 3;
			}

			// This retry path adds to mRetryTimes each time, so runDownload's cap eventually ends
			// it. The growing backoff lengthens each wait.
			if (e instanceof IOException && mDownloadErrorCode == 3
					&& Apn.isNetworkConnected()
					&& mErrorDes.contains("unexpected"))
			{
				addRunStep(RUN_SLEEP_0);
				mRetryTimes++;
                try {
    				Thread.sleep(downloadExceptionSleepTime());
				} catch (InterruptedException e1) {
				}
				mErrorDes = "";
				if (mCanceled)
				{
					closeQuietly();
					taskCanceled();
                    uploadRunPath();
					return true;
				}
				addRunStep(RUN_RECV_200_CONTINUE_2);
                uploadRunPath();
				return false;
            }
			else if (!Apn.isNetworkConnected()
					&& mRetryTimesNoNet < 2)
			{
				addRunStep(RUN_SLEEP_1);
                mRetryTimesNoNet++;
				try {
					Thread.sleep(mDownloadNoNetworkTryTime);
				} catch (InterruptedException e1) {
				}
				if (mCanceled)
				{
					closeQuietly();
					taskCanceled();
                    uploadRunPath();
					return true;
				}
                uploadRunPath();
				return false;
			}
            else
			{
                closeQuietly();

                // Refines the code by exception class. Any class not listed here keeps code 3.
                if(e instanceof SocketTimeoutException)
                    mDownloadErrorCode = 39;
                else if(e instanceof ConnectException)
                    mDownloadErrorCode = 36;
                else if(e instanceof ConnectTimeoutException)
                    mDownloadErrorCode = 37;
                else if((e instanceof PortUnreachableException) || (e instanceof NoRouteToHostException))
                    mDownloadErrorCode = 40;
                else if(e instanceof UnknownHostException)
                    mDownloadErrorCode = 34;
                else if(e instanceof MalformedURLException)
                    mDownloadErrorCode = 35;

				setStatus(STATUS_FAILED);

				
    			addRunStep(RUN_RECV_200_QUIT_IOEX);
    
				   fireObserverEvent( );

                uploadRunPath();
				return true;
			}
		}

		// After the read loop ends normally: a cancel gives the canceled status; a missing target
		// file discards the counted section progress and fails with code 27; otherwise the
		// downloader is marked finished and reports completion.
		if( mCanceled)
		{
	   		closeQuietly();

   			taskCanceled( );

            uploadRunPath();
			return true;
		}

		if (!mTask.isFileExist()) {
			addRunStep(RUN_RECV_200_QUIT_NOFILE);
               closeQuietly();

               mDownloadSection.setSectionDownloadLen(0);

               downloaderFaildNotify( 27);
               uploadRunPath();
			return true;
		}

		addRunStep(RUN_RECV_200_QUIT_SUCC);

               setDownloaderFinished( true);

               uploadRunPath();
		  downloaderCompleteNofity();
		return true;
	}

    /**
     * Appends the bytes received on this connection to the statistics string and gives it to the
     * task under this downloader's id.
     */
    void uploadRunPath()
    {
        mStrDividePos = mStrDividePos + "," +mDivideRecvLen;
        mTask.addDivideRunPos(getDownloaderId(), mStrDividePos);
    }


	/**
	 * Handles a redirect and always returns false, although runDownload ignores the result and
	 * keeps looping. A missing Location counts toward the redirect cap. Otherwise the location is
	 * resolved against the current URL and normalised; if the result is empty or equals the
	 * normalised current URL, the raw location is used instead.
	 */
	boolean dealWithHttp30x(MttResponse mMttResponse)
	{
		addRunStep(RUN_RECV_302);
		
	    String location = mMttResponse.getLocation();
	    if (TextUtils.isEmpty(location))
	        mRetryTimes302++;

		if (!TextUtils.isEmpty(location)) {

	        String  originalUrl = mMttRequest.getUrl();
	        String  resolve_newurl = UrlUtils.prepareUrl(QBUrlUtils.resolveBase(originalUrl, location));
	        String resolve_orgurl =  UrlUtils.prepareUrl(originalUrl);

			if (!TextUtils.isEmpty(resolve_newurl) && !resolve_newurl.equalsIgnoreCase(resolve_orgurl)) {
				mMttRequest.setUrl(resolve_newurl);
			} else {
				mMttRequest.setUrl(location);
			}

			mLastUrl = mMttRequest.getUrl();
			// Storing the URL in the task makes the next pass, and any downloader created for this
			// task later, start from the redirect target. The counter is also raised, and more
			// than 8 redirects make runDownload fail with code 14.
			mTask.setDownloaderDownloadDataUrl(mLastUrl);

			
			mRetryTimes302++;

		}

		return false;
	}

	/**
	 * Handles every status other than 2xx and 300-307, returning true to stop. If the request
	 * drifted away from the task's original URL, it is reset to the original first. A 403 then
	 * retries immediately, and for the detect downloader it also drops the Range header. Other
	 * codes continue below with the URL already reset.
	 */
	boolean dealWithOthers(MttResponse mMttResponse)
	{
		int responseCode = mMttResponse.getStatusCode();
	    String originalUrl = mTask.getOriginalUrl();
		String lastestUrl = mMttRequest.getUrl();
		if(!TextUtils.isEmpty(originalUrl) && !originalUrl.equalsIgnoreCase(lastestUrl))
		{
			addRunStep(RUN_RECV_403_CONTINUE_FIRST_DOWNLOADER);
			mMttRequest.setUrl(originalUrl);
			mTask.setDownloaderDownloadDataUrl(null);
			if(responseCode == 403  )
			{
				if(mIsDetectDownloader && !mTmpTryWithNoRange)
				{
					mTmpTryWithNoRange = true;
				}

				mRetryTimes302 = 0;
				return false;
			}
		}
		// A 416 on a downloader other than the detect downloader. If a special data URL was in
		// use, it is cleared and the downloader cancels with code 18. Otherwise, when the task's
		// downloaded size is at or below the section end, the end is pulled back: size 5000 with
		// end 8191 gives a new end of 4999, and the request is retried.
		if(responseCode  == 416 && !mIsDetectDownloader) // not first section
		{
			if(!TextUtils.isEmpty(mTask.getDownloaderDownloadDataUrl()))
			{
				closeQuietly();
				// retry with task, since do not use special download url
                mTask.setDownloaderDownloadDataUrl(null);
				mDownloadErrorCode = 18;
				taskCanceled();
				return true;
			}
			
			long downloadedSize = mTask.getDownloadedSize();
			if(downloadedSize > 0&& 
			  (mDownloadSection.getCurrentSectionEndPos() >= downloadedSize))
			{
				mDownloadSection.changeCurrentSectionEndPos(downloadedSize - 1);
				addRunStep(RUN_RECV_OTHER_CONTINUE_1);
				return false;
			}
			
			// If the section is already complete, the 416 counts as success. Otherwise it fails
			// with code 6.
			if(mDownloadSection.isDownloadFinish())
			{
				setStatus(STATUS_COMPLETED);//get all data
                mDownloadErrorCode = 0;
			}
			else
			{
				mDownloadErrorCode = 6;
				setStatus(STATUS_FAILED);
			}
			
			addRunStep(RUN_RECV_OTHER_QUIT_1);
			// Logs the Range header value that was sent, for diagnosis.
			addRunStep("-"+range);
		} else if(
		(responseCode == 403
         || responseCode  == 416
         || responseCode == 406 )&& mIsDetectDownloader )
		{
			mDownloadErrorCode = 10;
			setStatus(STATUS_FAILED);
			addRunStep(RUN_RECV_OTHER_QUIT_2);
		} else if(responseCode == 202){
			addRunStep(RUN_RECV_OTHER_CONTINUE_2);
			return false;
		} else if(mRetryTimes < MAX_RETRY_TIMES
				  && responseCode == 503 ){
			    addRunStep(RUN_SLEEP_2);
                long afterTime = mMttResponse.getRetryAfter();
                if(afterTime <= 0)
				    afterTime = downloadExceptionSleepTime();

                handleSleep(afterTime);
			    if(mCanceled)
			    {
		            closeQuietly();
		            taskCanceled();
			    	return true;
			    }

                addRunStep(RUN_RECV_OTHER_CONTINUE_3);
			return false;
		} else if(mRetryTimes < MAX_RETRY_TIMES
				  && (responseCode == 408
				  		|| responseCode == 504
				  		|| responseCode == 502
				  		|| responseCode == 408)){
			addRunStep(RUN_SLEEP_3);
		    handleSleep(downloadExceptionSleepTime());
		    if(mCanceled)
		    {
				closeQuietly();
                taskCanceled();
		    	return true;
		    }
			addRunStep(RUN_RECV_OTHER_CONTINUE_4);
			return false;
        } else if(mTask.getDownloadedSize() <= 0 && !mTmpTryWithNoRange && responseCode != 410){
            // 此时服务器不支持rang，同时不是永久不存在的文件就修改不设置rang
            mTmpTryWithNoRange = true;
            addRunStep(RUN_RECV_OTHER_CONTINUE_5);
            return false;
        }
		else{
			mDownloadErrorCode = 43;
			setStatus(STATUS_FAILED);
			addRunStep(RUN_RECV_OTHER_QUIT_3);
			addRunStep("("+responseCode+")");
		}

		// Every final outcome of this method closes the connection and notifies the task.
		closeQuietly();
  		fireObserverEvent();
		return true;
	}
	
	/**
	 * Handles an exception thrown while executing the request and returns true to stop. Below the
	 * cap, it retries after a backoff unless the task can retry and the exception is a
	 * SocketTimeoutException; that combination goes straight to the final branch. In the final
	 * branch, the detect downloader fails once with code 44, "unexpected" IO errors and missing
	 * network retry, and anything else fails with a code chosen by exception class.
	 */
	boolean dealWithHttpException(Exception exception)
	{
		boolean ret = true;
		if(mIsForcePause)
		{
			return ret;
		}
		
		mErrorDes = exception.toString();

        if(mCanceled)
        {
            closeQuietly();
            taskCanceled();
            return ret;
        }

		if (mRetryTimes < MAX_RETRY_TIMES &&
			(!mTask.canRetry() || !(exception instanceof SocketTimeoutException)))
		{
			addRunStep(RUN_SLEEP_4);
			handleSleep(downloadExceptionSleepTime());

            if(mCanceled)
            {
                closeQuietly();
                taskCanceled();
                return ret;
            }

			// While the network is connected, a request that drifted from the task's original URL
			// goes back to it, and the redirect count restarts.
			if (Apn.isNetworkConnected()) 
			{
		        String  originalUrl = mTask.getOriginalUrl();
			    String lastestUrl = mMttRequest.getUrl();
				if(!TextUtils.isEmpty(originalUrl) && !originalUrl.equalsIgnoreCase(lastestUrl))
				{
					addRunStep(RUN_RECV_EXCEPTION_CONTINUE_1);
					mMttRequest.setUrl(originalUrl);
					mTask.setDownloaderDownloadDataUrl(null);
					mRetryTimes302 = 0;
					return false;
				}
				else if (mTask.isRangeNotSupported() && mRetryTimes == 1 &&  
						(exception instanceof SocketTimeoutException)) 
				{
	
				}
			}
			// Returns false, so runDownload loops again. The handleSleep call above already raised
			// mRetryTimes.
			addRunStep(RUN_RECV_EXCEPTION_CONTINUE_2);
			ret = false;
		} 
		else 
		{
			// Applies only once, because mHasTryNoRange is set here. The detect downloader fails
			// with code 44 while the network is up and the task still treats ranges as supported.
			if( mIsDetectDownloader && Apn.isNetworkConnected()
					&& mTask.isRangeNotSupported() == false  && !mHasTryNoRange)
			{
				mDownloadErrorCode = 44;
				mHasTryNoRange = true ;
				addRunStep(RUN_RECV_EXCEPTION_QUIT_1);
			}
			else
			{
				// This retry uses Thread.sleep directly rather than handleSleep, so it does not
				// increase mRetryTimes.
				if (exception instanceof IOException &&
		       			Apn.isNetworkConnected() && 
		       			mErrorDes.contains("unexpected"))
		       	{
					addRunStep(RUN_SLEEP_5);
					try {
						Thread.sleep(downloadExceptionSleepTime());
					} catch (InterruptedException e) {
					}
					mErrorDes = "";
			        if(mCanceled)
			        {
			        	closeQuietly();
				        taskCanceled();
				        return ret;
			        }
					addRunStep(RUN_RECV_EXCEPTION_CONTINUE_3);
					return false;
		       	}
		       	
				// Waits a fixed 2000 ms for the network, at most twice per runDownload call.
				if (!Apn.isNetworkConnected() &&
					mRetryTimesNoNet < 2)
				{
				mRetryTimesNoNet++;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				if (mCanceled)
				{
					closeQuietly();
					taskCanceled();
					return ret;
				}
				addRunStep(RUN_RECV_EXCEPTION_CONTINUE_4);
				return false;
			}
			
		      	 // Code 42 is the default, and the checks below replace it when the exception
		      	 // class matches.
		      	 addRunStep(RUN_RECV_EXCEPTION_QUIT_2);
					mDownloadErrorCode = 42;
                    if(exception instanceof SocketTimeoutException)
                        mDownloadErrorCode = 39;
                    else if(exception instanceof ConnectException)
                        mDownloadErrorCode = 36;
                    else if(exception instanceof ConnectTimeoutException)
                        mDownloadErrorCode = 37;
                    else if((exception instanceof PortUnreachableException) || (exception instanceof NoRouteToHostException))
                        mDownloadErrorCode = 40;
                    else if(exception instanceof UnknownHostException)
                        mDownloadErrorCode = 34;
                    else if(exception instanceof MalformedURLException)
                        mDownloadErrorCode = 35;
			}

			// When the network is gone and the task is not hidden, the task is paused through the
			// manager instead of being marked failed. The event fires in both cases.
			closeQuietly();

            //wifi-only设置，无网络直接pausetask
            if(!Apn.isNetworkConnected() && !mTask.isHidden())
            {
                mTask.setPausedByNoWifi(true, true);
                DownloadTask.sDownloadTaskManager.pauseTaskFromDownloader(mTask);

            }
            else
            {
                setStatus(STATUS_FAILED);
            }

			fireObserverEvent();
		}
		
		return ret;
	}

    /**
     * Re-applies the request url and Range header at the start of every retry loop.
     */
	protected void runDownload( )
	{
		// Returns early with completion if the section is already finished. Otherwise it sets up
		// the referer and retry counters, then repeats requests until a handler returns true or a
		// limit is hit. Each pass picks a URL, fixes spaces in it, chooses a requester, sets or
		// removes the Range header, executes, and dispatches on the status code.
		boolean bLoop = true;
        String newUrl = null;
		mStartDownloadTime = System.currentTimeMillis();
		if (mTask == null)
            return;
        mRunPath = "" + mDownloaderId + "/";
        boolean bValid = !mDownloadSection.isDownloadFinish();
		if( !bValid )
		{
			addRunStep(RUN_FINISH_ON_START);
             setDownloaderFinished( true);

		 	  downloaderCompleteNofity();
     	    return;
        }
        
		init();
		downloaderStartNofity();

        String referer = mTask.getReferer();
		mMttRequest.setReferer(referer);

	    // Without resume support, the section's counted bytes are reset so that it is downloaded
	    // again from its start.
	    if(!mTask.getIsSupportResume())
	    	mDownloadSection.setSectionDownloadLen(0);
	    
		mRetryTimes = 0;
		mRetryTimesNoNet = 0;
		mRetryTimes302 = 0;
		// Tasks under 50 MiB (52,428,800 bytes) get 5 retries and larger ones get 8; a 60 MiB task
		// gets 8.
		if (mTask.getTotalSize() < 50*1024*1024)
			MAX_RETRY_TIMES = 5;
		else
			MAX_RETRY_TIMES = 8;
		while( bLoop )
		{
            mCurrentIs2G = Apn.is2GMode();
			mDownloadErrorCode = 0;

			// More retries than the cap fail with code 17, except while the no-Range trial is
			// active. More than 8 redirects fail with code 14.
			if (mRetryTimes > MAX_RETRY_TIMES && !mTmpTryWithNoRange )
		 	{
		 		addRunStep(RUN_FINISH_MORE_RETRY);
		 		downloaderFaildNotify( 17);
				break;
		 	}else if(mRetryTimes302 > 8)
            {
		 		addRunStep(RUN_FINISH_MORE_302);
				downloaderFaildNotify( 14);
				break;
            }




	            // A data URL stored by a redirect takes priority over the task URL on every pass.
	            newUrl = mTask.getDownloaderDownloadDataUrl();
			if(!TextUtils.isEmpty(newUrl))
			{
				addRunStep(RUN_REQUEST_NEW_URL);
				mMttRequest.setUrl(newUrl);
			}
			else
			{
				addRunStep(RUN_REQUEST_ORG_URL);
				mMttRequest.setUrl(mTask.getTaskUrl());
			}

            boolean needHc = false;
            try{
                URL urlObj = new URL(mMttRequest.getUrl());
                String host = urlObj.getHost();
                //从URL取出的 host同时带有_和空格时表示不合法，必须要用 HttpClient
                if(!TextUtils.isEmpty(host) && host.contains("_") && host.contains(" "))
                {
                    needHc = true;
                }
                String strUrlNew = mMttRequest.getUrl();
                if(!TextUtils.isEmpty(strUrlNew) && strUrlNew.contains(" "))
                {
                    strUrlNew = URLEncoder.encode(strUrlNew, "utf-8");
                    strUrlNew = strUrlNew.replaceAll("\\+", "%20");
                    strUrlNew = strUrlNew.replaceAll("%3A", ":").replaceAll("%2F", "/");
                    strUrlNew = strUrlNew.replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
                    mMttRequest.setUrl(strUrlNew);
                }
            }catch (Exception e){
            }
            mNeedHc = needHc;

			mRequester = RequesterFactory.getRequester(1, needHc ? 1 : 0);
			mRequester.setReadTimeout(mReadTimeout);


			try {
				// With an open-ended section the header is "bytes=1000-"; with end 1999 it is
				// "bytes=1000-1999". Without a Range header the body starts at byte 0, so the
				// section's counted length is reset to match.
				if( !isRangeNotSupported() &&  !mTmpTryWithNoRange )
				{
		  			if (mDownloadSection.getCurrentSectionEndPos() == -1) {
		  				range = "bytes=" + mDownloadSection.getSectionNextDownloadPos()+"-";
		  				mMttRequest.addHeader("Range", range);
					} else {
					 	 range = "bytes=" + mDownloadSection.getSectionNextDownloadPos() + "-" + mDownloadSection.getCurrentSectionEndPos();
					 	 mMttRequest.addHeader("Range", range);
					}
				} else {
					mMttRequest.removeHeader("Range");
					mDownloadSection.setSectionDownloadLen(0);
				}


                if(mTask.isPostTask())
                {
                    mMttRequest.setMethod(MttRequestBase.METHOD_POST);
                    mMttRequest.setPostData(mTask.getPostData());
                }


                int statusCode;
                // From the third attempt on, a referer is always sent, falling back to the task
                // URL. The local referer keeps that fallback for later passes.
                if( mRetryTimes > 1 )
				{

					
					if( TextUtils.isEmpty(referer) )
						referer = mTask.getTaskUrl();
							
					mMttRequest.setReferer(referer);
				}

                long getResponseTime = System.currentTimeMillis();
                // A slow response is abandoned without counting a retry. continue returns to the
                // top of the loop, and the finally block still closes the connection.
                MttResponse mttResponse = mRequester.execute(mMttRequest);
                long responseSpendtime = System.currentTimeMillis() - getResponseTime;
                if(!mCurrentIs2G && responseSpendtime > MAX_GET_RESPONSE_TIME
                        && mLowSpeedRetryTimes < MAX_LOW_SPEED_RETRY_TIMES)
                {
                    mLowSpeedRetryTimes ++;
                    closeQuietly();
                    mTask.setDownloaderDownloadDataUrl(null);
                    continue;
                }
				setMttResponse( mttResponse );

				statusCode = mttResponse.getStatusCode();
				if(statusCode == 413)
					addRunStep(RUN_RECV_413);
				mHttpResponseCode = statusCode;

				if (mCanceled)
				{
					closeQuietly();
					taskCanceled();
					break;
				}
				
				// Statuses 300 to 307 go to the redirect handler, whose result is ignored, so the
				// loop continues. Statuses 200 and 206 go to the body handler, and everything else
				// goes to dealWithOthers.
				if (statusCode == 200 ||
						statusCode == 206 )
					bLoop = !dealWithHttp20x(mttResponse);
				else if (((statusCode -  300 ) >= 0 ) && 
						((statusCode -  307) <= 0))
					dealWithHttp30x(mttResponse);
				else
					bLoop = !dealWithOthers(mttResponse);
			}
			catch(Error error)
			{
				// An Error ends the run with code 15. The error text and every stack frame are
				// stored in mErrorDes.
				try{
					mErrorDes = error.toString();
					StackTraceElement[] e = error.getStackTrace();
					for(int i=0; i<e.length; ++i)
					{
						mErrorDes = mErrorDes+e[i].toString();
					}
				}catch (NullPointerException e){

				}
				closeQuietly();
				downloaderFaildNotify( 15);
				addRunStep(RUN_RECV_ERROR_QUIT);
				bLoop = false;
			}
			catch (Exception exception) 
			{
				bLoop = !dealWithHttpException(exception);
	    		}
	    	    catch (Throwable th)
		   {
		   		closeQuietly();
		 		// Any other Throwable is rethrown after closing, which ends the thread's run.
		 		throw th;
		   }
	    	    finally
	    	    {
	    	    	// Closes after every pass, whether it retried or finished.
	    	    	closeQuietly();
	    	    }

		}
	}

	/**
	 * Events are dropped while a force pause is set. cancel sets that flag before
	 * taskCanceledByUser fires, so that event does not reach the task through this method.
	 */
	public void fireObserverEvent()
	{
		if(!mIsForcePause) {
            mTask.downloaderFireEvent(this);
        }
	}

	/**
	 * Skips the force-pause check and goes through Task's own observer dispatch.
	 */
	public void superFireObserverEvent(){
		super.fireObserverEvent();
	}

	/**
	 * Counts each wait as a retry. An interrupt only cuts the sleep short.
	 */
	void handleSleep(long time) {
		try {

			Thread.sleep(time);
		} catch (InterruptedException e) {

		}

		mRetryTimes++;
	}

    /**
     * Resets the per-response statistics, then reads groups 1, 2 and 3 of the task's Content-Range
     * pattern as the start, end and total length. The statistics string becomes these numbers plus
     * the task's total size. A marker prefix is added when the parsed length differs from the
     * task's total, "NC" is used when the header does not match, and "ND" when it is absent.
     */
    protected void makeSureSectionLength( MttResponse mMttResponse)
    {
    	mStrDividePos = "";
		mRspContentLen = 0;
		mRspEndPos = 0;
		mRspStartPos = 0;
		mDivideRecvLen = 0;
    	String  contentRange = mMttResponse.getContentRange();
    	if(contentRange != null){
	    Matcher m = DownloadTask.CONTENT_RANGE_PATTERN.matcher(contentRange);
		    if (m.find()) {
		    	mRspStartPos = StringUtils.parseLong(m.group(1), String);
		    	mRspEndPos = StringUtils.parseLong(m.group(2), String);
		    	mRspContentLen = StringUtils.parseLong(m.group(3), String);
		    	if(mRspContentLen != String){
		    		if(mRspContentLen != mTask.getTotalSize()){
			    			mStrDividePos = "FUCK";//content range length differs from the task total size
				        }  
				 }
		    	
		    	mStrDividePos = mStrDividePos+mRspStartPos + ","+mRspEndPos+","+mRspContentLen+","+mTask.getTotalSize();	
			} else {
	    		mStrDividePos="NC";
	    	} 
	} else {
    		mStrDividePos="ND";
    	}
    }

    protected boolean isRangeNotSupported()
    {
    	return mTask.isRangeNotSupported();
    }

    public boolean getIsCancelled( )
    {
    	return this.mCanceled;
    }

    /**
     * Reports a changed server file as failure code 8.
     */
    void notifyFileChanged()
    {
		mDownloadErrorCode = 8;
    	setStatus(STATUS_FAILED);
    	fireObserverEvent();
    }

    /**
     * A user cancel reports error code 0 together with the canceled status.
     */
    void taskCanceledByUser( )
    {

    	addRunStep( RUN_FINISH_WITH_CANCLE_BY_USER );
    	mErrorDes = "CancleByUser";
		mDownloadErrorCode = 0;
    	setStatus(STATUS_CANCELED);
    	fireObserverEvent();
    }
    
    void taskCanceled( )
    {

    	addRunStep(RUN_FINISH_WITH_CANCLE_SELF);
    	setStatus(STATUS_CANCELED);
    	fireObserverEvent();
    }

    public boolean isDownloaderFinish()
    {
    	return mDownloaderFinish;
    }
    
	public boolean isPending() {
		return false;
	}
	
	/**
	 * A second call does nothing because mCanceled is already set. Pending statistics are flushed
	 * with a "C" suffix. While the downloader is started or in progress, the force-pause flag
	 * makes the read loop quit. The connection is closed inline only on pre-KitKat devices without
	 * the second requester kind, and on a new thread otherwise.
	 */
	public void cancel()
	{
	    if(mCanceled) {
            return;
        }

        mCanceled = true;


    	if(this.isPending())
    		return;

        if(!TextUtils.isEmpty(mStrDividePos))
        {
            mStrDividePos = mStrDividePos + "," + mDivideRecvLen + "C";
            mTask.addDivideRunPos(this.getDownloaderId(), mStrDividePos);
            mStrDividePos = "";
        }

    	if ( getStatus() == STATUS_PROGRESS || getStatus() == STATUS_STARTED )
    	{
    		mIsForcePause = true;


    		taskCanceledByUser( );
            if(DeviceUtils.getSdkVersion()<Build.VERSION_CODES.KITKAT && !mNeedHc)
            {
                closeQuietly();
            }
            else
            {
                new Thread()
                {
                    public void run()
                    {
                        closeQuietly();
                    }
                }.start();
            }
    	}
    	else
    	{
    		taskCanceledByUser( );
    	}
	}
	
	public String getRunPath()
	{
		return mRunPath;
	}
	/**
	 * Appends a step code to mRunPath. runDownload starts the path with "<downloaderId>/".
	 */
	void addRunStep(String strStep)
	{
		mRunPath += strStep;
	}

	/**
	 * Called by readFully as data arrives. The count feeds both this connection's total and the
	 * task's downloaded size.
	 */
	public void recvDataLen(int len)
	{
        mDivideRecvLen += len;
		mTask.addDownloadedSize(mTask.getDownloadTaskId(), len);
	}

    /**
     * Calls a public no-argument static method by reflection. It returns null if the class, the
     * method or the call fails, because every Throwable is swallowed.
     */
    public static Object invokeStatic(String ClassName,String MethodName) {
        Object returnstring = null;
        try {
            Class ownerClass = Class.forName(ClassName);
            Method methodObject = ownerClass.getMethod(MethodName);
            returnstring = methodObject.invoke(null);
        } catch (Throwable e) {

        }
        return returnstring;
    }

    /**
     * Reads a static field declared directly on the named class, including private ones, because
     * getDeclaredField does not search superclasses. It returns null on any failure.
     */
    public static Object getStaticField(String className, String fieldName)
    {
        Object returnstring = null;
        try {
                Class ownerClass = Class.forName(className);
                Field field = ownerClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                returnstring = field.get(null);
            }
            catch (Throwable E)
            {
            }
        return returnstring;
    }

    /**
     * A null className reads from the object's runtime class. A null object or any reflection
     * failure gives null.
     */
    public static Object getInstanceField(Object object, String className, String fieldName){
        Object returnstring = null;
        if(object != null)
        {
            try {
                Class ownerClass;
                if(className != null)
                {
                    ownerClass = Class.forName(className);
                }
                else
                {
                    ownerClass = object.getClass();
                }

                Field field = ownerClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                returnstring = field.get(object);
            }
            catch (Throwable e)
            {
            }
        }
        return returnstring;
    }

    /**
     * A read slower than 1 s adds to the slow-read count, and one slower than 3 s counts as low
     * speed by itself.
     */
    private static final long SECOND_MAX_SPEND_TIME = 1 * 1000;//mili sec

    private static final long MAX_SPEND_TIME = 3 * 1000;//mili sec
	
    /**
     * Overwritten to 5 or 8 at the start of every runDownload call, depending on the task size.
     */
    int MAX_RETRY_TIMES = 5;
    DownloadSection mDownloadSection;
 	int mDownloaderId = -1;
 	boolean mDownloaderFinish = false;

 	int mDownloadErrorCode = 0;
    int mRetryTimes = 0;
 	/**
 	 * Applied to each requester created in runDownload.
 	 */
 	final int mReadTimeout = 30*1000;
 	String mLastUrl;
 	
	boolean mIsFirstSection = true;
	boolean mHasTryNoRange = false;
	int mHttpResponseCode = -1;
	/**
	 * While true, requests omit Range, the section restarts from zero on each pass, and the retry
	 * cap is not enforced. Nothing in this class clears it.
	 */
	boolean mTmpTryWithNoRange = false;
	
	String mErrorDes="";

	final DownloadTask mTask;
	/**
	 * Set by cancel only while the downloader is started or in progress. It suppresses events and
	 * makes the read paths return at once.
	 */
	boolean mIsForcePause = false;
	
	int mRetryTimesNoNet = 0;
	int mRetryTimes302 = 0;
	boolean mNeedHc = false;
	
    /**
     * Base wait in milliseconds. downloadExceptionSleepTime doubles it before each use.
     */
    public long mDownloadExceptionSleepTime = 100;

    public long mDownloadNoNetworkTryTime = 2000;//mili sec
    
    public long mStartDownloadTime = 0;
    
    /**
     * Marks the downloader whose first 2xx response is handed to the task through
     * firstSectionComeBack. It also changes how 403, 416 and 406 and the final exceptions are
     * handled.
     */
    public boolean mIsDetectDownloader = false;
    /**
     * The task must call notify on this object after firstSectionComeBack, because the detect
     * downloader waits on it without a timeout.
     */
    public Object mDetectDownloaderLock=new Object();


    /**
     * The task clears this before notifying to make the waiting detect downloader close and
     * return.
     */
    public boolean mNeedGoon = true;
	/**
	 * Trace of step codes for one run, started with the downloader id in runDownload.
	 */
	String mRunPath = "";
	String RUN_START = "-1";
	String RUN_302_DIRECT = "-21";
	String RUN_REQUEST_ORG_URL = "-41";
	String RUN_REQUEST_NEW_URL = "-42";
	String RUN_RECV_200 = "-21";
	String RUN_RECV_302 = "-22";
	String RUN_SLEEP_0 = "-52";
	String RUN_SLEEP_1 = "-53";
	String RUN_SLEEP_2 = "-54";
	String RUN_SLEEP_3 = "-54";
	String RUN_SLEEP_4 = "-55";
	String RUN_SLEEP_5 = "-56";
	String RUN_FINISH_ON_START = "-30";
	String RUN_RECV_200_QUIT_IOEX = "-31";
	String RUN_RECV_200_QUIT_NOFILE = "-32";
	String RUN_RECV_200_QUIT_SUCC = "-3";
	String RUN_FINISH_WITH_CANCLE_BY_USER = "-33";
	String RUN_RECV_OTHER_QUIT_2 = "-34";
	String RUN_RECV_OTHER_QUIT_3 = "-35";
	String RUN_RECV_ERROR_QUIT = "-36";
	String RUN_RECV_EXCEPTION_QUIT_1 = "-37";
	String RUN_RECV_EXCEPTION_QUIT_2 = "-38";
	String RUN_RECV_HEADER_QUIT_1 = "-39";
	String RUN_RECV_HEADER_QUIT_2 = "-3a";
	String RUN_FINISH_MORE_RETRY = "-3b";
	String RUN_FINISH_MORE_302 = "-3c";
	String RUN_RECV_OTHER_QUIT_1 = "-3d";
	String RUN_FINISH_WITH_CANCLE_SELF = "-3f";
	String RUN_RECV_200_CONTINUE_1 = "-60";
	String RUN_RECV_200_CONTINUE_2 = "-61";
	String RUN_RECV_403_CONTINUE_FIRST_DOWNLOADER = "-62";
	String RUN_RECV_OTHER_CONTINUE_1 = "-63";
	String RUN_RECV_OTHER_CONTINUE_2 = "-64";
	String RUN_RECV_OTHER_CONTINUE_3 = "-65";
	String RUN_RECV_OTHER_CONTINUE_4 = "-66";
	String RUN_RECV_OTHER_CONTINUE_5 = "-67";
	String RUN_RECV_EXCEPTION_CONTINUE_1 = "-68";
	String RUN_RECV_EXCEPTION_CONTINUE_2 = "-69";
	String RUN_RECV_EXCEPTION_CONTINUE_3 = "-6a";
	String RUN_RECV_EXCEPTION_CONTINUE_4 = "-6b";
	String RUN_RECV_413 = "-8a";
	String RUN_FORCE_QUIT = "-7";
    Thread mThread = null;
    /**
     * Per-response statistics: Content-Range figures, end markers, and the received byte count
     * added by uploadRunPath or cancel.
     */
    String  mStrDividePos = "";
	long mRspStartPos = 0;
	long mRspEndPos = 0;
	long mRspContentLen = 0;
    /**
     * Bytes received on the current response. It is reset in makeSureSectionLength and increased
     * by recvDataLen.
     */
    long mDivideRecvLen = 0;
    /**
     * The last Range header value sent, added to the run path when a 416 ends the run.
     */
    String range = "";
}
