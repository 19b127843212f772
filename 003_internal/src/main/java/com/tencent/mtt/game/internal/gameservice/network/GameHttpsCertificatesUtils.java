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
   * True only on the main looper's thread; an exception from the looper lookup also counts as not
   * main.
   */
  public static boolean checkThread()
  {
    try
    {
      if (Looper.getMainLooper() == Looper.myLooper()) {
        return true;
      }
    }
    catch (Exception localException) {}
    return false;
  }
  
  /**
   * Default listener. When the request carries no callback, neither choice has any effect.
   */
  public static IUserCertificatesListener getDefaultUserCertificatesListener()
  {
    return new IUserCertificatesListener()
    {
      public void onUserCancel(GameHttpsRequest paramAnonymousGameHttpsRequest)
      {
        IGameHttpsRequestCallBack localIGameHttpsRequestCallBack = paramAnonymousGameHttpsRequest.getHttpsCallBack();
        if (localIGameHttpsRequestCallBack != null) {
          localIGameHttpsRequestCallBack.onHttpsTaskFail(paramAnonymousGameHttpsRequest);
        }
      }
      
      public void onUserConfirm(GameHttpsRequest paramAnonymousGameHttpsRequest)
      {
        IGameHttpsRequestCallBack localIGameHttpsRequestCallBack = paramAnonymousGameHttpsRequest.getHttpsCallBack();
        if (localIGameHttpsRequestCallBack != null) {
          localIGameHttpsRequestCallBack.onHttpsTaskFail(paramAnonymousGameHttpsRequest);
        }
      }
    };
  }
  
  /**
   * Does nothing unless the context is an Activity and the request and listener are non-null, and
   * the listener is then never called. The dialog is built on the main thread: inline when already
   * there, otherwise posted.
   */
  public static void showCertificateNotifyDialog(final Context paramContext, final GameHttpsRequest paramGameHttpsRequest, final IUserCertificatesListener paramIUserCertificatesListener)
  {
    if ((paramContext == null) || (!(paramContext instanceof Activity)) || (paramGameHttpsRequest == null) || (paramIUserCertificatesListener == null)) {
      return;
    }
    // Only an acknowledge button: closing the dialog reports the request as cancelled.
    Runnable localRunnable = new Runnable()
    {
      public void run()
      {
        Object localObject = TESResources.getString("game_player_https_error");
        TBSDialogBuilder localTBSDialogBuilder = new TBSDialogBuilder(paramContext);
        localTBSDialogBuilder.setMessage((String)localObject);
        localTBSDialogBuilder.setTitle(null);
        localObject = paramContext.getString(17039370);
        localTBSDialogBuilder.setNegativeButton((String)localObject, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
          {
            paramIUserCertificatesListener.onUserCancel(paramGameHttpsRequest);
          }
        });
        localTBSDialogBuilder.show();
      }
    };
    // Dialogs must be built on the main thread, so a call from a worker thread is deferred until
    // the main looper runs it.
    if (checkThread())
    {
      localRunnable.run();
      return;
    }
    new Handler(Looper.getMainLooper()).post(localRunnable);
  }
  
  /**
   * Two-button variant: the negative button leads to onUserCancel and the positive one to
   * onUserConfirm. It has the same preconditions and threading as showCertificateNotifyDialog.
   */
  public static void showUserCertificateDialog(final Context paramContext, final GameHttpsRequest paramGameHttpsRequest, final IUserCertificatesListener paramIUserCertificatesListener)
  {
    if ((paramContext == null) || (!(paramContext instanceof Activity)) || (paramGameHttpsRequest == null) || (paramIUserCertificatesListener == null)) {
      return;
    }
    Runnable localRunnable = new Runnable()
    {
      public void run()
      {
        Object localObject2 = TESResources.getString("game_player_https_error");
        Object localObject1 = new TBSDialogBuilder(paramContext);
        ((TBSDialogBuilder)localObject1).setMessage((String)localObject2);
        ((TBSDialogBuilder)localObject1).setTitle(null);
        localObject2 = paramContext.getString(17039360);
        ((TBSDialogBuilder)localObject1).setNegativeButton((String)localObject2, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
          {
            paramIUserCertificatesListener.onUserCancel(paramGameHttpsRequest);
          }
        });
        localObject2 = paramContext.getString(17039370);
        ((TBSDialogBuilder)localObject1).setPositiveButton((String)localObject2, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
          {
            paramIUserCertificatesListener.onUserConfirm(paramGameHttpsRequest);
          }
        });
        ((TBSDialogBuilder)localObject1).show();
      }
    };
    if (checkThread())
    {
      localRunnable.run();
      return;
    }
    new Handler(Looper.getMainLooper()).post(localRunnable);
  }
  
  /**
   * Receives the user's choice from the certificate dialogs, on the main thread.
   */
  public static abstract interface IUserCertificatesListener
  {
    public abstract void onUserCancel(GameHttpsRequest paramGameHttpsRequest);
    
    public abstract void onUserConfirm(GameHttpsRequest paramGameHttpsRequest);
  }
}
