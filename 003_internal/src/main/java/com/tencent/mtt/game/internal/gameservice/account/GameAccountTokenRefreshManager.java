/*
 * Refreshes a game account token by sending a WUP "refresh" request to the game center server, and
 * merges concurrent refreshes for the same qbopenid into one network call. refreshToken registers
 * each caller's callback under its openid, and only the first registration fetches the host login
 * token and sends the request. Later callers wait for that same result. Responses come back to
 * this object's onWUPTaskSuccess or onWUPTaskFail, which read the RefreshTokenDelegate bound to
 * the request and the request type to choose a branch. A result of 11 on a first attempt triggers
 * one host token refresh and a resend, while other outcomes reach the waiting callbacks through
 * deliverResult.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameservice.account.data.CommonResult;
import com.tencent.mtt.game.internal.gameservice.account.data.RefreshTokenReqeustData;
import com.tencent.mtt.game.internal.gameservice.account.data.RefreshTokenResultData;
import com.tencent.tbs.common.MTT.QBGameCenterRefreshRequest;
import com.tencent.tbs.common.MTT.QBGameCenterRefreshResponse;
import com.tencent.tbs.common.MTT.QBGameCenterTokenVerify;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Process-wide singleton that serves as the WUP callback for every refresh request it builds. The
 * callback interface's asBinder returns null, so it is only used in-process.
 */
public class GameAccountTokenRefreshManager implements IWUPRequestCallBack{
	private static String TAG = GameAccountTokenRefreshManager.class.getSimpleName();

	/**
	 * Attached to each request with setBindObject so the shared WUP callbacks can recover that
	 * request's data and its retry action.
	 */
	public interface RefreshTokenDelegate{
		boolean handleHostTokenExpired();  
		RefreshTokenReqeustData getRequestData();
	}
	
	
	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static GameAccountTokenRefreshManager instance=null;
	// callbacks waiting for a refresh result, keyed by qbopenid
	private HashMap<String, ArrayList<ValueCallback<IGamePlayerService.RefreshTokenResult>>> pendingCallbacks = new HashMap<String, ArrayList<ValueCallback<IGamePlayerService.RefreshTokenResult>>>();
	/**
	 * Time of the most recent trigger for any openid, shared by all of them; every cost time
	 * reported to GamePlayerStatistics is measured from this value.
	 */
	private long lastTriggerTime=0;
	
	/**
	 * Returns null when userInfo is present but not logged in, which callers treat as needing
	 * relogin. When userInfo is null, the request is still built, without account or token fields.
	 */
	private WUPRequest buildRefreshRequest(final RefreshTokenReqeustData refreshData, final GameStartInfo startInfo, 
			final GameUserInfo userInfo, final boolean fromHost, final IGamePlayerDefaultServiceClient client){
		WUPRequest request=new WUPRequest(GameUtils.getGameCenterServer(startInfo),"refresh");
		request.setClassLoader(getClass().getClassLoader());
		request.setRequestCallBack(this);
		// The delegate captures fromHost, so a request built after a host token refresh (fromHost
		// true) declines any further retry.
		final RefreshTokenDelegate delegate=new RefreshTokenDelegate() {
			@Override
			public boolean handleHostTokenExpired() {
				// only retry once: after the host token has been refreshed, give up
				if(fromHost==false){
					refreshHostToken(refreshData, startInfo, userInfo, client);
					return true;
				}
				return false;
			}
			
			@Override
			public RefreshTokenReqeustData getRequestData() {
				return refreshData;
			}
		};
		request.setBindObject(delegate);
		
		QBGameCenterRefreshRequest wupJceReq = new QBGameCenterRefreshRequest();
		wupJceReq.sAppid=refreshData.get_sAppid();
		wupJceReq.sQBOpenid=refreshData.get_sQBOpenid();
		wupJceReq.sRefreshToken=refreshData.get_sRefreshToken();
		wupJceReq.sSignature=refreshData.get_sSignature();
		// Channel is sent as an empty string when there is no start info.
		wupJceReq.sChannel=(startInfo!=null?startInfo.ch:"");
		if(userInfo!=null){
			wupJceReq.sQBID = userInfo.qbId;
			// Account type 1 maps to "qq" and any other value maps to "wx"; the same mapping is
			// used when fetching and refreshing the host token.
			String hostPlatform = userInfo.type == 1 ? "qq" : "wx";
			if (userInfo != null && userInfo.isLogined()) {
				wupJceReq.sID = userInfo.tencentUin;
				wupJceReq.stTokenInfo = new QBGameCenterTokenVerify();
				// QQ tokens are tagged with type 5 and WX tokens with type 2. An account that is
				// neither still sends its uin with an empty stTokenInfo.
				if (userInfo.isQQAccount()) {
					wupJceReq.stTokenInfo.iTokenType = 5;
					wupJceReq.stTokenInfo.sToken = userInfo.tencentToken;
					wupJceReq.stTokenInfo.sAppID = client.getHostAppId(hostPlatform);
				} else if (userInfo.isWXAccount()) {
					wupJceReq.stTokenInfo.iTokenType = 2;
					wupJceReq.stTokenInfo.sToken = userInfo.tencentToken;
					wupJceReq.stTokenInfo.sAppID = client.getHostAppId(hostPlatform);
				}
			} else {
				return null;
			}
		}
		request.put("req", wupJceReq);
		// Type 0 marks a first attempt and type 1 marks the retry after a host token refresh;
		// onWUPTaskSuccess switches on this value.
		request.setType( fromHost?(byte) 1:(byte) 0);

		request.setEmergencyTag(true);
		
		return request;
	}
	
