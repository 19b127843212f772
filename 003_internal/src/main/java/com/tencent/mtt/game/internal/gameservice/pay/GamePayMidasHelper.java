/*
 * Drives one recharge from order creation to pay result. recharge saves the order inputs and
 * fetches a token for the account named by sQBOpenid, then requestMidasOrder sends a
 * createMidasOrder HTTPS request. The HTTPS callbacks turn the reply into a uniform JSON, which
 * handlePayResponse routes by appType to a web-pay or WeChat-pay message on a main-thread handler.
 * handleMessage opens a GamePayWebViewDialog or calls the host's pay method through serviceClient,
 * and both paths end in onPayFinish, which maps the code to a listener callback and a statistics
 * event. The saved inputs allow one token refresh and resend; cancel stops later steps.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameservice.account.GameAccountManager;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsCertificatesUtils;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsRequest;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsResponse;
import com.tencent.mtt.game.internal.gameservice.network.GameHttpsTaskProxy;
import com.tencent.mtt.game.internal.gameservice.network.IGameHttpsRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayMidasHelper implements Handler.Callback, IGameHttpsRequestCallBack,
		GamePayWebViewDialog.OnMidasPayListener {
	/**
	 * These are the codes onPayFinish tells apart; the host pay callbacks fold every other value
	 * into RET_FAILED.
	 */
	public static final int RET_SUCCESS = 0;
	public static final int RET_CANCEL = -1;

	public static final int RET_FAILED = -2;
	public static final int RET_NEED_RELOGIN = -3;

	/**
	 * These are the appType values in the normalized reply: handlePayResponse sends -1, 0 and 1 to
	 * web pay and 2 to WeChat pay.
	 */
	public static final int RECHARGE_APP_TYPE_DEFAULT = -1; // 默认
	public static final int RECHARGE_APP_TYPE_MIDAS = 0; // 米大师
	public static final int RECHARGE_APP_TYPE_WXPAY = 1; // 微信充值
	public static final int RECHARGE_APP_TYPE_WX_SCAN = 2; // 微信二维码充值

	/**
	 * Value 3 here also reaches the WeChat-pay branch of handlePayResponse, because it is listed
	 * among that switch's cases.
	 */
	public static final int RECHARGE_PAY_PLAT_TYPE_DEFAULT = -1;
	public static final int RECHARGE_PAY_PLAT_TYPE_MIDAS_SDK = 0;
	public static final int RECHARGE_PAY_PLAT_TYPE_MIDAS_H5 = 1;
	public static final int RECHARGE_PAY_PLAT_TYPE_WXPAY_APP = 2;
	public static final int RECHARGE_PAY_PLAT_TYPE_WXPAY_H5 = 3;
	public static final int RECHARGE_PAY_PLAT_TYPE_WXPAY_QRCODE = 4;

	

	public interface IMidasOrderRequestListener {
		void onMidasPayFailed(JSONObject response);

		void onMidasPaySuccess(JSONObject response);

		void onMidasPayPrepair();

		void onMidasPayPrepairFinish();

		void onMidasPayCancel();
	}

	/**
	 * Carries web-pay data from sendWebPayMessage to handleMessage as message 0: url is the full
	 * pay URL or empty, params is the value handed to the host pay call, and useWebDialog chooses
	 * the dialog over the host.
	 */
	private class WebPayParams {
		public String url;
		public String params;
		public String pf;
		public String uin;
		public String token;
		public int loginType;
		public boolean useWebDialog;
	}

	/**
	 * Carries payParam and payUrl from sendWxPayMessage to handleMessage as message 1.
	 */
	private class WxPayParams {
		public String payParam;
		public String payUrl;
	}

	/**
	 * Holds the account of the current order, kept so that refreshTokenAndRepay can put the new
	 * token on it and resend.
	 */
	GameUserInfo userInfo = null;
	private String appId = "";
	/**
	 * rechargeExtra, coupon and orderParams are saved by recharge and reused when an order is
	 * resent after a token refresh.
	 */
	private JSONObject rechargeExtra = null;
	private CouponInfo coupon = null;
	private JSONObject orderParams = null;

	private String tencentUin = "";
	private int loginType = 0;
	private int statFrom = 0;
	private String statChannel = "";

	IMidasOrderRequestListener listener = null;

	Runnable pendingTask = null;
	private String legacyMdsAppId = null;
	private boolean tokenRefreshed = false; // 是否已因token失效尝试过刷新token
	private Context context = null;
	private IGamePlayerDefaultServiceClient serviceClient = null;
	private GameStartInfo startInfo = null;
	/**
	 * Bound to the main looper with this class as callback, so handleMessage runs on the main
	 * thread even when a message is sent from another thread.
	 */
	private Handler handler;
	private GamePayWebViewDialog webViewDialog = null;
	/**
	 * Set by cancel and never cleared in this class, so a cancelled helper drops later HTTPS
	 * replies and pay messages.
	 */
	private boolean cancelled = false;

	public GamePayMidasHelper(IMidasOrderRequestListener listener,
			Context context,
			IGamePlayerDefaultServiceClient serviceClient, GameStartInfo startInfo) {
		this.context = context;
		this.listener = listener;
		this.serviceClient = serviceClient;
		this.startInfo = startInfo;

		handler = new Handler(Looper.getMainLooper(), this);
	}

	/**
	 * Runs at most once per recharge, when the order server answers iResult 19. It records a
	 * phase-1 statistic, asks serviceClient for a fresh token on the account's channel, and on
	 * result 0 resends the saved order with that token. need_relogin turns a failure into
	 * RET_NEED_RELOGIN and anything else into RET_FAILED. A phase-2 statistic carrying ret follows
	 * either way.
	 */
	private void refreshTokenAndRepay() {

		GameStatEventInfo statEvent = new GameStatEventInfo();
		statEvent.eventType = 8;
		statEvent.eventResult = 4;
		statEvent.phase = 1;
		GamePlayerStatistics.getInstance().statGameQuality(statEvent, appId);

		// token失效，刷新token后重新下单
		ValueCallback<JSONObject> callback = new ValueCallback<JSONObject>() {

			@Override
			public void onReceiveValue(JSONObject value) {
				JSONObject result = value;

				int ret = result.optInt("result", RET_FAILED);
				if (ret == 0) {
					// 重新获取充值
					userInfo.tencentToken = result.optString("token");
					requestMidasOrder(orderParams, userInfo, coupon,
							rechargeExtra);
				} else {

					if (result.optBoolean("need_relogin", false)) {// 需要relogin的，直接返回failed
						notifyPayFailed(GameResultCode.RET_NEED_RELOGIN);
						GameStatEventInfo statEvent = GameStatEventInfo
								.createErrorStatEvent(
										8,
										902,
										result.optInt("errorCode"),
										"onRefreshToken fail INVALIDATE");
						GamePlayerStatistics.getInstance().statGameQuality(
								statEvent, appId);
					} else {
						notifyPayFailed(GameResultCode.RET_FAILED);
						GameStatEventInfo statEvent = GameStatEventInfo
								.createErrorStatEvent(
										8,
										900,
										result.optInt("errorCode"),
										"onRefreshToken fail OTHER ERROR");
						GamePlayerStatistics.getInstance().statGameQuality(
								statEvent, appId);
					}

				}

				GameStatEventInfo statEvent = new GameStatEventInfo();
				statEvent.eventType = 8;
				statEvent.eventResult = 4;
				statEvent.phase = 2;
				statEvent.extraErrCode = ret;
				GamePlayerStatistics.getInstance().statGameQuality(statEvent,
						appId);
			}
		};

		String channel = userInfo.isWXAccount() ? "wx"
				: "qq";
		// 调用接口刷新token
		serviceClient.refreshToken(channel, userInfo.tencentUin, callback);
	}

	/**
	 * Sends the listener a {result, msg:"pay failed"} object; the catch only guards
	 * JSONObject.put.
	 */
	private void notifyPayFailed(int result) {
		JSONObject response = new JSONObject();

		try {
			response.put("result", result);
			response.put("msg", "pay failed");
		} catch (Exception e) {

		}

		if (listener != null)
			listener.onMidasPayFailed(response);
	}

	/**
	 * Takes the normalized JSON from the HTTPS callbacks. On success it dispatches by appType and
	 * logs an order-created statistic and a pay-started statistic, even for an appType that
	 * matches no case and sends no message. On any other result it logs sResult and msg and
	 * forwards the JSON to the listener. A key read with getInt or getString that is missing, for
	 * instance no payUrl, raises JSONException and is reported as {result:-1}.
	 */
	private void handlePayResponse(String jsonResult) {

		try {
			JSONObject result = new JSONObject(jsonResult);
			if (result.getInt("result") == GameResultCode.RET_SUCCESS) {
				int representType = result.getInt("appType");
				switch (representType) {
				case RECHARGE_APP_TYPE_DEFAULT:
				case RECHARGE_APP_TYPE_MIDAS:
				case RECHARGE_APP_TYPE_WXPAY:
					sendWebPayMessage(result.getString("payUrl"));
					break;
				case RECHARGE_APP_TYPE_WX_SCAN:
				case RECHARGE_PAY_PLAT_TYPE_WXPAY_H5:
					sendWxPayMessage(result.getString("payParam"),
							result.getString("payUrl"));
					break;
				default:
					break;
				}

				// 统计创建订单成功
				GameStatEventInfo statEvent = GameStatEventInfo
						.createSuccessStatEvent(8);
				statEvent.extraErrCode = result.optInt("sResult", 0);
				statEvent.expand = result.optString("msg", "");
				GamePlayerStatistics.getInstance().statGameQuality(statEvent,
						appId);

				// 拉起支付环节
				GameStatEventInfo pullStatEvent = GameStatEventInfo
						.createTriggerStatEvent(9);
				GamePlayerStatistics.getInstance().statGameQuality(
						pullStatEvent, appId);
			} else {// 服务器返回非0异常，充值失败
				// 统计失败，服务端创建订单失败, 错误码为sResult
				GameStatEventInfo errorEvent = GameStatEventInfo
						.createErrorStatEvent(
								8,
								900,
								result.optInt("sResult", 0),
								result.optString("msg", ""));
				GamePlayerStatistics.getInstance().statGameQuality(errorEvent,
						appId);
				listener.onMidasPayFailed(JSONUtils
						.convertJsonSafa(jsonResult));
			}
		} catch (JSONException e) {
			// 服务端返回的json格式异常
			GameStatEventInfo jsonExcpStatEvent = GameStatEventInfo
					.createErrorStatEvent(
							8,
							900, 0,
							e.getMessage());
			GamePlayerStatistics.getInstance().statGameQuality(
					jsonExcpStatEvent, appId);
			listener.onMidasPayFailed(JSONUtils
					.convertJsonSafa("{result:-1}"));
		}
	}

	/**
	 * Hands the WeChat pay data to the main-thread handler as message 1 instead of calling the
	 * host directly.
	 */
	private void sendWxPayMessage(String payParam, String payUrl) {
		WxPayParams param = new WxPayParams();
		param.payParam = payParam;
		param.payUrl = payUrl;
		Message msg = handler.obtainMessage(1);
		msg.obj = param;
		handler.sendMessage(msg);
	}

	/**
	 * Checks the account before sending: a null account, one that is not logged in, or an empty
	 * token ends with RET_NEED_RELOGIN and no request-trigger statistic. Otherwise
	 * GamePayRequestFactory builds the request body, which is signed and bound with the account's
	 * qbOpenId, and the reply returns through onHttpsTaskSuccess or onHttpsTaskFail. The trigger
	 * statistic is still logged when building the body throws JSONException.
	 */
	private void requestMidasOrder(JSONObject params, GameUserInfo userInfo,
			CouponInfo coupon, JSONObject rechargeExtra) {
		if (userInfo != null) {
			tencentUin = userInfo.tencentUin;
			// Account type 1 maps to loginType 0, and any other type maps to 1.
			loginType = userInfo.type == 1 ? 0
					: 1;
		}

		try {
			JSONObject result = new JSONObject();
			this.userInfo = userInfo;
			if (userInfo == null || !userInfo.isLogined()
					|| TextUtils.isEmpty(userInfo.tencentToken)) {
				JSONUtils.putJsonValueSafe(result, "result",
						GameResultCode.RET_NEED_RELOGIN);
				notifyPayFailed(GameResultCode.RET_NEED_RELOGIN);
				GameStatEventInfo statEvent = GameStatEventInfo
						.createErrorStatEvent(
								8,
								902,
								0,
								"AccountInfo Invalid");
				GamePlayerStatistics.getInstance().statGameQuality(statEvent,
						appId);
				return;
			}

			JSONObject midasRequst = GamePayRequestFactory.getMidasOderRequst(
					params, userInfo, coupon, rechargeExtra, startInfo, serviceClient);
			GameHttpsRequest httpsRequst = new GameHttpsRequest();
			httpsRequst.setServerName(GameUtils.getGamePayServer(startInfo));
			httpsRequst.setFuncName("createMidasOrder");
			httpsRequst.setHttpsCallBack(this);
			httpsRequst.setSignKey(userInfo.qbOpenId);
			httpsRequst.put(midasRequst);
			httpsRequst.setBindObject(userInfo.qbOpenId);
			httpsRequst.setTrustCertificate(false);
			GameHttpsTaskProxy.send(httpsRequst);
		} catch (JSONException e) {
			notifyPayFailed(GameResultCode.RET_FAILED);
		}

		// 统计创建订单请求
		GameStatEventInfo statEvent = GameStatEventInfo
				.createTriggerStatEvent(8);
		GamePlayerStatistics.getInstance().statGameQuality(statEvent, appId);
	}

	private void notifyPrepare() {
		if (listener != null)
			listener.onMidasPayPrepair();
	}

	private void sendWebPayMessage(String midasUrl) {

		// 准备支付消息
		WebPayParams wbPrams = new WebPayParams();

		// sMdsPayUrl含params参数时，抽取其值传给midas接口
		// 解析失败时，将params设置为sMdsPayUrl
		if (midasUrl.contains("params=")) {
			wbPrams.url = midasUrl;
			Uri uri = Uri.parse(midasUrl);

			if (uri != null) {
				try {
					wbPrams.params = UrlUtils.decode(uri
							.getQueryParameter("params"));
				} catch (Throwable e) {
					wbPrams.params = midasUrl;
				}
			} else {
				wbPrams.params = midasUrl;
			}
		} else {
			wbPrams.params = midasUrl;
			wbPrams.url = "";
		}

		// 判断是否有互联版支持
		if (serviceClient.getHostMidasSupport() == false
				|| TextUtils.isEmpty(serviceClient.getHostMidasOfferId())) {
			// The web dialog is used when the host lacks Midas support or has no offer id, with a
			// fixed H5 pf per account type. Otherwise the host supplies the pf for "qq" or "wx"
			// and performs the payment itself.
			wbPrams.useWebDialog = true;

			if (userInfo.isQQAccount())
				wbPrams.pf = "qq_m_qq-2001-html5-2011-h5sdk";
			else
				wbPrams.pf = "wx_m_wx-2001-html5-2011-h5sdk";

		} else {
			wbPrams.useWebDialog = false;

			if (userInfo.isQQAccount())
				wbPrams.pf = serviceClient
						.getHostMidasPf("qq");
			else
				wbPrams.pf = serviceClient
						.getHostMidasPf("wx");
		}

		wbPrams.uin = userInfo.tencentUin;

		wbPrams.token = userInfo.tencentToken;

		wbPrams.loginType = userInfo.type;

		// handleMessage reads message 0 back on the main thread.
		Message msg = handler.obtainMessage(0);
		msg.obj = wbPrams;
		handler.sendMessage(msg);
	}

	private void notifyPrepareFinish() {
		if (listener != null)
			listener.onMidasPayPrepairFinish();
	}

	/**
	 * Only sets a flag: a request already sent still completes, but its reply is then ignored, and
	 * no new dialog or host pay call is started.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Returns true for messages 0 and 1, including ones dropped after cancel, and false for any
	 * other what, so the Handler falls back to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		if (cancelled && (msg.what == 0 || msg.what == 1))
			return true;
		if (msg.what == 0) {
			final WebPayParams params = (WebPayParams) msg.obj;

			if (params.useWebDialog) {
				// A dialog already showing is left alone, so a second web-pay message does not
				// open another one; this class is registered as the new dialog's
				// OnMidasPayListener.
				if (webViewDialog == null || !webViewDialog.isShowing()) {
					if (!cancelled) {
						webViewDialog = new GamePayWebViewDialog(context);
						webViewDialog.setMidasPayListener(GamePayMidasHelper.this);
						// 传入支付url
						webViewDialog.setUrl(params.url);
						webViewDialog.setUinAndToken(params.uin, params.token, params.loginType);
						webViewDialog.prepair();
					}
				}
			} else {
				// Sandbox is used when startInfo asks for it (sandboxEnv 1) or when the global
				// game environment is non-zero.
				boolean sandboxEnv = startInfo != null ? startInfo.sandboxEnv == 1
						: false;
				sandboxEnv = GameStaticUtils.getGameEnv() != 0 ? true
						: sandboxEnv;

				String pfLoginType = "wx";
				// loginType holds userInfo.type here: type 1 pays as "qq", and anything else pays
				// as "wx".
				if (params.loginType == 1)
					pfLoginType = "qq";
				// 支持充值，使用IPC接口调用midas
				serviceClient.doPayMidasOrder(pfLoginType, params.uin,
						serviceClient.getHostMidasOfferId(), params.params,
						sandboxEnv, new ValueCallback() {

							public void onReceiveValue(Object value) {
								JSONObject callbackObj = (JSONObject) value;

								// Folds the host reply into the four RET codes; a null reply or an
								// unknown value becomes RET_FAILED before onPayFinish reports it.
								int result = RET_FAILED;
								if (callbackObj != null) {
									result = callbackObj.optInt("result",
											RET_FAILED);

									if (result == RET_SUCCESS) {
										result = GamePayMidasHelper.RET_SUCCESS;
									} else if (result == RET_CANCEL) {
										result = GamePayMidasHelper.RET_CANCEL;
									} else if (result == RET_NEED_RELOGIN) {
										result = GamePayMidasHelper.RET_NEED_RELOGIN;
									} else {
										result = GamePayMidasHelper.RET_FAILED;
									}
								} else {
									result = RET_FAILED;
								}
								onPayFinish(result, "");
							}
						});
			}
		} else if (msg.what == 1) {
			// WeChat pay uses the same sandbox rule and the same result folding as message 0
			// before calling onPayFinish.
			boolean sandboxEnv = false;

			sandboxEnv = startInfo != null ? startInfo.sandboxEnv == 1 : false;
			sandboxEnv = GameStaticUtils.getGameEnv() != 0 ? true
					: sandboxEnv;

			final WxPayParams param = (WxPayParams) msg.obj;
			serviceClient.doPayWxPayOrder(param.payParam, param.payUrl,
					sandboxEnv, new ValueCallback() {
						public void onReceiveValue(Object value) {
							JSONObject callbackObj = (JSONObject) value;
							int result = RET_FAILED;
							if (callbackObj != null) {
								result = callbackObj.optInt("result", RET_FAILED);

								if (result == RET_SUCCESS) {
									result = GamePayMidasHelper.RET_SUCCESS;
								} else if (result == RET_CANCEL) {
									result = GamePayMidasHelper.RET_CANCEL;
								} else if (result == RET_NEED_RELOGIN) {
									result = GamePayMidasHelper.RET_NEED_RELOGIN;
								} else {
									result = GamePayMidasHelper.RET_FAILED;
								}
							}
							else
							{
								result = RET_FAILED;
							}
							onPayFinish(result, "");
						}
					});

		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Asks the user to trust the server certificate through GameHttpsCertificatesUtils' dialog
	 * with its default listener.
	 */
	@Override
	public void onHttpsAlert(GameHttpsRequest request) {
		// 通知用户信任证书
		GameHttpsCertificatesUtils.showCertificateNotifyDialog(context,
				request, GameHttpsCertificatesUtils
						.getDefaultUserCertificatesListener());
	}

	/**
	 * Wraps a transport failure in the normalized form, with the HTTP status as result and the
	 * failure reason as msg, and passes it to handlePayResponse, where a non-success result takes
	 * the failure path. Any exception while building it reports RET_FAILED instead.
	 */
	@Override
	public void onHttpsTaskFail(GameHttpsRequest request) {
		if (cancelled)
			return;

		try {
			int httpCode = request.getHttpRspCode();
			String msg = request.getFailedReason();

			JSONObject result = new JSONObject();
			result.put("result", httpCode);
			result.put("msg", msg);
			result.put("h5Call", false);

			handlePayResponse(result.toString());

		} catch (Throwable e) {
			JSONObject result = new JSONObject();
			try {
				result.put("result", GameResultCode.RET_FAILED);
			} catch (Exception inE) {
			}

			notifyPayFailed(GameResultCode.RET_FAILED);
		}
	}

	/**
	 * Reads the rsp object and builds the normalized JSON for handlePayResponse. iResult 0 means
	 * success and 3 maps to RET_NEED_REFRESH_TOKEN. The first 19 starts a token refresh and
	 * returns without reporting; any other value is RET_FAILED. sErrMsg is required: if it is
	 * absent, getString throws and the catch reports RET_FAILED.
	 */
	@Override
	public void onHttpsTaskSuccess(GameHttpsRequest request,
			GameHttpsResponse response) {
		if (cancelled)
			return;

		try {
			Object rsp = response.getResponseData("rsp");
			String jsonRespnse = rsp.toString();

			JSONObject jsonObject = new JSONObject(jsonRespnse);
			JSONObject result = new JSONObject();

			result.put("h5Call", false);

			int iResult = jsonObject.getInt("iResult");
			if (iResult == 0) {
				result.put("result", GameResultCode.RET_SUCCESS);
			} else if (iResult == 3) {
				result.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
			} else {
				// 遇到 token fail,需要重新刷新token
				if (iResult == 19
						&& !tokenRefreshed) {
					// For example, a first reply of 19 refreshes the token and resends; if the
					// resend answers 19 again, tokenRefreshed is already true and the order fails
					// with RET_FAILED.
					tokenRefreshed = true; // 设置tokenRefreshed为true,表示尝试过刷新token
					refreshTokenAndRepay();
					return;
				}

				result.put("result", GameResultCode.RET_FAILED);
			}

			result.put("sResult", iResult);

			result.put("msg", jsonObject.getString("sErrMsg"));

			// 获取stParam节点
			JSONObject stParam = jsonObject.optJSONObject("stParam");
			// Without stParam, the pay URL is sMdsPayUrl and appType is -1. With stParam,
			// iPlatType picks the appType: -1 still uses sMdsPayUrl, and other types take sUrl and
			// sParam, which are empty when absent.
			if (stParam == null) {
				result.put("payUrl", jsonObject.getString("sMdsPayUrl"));
				result.put("appType", RECHARGE_APP_TYPE_DEFAULT);
			} else {
				int appType = stParam.optInt("iPlatType",
						RECHARGE_APP_TYPE_DEFAULT);
				result.put("appType", appType);
				if (appType == RECHARGE_APP_TYPE_DEFAULT) {
					result.put("payUrl", jsonObject.getString("sMdsPayUrl"));
				} else {
					result.put("payUrl", stParam.optString("sUrl", ""));
					result.put("payParam", stParam.optString("sParam", ""));
				}
			}

			handlePayResponse(result.toString());

		} catch (Throwable e) {
			JSONObject result = new JSONObject();
			try {
				result.put("result", GameResultCode.RET_FAILED);
			} catch (Exception inE) {
			}

			notifyPayFailed(GameResultCode.RET_FAILED);
		}
	}

	/**
	 * Receives the pay result from the host pay callbacks and, as OnMidasPayListener, from the web
	 * dialog. Cancel reaches onMidasPayCancel, success reaches onMidasPaySuccess with a {result,
	 * msg} object, and relogin and every other code go through notifyPayFailed. Each branch also
	 * logs a statistic under event 9.
	 */
	@Override
	public void onPayFinish(int errorCode, String msg) {
		if (errorCode == RET_CANCEL) {
			JSONObject successResult = new JSONObject();
			try {
				successResult.put("result", GameResultCode.RET_SUCCESS);
				successResult.put("msg", "sucess");
			} catch (JSONException e) {

			}

			if (listener != null)
				listener.onMidasPayCancel();

			GameStatEventInfo statEvent = GameStatEventInfo
					.createErrorStatEvent(
							9,
							0);
			GamePlayerStatistics.getInstance().statGameQuality(statEvent, appId);
		} else if (errorCode == RET_SUCCESS) {
			JSONObject successResult = new JSONObject();
			try {
				successResult.put("result", GameResultCode.RET_SUCCESS);
				successResult.put("msg", "sucess");
			} catch (JSONException e) {

			}

			if (listener != null)
				listener.onMidasPaySuccess(successResult);

			GameStatEventInfo statEvent = GameStatEventInfo
					.createSuccessStatEvent(9);
			GamePlayerStatistics.getInstance().statGameQuality(statEvent, appId);

		} else if (errorCode == RET_NEED_RELOGIN) {
			// 通知需要relogin
			notifyPayFailed(GameResultCode.RET_NEED_RELOGIN);

			GameStatEventInfo statEvent = GameStatEventInfo
					.createErrorStatEvent(
							9,
							1000);
			GamePlayerStatistics.getInstance().statGameQuality(statEvent, appId);
		} else {
			// 通知支付失败
			notifyPayFailed(GameResultCode.RET_FAILED);

			GameStatEventInfo statEvent = GameStatEventInfo
					.createErrorStatEvent(
							9,
							1000);
			GamePlayerStatistics.getInstance().statGameQuality(statEvent, appId);
		}
	}

	/**
	 * Shows the prepared dialog unless cancelled; notifyPrepareFinish runs either way, so
	 * onMidasPayPrepair from recharge gets its matching onMidasPayPrepairFinish here.
	 */
	@Override
	public void onPayPrepair() {
		if (webViewDialog != null && !cancelled) {
			webViewDialog.show();
		}

		notifyPrepareFinish();
	}

	/**
	 * Entry point. It signals prepare first, saves the order inputs for any resend, and resets
	 * tokenRefreshed so that each recharge gets its own single refresh. rechargeExtra must be
	 * non-null, because optInt is called on it directly. The account is looked up from sQBOpenid;
	 * without one the listener gets RET_NEED_RELOGIN, otherwise a token is fetched and the order
	 * is sent with it.
	 */
	public void recharge(JSONObject params, JSONObject rechargeExtra,
			CouponInfo coupon, String cid, boolean forcewx) {

		// 通知开始准备支付
		this.notifyPrepare();

		// This copy is made through the JSON string only to read legacyMdsAppId; the order itself
		// is sent with the original params.
		final JSONObject finalParams = JSONUtils.convertJsonSafa(params.toString());

		// 获取QB openid
		final String bindId = JSONUtils.getStringSafe(rechargeExtra, "sQBOpenid");
		appId = JSONUtils.getStringSafe(rechargeExtra, "sAppid");
		this.orderParams = params;
		this.rechargeExtra = rechargeExtra;
		this.coupon = coupon;
		// 每次发起新的请求，tokenRefreshed重置
		tokenRefreshed = false;
		this.statFrom = rechargeExtra.optInt("statFrom");
		this.statChannel = rechargeExtra.optString("statChannel", "");
		this.legacyMdsAppId = finalParams.optString("legacyMdsAppId");

		// 使用bindId获取账号信息
		final GameUserInfo userInfo = GameAccountManager.getInstance()
				.getGameAccountByQbOpenId(bindId);

		if (userInfo != null) {

			ValueCallback<JSONObject> tokenCallback = new ValueCallback<JSONObject>() {

				@Override
				public void onReceiveValue(JSONObject value) {
					JSONObject result = value;
					// 重新获取充值
					userInfo.tencentToken = result.optString("token");
					// The fetched token replaces the one on the looked-up account before the order
					// is built; requestMidasOrder answers RET_NEED_RELOGIN if that token is empty.
					requestMidasOrder(params, userInfo, coupon,
							rechargeExtra);

				}
			};

			String channel = userInfo.isWXAccount() ? "wx"
					: "qq";
			// 调用接口获取token
			serviceClient.getToken(channel, userInfo.tencentUin, tokenCallback);
		} else {
			JSONObject response = new JSONObject();
			JSONUtils.putJsonValueSafe(response, "result",
					GameResultCode.RET_NEED_RELOGIN);
			notifyPayFailed(GameResultCode.RET_NEED_RELOGIN);
		}

	}

}
