/*
 * Static helpers that support the game player service's account calls. They list the available
 * login types, read the stored user info, start a login, refresh or fetch a token, and log out.
 * Login is delegated to GameNormalLoginController, token refresh to
 * GameAccountTokenRefreshManager, and stored profiles to GameAccountManager. Account and token
 * lookups go through IGamePlayerDefaultServiceClient, whose JSON replies are turned into typed
 * values here. Every helper hands its outcome to a ValueCallback and returns nothing, and the
 * login type listing joins two asynchronous lookups with CompletionCounter.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.IGamePlayerService;
import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLoginUtils
{
    private static String logTag = "QBGameLoginUtils";
    
    /**
     * The result is always RET_SUCCESS, holding zero, one or two login types. When both lookups
     * run, the list order follows whichever callback finishes first.
     */
    public static void doGetAvailableLoginType(final Context context, IGamePlayerDefaultServiceClient gameService,
            String strData, final ValueCallback<IGamePlayerService.AvailableLoginTypeResult> cb, String jsCallBack)
    {
        // One-element arrays let the anonymous callbacks below store the lookup result, because
        // captured locals must be final.
        final GameUserInfo[] wxInfos = {null};
        final GameUserInfo[] qqInfos = {null};
        // The list is synchronized because the two lookup callbacks both append to it and may
        // finish on different threads.
        final List<IGamePlayerService.LoginType> loginTypes = Collections.synchronizedList(new ArrayList<IGamePlayerService.LoginType>());
        final Runnable cbRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                IGamePlayerService.AvailableLoginTypeResult result = new IGamePlayerService.AvailableLoginTypeResult(
                        GameResultCode.RET_SUCCESS,
                        "get login types succeed",
                        loginTypes);
                cb.onReceiveValue(result);
            }
            
        };
        
        String pkgName = context.getApplicationContext().getPackageName();
        // When the host package matches one of two fixed names, exactly one login type is offered.
        // No account lookup is done, and the callback runs synchronously.
        if("com.tencent.mobileqq".equalsIgnoreCase(pkgName))
        {
            loginTypes.add(new IGamePlayerService.LoginType("qq"));
            cbRunnable.run();
        }
        else if("com.tencent.mm".equalsIgnoreCase(pkgName))
        {
            loginTypes.add(new IGamePlayerService.LoginType("wx"));
            cbRunnable.run();
        }
        else
        {
            // result is delivered once both the wx and qq lookups have finished
            final CompletionCounter c = new CompletionCounter(2, cbRunnable);
            if (!TextUtils.isEmpty(gameService.getHostAppId("wx")))
            {
                getCachedAccountInfo("wx", gameService, new ValueCallback<GameUserInfo>()
    			{
        			@Override
        			public void onReceiveValue(GameUserInfo value)
        			{
        			    wxInfos[0] = value;
        			    if(wxInfos[0]!=null)
        			    {
        			        // A cached account adds its nickname and avatar to the entry. Without
        			        // one, only the bare type is listed.
        			        loginTypes.add(new IGamePlayerService.LoginType("wx", wxInfos[0].nickName, wxInfos[0].avatarUrl));
        			    }
        			    else
        			    {
        			        loginTypes.add(new IGamePlayerService.LoginType("wx"));
        			    }
        			    c.countDown();
        			}
    			});
            }else
            {
                c.countDown();
            }
            
            if (!TextUtils.isEmpty(gameService.getHostAppId("qq")))
            {
                getCachedAccountInfo("qq", gameService, new ValueCallback<GameUserInfo>()
                {
                    @Override
                    public void onReceiveValue(GameUserInfo value)
                    {
                        qqInfos[0] = value;
                        if(qqInfos[0]!=null)
                        {
                            loginTypes.add(new IGamePlayerService.LoginType("qq", qqInfos[0].nickName, qqInfos[0].avatarUrl));
                        }
                        else
                        {
                            loginTypes.add(new IGamePlayerService.LoginType("qq"));
                        }
                        c.countDown();
                    }
                });
            }else
            {
                c.countDown();
            }
        }
    }
    
    /**
     * This counter runs its callback only when the count reaches exactly zero. Extra countDown
     * calls push the count below zero and do not run the callback again.
     */
    private static class CompletionCounter {
        private AtomicInteger counter = null;
        private Runnable callback = null;
        public CompletionCounter(int count, Runnable cb)
        {
            counter = new AtomicInteger(count);
            callback = cb;
        }
        
        public void countDown() {
            int newValue = counter.addAndGet(-1);
            if (newValue == 0 && callback != null) {
                callback.run();
            }
        }
    }

    /**
     * The app id is read from jsCallBack. If jsCallBack fails to parse or has no "appid", the
     * callback gets RET_FAILED with the parser message.
     */
    public static void doGetUserInfo(IGamePlayerDefaultServiceClient gameService,
            String strData, String strUrl, String strMethod, final ValueCallback<IGamePlayerService.UserInfoResult> cb, String jsCallBack)
    {
        try
        {
            JSONObject jdata = new JSONObject(jsCallBack);
            GameAccountManager gam = GameAccountManager.getInstance();
            GameUserInfo sui = gam.getGameAuthInfo(jdata.getString("appid"));
            if(sui == null)
            {
                IGamePlayerService.UserInfoResult result = new IGamePlayerService.UserInfoResult(
                        GameResultCode.RET_FAILED,
                        "account info is empty",
                        null);
                cb.onReceiveValue(result);
            }
            else
            {
                // Only the nickname and avatar come from the stored account. The other profile
                // fields are always sent as empty strings.
                IGamePlayerService.UserInfoData userInfo = new IGamePlayerService.UserInfoData();
                userInfo.nickName = sui.nickName;
                userInfo.avatarUrl = sui.avatarUrl;
                userInfo.city = "";
                userInfo.country = "";
                userInfo.language = "";
                userInfo.province = "";
                userInfo.sex = "";
                IGamePlayerService.UserInfoResult result = new IGamePlayerService.UserInfoResult(
                        GameResultCode.RET_SUCCESS,
                        "success",
                        userInfo);
                cb.onReceiveValue(result);
            }
        }
        catch (JSONException e)
        {
            IGamePlayerService.UserInfoResult result = new IGamePlayerService.UserInfoResult(
                    GameResultCode.RET_FAILED,
                    e.getMessage(),
                    null);
            cb.onReceiveValue(result);
        }
    }

    /**
     * With a null callback nothing is started. If jsCallBack does not parse, the login is skipped
     * and the callback gets RET_FAILED with the parser message.
     */
    public static void doLogin(Context context, IGamePlayerDefaultServiceClient gameService,
            String strData, String strUrl, String strMethod, String strUserAction,
            final ValueCallback<IGamePlayerService.LoginResult> cb, String jsCallBack, GameStartInfo startInfo)
    {
        if(cb!=null)
        {
			try {
				JSONObject jdata = new JSONObject(jsCallBack);
				// The request fields come from the parsed jsCallBack JSON. Nothing is read from
				// strData.
				IGameLoginController.LoginRequestData data = new IGameLoginController.LoginRequestData(jdata);
				data.mStartInfo = startInfo;
				GameNormalLoginController lc = new GameNormalLoginController(context);
				lc.setLoginRequestData(data);
				lc.setServiceClient(gameService);
				lc.setOnLoginResultListener(new GameNormalLoginController.OnLoginResultListener()
				{
					@Override
					public void onLoginResult(IGameLoginController.LoginResultData result)
					{
						// The listener's result is sent to the caller as JSON wrapped in a
						// LoginResult.
						cb.onReceiveValue(new IGamePlayerService.LoginResult(result.toJson()));
					}
				});
				lc.startLogin();
			} catch (JSONException e) {
				cb.onReceiveValue(new IGamePlayerService.LoginResult(new IGameLoginController.LoginResultData(
						GameResultCode.RET_FAILED, e.getMessage()).toJson()));
			}
        }
    }
    
    public static void doRefreshToken(IGamePlayerDefaultServiceClient gameService,
            String strData, String strUrl, String strMethod,
            final ValueCallback<IGamePlayerService.RefreshTokenResult> cb, String jsCallBack, GameStartInfo startInfo)
    {
        // jsCallBack is passed on as JSON. Delivery to cb depends on
        // GameAccountTokenRefreshManager.
        GameAccountTokenRefreshManager.getInstance().refreshToken(JSONUtils.convertJsonSafa(jsCallBack), cb, gameService, startInfo);
    }
    
    /**
     * The callback gets a filled GameUserInfo only when "result" is 0. Any other value, or a
     * missing key (which defaults to -2), gives null.
     */
    public static void getCachedAccountInfo(String loginType, IGamePlayerDefaultServiceClient service, final ValueCallback<GameUserInfo> cb)
    {
        service.getExistAccount(loginType, new ValueCallback<JSONObject>()
        {

            @Override
            public void onReceiveValue(JSONObject value)
            {
                GameUserInfo info = null;
                int result = value.optInt("result", -2);
                if (result == 0)
                {
                    info = new GameUserInfo();
                    // When "loginType" is missing, the type stays 0.
                    info.type = value.optInt("loginType", 0);
                    info.tencentUin = value.optString("uin");
                    info.tencentToken = value.optString("token");
                    info.tencentTokenType = value.optInt("tokenType");
                    info.avatarUrl = value.optString("avatar");
                    info.nickName = value.optString("nickName");
                 
                }
                cb.onReceiveValue(info);
            }

        });
    }
    
    /**
     * When "result" is not 0, the callback gets an empty string rather than null. A null cb is
     * allowed, and the reply is then ignored.
     */
    public static void getToken(IGamePlayerDefaultServiceClient service, String loginType, String gameApp, final ValueCallback<String> cb)
    {
        service.getToken(loginType, gameApp, new ValueCallback<JSONObject>()
        {
            
            @Override
            public void onReceiveValue(JSONObject value)
            {
                String token = "";
                int result = value.optInt("result", -2);
                if (result == 0)
                {
                    token = value.optString("token");
                }
                if (cb != null)
                {
                    cb.onReceiveValue(token);
                }
            }
            
        });
        
    }

    public static void logout(JSONObject data, ValueCallback<IGamePlayerService.LogoutResult> cb)
    {
        try
        {
            // If either "appid" or "loginType" is missing, nothing is logged out and the callback
            // receives RET_FAILED.
            String appid = data.getString("appid");
            // loginType must be present, otherwise the logout is aborted
            data.getString("loginType");
            // The account is removed by app id alone. loginType is checked only for presence.
            GameAccountManager.getInstance().logout(appid);
            // A null callback is allowed, and the logout still happens.
            if(cb!=null)
            {
                cb.onReceiveValue(new IGamePlayerService.LogoutResult(GameResultCode.RET_SUCCESS, "logout succeed"));
            }
        }
        catch (JSONException e)
        {
            if(cb!=null)
            {
                cb.onReceiveValue(new IGamePlayerService.LogoutResult(GameResultCode.RET_FAILED, e.getMessage()));
            }
        }
    }
    
    public static final String REAL_URL = "https://api.gamecenter.example";
    public static final String TEST_URL = "http://dev.api.gamecenter.example";
    public static final String HTTP_PATH = "/";
    public static final String HTTP_METHOD = "POST";
    public static final String serverName = "qbgamecenterproxy";
    public static final String tKey = "TKEY_PLACEHOLDER";
}
