/*
 * Flushes a media cache task block by block and, once its last range is fully cached, moves the
 * data to the final file and reports completion. The stop state is checked again under the task's
 * lock right before the move. A failed move reports error 9, and an IOException marks the task
 * failed and reports error 5.
 */
package com.tencent.mtt.video.internal.cache;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;

import java.io.IOException;

class CacheCompletionRunnable
  implements Runnable
{
  final MediaCacheTask task;

  CacheCompletionRunnable(MediaCacheTask task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    try
    {
      // Keep flushing until the task is stopped or nothing is left
      while ((this.task.getState() != IWonderCacheTask.TaskState.State_Stop) && (this.task.flushNextBlock())) {}
      // All four conditions must hold to finish: the current range is not downloading, it is the
      // last range, a final file name is set, and the cached size equals contentLength.
      if ((this.task.currentRange.downloading) || (this.task.currentRange != this.task.currentRange.lastRange) || (TextUtils.isEmpty(this.task.finalCacheFile)) || (this.task.getCachedSize() != this.task.contentLength))
        return;
      boolean moved;
      synchronized (this.task)
      {
        if (this.task.getState() == IWonderCacheTask.TaskState.State_Stop)
          return;
        moved = this.task.moveToFinalFile();
      }
      if (moved)
      {
        this.task.notifyCompletion(this.task.contentLength, this.task.contentLength, true);
        // The working cache directory is deleted only after a successful move; when the move fails
        // it is kept.
        FileUtils.deleteQuietly(this.task.cacheDirFile);
      }
      else
      {
        this.task.notifyError(9, "");
      }
    }
    catch (IOException e)
    {
      this.task.setState(IWonderCacheTask.TaskState.State_Failed);
      this.task.notifyError(5, "");
    }
  }
}
