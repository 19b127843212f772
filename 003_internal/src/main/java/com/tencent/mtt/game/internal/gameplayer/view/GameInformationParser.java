/*
 * Works out a game's run parameters, either straight from a JSON object or by asking a remote
 * service for the game's description, and reports progress to one listener. parser(GameStartInfo)
 * records the start time, tells the listener parsing began, restores any saved orientation and
 * queues the description request on a worker thread. onWUPTaskSuccess turns the response into a
 * run JSON, which applyRunJson stores; it saves the orientation and marks the status finished.
 * Results reach the listener directly when already on the main thread, or through a main-looper
 * handler using message codes 0 to 3.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.game.export.GameStartInfo;
import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.threadpool.GamePlayerAsyncWorkThread;
import com.tencent.mtt.game.export.utils.GameUtils;
import com.tencent.mtt.game.export.utils.JSONUtils;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.internal.gameplayer.disk.GameSettingManager;
import com.tencent.mtt.game.internal.gameplayer.splash.GameSplashTipsManager;
import com.tencent.mtt.game.internal.h5game.cache.H5GameCacheManager;
import com.tencent.mtt.game.internal.h5game.cache.H5GameResPackageTask;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppDesc;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppDescReq;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppDescRsp;
import com.tencent.tbs.common.MTT.QBOpenWebH5AppResInfo;
import com.tencent.tbs.common.MTT.QBOpenWebTips;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 游戏主路管理器 负责解析游戏消息
 *
 */
