/*
 * Callback contract for connection failures with an error code, received packets, receive errors
 * and all servers failing.
 */
package com.tencent.mtt.miniqb.base.ui.network;

import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

public interface WUPConnectionListener {

    void onConnectionFail(Throwable tr, int errorCode);

	void onReceiveDataError();
	
	void onReceiveData(UniPacket pPackage);

	void onAllServerFail();
}
