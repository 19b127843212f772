package com.tencent.mtt.game.internal.gameservice.network;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Sends GameHttpsRequest bodies as GameHttpsTaskNew tasks and turns task outcomes into
 * IGameHttpsRequestCallBack calls.
 */
public class GameHttpsTaskProxy
{
  private static int connectTimeout = 20000;
  private static TaskResultObserver sObserver = new TaskResultObserver();
  private static int taskCount = 0;
  
  /**
   * The task is configured on the shared worker thread and then executed through TaskManager.
   */
  private static void postTask(final byte[] paramArrayOfByte, final GameHttpsRequest paramGameHttpsRequest, int paramInt)
  {
    GameNetAsyncWorkThread.getInstance().post(new Runnable()
    {
      public void run()
      {
        GameHttpsTaskNew localGameHttpsTaskNew = new GameHttpsTaskNew(paramArrayOfByte);
        localGameHttpsTaskNew.addObserver(GameHttpsTaskProxy.sObserver);
        localGameHttpsTaskNew.setTaskType(paramGameHttpsRequest.getType());
        localGameHttpsTaskNew.setBindObject(paramGameHttpsRequest);
        // Retry with a 20000 ms connect timeout allows up to two attempts, with 2 s pauses between
        // them.
        localGameHttpsTaskNew.setRetry(true);
        localGameHttpsTaskNew.setConnectTimeOut(GameHttpsTaskProxy.connectTimeout);
        localGameHttpsTaskNew.setUrl(paramGameHttpsRequest.getUrl());
        localGameHttpsTaskNew.setTrustCertificate(false);
        if (paramGameHttpsRequest.getNeedCloseConnection()) {
          localGameHttpsTaskNew.setConnectionClose();
        }
        localGameHttpsTaskNew.setNeedStatFlow(paramGameHttpsRequest.getNeedStatFlow());
        localGameHttpsTaskNew.setIsBackgroudTask(paramGameHttpsRequest.getIsBackGroudTask());
        localGameHttpsTaskNew.setEncodeName(paramGameHttpsRequest.getEncodeName());
        localGameHttpsTaskNew.setRequestName(paramGameHttpsRequest.getRequestName());
        // This second setIsBackgroudTask call passes isBootTask and is the last value applied.
        localGameHttpsTaskNew.setIsBackgroudTask(paramGameHttpsRequest.isBootTask());
        TBSStatManager.getInstance().statDebugAction("WUP_TASK_SEND");
        paramGameHttpsRequest.addPath("art");
        // Enqueue timestamp; GameHttpsTaskNew.run turns it into the wait duration.
        localGameHttpsTaskNew.mThreadWaitTime = System.currentTimeMillis();
        TaskManager.getInstance().addTask(localGameHttpsTaskNew);
      }
    });
  }
  
  /**
   * Returns null when the task has no response body. Otherwise it returns a response holding an
   * empty JSON object plus flow and timing data; the body itself is parsed later by
   * GameHttpsResponse.decode.
   */
  public static GameHttpsResponse decode(GameHttpsTaskNew paramGameHttpsTaskNew, GameHttpsRequest paramGameHttpsRequest)
  {
    GameHttpsResponse localGameHttpsResponse = null;
    if (paramGameHttpsTaskNew.getResponseData() != null)
    {
      long l = System.currentTimeMillis();
      JSONObject localJSONObject = new JSONObject();
      localGameHttpsResponse = new GameHttpsResponse(localJSONObject);
      localGameHttpsResponse.setDecodeStartTime(l);
      localGameHttpsResponse.setFlow(paramGameHttpsTaskNew.getFlow());
      localGameHttpsResponse.setApn(paramGameHttpsTaskNew.getApn());
      localGameHttpsResponse.setNeedStatFlow(paramGameHttpsTaskNew.getNeedStatFlow());
      localGameHttpsResponse.setDecodeEndTime(System.currentTimeMillis());
    }
    return localGameHttpsResponse;
  }
  
  /**
   * Returns true only when a body exists and the task was queued. A null request returns false; a
   * null body also returns false, after recording error -1002.
   */
  public static boolean send(GameHttpsRequest paramGameHttpsRequest)
  {
    boolean bool = false;
    if (paramGameHttpsRequest != null)
    {
      paramGameHttpsRequest.setSendTime(System.currentTimeMillis());
      paramGameHttpsRequest.addPath("gsr");
      byte[] arrayOfByte = null;
      if (paramGameHttpsRequest.getPostData() != null) {
        arrayOfByte = paramGameHttpsRequest.getPostData();
      }
      if (arrayOfByte == null)
      {
        paramGameHttpsRequest.addPath("see");
        paramGameHttpsRequest.setErrorCode(-1002);
      }
      else
      {
        paramGameHttpsRequest.addPath("spo");
        postTask(arrayOfByte, paramGameHttpsRequest, 1);
        bool = true;
      }
    }
    return bool;
  }
  
