/*
 * Callback contract reporting whether opening a stream connection succeeded or failed.
 */
package com.tencent.mtt.miniqb.base.ui.network;

public interface StreamConnectionListener {
    public void onConnectSuccess();
    public void onConnectFailed(Exception e);
}
