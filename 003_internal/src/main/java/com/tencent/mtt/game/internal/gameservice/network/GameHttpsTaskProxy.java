/*
 * Sends GameHttpsRequests as GameHttpsTaskNew tasks and turns each task's outcome back into
 * callbacks on the request. send checks the body, then postTask builds and configures the task on
 * the shared worker thread and hands it to TaskManager. A single shared TaskResultObserver handles
 * completion or failure: it copies timings and stat paths onto the bound request, decodes the
 * reply and calls the request's callback. Path codes and error codes added to the request along
 * the way mark how far each request got.
 */
package com.tencent.mtt.game.internal.gameservice.network;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class GameHttpsTaskProxy
{
  /**
   * A 20 s connect timeout is applied to every task, replacing the task's own 2 s default.
   */
  private static int connectTimeout = 20000;
  private static TaskResultObserver sObserver = new TaskResultObserver();
  private static int taskCount = 0;
  
  private static void postTask(final byte[] postData, final GameHttpsRequest request, int paramInt)
  {
    // Task setup runs on the WUP_WORKER thread, so send returns before the task exists.
    GameNetAsyncWorkThread.getInstance().post(new Runnable()
    {
      public void run()
      {
        GameHttpsTaskNew task = new GameHttpsTaskNew(postData);
        task.addObserver(GameHttpsTaskProxy.sObserver);
        task.setTaskType(request.getType());
        // The request travels as the bind object, and the observer reads it back to route results.
        task.setBindObject(request);
        task.setRetry(true);
        task.setConnectTimeOut(GameHttpsTaskProxy.connectTimeout);
        task.setUrl(request.getUrl());
        // Trust here is always limited to system certificates, whatever the request's own trust
        // flag holds.
        task.setTrustCertificate(false);
        if (request.getNeedCloseConnection()) {
          task.setConnectionClose();
        }
        task.setNeedStatFlow(request.getNeedStatFlow());
        task.setIsBackgroudTask(request.getIsBackGroudTask());
        task.setEncodeName(request.getEncodeName());
        task.setRequestName(request.getRequestName());
        // This second call replaces the background flag set from getIsBackGroudTask, so isBootTask
        // decides the final value.
        task.setIsBackgroudTask(request.isBootTask());
        TBSStatManager.getInstance().statDebugAction("WUP_TASK_SEND");
        request.addPath("art");
        // Enqueue time; the task's run subtracts it to get the thread wait.
        task.mThreadWaitTime = System.currentTimeMillis();
        TaskManager.getInstance().addTask(task);
      }
    });
  }
  
  /**
   * Returns null when the task has no response data; otherwise a response around an empty JSON
   * object, with flow, APN and timing copied from the task. The body is not parsed here: the
   * caller sets the raw bytes and calls decode.
   */
  public static GameHttpsResponse decode(GameHttpsTaskNew task, GameHttpsRequest request)
  {
    GameHttpsResponse response = null;
    if (task.getResponseData() != null)
    {
      long decodeStartTime = System.currentTimeMillis();
      JSONObject json = new JSONObject();
      response = new GameHttpsResponse(json);
      response.setDecodeStartTime(decodeStartTime);
      response.setFlow(task.getFlow());
      response.setApn(task.getApn());
      response.setNeedStatFlow(task.getNeedStatFlow());
      response.setDecodeEndTime(System.currentTimeMillis());
    }
    return response;
  }
  
  /**
   * Returns true only when a body exists and the task was queued; a null request returns false
   * with nothing recorded, and a null body records see and error -1002.
   */
  public static boolean send(GameHttpsRequest request)
  {
    boolean sent = false;
    if (request != null)
    {
      request.setSendTime(System.currentTimeMillis());
      request.addPath("gsr");
      byte[] postData = null;
      if (request.getPostData() != null) {
        postData = request.getPostData();
      }
      if (postData == null)
      {
        request.addPath("see");
        request.setErrorCode(-1002);
      }
      else
      {
        request.addPath("spo");
        postTask(postData, request, 1);
        sent = true;
      }
    }
    return sent;
  }
  
  /**
   * One instance serves all tasks, so it keeps no per-request state and finds the request through
   * each task's bind object.
   */
  private static class TaskResultObserver
    implements TaskObserver
  {
    public void onTaskCompleted(Task task)
    {
      GameHttpsTaskNew httpsTask = (GameHttpsTaskNew)task;
      GameHttpsRequest request = (GameHttpsRequest)httpsTask.getBindObject();
      if (request == null) {
        return;
      }
      String address = httpsTask.getTaskUrl();
      if (address.startsWith("https://")) {
        address = address.substring(8, address.length());
      } else if (address.startsWith("http")) {
        address = address.substring(7, address.length());
      }
      request.setCurrentIP(address);
      request.addTaskPaths(httpsTask.getStatPath());
      // Execution result 1 marks the round trip as done, even if decoding or the callback lookup
      // fails afterwards.
      request.setExecuteRes((byte)1);
      request.addPath("srs");
      request.addNetTime(httpsTask.mNetTimeList);
      request.addThreadWaitTime(httpsTask.mThreadWaitTime);
      GameHttpsResponse response = GameHttpsTaskProxy.decode(httpsTask, request);
      if (response == null)
      {
        request.addPath("sde");
        request.setErrorCode(-3001);
        // A completed task with no body goes down the failure path with -3001, so the callback
        // still hears a failure.
        onTaskFailed(task);
        return;
      }
      response.setOrglResponseData(httpsTask.getResponseData());
      response.setEncodeName(httpsTask.getEncodeName());
      response.decode();
      // With no callback the decoded response is dropped after recording scn and -3002.
      IGameHttpsRequestCallBack callBack = request.getHttpsCallBack();
      if (callBack == null)
      {
        request.addPath("scn");
        request.setErrorCode(-3002);
        return;
      }
      response.setHandleStartTime(System.currentTimeMillis());
      callBack.onHttpsTaskSuccess(request, response);
      request.addPath("ssucc");
    }
    
    public void onTaskCreated(Task task) {}
    
    public void onTaskExtEvent(Task task) {}
    
    public void onTaskFailed(Task task)
    {
      GameHttpsTaskNew httpsTask = (GameHttpsTaskNew)task;
      GameHttpsRequest request = (GameHttpsRequest)httpsTask.getBindObject();
      if (request == null) {
        return;
      }
      // A zero task error code keeps whatever code the request already holds, such as -3001 set
      // just before by onTaskCompleted.
      if (httpsTask.mErrorCode != 0) {
        request.setErrorCode(httpsTask.mErrorCode);
      }
      request.addTaskPaths(httpsTask.getStatPath());
      request.setHttpRspCode(httpsTask.getHttpStatusCode());
      request.setNetworkStatus(task.getNetworkStatus());
      request.setFailedReason(task.failedReason());
      request.addNetTime(httpsTask.mNetTimeList);
      request.addThreadWaitTime(httpsTask.mThreadWaitTime);
      IGameHttpsRequestCallBack callBack = request.getHttpsCallBack();
      if (callBack == null)
      {
        request.addPath("scn");
        return;
      }
      request.addPath("sfail");
      request.setExecuteRes((byte)0);
      // A handshake failure lets the caller ask the user about the certificate.
      if ((task.getFailReason() instanceof SSLHandshakeException))
      {
        callBack.onHttpsAlert(request);
        return;
      }
      callBack.onHttpsTaskFail(request);
    }
    
    public void onTaskProgress(Task task) {}
    
    public void onTaskStarted(Task task) {}
  }
}
