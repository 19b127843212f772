/*
 * Callback contract for a connection closing normally or on an exception.
 */
package com.tencent.mtt.miniqb.base.ui.network;

public interface ConnectionListener {
    public void connectionClosed();
    public void connectionClosedOnError(Exception e);
}