  private static class TaskResultObserver
    implements TaskObserver
  {
    public void onTaskCompleted(Task paramTask)
    {
      GameHttpsTaskNew localGameHttpsTaskNew = (GameHttpsTaskNew)paramTask;
      GameHttpsRequest localGameHttpsRequest = (GameHttpsRequest)localGameHttpsTaskNew.getBindObject();
      if (localGameHttpsRequest == null) {
        return;
      }
      String str = localGameHttpsTaskNew.getTaskUrl();
      if (str.startsWith("https://")) {
        str = str.substring(8, str.length());
      } else if (str.startsWith("http")) {
        str = str.substring(7, str.length());
      }
      localGameHttpsRequest.setCurrentIP(str);
      localGameHttpsRequest.addTaskPaths(localGameHttpsTaskNew.getStatPath());
      localGameHttpsRequest.setExecuteRes((byte)1);
      localGameHttpsRequest.addPath("srs");
      localGameHttpsRequest.addNetTime(localGameHttpsTaskNew.mNetTimeList);
      localGameHttpsRequest.addThreadWaitTime(localGameHttpsTaskNew.mThreadWaitTime);
      GameHttpsResponse localGameHttpsResponse = GameHttpsTaskProxy.decode(localGameHttpsTaskNew, localGameHttpsRequest);
      if (localGameHttpsResponse == null)
      {
        localGameHttpsRequest.addPath("sde");
        // -3001 survives only while the task's own mErrorCode is 0, because onTaskFailed
        // overwrites it with any non-zero task code.
        localGameHttpsRequest.setErrorCode(-3001);
        onTaskFailed(paramTask);
        return;
      }
      localGameHttpsResponse.setOrglResponseData(localGameHttpsTaskNew.getResponseData());
      localGameHttpsResponse.setEncodeName(localGameHttpsTaskNew.getEncodeName());
      localGameHttpsResponse.decode();
      IGameHttpsRequestCallBack localIGameHttpsRequestCallBack = localGameHttpsRequest.getHttpsCallBack();
      // Without a callback the parsed response is dropped; -3002 and the path entry are the only
      // trace.
      if (localIGameHttpsRequestCallBack == null)
      {
        localGameHttpsRequest.addPath("scn");
        localGameHttpsRequest.setErrorCode(-3002);
        return;
      }
      localGameHttpsResponse.setHandleStartTime(System.currentTimeMillis());
      localIGameHttpsRequestCallBack.onHttpsTaskSuccess(localGameHttpsRequest, localGameHttpsResponse);
      localGameHttpsRequest.addPath("ssucc");
    }
    
    public void onTaskCreated(Task paramTask) {}
    
    public void onTaskExtEvent(Task paramTask) {}
    
    public void onTaskFailed(Task paramTask)
    {
      GameHttpsTaskNew localGameHttpsTaskNew = (GameHttpsTaskNew)paramTask;
      GameHttpsRequest localGameHttpsRequest = (GameHttpsRequest)localGameHttpsTaskNew.getBindObject();
      if (localGameHttpsRequest == null) {
        return;
      }
      // A zero task code leaves any code set earlier, e.g. -3001 from onTaskCompleted.
      if (localGameHttpsTaskNew.mErrorCode != 0) {
        localGameHttpsRequest.setErrorCode(localGameHttpsTaskNew.mErrorCode);
      }
      localGameHttpsRequest.addTaskPaths(localGameHttpsTaskNew.getStatPath());
      localGameHttpsRequest.setHttpRspCode(localGameHttpsTaskNew.getHttpStatusCode());
      localGameHttpsRequest.setNetworkStatus(paramTask.getNetworkStatus());
      localGameHttpsRequest.setFailedReason(paramTask.failedReason());
      localGameHttpsRequest.addNetTime(localGameHttpsTaskNew.mNetTimeList);
      localGameHttpsRequest.addThreadWaitTime(localGameHttpsTaskNew.mThreadWaitTime);
      IGameHttpsRequestCallBack localIGameHttpsRequestCallBack = localGameHttpsRequest.getHttpsCallBack();
      if (localIGameHttpsRequestCallBack == null)
      {
        localGameHttpsRequest.addPath("scn");
        return;
      }
      localGameHttpsRequest.addPath("sfail");
      localGameHttpsRequest.setExecuteRes((byte)0);
      // A handshake failure lets the caller ask the user about the certificate.
      if ((paramTask.getFailReason() instanceof SSLHandshakeException))
      {
        localIGameHttpsRequestCallBack.onHttpsAlert(localGameHttpsRequest);
        return;
      }
      localIGameHttpsRequestCallBack.onHttpsTaskFail(localGameHttpsRequest);
    }
    
    public void onTaskProgress(Task paramTask) {}
    
    public void onTaskStarted(Task paramTask) {}
  }
}
