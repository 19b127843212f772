/*
 * Drives one game login: it takes a stored or cached account, or asks the service client for an
 * interactive login, then exchanges the account's uin and token for a QBId over a WUP request, and
 * finally hands the account to GameLoginGameCenterController. doLogin starts the chain, and
 * applyAccountInfo chooses between reusing the account and logging in again. requestQBId and
 * loginToGameCenter finish the chain, and their failures go through onLoginFail and the result
 * listener. userInfo, loginRequestData and the two relogin flags are shared by these asynchronous
 * callbacks. The listener and the service client must be set before doLogin runs, because the
 * failure and login paths call them without null checks.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.tbs.common.MTT.IDCenterIdStruct;
import com.tencent.tbs.common.MTT.IDCenterTokenStruct;
import com.tencent.tbs.common.MTT.QBIdRequest;
import com.tencent.tbs.common.MTT.QBIdResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Supplies the doLogin, doCancelLogin and doSaveLoginData steps of LoginController for the "wx"
 * and "qq" login types handled by requestQBId.
 */
public class GameNormalLoginController extends LoginController
{
	private IGameLoginController.LoginRequestData loginRequestData = new IGameLoginController.LoginRequestData();
	/**
	 * Account being logged in. setAccountInfo or the reused record in applyAccountInfo replaces it
	 * as a whole, and an interactive login fills it field by field.
	 */
	private GameUserInfo userInfo = new GameUserInfo();
	private IGamePlayerDefaultServiceClient serviceClient = null;
	private static final String TAG = GameNormalLoginController.class.getSimpleName();
	private OnLoginResultListener loginResultListener = null;
	/**
	 * Set on each doLogin call, so the login times in stat events are measured from the latest
	 * attempt, including a relogin.
	 */
	private long loginStartTime = -1;
	/**
	 * relogin forces applyAccountInfo into its interactive branch. reloginAttempted allows only
	 * one retry per controller, and the 402 response code and the RET_NEED_RELOGIN result share
	 * that one retry.
	 */
	private boolean relogin = false;
	private boolean reloginAttempted = false;

	/**
	 * Instantiates a new game normal login controller.
	 *
	 * @param context the context
	 */
	public GameNormalLoginController(Context context)
	{
		super(context);
	}

	/**
	 * Sets the login request data.
	 *
	 * @param data the new login request data
	 */
	public void setLoginRequestData(IGameLoginController.LoginRequestData data)
	{
		loginRequestData = data;
	}

