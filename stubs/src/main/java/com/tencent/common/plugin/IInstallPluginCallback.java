/*
 * Stands in for the browser host's plug-in install callback (a binder interface, so the caller
 * may live in another process): asked whether and how a downloaded plug-in is installed.
 */
package com.tencent.common.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInstallPluginCallback extends IInterface {

    boolean userInstallPlugin(String name, QBPluginItemInfo itemInfo, int installCount) throws RemoteException;

    boolean ignorePluginLoadStatus(String name) throws RemoteException;

    boolean canInstallPlugin(String name, QBPluginItemInfo itemInfo) throws RemoteException;

    /** The local side of the interface: the object itself is its binder. */
    abstract class Stub extends Binder implements IInstallPluginCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
