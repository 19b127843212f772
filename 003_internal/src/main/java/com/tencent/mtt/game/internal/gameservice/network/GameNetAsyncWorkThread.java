/*
 * Lazily runs one shared HandlerThread named WUP_WORKER for network setup work and stops it after
 * two idle minutes. Each post restarts a 120-second quit message. When that message fires, the
 * looper quits and the next post starts a new thread. lock guards handler and looper across the
 * posting threads and the worker.
 */
package com.tencent.mtt.game.internal.gameservice.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class GameNetAsyncWorkThread
  implements Handler.Callback
{
  private static GameNetAsyncWorkThread instance = null;
  private Handler handler = null;
  private Looper looper = null;
  private Object lock = new Object();
  
  private GameNetAsyncWorkThread() {}
  
  public static synchronized GameNetAsyncWorkThread getInstance()
  {
    if (instance == null) {
      instance = new GameNetAsyncWorkThread();
    }
    return instance;
  }
  
  public boolean handleMessage(Message msg)
  {
    boolean handled = true;
    // Message 1 stops the idle worker thread; post() recreates it on demand.
    if (msg.what == 1) {
      synchronized (this.lock)
      {
        // Checked under the lock, so a concurrent post runs either before this, sending a fresh
        // quit message, or after it, finding handler null and building a new thread.
        if (!this.handler.hasMessages(1))
        {
          this.looper.quit();
          this.handler = null;
        }
      }
    } else {
      handled = false;
    }
    return handled;
  }
  
  public final boolean post(Runnable task)
  {
    synchronized (this.lock)
    {
      if (this.handler == null)
      {
        HandlerThread thread = new HandlerThread("WUP_WORKER");
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new Handler(this.looper, this);
      }
      this.handler.removeMessages(1);
      this.handler.sendEmptyMessageDelayed(1, 120000L);
      // Returns Handler.post's result, which is false when the looper is already exiting.
      return this.handler.post(task);
    }
  }
}