	/**
	 * Request qbid.
	 */
	private void requestQBId()
	{
		// A null request or response, a missing stRsp or stQBId, or a transport failure each end
		// in onLoginFail, a RET_FAILED result with code -7643130 and an error stat event.
		WUPRequest wupRequest = new WUPRequest("idcenter4client", "getQBId", new IWUPRequestCallBack()
		{
			public IBinder asBinder()
			{
				return null;
			}

			@Override
			public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase wupresponsebase)
			{
				if( wupRequestBase == null || wupresponsebase == null )
				{
					onLoginFail(userInfo.tencentUin, -7643130, null);
					notifyLoginResult(GameResultCode.RET_FAILED, "wup resp is null", -7643130);
					long loginTime = System.currentTimeMillis() - loginStartTime;
					GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(2, 303
							, -7643130, "wup resp is null " + " uin:" + userInfo.tencentUin, 1, loginTime);
					eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
					GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
				}
				else
				{
					QBIdResponse qbIdResponse = ((QBIdResponse)wupresponsebase.get("stRsp"));
					if( qbIdResponse != null && qbIdResponse.stQBId != null )
					{
						// The header code is only checked when stQBId is present; a response
						// without stQBId goes to the final else branch even if its header carries
						// an error code.
						if( qbIdResponse.stRspHeader != null && ( qbIdResponse.stRspHeader.iCode != 200) )
						{
							// Code 402 sets relogin and runs doLogin once more, which forces an
							// interactive login in applyAccountInfo; a second 402 or any other
							// non-200 code fails the login.
							if( qbIdResponse.stRspHeader.iCode == 402 && !reloginAttempted )
							{
								relogin = true;
								reloginAttempted = true;
								doLogin();
							}
							else
							{
								onLoginFail(userInfo.tencentUin, -7643130, null);
								notifyLoginResult(GameResultCode.RET_FAILED, "wup resp not succ:" + qbIdResponse.stRspHeader.iCode
										, -7643130);
							}

							// The error stat is recorded in both branches, so a 402 that starts a
							// relogin is counted as an error too.
							long loginTime = System.currentTimeMillis() - loginStartTime;
							GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(2, 303
									, -7643130, "wup resp icode:" + qbIdResponse.stRspHeader.iCode + " uin:" + userInfo.tencentUin, 1, loginTime);
							eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
							GamePlayerStatistics.getInstance().statGameQuality(eventInfo);

						}
						else
						{
							// The type is set to 1 for "wx" and 0 for "qq" when the request is
							// built, and both copy sQBId; any other type leaves qbId unchanged
							// before loginToGameCenter runs.
							if( wupRequestBase.getType() == 1 )
							{
								userInfo.qbId = qbIdResponse.stQBId.sQBId;
							}
							else if( wupRequestBase.getType() == 0 )
							{
								userInfo.qbId = qbIdResponse.stQBId.sQBId;
							}

							long loginTime = System.currentTimeMillis() - loginStartTime;
							GameStatEventInfo eventInfo = GameStatEventInfo.createSuccessStatEvent(2,
									"uin:" + userInfo.tencentUin, 1, loginTime);
							eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
							GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
							loginToGameCenter();
						}
					}
					else
					{
						onLoginFail(userInfo.tencentUin, -7643130, null);
						notifyLoginResult(GameResultCode.RET_FAILED, "wup resp is null", -7643130);
						long loginTime = System.currentTimeMillis() - loginStartTime;
						GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(2, 303
								, -7643130, "wup resp is null " + " uin:" + userInfo.tencentUin, 1, loginTime);
						eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
						GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
					}
				}
			}

			@Override
			public void onWUPTaskFail(WUPRequestBase wupRequestBase)
			{
				onLoginFail(userInfo.tencentUin, -7643130, null);
				notifyLoginResult(GameResultCode.RET_FAILED, "wup failed", -7643130);
				long loginTime = System.currentTimeMillis() - loginStartTime;
				GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(2, 303, -7643130, "wup fail", 1, loginTime);
				eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
				GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
			}
		});

		QBIdRequest req = new QBIdRequest();
		// The login type picks the id type and the token key: "wx" sends eType 2 with the token
		// under key 2, and "qq" sends eType 1 with the token under key 5. For any other type the
		// request is sent with stId and mapTokens left as constructed.
		if( "wx".equalsIgnoreCase(loginRequestData.loginType) )
		{
			wupRequest.setType((byte)1);
			req.stId = new IDCenterIdStruct();
			req.stId.sId = userInfo.tencentUin;
			req.stId.eType = 2;
			req.mapTokens = new HashMap<Integer, IDCenterTokenStruct>();
			IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
			// The app id comes from serviceClient for each login type, so the client must already
			// be set here.
			tokenStruct.sAppID = serviceClient.getHostAppId(loginRequestData.loginType);
			tokenStruct.sToken = userInfo.tencentToken;
			req.mapTokens.put(2, tokenStruct);
		}
		else if( "qq".equalsIgnoreCase(loginRequestData.loginType) )
		{
			wupRequest.setType((byte)0);
			req.stId = new IDCenterIdStruct();
			req.stId.sId = userInfo.tencentUin;
			req.stId.eType = 1;
			req.mapTokens = new HashMap<Integer, IDCenterTokenStruct>();
			IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
			tokenStruct.sAppID = serviceClient.getHostAppId(loginRequestData.loginType);
			tokenStruct.sToken = userInfo.tencentToken;
			req.mapTokens.put(5, tokenStruct);
		}

