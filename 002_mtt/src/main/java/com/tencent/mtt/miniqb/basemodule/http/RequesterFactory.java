/*
 * Builds Requester instances: remote requests get an HttpRequester for IMPL_JDK or an
 * HttpClientRequester for any other implementation code, while local and unknown request kinds get
 * null.
 */
package com.tencent.mtt.miniqb.basemodule.http;

public class RequesterFactory {
	public static final int IMPL_JDK = 0;
	public static final int IMPL_HC = 1;
	
	/**
	 * Default for the one-argument getRequester; nothing here changes it, so that overload always
	 * yields HttpClientRequester for remote requests.
	 */
	private static int mImplType = IMPL_HC;
	
	public static Requester getRequester(int local_remote,int implType) {
		Requester requester = null;
		switch(local_remote) {
		case Requester.REQUEST_REMOTE:
			if(implType==IMPL_JDK) {
				requester = new HttpRequester();
			}else {
				requester = new HttpClientRequester();
			}
			break;
		case Requester.REQUEST_LOCAL:
		default:
			break;
		}
		return requester;
	}
	
	public static Requester getRequester(int local_remote) {
		Requester requester = null;
		switch(local_remote) {
		case Requester.REQUEST_REMOTE:
			if(mImplType==IMPL_JDK) {
				requester = new HttpRequester();
			}else {
				requester = new HttpClientRequester();
			}
			break;
		case Requester.REQUEST_LOCAL:
		default:
			break;
		}
		return requester;
	}
	
	public static MttRequestBase getMttRequestBase() {
		MttRequestBase request = null;
		request = new MttRequest();
		return request;
	}
}
