/*
 * Logs a user into the game center with a WUP "login" request and passes the outcome to one
 * listener. login() calls sendLoginRequest, which builds the request from the stored user token.
 * The WUP layer answers through onWUPTaskSuccess or onWUPTaskFail, and both feed
 * handleLoginResult. When the server returns result 11 for the first time, requestTokenRefresh
 * asks the service client for a new token, stores it in userInfo, sets tokenRefreshed and sends
 * the login again. Each outcome is also recorded as a quality statistic, timed from
 * loginStartTime. A refresh calls serviceClient directly, so setGamePlayerDefaultServiceClient
 * must be called before login can reach that path.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.os.IBinder;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameservice.account.data.LoginGameCenterRequestData;
import com.tencent.mtt.game.internal.gameservice.account.data.LoginGameCenterResultData;
import com.tencent.tbs.common.MTT.QBGameCenterLoginRequest;
import com.tencent.tbs.common.MTT.QBGameCenterLoginResponse;
import com.tencent.tbs.common.MTT.QBGameCenterTokenVerify;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import org.json.JSONObject;

/**
 * The controller registers itself as the WUP callback on each request it builds, so every login
 * response comes back into this same instance and its shared fields.
 */
public class GameLoginGameCenterController implements IWUPRequestCallBack
{
	final static public String TAG = GameLoginGameCenterController.class.getSimpleName();

	/**
	 * userInfo and requestData start as empty objects, so a null constructor argument still leaves
	 * both fields usable by later reads.
	 */
	private GameUserInfo userInfo = new GameUserInfo();
	private IGameLoginController.LoginRequestData requestData = new IGameLoginController.LoginRequestData();
	private OnLoginFinishListener loginFinishListener = null;
	private IGamePlayerDefaultServiceClient serviceClient = null;
	/**
	 * This flag becomes true only after a successful token refresh. It allows one refresh per
	 * controller and selects eventResult 4 instead of 3 in every later statistic.
	 */
	private boolean tokenRefreshed = false;
	/**
	 * This holds the start time in milliseconds. Each statistic subtracts it from the current time
	 * to get its cost.
	 */
	private long loginStartTime = 0;

	public GameLoginGameCenterController(GameUserInfo userInfo, IGameLoginController.LoginRequestData requestData)
	{
		if (userInfo != null)
			this.userInfo = userInfo;
		if (requestData != null)
			this.requestData = requestData;
	}

	/**
	 * The param object is bound to the request. Type 0 marks the request as a login so that both
	 * WUP callbacks can recognise the reply.
	 */
	private WUPRequest buildLoginRequest(LoginGameCenterRequestData param)
	{
		// build wup request
		WUPRequest req = new WUPRequest(
				GameUtils.getGameCenterServer(requestData != null ? requestData.mStartInfo : null), "login");
		req.setClassLoader(this.getClass().getClassLoader());
		req.setRequestCallBack(this);
		req.setBindObject(param);

		// build and assign wup body
		QBGameCenterLoginRequest wupBody = new QBGameCenterLoginRequest();
		wupBody.sAppid = param.sAppid;
		wupBody.sURL = param.sURL;
		wupBody.sAppData = param.sAppData;
		wupBody.sQBID = param.sQBID;
		wupBody.sID = param.sID;
		wupBody.vPrivilege = param.vPrivilege;
		wupBody.sSignature = param.sSignature;
		// The channel is taken from the start info when there is one, and is empty otherwise.
		// sQBChannel is always sent as an empty string.
		if (requestData != null && requestData.mStartInfo != null)
		{
			wupBody.sChannel = requestData.mStartInfo.ch;
			wupBody.sQBChannel = "";
		}
		else
		{
			wupBody.sChannel = "";
			wupBody.sQBChannel = "";
		}
		wupBody.stTokenInfo = new QBGameCenterTokenVerify();
		// QQ
		if (userInfo.isQQAccount())
		{
			wupBody.stTokenInfo.iTokenType = 5;
			wupBody.stTokenInfo.sToken = userInfo.tencentToken;
			// Without a service client, the host app id is sent as an empty string.
			wupBody.stTokenInfo.sAppID = (serviceClient != null ? serviceClient
					.getHostAppId(requestData.loginType) : "");
		}
		// Wechat
		else if (userInfo.isWXAccount())
		{
			wupBody.stTokenInfo.iTokenType = 2;
			wupBody.stTokenInfo.sToken = userInfo.tencentToken;
			wupBody.stTokenInfo.sAppID = (serviceClient != null ? serviceClient
					.getHostAppId(requestData.loginType) : "");
		}
		// put wup body to wup request
		req.put("req", wupBody);

		// Type 0 is the value that onWUPTaskSuccess and onWUPTaskFail switch on. With any other
		// value, the reply falls into their default branch and the listener is never called.
		req.setType((byte) 0);
		req.setEmergencyTag(true);
		return req;
	}