		wupRequest.put("stReq", req);
		wupRequest.setEmergencyTag(true);
		WUPTaskProxy.send(wupRequest);
	}

	/**
	 * Notify login result.
	 *
	 * @param ret the ret
	 * @param msg the msg
	 * @param code the error code (not forwarded to the listener)
	 */
	private void notifyLoginResult(int ret, String msg, int code)
	{
		// loginResultListener must be set before any result is reported, because it is called
		// without a null check.
		IGameLoginController.LoginResultData loginResultData = new IGameLoginController.LoginResultData(ret, msg);
		loginResultListener.onLoginResult(loginResultData);
	}

	/**
	 * Sets the account info data.
	 *
	 * @param refreshTencentToken the new account info data
	 */
	private void applyAccountInfo(GameUserInfo refreshTencentToken)
	{
		// An interactive login runs when the request asks to ignore stored auth, when no account
		// was found, or on a relogin; otherwise the given account is reused.
		if( loginRequestData.ignoreExistAuth || refreshTencentToken == null || relogin )
		{
			// The loading dialog is dismissed while the service client's login runs and is shown
			// again as soon as its callback fires, before the result is checked.
			dissMissLoddingDialog();
			serviceClient.doLogin(loginRequestData.loginType, new ValueCallback<JSONObject>()
			{
				@Override
				public void onReceiveValue(JSONObject retData)
				{
					showLoddingDialog();
					// A missing "result" key counts as RET_FAILED and takes the last branch.
					int ret = retData.optInt("result", GameResultCode.RET_FAILED);
					if( ret == GameResultCode.RET_SUCCESS )
					{
						// Copies the new account out of the JSON; requestQBId then sends this uin
						// and token.
						userInfo.type = retData.optInt("loginType", 0);
						userInfo.tencentUin = retData.optString("uin");
						userInfo.tencentToken = retData.optString("token");
						userInfo.tencentTokenType = retData.optInt("tokenType");
						userInfo.avatarUrl = retData.optString("avatar");
						userInfo.nickName = retData.optString("nickName");
						requestQBId();
					}
					else if( ret == GameResultCode.RET_CANCEL )
					{
						// A user cancel reaches the listener as RET_FAILED with the message
						// "cancel", while the stat event records code -7643123.
						onLoginFail(userInfo.tencentUin, -7643123, null);
						notifyLoginResult(GameResultCode.RET_FAILED, "cancel", -7643123);
						long loginTime = System.currentTimeMillis() - loginStartTime;
						GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(2,
								0,
								-7643123,
								"Canceled " + " uin:" + retData.optString("uin"), 1, loginTime);
						eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
						GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
					}
					else
					{
						onLoginFail(userInfo.tencentUin, -7643122, null);
						notifyLoginResult(GameResultCode.RET_FAILED, retData.optString("msg", ""), -7643122);
						long loginTime = System.currentTimeMillis() - loginStartTime;
						GameStatEventInfo eventInfo = GameStatEventInfo.createErrorStatEvent(2, 300,
								-7643122,
								retData.optString("msg") + " uin:" + retData.optString("uin"), 1, loginTime);
						eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
						GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
					}
				}
			});
		}
		else
		{
			// The reused account becomes userInfo. With a cached qbId the QBId request is skipped,
			// and the success stat is logged with 2 as its third argument instead of the 1 used
			// after a QBId response.
			userInfo = refreshTencentToken;
			if( TextUtils.isEmpty(userInfo.qbId) )
			{
				requestQBId();
			}
			else
			{
				long loginTime = System.currentTimeMillis() - loginStartTime;
				GameStatEventInfo eventInfo = GameStatEventInfo.createSuccessStatEvent(2
						, "uin:" + userInfo.tencentUin, 2, loginTime);
				eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
				GamePlayerStatistics.getInstance().statGameQuality(eventInfo);
				loginToGameCenter();
			}
		}
	}

	/**
	 * Notify login result.
	 *
	 * @param result the result
	 */
	private void notifyLoginResult(IGameLoginController.LoginResultData result)
	{
		loginResultListener.onLoginResult(result);
	}

	/**
	 * Login to game center.
	 */
	private void loginToGameCenter()
	{
		// A new game center controller is built on each call and shares this controller's userInfo
		// and request data.
		GameLoginGameCenterController center = new GameLoginGameCenterController(userInfo, loginRequestData);
		center.setGamePlayerDefaultServiceClient(serviceClient);
		center.setOnLoginFinishListener(new GameLoginGameCenterController.OnLoginFinishListener()
		{
			@Override
			public void onLoginFinish(IGameLoginController.LoginResultData data)
			{
				// Result 0 completes the login through onLoginSuccess. RET_NEED_RELOGIN gets one
				// retry through doLogin, and any other result, or a second relogin request, fails
				// with the game center's message.
				if( data.result == 0 )
				{
					onLoginSuccess(userInfo.tencentUin, data);
				}
				else if( data.result == GameResultCode.RET_NEED_RELOGIN )
				{
					if( !reloginAttempted )
					{
						relogin = true;
						reloginAttempted = true;
						doLogin();
					}
					else
					{
						onLoginFail(userInfo.tencentUin, -7643122, null);
						notifyLoginResult(GameResultCode.RET_FAILED, data.msg, -1);
					}
				}
				else
				{
					onLoginFail(userInfo.tencentUin, -7643122, null);
					notifyLoginResult(GameResultCode.RET_FAILED, data.msg, -1);
				}
			}
		});

		center.login();
	}

	/* (non-Javadoc)
	 * @see com.tencent.mtt.game.internal.gameservice.account.LoginController#doCancelLogin()
	 */
	@Override
	protected void doCancelLogin()
	{
		// Reported as RET_CANCEL, whereas a cancel in the interactive login inside
		// applyAccountInfo is reported as RET_FAILED.
		notifyLoginResult(GameResultCode.RET_CANCEL, "Canceled.", -7643123);
	}

	/* (non-Javadoc)
	 * @see com.tencent.mtt.game.internal.gameservice.account.LoginController#doLogin()
	 */
	@Override
	protected void doLogin()
	{
		// A trigger stat event is sent on every call, including each relogin.
		GameStatEventInfo eventInfo = GameStatEventInfo.createTriggerStatEvent(2);
		eventInfo.loginType = loginRequestData.loginType.equals("wx") ? 1 : 0;
		GamePlayerStatistics.getInstance().statGameQuality(eventInfo);

		loginStartTime = System.currentTimeMillis();
		// A one-element array lets the anonymous callback store the account it receives.
		final GameUserInfo[] refreshTencentToken = new GameUserInfo[1];
		refreshTencentToken[0] = GameAccountManager.getInstance().getGameAuthInfo(loginRequestData.appid);
		// A stored auth record with valid == 1 sets ignoreExistAuth, which sends applyAccountInfo
		// into its interactive branch; the flag stays set on loginRequestData for later calls.
		if( refreshTencentToken[0] != null && refreshTencentToken[0].valid == 1 )
		{
			loginRequestData.ignoreExistAuth = true;
			applyAccountInfo(refreshTencentToken[0]);
		}
		else
		{
			GameLoginUtils.getCachedAccountInfo(loginRequestData.loginType, serviceClient, new ValueCallback<GameUserInfo>()
			{
				@Override
				public void onReceiveValue(GameUserInfo retData)
				{
					refreshTencentToken[0] = retData;
					if( refreshTencentToken[0] != null )
					{
						// The cached account's qbId is replaced by the QBId cached for its uin, so
						// an empty value here makes applyAccountInfo request a new one.
						refreshTencentToken[0].qbId = GameAccountManager.getInstance().getCachedQBId(refreshTencentToken[0].tencentUin);
					}
					applyAccountInfo(refreshTencentToken[0]);
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see com.tencent.mtt.game.internal.gameservice.account.LoginController#doSaveLoginData(java.lang.Object)
	 */
	@Override
	protected boolean doSaveLoginData(Object object)
	{

		// object must be a LoginResultData, or the cast throws ClassCastException.
		IGameLoginController.LoginResultData loginResultData = (IGameLoginController.LoginResultData)object;
		// Puts the qbopenid into the account, saves the account under the result's appId, passes
		// the same result to the listener and always returns true.
		userInfo.qbOpenId = loginResultData.qbopenid;
		GameAccountManager.getInstance().setLoginInfo(loginResultData.appId, userInfo);
		notifyLoginResult((IGameLoginController.LoginResultData)object);
		return true;
	}

	/**
	 * Sets the account info.
	 *
	 * @param accountInfo the new account info
	 */
	public void setAccountInfo(GameUserInfo accountInfo)
	{
		// A null argument is ignored and the current account is kept.
		if( accountInfo != null )
		{
			userInfo = accountInfo;
		}
	}

	/**
	 * The listener interface for receiving login results.
	 */
	public static interface OnLoginResultListener
	{

		/**
		 * On login result.
		 *
		 * @param result the result
		 */
		public void onLoginResult(IGameLoginController.LoginResultData result);
	}

	/**
	 * Sets the on login result listener.
	 *
	 * @param listener the new on login result listener
	 */
	public void setOnLoginResultListener(OnLoginResultListener listener)
	{
		loginResultListener = listener;
	}

	/**
	 * Sets the service client.
	 *
	 * @param client the new service client
	 */
	public void setServiceClient(IGamePlayerDefaultServiceClient client)
	{
		serviceClient = client;
	}
}