	/**
	 * Asks the host client to refresh its login token, then rebuilds the request with fromHost
	 * true and sends it. The original callbacks stay pending until this retry resolves.
	 */
	private void refreshHostToken(final RefreshTokenReqeustData refreshData,final GameStartInfo startInfo, final GameUserInfo userInfo, final IGamePlayerDefaultServiceClient client){
    	if(userInfo!=null&&client!=null){
    		client.refreshToken(userInfo.type == 1 ? "qq" : "wx", userInfo.tencentUin, new ValueCallback(){
				@Override
				public void onReceiveValue(Object value) {
				     onResultReceived((JSONObject)value);
				}
				public void onResultReceived(JSONObject result) {
					// A missing "result" field defaults to -2, so only an explicit 0 counts as
					// success.
					int errorCode = result.optInt("result", -2);
					if(errorCode==0)
					{
						 //get token ok
						userInfo.tencentToken=result.optString("token");
						WUPRequest request=GameAccountTokenRefreshManager.this.buildRefreshRequest(refreshData, startInfo, userInfo, true,client);
						if(request!=null){
							WUPTaskProxy.send(request);
						}
						else{
							GameAccountTokenRefreshManager.this.deliverError(refreshData.qbopenid, GameResultCode.RET_NEED_RELOGIN, "Token Check And Refresh Failed, Need Relogin");
							long costTime=System.currentTimeMillis()-GameAccountTokenRefreshManager.this.lastTriggerTime;
							GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
									1200, 0, "Need Relogin", 4,costTime);
							GamePlayerStatistics.getInstance().statGameQuality(info);
						}
					}
					else{
						 // need_relogin decides between RET_NEED_RELOGIN and RET_FAILED; the
						 // host's errorCode only goes into the statistic.
						 if (result.optBoolean("need_relogin", false))
						 {
							    GameAccountTokenRefreshManager.this.deliverError(refreshData.qbopenid, GameResultCode.RET_NEED_RELOGIN, "Token Check And Refresh Failed, Need Relogin");
								long costTime=System.currentTimeMillis()-GameAccountTokenRefreshManager.this.lastTriggerTime;
								GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
										1200, result.optInt("errorCode"), "Need Relogin", 4,costTime);
								GamePlayerStatistics.getInstance().statGameQuality(info);
							    
						 }
						 else{
							    GameAccountTokenRefreshManager.this.deliverError(refreshData.qbopenid, GameResultCode.RET_FAILED, "Token Check And Refresh Failed, other error");
								long costTime=System.currentTimeMillis()-GameAccountTokenRefreshManager.this.lastTriggerTime;
								GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
										1200, result.optInt("errorCode"), "", 4,costTime);
								GamePlayerStatistics.getInstance().statGameQuality(info);
						 }
					}
				}
    		});
    	}
    	else{
    		// Without user info or a client the host token cannot be refreshed, so the waiting
    		// callers are told to log in again.
    		GameAccountTokenRefreshManager.this.deliverError(refreshData.qbopenid, GameResultCode.RET_NEED_RELOGIN, "Token Check And Refresh Failed, Need Relogin");
			long costTime=System.currentTimeMillis()-this.lastTriggerTime;
			GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
					1200, 0, "accountInfo is null", 3,costTime);
			GamePlayerStatistics.getInstance().statGameQuality(info);
    	}
    }
	
	/**
	 * Wraps an error code and message in a result with empty key and signature fields and a zero
	 * expiry.
	 */
	private void deliverError(String qbopenid, int errCode,String msg){
		deliverResult(qbopenid, new IGamePlayerService.RefreshTokenResult(errCode, msg, "", 0L, ""));
		
	}
	/**
	 * Under the map lock, invokes every waiting callback for the openid in the order they
	 * registered, then drops the entry so the next refreshToken call starts a new request. If no
	 * entry exists, the result is discarded. Callbacks run while the lock is held.
	 */
	private void deliverResult(String qbopenid, IGamePlayerService.RefreshTokenResult result){
		synchronized(this.pendingCallbacks){
			ArrayList<ValueCallback<IGamePlayerService.RefreshTokenResult>> callbacks = this.pendingCallbacks.get(qbopenid);
			if(callbacks!=null)
			{
				for(ValueCallback<IGamePlayerService.RefreshTokenResult> callback:callbacks){
					callback.onReceiveValue(result);
				}
				callbacks.clear();
				this.pendingCallbacks.remove(qbopenid);
			}
		}
  	
	}
	
	private void deliverJsonResult(String qbopenid, JSONObject json){
		deliverResult(qbopenid, new IGamePlayerService.RefreshTokenResult(json));
	}
	
	public static synchronized GameAccountTokenRefreshManager getInstance(){
		if(instance==null){
			instance=new GameAccountTokenRefreshManager();
		}
		return instance;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	/**
	 * Network failure: reports RET_FAILED to all waiters. The statistic's phase is 4 for a retry
	 * (type 1) and 3 for a first attempt.
	 */
	@Override
	public void onWUPTaskFail(WUPRequestBase req) {
		RefreshTokenDelegate callback=(RefreshTokenDelegate) req.getBindObject();
		if(callback!=null&&callback.getRequestData()!=null){
			int refreshErrorCode=GameResultCode.RET_FAILED;
			String errorMsg="Token Refresh Wup Failed.";
			deliverError(callback.getRequestData().qbopenid, refreshErrorCode, errorMsg);
			long costTime=System.currentTimeMillis()-lastTriggerTime;
			GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
					1201, 0, "onWupFail", 
					(req.getType()==1?4:3), costTime);
			GamePlayerStatistics.getInstance().statGameQuality(info);
		}
	}
	@Override
	public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
		RefreshTokenDelegate callback=(RefreshTokenDelegate) req.getBindObject();
		if(callback!=null&&callback.getRequestData()!=null){
			// Branches only for types 0 and 1, the only values buildRefreshRequest sets.
			switch(req.getType()){
			case 0:{
				String openId=callback.getRequestData().qbopenid;
				if(rsp!=null&&rsp.get("resp")!=null){
					QBGameCenterRefreshResponse response=(QBGameCenterRefreshResponse)rsp.get("resp");
					RefreshTokenResultData data=new RefreshTokenResultData(
							new CommonResult(response.stResult.iResult, response.stResult.sMessage),
							response.sQBOpenKey, response.iExpireIn, response.sRspSig
					);
					// Result 11 is handled as host token expiry. Because type 0 means fromHost was
					// false, handleHostTokenExpired always starts the host refresh here, and
					// nothing is delivered yet.
					if(response.stResult.iResult==11){
						{
							GameStatEventInfo info=new GameStatEventInfo();
							info.eventType=11;
							info.eventResult=4;
							info.phase=1;
							GamePlayerStatistics.getInstance().statGameQuality(info);
						}
						
						callback.handleHostTokenExpired();
					}
					else if (response.stResult.iResult == 0) {
						deliverJsonResult(openId, data.toJson());
						long costTime=System.currentTimeMillis()-lastTriggerTime;
						GameStatEventInfo info=GameStatEventInfo.createSuccessStatEvent(11,
								3, costTime);
						GamePlayerStatistics.getInstance().statGameQuality(info);

					} else if (response.stResult.iResult == 5||
							response.stResult.iResult == 4){
						deliverError(openId, GameResultCode.RET_NEED_RELOGIN, data.msg);
						long costTime=System.currentTimeMillis()-lastTriggerTime;
						GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
								1200, data.sResult, data.msg, 3,costTime);
						GamePlayerStatistics.getInstance().statGameQuality(info);
					}
					else {
						deliverError(openId, GameResultCode.RET_FAILED, data.msg);
						long costTime=System.currentTimeMillis()-lastTriggerTime;
						GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
								1200, data.sResult, data.msg, 3,costTime);
						GamePlayerStatistics.getInstance().statGameQuality(info);
					}
				}
				else{
					// A response without a "resp" entry is reported like a network failure.
					deliverError(openId, GameResultCode.RET_FAILED, "Token Refresh Wup Failed.");
					GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
							1201, 3, System.currentTimeMillis()-lastTriggerTime);
					GamePlayerStatistics.getInstance().statGameQuality(info);
				}
				break;
			}
			// Retry path: there is no second retry, so any nonzero result, including 11, is
			// reported as RET_FAILED.
			case 1:{
				String openId=callback.getRequestData().qbopenid;
				if(rsp!=null&&rsp.get("resp")!=null){
					QBGameCenterRefreshResponse response=(QBGameCenterRefreshResponse)rsp.get("resp");
					RefreshTokenResultData data=new RefreshTokenResultData(
							new CommonResult(response.stResult.iResult, response.stResult.sMessage),
							response.sQBOpenKey, response.iExpireIn, response.sRspSig
					);
					if (response.stResult.iResult == 0) {
						deliverJsonResult(openId, data.toJson());
						long costTime=System.currentTimeMillis()-lastTriggerTime;
						GameStatEventInfo info=GameStatEventInfo.createSuccessStatEvent(11,
								4, costTime);
						GamePlayerStatistics.getInstance().statGameQuality(info);

					}
					else{
						deliverError(openId, GameResultCode.RET_FAILED, data.msg);
						long costTime=System.currentTimeMillis()-lastTriggerTime;
						GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
								1200, data.sResult, data.msg, 4,costTime);
						GamePlayerStatistics.getInstance().statGameQuality(info);
					}
				}
				else
				{
					deliverError(openId, GameResultCode.RET_FAILED, "Token Refresh Wup Failed.");
					GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
							1201, 4, System.currentTimeMillis()-lastTriggerTime);
					GamePlayerStatistics.getInstance().statGameQuality(info);
				}
				break;
			}
			}
		}
	}

	/**
	 * Callers with an empty or missing qbopenid get no callback at all. For example, three calls
	 * for the same openid made before a response arrives send one request, and all three callbacks
	 * receive its result.
	 */
	public void refreshToken(final JSONObject params,final ValueCallback<IGamePlayerService.RefreshTokenResult> callback,
			final IGamePlayerDefaultServiceClient client,final GameStartInfo startInfo){
		String qbopenId=JSONUtils.getStringSafe(params, "qbopenid");   
		if(!TextUtils.isEmpty(qbopenId)){
			boolean hasPending=false;
			synchronized(this.pendingCallbacks){
				ArrayList<ValueCallback<IGamePlayerService.RefreshTokenResult>> callbacks =this.pendingCallbacks.get(qbopenId);
				if(callbacks==null){
					callbacks=new ArrayList<ValueCallback<IGamePlayerService.RefreshTokenResult>>();
					this.pendingCallbacks.put(qbopenId, callbacks);
				}
				// hasPending is read before the new callback is added, so it is true only if
				// another caller is already waiting.
				hasPending=(callbacks.size()>0?true:false);
				// Registering the same callback object twice keeps a single entry, so it is
				// invoked once per result.
				if(!callbacks.contains(callback)){
					 callbacks.add(callback);
				}
			}
			// a refresh for this openid is already running; its result reaches the new callback too
			if(!hasPending){
				final String appId=params.optString("appid");
				// The account is looked up by the params' appid, not by the qbopenid the callbacks
				// are keyed on.
				final GameUserInfo userInfo = GameAccountManager.getInstance().getGameAuthInfo(appId);
				if(userInfo!=null)
				{
					// The host token is fetched asynchronously; the request is built and sent only
					// inside this callback.
					GameLoginUtils.getToken(client, userInfo.type == 1 ? "qq" : "wx",
							userInfo.tencentUin, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String token) {
									userInfo.tencentToken = token;
									final RefreshTokenReqeustData data=new RefreshTokenReqeustData(params);
									WUPRequest request=GameAccountTokenRefreshManager.this.buildRefreshRequest(data, startInfo, userInfo,false,client);
									if(request!=null){
										WUPTaskProxy.send(request);
									}
									else{
										GameAccountTokenRefreshManager.this.deliverError(data.qbopenid, GameResultCode.RET_NEED_RELOGIN, "AccountInfo not login, Need Relogin");
										long costTime=System.currentTimeMillis()-GameAccountTokenRefreshManager.this.lastTriggerTime;
										GameStatEventInfo info=GameStatEventInfo.createErrorStatEvent(11,
												1200, 0, "Accountinfo is null, Need Relogin", 3,costTime);
										GamePlayerStatistics.getInstance().statGameQuality(info);
									}
									// The trigger statistic and lastTriggerTime are recorded after
									// the send attempt, even when building the request failed.
									GameStatEventInfo info=GameStatEventInfo.createTriggerStatEvent(11);
									GamePlayerStatistics.getInstance().statGameQuality(info);
									lastTriggerTime=System.currentTimeMillis();
								}
							});
				}
				else{
					// With no stored account for the appid, every waiter for this openid,
					// including the one just added, gets a relogin error immediately.
					deliverError(qbopenId, GameResultCode.RET_NEED_RELOGIN, "AccountInfo not login, Need Relogin");
				}
			}
		}
	}
	
}