	/**
	 * The token is read from userInfo each time this runs. A resend after a refresh therefore
	 * carries the new token.
	 */
	private void sendLoginRequest()
	{
		// 启动登录流程
		LoginGameCenterRequestData data =
				new LoginGameCenterRequestData(requestData.appid,
						requestData.game_run_url,
						userInfo.qbId,
						userInfo.tencentUin,
						requestData.appsigData,
						requestData.appsig);
		WUPRequest req = buildLoginRequest(data);
		WUPTaskProxy.send(req);
	}

	/**
	 * A null data value stands for a failed task or for a reply with no "resp" entry. Each branch
	 * except the first-time result 11 calls the listener once and then records a statistic.
	 */
	private void handleLoginResult(LoginGameCenterResultData data)
	{
		// 收到登录回包
		if (data != null)
		{
			if (data.stResult.iResult == 0)
			{
				// 回调用户登录成功
				onLoginFinish(new IGameLoginController.LoginResultData(GameResultCode.RET_SUCCESS,
						data.stResult.sMessage,
						data.sQBOpenid,
						userInfo.nickName,
						userInfo.avatarUrl,
						data.sQBOpenKey,
						data.iExpireIn,
						data.sRefreshToken,
						userInfo.qbId,
						requestData.appid,
						data.sRspSig));
				
				// For example, if login started at 1000 ms and the reply arrives at 1350 ms, the
				// cost is 350 ms. eventResult is 4 when a refresh happened first and 3 otherwise.
				GameStatEventInfo eventInfo = GameStatEventInfo.createSuccessStatEvent(3,
						(tokenRefreshed ? 4 : 3),
						(System.currentTimeMillis() - loginStartTime));
				eventInfo.loginType = (userInfo.type == GameUserInfo.TYPE_WX ? 1 : 0);
				GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);				
			}
			// 去刷新Token
			else if (data.stResult.iResult == 11)
			{
				// On the first result 11 the listener is not called yet. It is called later from
				// the refresh callback, either directly or through the resent login.
				if (!tokenRefreshed)
					requestTokenRefresh();
				else
				{
					// 更新了Token，但是仍然校验不通过的，提示要重新登录
					onLoginFinish(new IGameLoginController.LoginResultData(GameResultCode.RET_NEED_RELOGIN,
							"Token Check And Refreshed, But Still Check Failed, Need Relogin"));
					
					// This else branch runs only when tokenRefreshed is already true, so
					// eventResult is always 4 here.
					int eventResult = (tokenRefreshed ? 4 : 3);
					long costTimeMs = System.currentTimeMillis() - loginStartTime;
					GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(3,
							405,
							data.stResult.iResult,
							data.stResult.sMessage, eventResult, costTimeMs);
					eventInfo.loginType = (userInfo.type == GameUserInfo.TYPE_WX ? 1 : 0);
					GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);	
				}
			}
			// 登录异常
			else
			{
				// 回调用户登录异常
				onLoginFinish(new IGameLoginController.LoginResultData(GameResultCode.RET_FAILED,
						data.stResult.sMessage,
						data.sQBOpenid,
						userInfo.nickName,
						userInfo.avatarUrl,
						data.sQBOpenKey,
						data.iExpireIn,
						data.sRefreshToken,
						userInfo.qbId,
						requestData.appid,
						data.sRspSig));
				
				int eventResult = (tokenRefreshed ? 4 : 3);
				long costTimeMs = System.currentTimeMillis() - loginStartTime;
				GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(3,
						405,
						data.stResult.iResult,
						data.stResult.sMessage, eventResult, costTimeMs);
				eventInfo.loginType = (userInfo.type == GameUserInfo.TYPE_WX ? 1 : 0);
				GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);
			}
		}
		else
		{
			// 回调用户登录失败
			onLoginFinish(new IGameLoginController.LoginResultData(GameResultCode.RET_FAILED, "Login GameCenter Failed"));
			
			// The null-data path records a different fixed error code from the server-error paths
			// and has no server result or message to report.
			GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(3,
					 401,
					 (tokenRefreshed ? 4 : 3),
					 (System.currentTimeMillis() - loginStartTime));
			eventInfo.loginType = (userInfo.type == GameUserInfo.TYPE_WX ? 1 : 0);
			GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);			
		}
	}

	/**
	 * The refresh is logged twice: phase 1 is logged before the request is made, and phase 2 is
	 * logged after the reply arrives, whichever way the reply turns out.
	 */
	private void requestTokenRefresh()
	{
		GameStatEventInfo eventInfo = new GameStatEventInfo();
		eventInfo.eventType = 3;
		eventInfo.eventResult = 4;
		eventInfo.phase = 1;
		eventInfo.loginType = userInfo.type == GameUserInfo.TYPE_WX ? 1 : 0;
		GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);	
						
		serviceClient.refreshToken(requestData.loginType,
				userInfo.tencentUin,  new ValueCallback<JSONObject>()
				{

					@Override
					public void onReceiveValue(JSONObject value)
					{
						// A reply with no "result" key defaults to -2 and is handled as a failed
						// refresh.
						int result = value.optInt("result", -2);
						// 刷新token成功, 重新登陆验证
						if (result == 0)
						{
							userInfo.tencentToken = value.optString("token");
							// The flag is set before the resend. If the server returns result 11
							// again, handleLoginResult then ends with RET_NEED_RELOGIN and does
							// not refresh a second time.
							tokenRefreshed = true;
							// 继续登陆
							sendLoginRequest();
						}
						// 刷新token失败, 只能要求重新登陆获取token了
						else
						{
							onLoginFinish(new IGameLoginController.LoginResultData(
									GameResultCode.RET_NEED_RELOGIN,
									"Token Check And Refresh Failed, Need Relogin"));
							
							GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(3,
									 407,
									 (tokenRefreshed ? 4 : 3),
									 (System.currentTimeMillis() - loginStartTime));
							eventInfo.loginType = (userInfo.type == GameUserInfo.TYPE_WX ? 1 : 0);
							GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);			
						}
						
						// The phase 2 record is made on both outcomes. It runs after the resend
						// has been queued or after the listener has been told.
						GameStatEventInfo eventInfo = new GameStatEventInfo();
						eventInfo.eventType = 3;
						eventInfo.eventResult = 4;
						eventInfo.phase = 2;
						eventInfo.extraErrCode = value.optInt("errorCode");
						eventInfo.loginType = userInfo.type == GameUserInfo.TYPE_WX ? 1 : 0;
						GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);							
					}
				});
	}

	/**
	 * asBinder returns null, so no binder object is exposed.
	 */
	public IBinder asBinder()
	{
		return null;
	}

	/**
	 * The trigger statistic is recorded after the request is handed to WUPTaskProxy.send.
	 */
	public void login()
	{
		sendLoginRequest();
		GameStatEventInfo eventInfo = GameStatEventInfo.createTriggerStatEvent(3);
		eventInfo.loginType = (userInfo.type == GameUserInfo.TYPE_WX) ? 1 : 0;
		GamePlayerStatistics.getInstance().statGameQuality(eventInfo, requestData.appid);
		loginStartTime = System.currentTimeMillis();

	}

	/**
	 * Without a listener, the result is dropped.
	 */
	public void onLoginFinish(IGameLoginController.LoginResultData data)
	{
		if (loginFinishListener != null)
			loginFinishListener.onLoginFinish(data);
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase req)
	{
		// Only login requests, which have type 0, are handled here. A failed login takes the same
		// path as a reply with no data.
		switch (req.getType())
		{
		case 0:
		{
			handleLoginResult((LoginGameCenterResultData) null);
		}
		default:
		{
			break;
		}
		}
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp)
	{
		switch (req.getType())
		{
		case 0:
		{
			// 收到登录回包
			if (rsp != null && rsp.get("resp") != null)
			{
				QBGameCenterLoginResponse wupRet = (QBGameCenterLoginResponse) rsp
						.get("resp");
				handleLoginResult(new LoginGameCenterResultData(wupRet));
			}
			else
				handleLoginResult((LoginGameCenterResultData) null);
			break;
		}
		default:
		{
			break;
		}
		}
	}

	public void setGamePlayerDefaultServiceClient(
			IGamePlayerDefaultServiceClient cli)
	{
		this.serviceClient = cli;
	}
	
	public void setOnLoginFinishListener(OnLoginFinishListener l)
	{
		this.loginFinishListener = l;
	}


	/**
	 * The listener receives exactly one result for each login that reaches an outcome. This
	 * includes results produced after a token refresh.
	 */
	public static interface OnLoginFinishListener
	{
		public void onLoginFinish(IGameLoginController.LoginResultData data);
	}
}
