/*
 * Runs one POST through the base module's requester on a task thread, keeps the body of a 200
 * reply and records each step as short codes in mStatPath. The constructor fixes headers, method
 * and body; setUrl, setRetry, setConnectTimeOut and setTrustCertificate adjust the task before
 * TaskManager runs it. run makes up to maxAttempts tries and maps each failure to an error code.
 * It then reports to TaskManager and fires the observer event. cancel sets a flag that the loop
 * checks before each attempt.
 */
package com.tencent.mtt.game.internal.gameservice.network;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.http.MttInputStream;
import com.tencent.mtt.miniqb.basemodule.http.MttResponse;
import com.tencent.mtt.miniqb.basemodule.http.Requester;
import com.tencent.mtt.miniqb.basemodule.http.RequesterFactory;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.miniqb.basemodule.http.MttRequest;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

public class GameHttpsTaskNew
  extends Task
{
  private final String contentType = "application/multipart-formdata";
  private Object bindObject;
  private boolean cancelled = false;
  /**
   * Starts at 2000 ms; setConnectTimeOut overrides it, while the read timeout always stays at 2000
   * ms.
   */
  private int connectTimeout = 2000;
  private final int defaultConnectTimeout = 2000;
  private final int defaultReadTimeout = 2000;
  private final int defaultRetries = 2;
  /**
   * -9999 until a status line arrives, so a failure before any response leaves this value for the
   * failure handler to copy.
   */
  private int httpStatusCode = -9999;
  /**
   * Tries per run; more than one is reached only when retrying is enabled, so with 2 a run sends
   * at most two requests.
   */
  private int maxAttempts = 2;
  public ArrayList<String> mStatPath = new ArrayList<String>();
  private byte[] postData;
  private byte[] responseBuffer;
  private byte[] responseData = null;
  private boolean retryEnabled = false;
  private String url;
  
  public GameHttpsTaskNew(byte[] postData)
  {
    initRequest(postData);
  }
  
  private void initRequest(byte[] postData)
  {
    this.postData = postData;
    // SSLv3 is disabled and the HTTPS verification strategy is fixed here; later, only the trust
    // type can change, through setTrustCertificate.
    this.mMttRequest = new MttRequest();
    this.mMttRequest.setIsDisableSSLV3(true);
    this.mMttRequest.setHttpsVerStrategy(MttRequest.HTTPS_VER_STRICT);
    this.mMttRequest.addHeader("Content-Type", this.contentType);
    String guid = GameStaticUtils.getGuidString();
    String qua = GameStaticUtils.getQUAString();
    this.mMttRequest.addHeader("Q-UA", qua);
    this.mMttRequest.addHeader("Q-UA2", qua);
    this.mMttRequest.replaceHeader("User-Agent", "MQQBrowser");
    this.mMttRequest.replaceHeader("Accept", "*/*");
    this.mMttRequest.addHeader("Q-GUID", guid);
    this.mMttRequest.setMethod(MttRequest.METHOD_POST);
    this.mMttRequest.setPostData(this.postData);
  }
  
  /**
   * Clears the response and marks the task cancelled; a running loop stops before its next attempt
   * and run then ends with STATUS_CANCELED, but nothing here touches a request already executing.
   */
  public void cancel()
  {
    setMttResponse(null);
    this.cancelled = true;
    this.mStatus = STATUS_CANCELED;
  }
  
  public Object getBindObject()
  {
    return this.bindObject;
  }
  
  public int getHttpStatusCode()
  {
    return this.httpStatusCode;
  }
  
  /**
   * Caches the buffer on the first call; it stays null when no 200 reply with a readable stream
   * was received, and the proxy's decode treats that as no response.
   */
  public byte[] getResponseData()
  {
    if (this.responseData != null) {
      return this.responseData;
    }
    this.responseData = this.responseBuffer;
    return this.responseData;
  }
  
  public ArrayList<String> getStatPath()
  {
    return this.mStatPath;
  }
  
  public boolean getTrustCertificate()
  {
    return this.mMttRequest.getTrustCertificatesType() == MttRequest.TRUST_CERTIFICATES_ALL;
  }
  
  public void run()
  {
    // The proxy sets mThreadWaitTime to the enqueue time, so this turns it into the milliseconds
    // the task waited before running.
    this.mThreadWaitTime = (System.currentTimeMillis() - this.mThreadWaitTime);
    this.mRunningState = 1;
    // Assumed failed until a 200 reply sets COMPLETED, so leaving the loop without one leaves
    // FAILED, or CANCELED after cancel.
    this.mStatus = STATUS_FAILED;
    this.mMttRequest.setUrl(this.url);
    this.mStatPath.add("wts");
    int attempt = 0;
    NetworkUtils.restoreHttpsHostNameVerifier();
    while ((attempt < this.maxAttempts) && (!this.cancelled))
    {
      long attemptStartTime = System.currentTimeMillis();
      // Only the current attempt's marker is kept: on attempt 1, wtrc_0 is removed and wtrc_1
      // added; on attempt 0 the removal of wtrc_-1 finds nothing.
      this.mStatPath.remove("wtrc_" + (attempt - 1));
      this.mStatPath.add("wtrc_" + attempt);
      // A fresh requester for each attempt, with cookies turned off.
      this.mRequester = RequesterFactory.getRequester(Requester.REQUEST_REMOTE, RequesterFactory.IMPL_JDK);
      this.mRequester.setConnectTimeout(this.connectTimeout);
      this.mRequester.setReadTimeout(this.defaultReadTimeout);
      this.mRequester.setCookieEnable(false);
      try
      {
        this.mStatPath.add("wtsn");
        MttResponse response = this.mRequester.execute(this.mMttRequest);
        this.mStatPath.add("wten");
        this.mNetworkStatus = this.mMttRequest.mNetworkStatus;
        setMttResponse(response);
        int statusCode = response.getStatusCode();
        this.httpStatusCode = statusCode;
        this.mStatPath.add("wtsc_" + statusCode);
        if (statusCode == 200)
        {
          InputStream inputStream = null;
          MttInputStream mttInputStream = response.getInputStream();
          if (mttInputStream != null) {
            inputStream = mttInputStream.getImpl();
          }
          if (inputStream != null)
          {
            // Reads the whole body into memory; an OutOfMemoryError here is caught below and gives
            // -2006.
            ByteBuffer byteBuffer = ByteBuffer.wrap(FileUtils.toByteArray(inputStream));
            this.responseBuffer = byteBuffer.array();
            if (this.mMttResponse != null) {
              this.mMttResponse.setFlow(this.responseBuffer.length);
            }
          }
          else
          {
            // A 200 without a stream still completes, but responseBuffer stays null, so
            // getResponseData returns null.
            this.mStatPath.add("wtei");
          }
          this.mWasteTime = ((int)(System.currentTimeMillis() - attemptStartTime));
          this.mStatPath.add("wtno");
          this.mStatus = STATUS_COMPLETED;
          this.mNetTimeList.add(Long.valueOf(System.currentTimeMillis() - attemptStartTime));
          break;
        }
        // Any status other than 200 counts as a failure with -2001 and goes on to the retry step
        // below.
        this.mErrorCode = -2001;
      }
      catch (UnknownHostException e)
      {
        setFailedReason(e);
        this.mStatPath.add("wtme");
        this.mErrorCode = -2002;
      }
      catch (SocketException e)
      {
        setFailedReason(e);
        this.mStatPath.add("wtme");
        this.mErrorCode = -2003;
      }
      catch (SSLHandshakeException e)
      {
        // A handshake failure gets its own code; the proxy's failure handler checks the failure
        // reason's type and raises a certificate alert instead of a plain failure.
        setFailedReason(e);
        this.mStatPath.add("wtme");
        this.mErrorCode = -2007;
      }
      catch (SocketTimeoutException e)
      {
        setFailedReason(e);
        this.mStatPath.add("wtme");
        this.mErrorCode = -2004;
      }
      catch (Exception e)
      {
        setFailedReason(e);
        this.mStatPath.add("wtme");
        this.mErrorCode = -2005;
      }
      catch (OutOfMemoryError e)
      {
        setFailedReason(e);
        this.mStatPath.add("wtme");
        this.mErrorCode = -2006;
      }
      catch (Throwable e)
      {
        setFailedReason(e);
        this.mStatPath.add("wtme");
        this.mErrorCode = -2005;
      }
      this.mNetTimeList.add(Long.valueOf(System.currentTimeMillis() - attemptStartTime));
      // Another attempt only when retrying is enabled; otherwise stop after this failure.
      if ((!this.cancelled) && (this.retryEnabled))
      {
        // With retry on and maxAttempts 2: attempt 0 fails, a 2 s pause, attempt 1 fails, another
        // 2 s pause, and then the loop condition ends the run without adding wtnd.
        attempt += 1;
        try
        {
          // An interrupt only shortens the pause; the loop still goes on to the next check.
          Thread.sleep(2000L);
        }
        catch (InterruptedException e) {}
        continue;
      }
      this.mStatPath.add("wtnd");
      break;
    }
    // Cancellation overrides even a COMPLETED status reached in the same run.
    if (this.cancelled) {
      this.mStatus = STATUS_CANCELED;
    }
    this.mStatPath.add("wtd");
    this.mRunningState = 2;
    // TaskManager is told first, and then observers are notified; the result handlers read the
    // status, error code and stat path set above.
    TaskManager.getInstance().taskOver(this);
    fireObserverEvent();
  }
  
  public void setBindObject(Object bindObject)
  {
    this.bindObject = bindObject;
  }
  
  public void setConnectTimeOut(int connectTimeout)
  {
    this.connectTimeout = connectTimeout;
  }
  
  public void setRetry(boolean retryEnabled)
  {
    this.retryEnabled = retryEnabled;
  }
  
  public void setTrustCertificate(boolean trust)
  {
    if (trust)
    {
      // getTrustCertificate reports true only for ALL; SYSTEM, which is set here for false, reads
      // as false.
      this.mMttRequest.setTrustCertificatesType(MttRequest.TRUST_CERTIFICATES_ALL);
      return;
    }
    this.mMttRequest.setTrustCertificatesType(MttRequest.TRUST_CERTIFICATES_SYSTEM);
  }
  
  public void setUrl(String url)
  {
    // A null or empty URL is ignored and the earlier one kept; run copies this field into the
    // request again when it starts.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    this.url = url;
    this.mMttRequest.setUrl(this.url);
  }
}