public class GameInformationParser
        implements
        IWUPRequestCallBack
{

    /**
     * 未开始
     */
    public static final int STATUS_NONE   = 0;
    /**
     * 已开始，正在分析参数
     */
    public static final int STATUS_START  = 1;
    /**
     * 分析结束
     */
    public static final int STATUS_FINISH = 2;



    /**
     * onGameInfoStart is called synchronously from parser on the caller's thread; the other
     * callbacks arrive on the main thread, directly or through the handler.
     */
    public interface IQBGameInformationParseListener
    {

        /**
         * 开始解析游戏信息
         */
        void onGameInfoStart();

        /**
         * 游戏信息获取成功
         */
        void onGameInfoGet();

        /**
         * 游戏信息获取失败
         */
        void onGameInfoFail();

        /***
         * 游戏orientation获取成功
         */
        void onOrientationGet();

        /**
         * Delivered instead of onGameInfoGet when the run JSON names engineNames[2] and the device
         * SDK level is below Ice Cream Sandwich.
         */
        void onGameCpuUnSupport();

    }

    /**
     * 匹配游戏，说明游戏已收到
     */
    public final static int VERIFY_SAME_GAME = 0;
    /**
     * 请求的是新游戏
     */
    public final static int VERIFY_NEW_GAME  = 1;

    /**
     * 游戏首次运行
     */
    public final static int VERIFY_FIRST_GAME = 2;
    /**
     * 参数无效
     */
    public final static int VERIFY_INVALID    = -1;

    /**
     * applyRunJson sets STATUS_FINISH; until then isX5Engine() answers false even if a run JSON
     * exists.
     */
    private int     status          = STATUS_NONE;
    IQBGameInformationParseListener listener        = null;
    private Context context         = null;

    private GameStartInfo startInfo;

    // 游戏运行参数
    private JSONObject   runJson    = null;

    /**
     * Empty until applyStartInfo or applyRunJson sets it; verifyNewRequest(String) reports an
     * empty value as VERIFY_FIRST_GAME.
     */
    private String       gameId     = "";

    /**
     * -1 means unknown; otherwise 0 is landscape and 1 is portrait, set by applyRunJson or
     * restored from saved settings.
     */
    private int          orientation;

    /**
     * Set when parsing begins and zeroed once the cost is reported, so the load-time statistic
     * goes out at most once per parse.
     */
    private long        mStartTime= 0;

    /**
     * getEngineName indexes this array with the server engine id minus one, so id 1 maps to the
     * first entry and the order must stay fixed.
     */
    private String[] engineNames = { "x5GamePlayer", "egret", "LayaBoxPlayer", "cocos-v3", "cocos-v2", "cocos-js-v3" };

    /**
     * Message codes: 0 orientation known, 1 info ready, 2 failure, 3 CPU unsupported.
     */
    private Handler     handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                if(listener != null){
                    listener.onOrientationGet();
                }
            }else if(msg.what == 1){
                if(listener != null){

                    listener.onGameInfoGet();
                }
            }else if(msg.what == 2){
                if(listener != null){
                    listener.onGameInfoFail();
                }
            }else if (msg.what == 3) {
                if (listener != null) {
                    listener.onGameCpuUnSupport();
                }
            }
        }
    };

    public GameInformationParser(Context context)
    {
        orientation = -1;
        // The application context is what later reaches resource package tasks created on the
        // worker thread.
        this.context = context.getApplicationContext();
    }

    /**
     * 判断运行参数中的引擎是否为X5引擎
     */
    public static boolean isX5Engine(JSONObject json) {
        boolean result = false;
        // Matching ignores case; a null JSON or a missing engineName gives false.
        if (json != null && "x5GamePlayer".equalsIgnoreCase(JSONUtils.getStringSafe(json, "engineName"))) {
            result = true;
        }
        return result;
    }

    public IBinder asBinder()
    {
        return null;
    }

    public void enterStatus(int status)
    {
        this.status = status;
    }

    /**
     * A non-empty name from the server wins; otherwise the id picks from engineNames, e.g. id 3
     * gives "LayaBoxPlayer", while 0 or 7 give "".
     */
    public String getEngineName(int engineId, String engineNameStr) {
        String result = engineNameStr;
        if (TextUtils.isEmpty(engineNameStr)) {
            int index = engineId -1;
            if (index >= 0 && index < engineNames.length) {
                result = engineNames[index];
            } else {
                result = "";
            }
        }
        return result;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public JSONObject getRunJson()
    {
        return runJson;
    }

    public boolean isMainThread() {
        try {
            Looper mainLooper = Looper.getMainLooper();
            // A thread without a looper gets null here, which never equals the main looper.
            if (mainLooper == Looper.myLooper()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isX5Engine() {
        boolean result = false;
        if (runJson != null && this.status == STATUS_FINISH) {
            result = isX5Engine(runJson);
        }
        return result;
    }

    public void notifyGameInfoFail(int domain, int errorCode, String msg) {
        if (isMainThread()) {
            if (listener != null) {
                listener.onGameInfoFail();
            }
        } else {
            // Removing any pending message first folds repeated failures from background threads
            // into one callback.
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
        // Failure domains used in this class: 102 exception while building, 103 null response, 104
        // nonzero server result, 105 apply failed, 106 missing payload, 107 network failure. The
        // statistic is sent whichever thread reports it.
        GameStatEventInfo statEventInfo = GameStatEventInfo.createErrorStatEvent(10,
                domain, errorCode, msg);
        statEventInfo.gameId = gameId;
        GamePlayerStatistics.getInstance().statGameQuality(statEventInfo);
    }

    public void notifyGameInfoGet() {
        // 统计游戏引擎拉取耗时
        if(mStartTime > 0){
            long cost_time = System.currentTimeMillis() - mStartTime;
            mStartTime = 0;
            GameStatEventInfo statEventInfo = GameStatEventInfo.createCostStatEvent(10,
                    0, cost_time);
            statEventInfo.gameId = gameId;
            GamePlayerStatistics.getInstance().statGameQuality(statEventInfo);
        }
        if(null != runJson){
            String engineName = runJson.optString("engineName");
            // For this engine on an old SDK the game is refused: onGameCpuUnSupport is sent and
            // onGameInfoGet is not.
            if (engineNames[2].equalsIgnoreCase(engineName) && DeviceUtils.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                GameStatEventInfo statEventInfo = GameStatEventInfo.createErrorStatEvent(10,
                        108);
                statEventInfo.gameId = gameId;
                GamePlayerStatistics.getInstance().statGameQuality(statEventInfo);
                if (isMainThread()) {
                    if (listener != null) {
                        listener.onGameCpuUnSupport();
                    }
                } else {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
                return;

            }
        }
        if(isMainThread()){
            if(listener != null){
                listener.onGameInfoGet();
            }
        }else{
            // As with failures, a pending message is replaced so only one success callback is
            // queued.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    public void notifyOrientationGet(){
        if(isMainThread()){
            if(listener != null){
                listener.onOrientationGet();
            }
        }else{
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    public void onWUPTaskFail(WUPRequestBase request)
    {
        // Requests with any other function name are ignored.
        if (null != request && "getH5AppDesc".equals(request.getFuncName())) {
            notifyGameInfoFail(107, request.getNetworkStatus(), request.getFailedReason());
        }
    }

    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
    {
        if (null != request && "getH5AppDesc".equals(request.getFuncName())) {
            if (null == response) {
                notifyGameInfoFail(103, 0, "");
                return;
            }
            Object stRsp = response.getResponseData("stRsp");
            if (null != stRsp && stRsp instanceof QBOpenWebH5AppDescRsp) {
                handleAppDescRsp((QBOpenWebH5AppDescRsp) stRsp);
            } else {
                // When "stRsp" is missing or of another type, the failure carries the return code,
                // or 0 if there is none, and a description of what arrived.
                notifyGameInfoFail(106, response.getReturnCode() != null ? response.getReturnCode().intValue() : 0, stRsp == null ? "stRsp is null" : stRsp.toString() );
            }
        }
    }

    /**
     * 解析游戏信息
     */
    public void parser(GameStartInfo startInfo)
    {
        // Kept so that reParseGameInfo can repeat the same request.
        this.startInfo = startInfo;

        mStartTime = System.currentTimeMillis();
        if (listener != null)
        {
            listener.onGameInfoStart();
        }
        // A null startInfo or an empty gameId makes applyStartInfo return false, and then no
        // callback follows onGameInfoStart.
        applyStartInfo(startInfo);
    }

    /**
     * 解析游戏信息
     */
    public void parser(JSONObject runJson)
    {
        // This path does not store startInfo, so reParseGameInfo repeats the last GameStartInfo
        // seen, if there was one.
        mStartTime = System.currentTimeMillis();
        if (listener != null)
        {
            listener.onGameInfoStart();
        }
        // runJson must be non-null, because applyRunJson reads gameId from it directly.
        applyRunJson(runJson);
    }

    public  void reParseGameInfo() {
        if (startInfo != null) {
            parser(startInfo);
        }
    }

    public void setListener(IQBGameInformationParseListener listener)
    {
        this.listener = listener;
    }

    /**
     * 验证是否是新请求
     */
    public int verifyNewRequest(String newGameId)
    {
        // Checks run in order: an empty new id is invalid, an empty current id means first game,
        // then ids are compared ignoring case, so "ABC" against "abc" gives VERIFY_SAME_GAME.
        int result = VERIFY_NEW_GAME;
        if (TextUtils.isEmpty(newGameId))
        {
            return VERIFY_INVALID;
        }

        if (TextUtils.isEmpty(gameId)) {
            return VERIFY_FIRST_GAME;
        }

        if (newGameId.equalsIgnoreCase(gameId))
        {
            result = VERIFY_SAME_GAME;
        }
        return result;
    }

    /**
     * 验证运行参数中的游戏是否是新请求
     */
    public int verifyNewRequest(JSONObject runParam)
    {
        // Unlike the string overload, this never returns VERIFY_FIRST_GAME: with no current game,
        // a non-empty id is compared with "" and gives VERIFY_NEW_GAME.
        int result = VERIFY_NEW_GAME;
        String newGameId ="";
        if (runParam != null) {
            newGameId = runParam.optString("gameId");
        }

        if (TextUtils.isEmpty(newGameId))
        {
            return VERIFY_INVALID;
        }

        if (newGameId.equalsIgnoreCase(gameId))
        {
            result = VERIFY_SAME_GAME;
        }
        return result;
    }

    /**
     * 解析启动游戏的参数
     */
    private boolean applyStartInfo(GameStartInfo startInfo)
    {
        boolean result = false;
        if (startInfo == null)
        {
            return false;
        }
        if (TextUtils.isEmpty(startInfo.gameId))
        {
            return false;
        }
        // Set before the request so that the response JSON and the statistics carry this id.
        gameId = startInfo.gameId;

        if (!TextUtils.isEmpty(gameId))
        {
            // A saved orientation from an earlier launch is reported at once, before the network
            // answer; -1 means none is saved.
            orientation = GameSettingManager.getInstance().getGameOrientation(gameId);
            if (orientation != -1) {
                notifyOrientationGet();
            }

            // The request is asynchronous, so true only means it was queued.
            requestAppDesc(startInfo);
            result = true;

        }
        return result;
    }

    private void requestAppDesc(final GameStartInfo gameStartInfo) {
        // Runs on the shared worker thread; the answer comes later through onWUPTaskSuccess or
        // onWUPTaskFail.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                QBOpenWebH5AppDescReq appDescReq = new QBOpenWebH5AppDescReq();
                appDescReq.sAppId = gameStartInfo.gameId;

                H5GameResPackageTask resPackageTask = H5GameResPackageTask.getTaskInstance(GameInformationParser.this.context, gameStartInfo.gameId, "main");
                // The local resource version stays 0 when there is no package task for this game.
                appDescReq.iLocalResVer = 0;;   // 本地游戏版本号
                appDescReq.lLocalTime = GameSplashTipsManager.getInstance().getSplashTipsTimeStamp();  // 本地tips时间戳
                if(null != resPackageTask){
                    appDescReq.iLocalResVer = resPackageTask.getLocalVersion();;
                }
                WUPRequest request = new WUPRequest();
                request.setClassLoader(getClass().getClassLoader());
                request.setServerName(GameUtils.getOpenWebServer(gameStartInfo));
                request.setFuncName("getH5AppDesc");
                request.put("stReq", appDescReq);
                // This instance receives the answer and recognises it by the "getH5AppDesc"
                // function name.
                request.setRequestCallBack(GameInformationParser.this);
                request.setEmergencyTag(true);
                WUPTaskProxy.send(request);
            }
        };

        GamePlayerAsyncWorkThread.getInstance().post(task);
    }

    /**
     * Builds a run JSON of the same shape parser(JSONObject) accepts, then applies it, reporting
     * any failure with its domain code.
     */
    private void handleAppDescRsp(QBOpenWebH5AppDescRsp appDescRsp) {
        JSONObject json = null;
        try {
            int resultCode = appDescRsp.iResult;
            if (resultCode != 0) {
                notifyGameInfoFail(104, resultCode, appDescRsp.sMessage);
                return;
            }

            QBOpenWebH5AppDesc appDesc = appDescRsp.stH5AppDesc;
            if (null == appDesc) {
                notifyGameInfoFail(106, appDescRsp.iResult, appDescRsp.sMessage);
                return;
            }
            json = new JSONObject();
            json.put("gameId", gameId);
            int engineName_id = appDesc.cEngineName;
            String engineName_str = appDesc.sEngineName;
            json.put("engineName", getEngineName(engineName_id, engineName_str));

            json.put("localDebug", false);
            // cOrientation 1 becomes "landscape" and anything else "portrait"; applyRunJson later
            // maps these to 0 and 1.
            json.put("orientation", appDesc.cOrientation == 1 ? "landscape" : "portrait");
            json.put("gameName", appDesc.sAppName);
            json.put("gameIconUrl", appDesc.sLogoUrl);
            json.put("gameUrl", appDesc.sOpenUrl);
            json.put("runUrl", appDesc.sAppUrl);
            json.put("ext", appDesc.sExt);
            QBOpenWebH5AppResInfo mainResInfo = appDescRsp.stMainResInfo;
            ArrayList<String> resRootUrl = appDescRsp.vResRootUrl;
            QBOpenWebTips tipInfo = appDescRsp.stTipsInfo;
            if (null != tipInfo) {
                // 保存tips信息
                GameSplashTipsManager.getInstance().saveSplashTips(tipInfo.vTipContent, tipInfo.lLatestUpdateTime);
            }
            // The resource root and package download are set up only for engine id 1, when main
            // resource info and at least one root URL are present.
            if (appDesc.cEngineName == 1 && null != mainResInfo && null != resRootUrl && !resRootUrl.isEmpty()) {
                json.put("gameResRoot", resRootUrl);
                // 设置资源根路径，有新资源包时启动下载
                H5GameCacheManager.getInstance().setResourceRoot(gameId, resRootUrl);
                H5GameResPackageTask resPackageTask = H5GameResPackageTask.getTaskInstance(context, gameId, "main");
                H5GameResPackageTask.GameResZipInfo remoteInfo = null;
                // A remote package is described only when its version is positive and both URL and
                // checksum are present; otherwise the task starts with null remote info.
                if (mainResInfo.iNewResVer > 0 && !TextUtils.isEmpty(mainResInfo.sNewResZipUrl) && !TextUtils.isEmpty(mainResInfo.sNewResZipMd5)) {
                    remoteInfo = new H5GameResPackageTask.GameResZipInfo();
                    remoteInfo.url = mainResInfo.sNewResZipUrl;
                    remoteInfo.md5 = mainResInfo.sNewResZipMd5;
                    remoteInfo.version = mainResInfo.iNewResVer;
                    remoteInfo.dropLocal = (mainResInfo.cValidFlag == 0) ? false : true;
                }
                resPackageTask.start(0, remoteInfo, null);
            }

        } catch (Throwable e) {
            // Any throwable while building, JSON errors included, is reported as domain 102 and
            // the JSON is not applied.
            notifyGameInfoFail(102, 0, e.getMessage());
            return;
        }

        // applyRunJson returns false when the built JSON's gameId is empty, which happens if the
        // current gameId was empty.
        boolean applyResult = json != null && applyRunJson(json);
        if (!applyResult) {
            notifyGameInfoFail(105, 0, (null == json ? "run json is null" : json.toString()));
        }
    }

    private boolean applyRunJson(JSONObject json){
        // The JSON is stored even when it has no gameId; then status and orientation stay
        // unchanged and false is returned.
        JSONObject runJson = json;
        this.runJson = runJson;
        gameId = this.runJson.optString("gameId");
        if (!TextUtils.isEmpty(gameId))
        {
            // 处理竖屏和横屏
            orientation = 1;

            // Orientation becomes 0 when the "orientation" field is "landscape", and 1
            // otherwise. The result is saved per game and reused by applyStartInfo on the next
            // launch.
            if ("landscape".equalsIgnoreCase(json.optString("orientation")))
            {
                orientation = 0;
            }

            GameSettingManager.getInstance().saveGameOrientation(gameId, orientation);

            // Status is set before notifying, so isX5Engine() already answers from this JSON
            // inside the listener callbacks.
            enterStatus(STATUS_FINISH);
            // 游戏信息获取成功
            notifyOrientationGet();
            // Orientation is notified before the info, and both go the same way (direct or
            // queued), so the listener sees them in that order.
            notifyGameInfoGet();
            return true;
        }
        return false;
    }
}
