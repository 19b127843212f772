/*
 * Shows certificate-error dialogs for a GameHttpsRequest and passes the user's button choice to an
 * IUserCertificatesListener. Both dialog methods return silently unless the context is an Activity
 * and the request and listener are non-null. They then build the dialog on the main thread: at
 * once when already on it, otherwise by posting to the main looper.
 */
package com.tencent.mtt.game.internal.gameservice.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.tbs.common.ui.dialog.interfaces.TBSDialogBuilder;

public class GameHttpsCertificatesUtils
{
  /**
   * Returns true only when the calling thread's looper is the main looper; any exception while
   * checking yields false, so callers then post to the main looper instead.
   */
  public static boolean checkThread()
  {
    try
    {
      if (Looper.getMainLooper() == Looper.myLooper()) {
        return true;
      }
    }
    catch (Exception e) {}
    return false;
  }
  
  public static IUserCertificatesListener getDefaultUserCertificatesListener()
  {
    // Both choices end the request the same way: a non-null callback on the request receives
    // onHttpsTaskFail, and with no callback nothing happens.
    return new IUserCertificatesListener()
    {
      public void onUserCancel(GameHttpsRequest request)
      {
        IGameHttpsRequestCallBack callBack = request.getHttpsCallBack();
        if (callBack != null) {
          callBack.onHttpsTaskFail(request);
        }
      }
      
      public void onUserConfirm(GameHttpsRequest request)
      {
        IGameHttpsRequestCallBack callBack = request.getHttpsCallBack();
        if (callBack != null) {
          callBack.onHttpsTaskFail(request);
        }
      }
    };
  }
  
  public static void showCertificateNotifyDialog(final Context context, final GameHttpsRequest request, final IUserCertificatesListener listener)
  {
    if ((context == null) || (!(context instanceof Activity)) || (request == null) || (listener == null)) {
      return;
    }
    // Only an acknowledge button: closing the dialog reports the request as cancelled.
    Runnable showDialog = new Runnable()
    {
      public void run()
      {
        String message = TESResources.getString("game_player_https_error");
        TBSDialogBuilder builder = new TBSDialogBuilder(context);
        builder.setMessage(message);
        builder.setTitle(null);
        String okText = context.getString(android.R.string.ok);
        builder.setNegativeButton(okText, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            listener.onUserCancel(request);
          }
        });
        builder.show();
      }
    };
    // On the main thread the dialog is shown before this method returns; from any other thread it
    // is queued on the main looper and appears later, after this method has returned.
    if (checkThread())
    {
      showDialog.run();
      return;
    }
    new Handler(Looper.getMainLooper()).post(showDialog);
  }
  
  /**
   * Two-button variant: Cancel maps to onUserCancel and OK maps to onUserConfirm, so which
   * listener method runs depends only on the button pressed.
   */
  public static void showUserCertificateDialog(final Context context, final GameHttpsRequest request, final IUserCertificatesListener listener)
  {
    if ((context == null) || (!(context instanceof Activity)) || (request == null) || (listener == null)) {
      return;
    }
    Runnable showDialog = new Runnable()
    {
      public void run()
      {
        String message = TESResources.getString("game_player_https_error");
        TBSDialogBuilder builder = new TBSDialogBuilder(context);
        builder.setMessage(message);
        builder.setTitle(null);
        String cancelText = context.getString(android.R.string.cancel);
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            listener.onUserCancel(request);
          }
        });
        String okText = context.getString(android.R.string.ok);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            listener.onUserConfirm(request);
          }
        });
        builder.show();
      }
    };
    if (checkThread())
    {
      showDialog.run();
      return;
    }
    new Handler(Looper.getMainLooper()).post(showDialog);
  }
  
  /**
   * Receives the user's answer to a certificate dialog together with the request that raised it;
   * the dialog button handlers above are the only callers shown.
   */
  public static abstract interface IUserCertificatesListener
  {
    public abstract void onUserCancel(GameHttpsRequest request);
    
    public abstract void onUserConfirm(GameHttpsRequest request);
  }
}
