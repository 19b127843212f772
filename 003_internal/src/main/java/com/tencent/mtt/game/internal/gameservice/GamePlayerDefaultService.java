/*
 * Implements the game player service by forwarding each call, with the held Context and client, to
 * helpers: GameLoginUtils, GameShareUtils, GamePayUtils, GameAccountFriendManager and
 * GameAccountManager. onGameStart stores the GameStartInfo that the login, pay, refresh-token and
 * friend-list calls pass along; before it has run, they pass null. When the stored start info has
 * sandboxEnv equal to 1, onGameStart, doLogin and doPay post a long toast on the UI thread and
 * then carry on as usual. The shortcut queries answer false when no client was supplied.
 */
package com.tencent.mtt.game.internal.gameservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerDefaultService;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.mtt.game.internal.gameservice.account.GameAccountFriendManager;
import com.tencent.mtt.game.internal.gameservice.account.GameAccountManager;
import com.tencent.mtt.game.internal.gameservice.account.GameLoginUtils;
import com.tencent.mtt.game.internal.gameservice.pay.GamePayUtils;
import com.tencent.mtt.game.internal.gameservice.share.GameShareUtils;
import com.tencent.mtt.game.internal.gameservice.utils.GameThreadUtils;

import org.json.JSONObject;

public class GamePlayerDefaultService implements IGamePlayerDefaultService,
		IGamePlayerService {

	public static final String TAG = "QBGamePlayerService";

	private Context context;

	private IGamePlayerDefaultServiceClient client;

	/**
	 * Set only by onGameStart. It is null until then, so the sandbox checks in doLogin and doPay
	 * skip the toast and the helpers receive null.
	 */
	private GameStartInfo startInfo;

	/**
	 * Both references are kept as given. The client may be null, and the two shortcut queries
	 * handle that case by returning false.
	 */
	public GamePlayerDefaultService(Context context,
			IGamePlayerDefaultServiceClient client) {
		this.context = context;
		this.client = client;
	}

	/**
	 * 是否能创建快捷方式
	 */
	@Override
	public boolean canCreateShortcut() {
		// Without a client there is nothing to ask, so the answer is false rather than an
		// exception.
		if (client == null) {
			return false;
		}
		return client.canCreateShortcut();
	}

	/**
	 * 创建到桌面的快捷方式
	 *
	 * @param gameIconTitle
	 *            在桌面上显示的名称
	 * @param gameIconUrl
	 *            在桌面上显示的图标
	 * @param result
	 *            结果
	 */
	@Override
	public void doCreateShortCut(String gameIconTitle, Bitmap gameIconUrl,
			ValueCallback<CreateShortCutResult> result, String gameUID) {

		// The outcome reaches the caller through result, which GameShareUtils invokes; this method
		// returns nothing itself.
		GameShareUtils.doSendToDesktop(this.context, this.client,
				gameIconTitle, gameIconUrl, result, gameUID);
	}

	/**
	 * 获取QB账号相关的信息
	 */
	@Override
	public void doGetUserInfo(String openid, String openkey, String appid,
			ValueCallback<UserInfoResult> result, String gameUID) {

		GameLoginUtils.doGetUserInfo(this.client, openid, openkey, appid,
				result, gameUID);
	}

	/**
	 * 登录，沙箱环境下先提示
	 *
	 * @param result
	 *            结果
	 */
	@Override
	public void doLogin(String loginType, String param, String gameKey,
			String loginStype, ValueCallback<LoginResult> result,
			String gameUID) {
		// The toast is posted to the UI thread and does not block. The login request below starts
		// right away in both sandbox and normal environments.
		if (this.startInfo != null && this.startInfo.sandboxEnv == 1) {
			GameThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "沙箱环境", Toast.LENGTH_LONG).show();
				}
			});
		}
		// startInfo is passed as it stands, so it is null if the game has not yet called
		// onGameStart.
		GameLoginUtils.doLogin(this.context, this.client, loginType, param,
				gameKey, loginStype, result, gameUID, this.startInfo);

	}

	/**
	 * 退出登录
	 *
	 * @param result
	 *            结果
	 */
	@Override
	public void doLogout(String param1, String param2, String param3,
			ValueCallback<LogoutResult> result, String gameUID) {
		// Logout uses only the JSON parsed from gameUID. Neither the context nor the client takes
		// part.
		JSONObject json = JSONUtils.convertJsonSafa(gameUID);
		GameLoginUtils.logout(json, result);
	}

	/**
	 * 获取好友列表
	 */
	@Override
	public void doGetFriendIds(String param1, String param2, String param3,
			String appidDesc, ValueCallback<GetFriendIdsResult> result,
			String gameUID) {

		// This goes through the shared singleton, which also records this client and startInfo for
		// the request it builds later. Concurrent calls for the same qbopenid share a single
		// server request.
		GameAccountFriendManager.getInstance().getGameFriends(this.client,
				gameUID, result, this.startInfo);
	}

	/**
	 * 刷新令牌
	 *
	 * @param result
	 * @param gameUID
	 */
	@Override
	public void doRefreshToken(String acess_token, String refresh_token,
			String localChannel, ValueCallback<RefreshTokenResult> result,
			String gameUID) {

		GameLoginUtils.doRefreshToken(this.client, acess_token, refresh_token,
				localChannel, result, gameUID, this.startInfo);
	}

	/**
	 * 分享信息
	 *
	 * @param title
	 *            分享的文章标题
	 * @param desc
	 *            分享的文章内容
	 * @param url
	 *            分享的文章URL
	 * @param url_logo
	 *            分享的文章logoURL;
	 * @param result
	 *            结果
	 */
	@Override
	public void doShare(String title, String desc, String url, String url_logo,
			String openid, String channel, int flag,
			ValueCallback<ShareResult> result, String gameUID) {
		GameShareUtils.doShare(this.context, this.client, title, desc, url,
				url_logo, openid, channel, flag, result, gameUID);
	}

	/**
	 * 支付，沙箱环境下先提示
	 *
	 * @param productName
	 *            商品名称
	 * @param productDesc
	 *            商品描述
	 * @param result
	 *            结果
	 */
	@Override
	public void doPay(String bargainorId, String tokenId, String productName,
			String productDesc, String callbackUrl, String sign, int saveYb,
			long timestamp, String payInfoExt,
			ValueCallback<PayResult> result, String gameUID) {
		// As in doLogin, the sandbox toast is only a notice, and the payment call below proceeds
		// in either case.
		if (this.startInfo != null && this.startInfo.sandboxEnv == 1) {
			GameThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "沙箱环境", Toast.LENGTH_LONG).show();
				}
			});
		}
		GamePayUtils.doPay(this.client, this.context, bargainorId, tokenId,
				productName, productDesc, callbackUrl, sign, saveYb,
				timestamp, payInfoExt, result, gameUID, this.startInfo);
	}


	/**
	 * Asks GameLoginUtils which login types are available, with scopeQQ and gameUID passed through
	 * unchanged.
	 */
	@Override
	public void doGetAvailableLoginType(String scopeQQ,
			ValueCallback<AvailableLoginTypeResult> result, String gameUID) {

		GameLoginUtils.doGetAvailableLoginType(this.context, this.client,
				scopeQQ, result, gameUID);
	}

	/**
	 * 获取游戏里的登录结果
	 *
	 * @param viewOpenId
	 *            View的openId
	 * @return
	 */
	@Override
	public GameUserInfo getGameAuthInfo(String viewOpenId) {

		// viewOpenId is a game key. GameAccountManager maps it through its id map to a QB open id
		// and then to the stored account, and returns null when either lookup misses.
		return GameAccountManager.getInstance()
				.getGameAuthInfo(viewOpenId);
	}

	/**
	 * 查询游戏快捷方式是不是已经存在了
	 *
	 * @return
	 */
	@Override
	public boolean isGameShortcutExist(String gameIconTitle) {
		if (client == null) {
			return false;
		}
		return client.isGameShortcutExist(gameIconTitle);
	}

	/**
	 * 游戏启动时调用，保存启动信息，沙箱环境下提示
	 *
	 * @param startInfo
	 */
	@Override
	public void onGameStart(GameStartInfo startInfo) {

		// A null argument is replaced with a fresh GameStartInfo, so startInfo is non-null from
		// here on and later calls can read sandboxEnv safely.
		if (startInfo != null) {
			this.startInfo = startInfo;
		} else {
			this.startInfo = new GameStartInfo();
		}

		if (this.startInfo.sandboxEnv == 1) {
			GameThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "沙箱环境", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Callback shape for passing an Activity result (request code, result code and Intent) to a
	 * listener.
	 */
	public interface onActivityResultListener {
		public void onActivityResult(int requestCode, int resultCode,
				Intent data);
	}
}
