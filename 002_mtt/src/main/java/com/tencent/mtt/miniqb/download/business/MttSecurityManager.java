/*
 * Runs asynchronous security checks of web URLs and downloaded files against a remote service and
 * reports each verdict to listeners. A caller enters through securityFileCheck, which goes to
 * checkUrl; checkUrl posts the arguments to a lazily started worker thread, and its handleMessage
 * builds a request carrying device and client info and sends it through the WUP task proxy with a
 * per-request bind object attached. The proxy calls back onWUPTaskSuccess or onWUPTaskFail, which
 * decode the response into a SecurityLevel and hand it to the caller's own listener and, for web
 * URL checks, to the shared listener list as well. The bind object is the only state linking a
 * sent request to its callback.
 */
package com.tencent.mtt.miniqb.download.business;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerUserInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TesQBInfoUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the WUP callback to receive check results and Handler.Callback so messages on the
 * worker thread arrive in handleMessage; asBinder returns null.
 */
public class MttSecurityManager implements IWUPRequestCallBack, Handler.Callback {
    /**
     * Verdict levels stored in SecurityLevel.level; isDanger treats 1 to 3 as dangerous, and
     * NOTEXIST is the level of a SecurityLevel built with the no-argument constructor.
     */
    public static final int SECURITY_LEVEL_UNKNOWN = 0;
    public static final int SECURITY_LEVEL_DANAGER_HIGH = 1;
    public static final int SECURITY_LEVEL_DANAGER_MIDDLE = 2;
    public static final int SECURITY_LEVEL_DANAGER_LOW = 3;
    public static final int SECURITY_LEVEL_SAFE = 4;
    public static final int SECURITY_LEVEL_NOTEXIST = -1;
    public static final int SECURITY_SUBLEVEL_DEFAULT = 0;
    public static final int SECURITY_SUBLEVEL_PAY = 1;
    public static final int SECURITY_REQUEST_FLAG_DEFAULT = 0;
    public static final int SECURITY_FILE_UNKNOW = 0;// 需要检查
    public static final int SECURITY_FILE_SAFE = 1;// 安全
    public static final int SECURITY_FILE_CAREFUL = 2;// 可疑
    public static final int SECURITY_FILE_DANAGER = 3;// 危险

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static MttSecurityManager mInstance = null;
    /**
     * The only message type handleMessage processes; any other what value makes it return false.
     */
    private final static int MSG_CREATE_BROKER_USER_INFO = 1;

    /**
     * Both are created together on the first checkUrl call and kept for all later calls; the
     * thread is named SecurityCheck.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * Shared listeners told of each web URL verdict that is allowed to notify; guarded by
     * synchronizing on the list itself.
     */
    private ArrayList<SecurityCheckListener> mSecurityUrlCheckListener = new ArrayList<SecurityCheckListener>();

    public static MttSecurityManager getInstance() {
        if (mInstance == null) {
            mInstance = new MttSecurityManager();
        }
        return mInstance;
    }

    private MttSecurityManager() {

    }

    /**
     * Every call site in this class reports completion with asyn true; onSecurityCheckFail carries
     * no argument, so a listener used for several checks cannot tell which one failed.
     */
    public interface SecurityCheckListener {
        public void onSecurityCheckCompleted(SecurityLevel securityLevel, boolean asyn);

        public void onSecurityCheckFail();
    }

    /**
     * Result of one check, built from the server response by decodeUrlResponse or
     * decodeFileResponse; host is always derived from url by the constructors that take a url and
     * by setSecurityLevel.
     */
    public static class SecurityLevel {
        public String url = null;
        public int level = SECURITY_LEVEL_NOTEXIST;
        public String type = null;
        public int securitySubLevel = SECURITY_SUBLEVEL_DEFAULT;
        public String host = null;
        public int checkType = SecurityCheckType._SCT_WEBURL;
        public byte[] description = null;
        public boolean showWarning = true;
        public String fileName = null;
        public String siteTitleDesc = null;
        /**
         * Set when the object is constructed, not when the response arrived.
         */
        public long checkTime = System.currentTimeMillis();
        public int isBreakTime = 0;
        public String safeDownloadUrl = null;
        public String refer = null;
        public int iApkCode = 0;
        public long fileCheckDate = 0;  // 文件检测时间
        public String mDownloadPkgName = null;
        public String mNewVersion = null;          // 最新版本号
        public String mOrgVersion = null;           //  原始版本号
        public int mApkType = 0;  //apk类型
        public int mApkSwitch = 0;
        public String mMarketPkgName = null;
        public String mBackupApkUrl = null;
        public long mSafeUrlFileSize = 0;
        public String mIconUrl = null;
        public String mRealFileName = null;

        /**
         * Resource URLs whose verdict was merged into this result; addResourceUrlResualt keeps it
         * free of duplicates.
         */
        public ArrayList<SecurityResourceUrlInfo> resourceUrls = new ArrayList<SecurityResourceUrlInfo>();
        public int flag = SECURITY_REQUEST_FLAG_DEFAULT;
        public String infoUrl = null;

        public void addResourceUrlResualt(SecurityResourceUrlInfo info) {
            if (info != null && isResourceUrlExist(info.url, info.resourceType) == false) {
                synchronized (resourceUrls) {
                    resourceUrls.add(info);
                }
            }
        }

        /**
         * Copies only url, level, type, sub-level, flag and infoUrl; description, file and APK
         * fields keep their current values, and host is recomputed from the copied url rather than
         * copied.
         */
        public void setSecurityLevel(SecurityLevel securityLevel) {
            this.url = securityLevel.url;
            this.host = MttSecurityManager.handleUrl(UrlUtils.stripPath(securityLevel.url));
            this.level = securityLevel.level;
            this.type = securityLevel.type;
            this.securitySubLevel = securityLevel.securitySubLevel;
            this.flag = securityLevel.flag;
            this.infoUrl = securityLevel.infoUrl;
        }

        /**
         * Compares under the list lock and returns false for an empty list.
         */
        public boolean isResourceUrlExist(String url, int resourceType) {
            boolean isExist = false;
            synchronized (resourceUrls) {
                if (resourceUrls.size() > 0) {
                    for (SecurityResourceUrlInfo info : resourceUrls) {
                        if (info.url.equalsIgnoreCase(url) && info.resourceType == resourceType) {
                            isExist = true;
                            break;
                        }
                    }
                }
            }

            return isExist;
        }

        /**
         * True only for levels 1, 2 and 3; UNKNOWN, SAFE and NOTEXIST all count as not dangerous.
         */
        public boolean isDanger() {
            return level == SECURITY_LEVEL_DANAGER_HIGH || level == SECURITY_LEVEL_DANAGER_MIDDLE ||
                    level == SECURITY_LEVEL_DANAGER_LOW;
        }

        /**
         * host is the url with its path stripped and one trailing slash removed by handleUrl.
         */
        public SecurityLevel(String url, int level) {
            this.url = url;
            this.host = MttSecurityManager.handleUrl(UrlUtils.stripPath(url));
            this.level = level;
        }

        /**
         * Copies the same subset as setSecurityLevel, so fields such as description, resource URLs
         * and APK data start at their defaults.
         */
        public SecurityLevel(SecurityLevel secInfo) {
            url = secInfo.url;
            host = MttSecurityManager.handleUrl(UrlUtils.stripPath(secInfo.url));
            level = secInfo.level;
            type = secInfo.type;
            securitySubLevel = secInfo.securitySubLevel;
            flag = secInfo.flag;
            infoUrl = secInfo.infoUrl;
        }

        public SecurityLevel() {
        }

        /**
         * Prints description only as its length; safeDownloadUrl is appended directly after
         * siteDesc with no separator.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SecurityLevel: ").append(url).append(", ")
                    .append(level).append(", ")
                    .append(type).append(", description length: ")
                    .append((description != null) ? description.length : 0)
                    .append(", fileCheckDate:" + fileCheckDate)
                    .append(",filename:" + fileName)
                    .append(" siteType:" + securitySubLevel).append(", ")
                    .append(" siteDesc:" + siteTitleDesc)
                    .append(safeDownloadUrl);
            return sb.toString();
        }
    }

    /**
     * Per-request context attached to the WUP request as its bind object, so the callbacks can
     * recover the checked URL, check type and listener. mIsNeedNotify starts true and is cleared
     * only by decodeUrlResponse when a resource URL is found dangerous.
     */
    private class SecurityBindDate {
        public int mRequestType = 0;
        public String mCheckUrl = null;
        public SecurityCheckListener mSecurityCheckListener = null;
        public int mCheckType = 0;
        public boolean mIsReCheck = false;
        public String mRefer = null;
        public SecurityResourceUrlInfo mResourceUrl = null;
        public boolean mIsNeedNotify = true;
    }

    /**
     * A sub-resource of a page; when given to checkUrl its url, not the page url, is sent to the
     * server.
     */
    public static class SecurityResourceUrlInfo {
        public String url;
        public int resourceType = 1; //资源类型
    }

    /*
     * 安全检测类型常量
     */
    public final class SecurityCheckType {
        public final static int _SCT_WEBURL = 0; // url检查
        public final static int _SCT_SOFT = 1; // soft检查
        public final static int _SCT_SOFT_DOWNLOADING = 2; // soft下载时检查
        public final static int _SCT_SOFT_DOWNLOADED = 3; // soft下载完成时检查
        public final static int _SCT_SOFT_DOWNLOADED_RE = 4; // 重复下载完成时检查
        public final static int _SCT_SOFT_DOWNLOADING_YYB = 5; // 应用宝下载时检查
    }

    /**
     * 去掉url末尾的斜线.
     */
    static String handleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int length = url.length();
            if ('/' == url.charAt(length - 1)) {
                url = url.substring(0, length - 1);
            }
        }
        return url;
    }

    /**
     * False for empty, local, in-page anchor, security-cache and base64 data URLs; every other URL
     * counts as needing a check.
     */
    public static boolean isUrlNeedCheck(String url) {
        return (!TextUtils.isEmpty(url) && !UrlUtils.isLocalUrl(url) && !UrlUtils.isAnchorUrl(url)
                && !UrlUtils.isSecurityCacheUrl(url) && !UrlUtils.isDataBase64Url(url));
    }

    /**
     * The result arrives later through the listener, not as a return value; the default flag and
     * no resource URL are passed, so the given URL itself is what gets checked.
     */
    public void securityFileCheck(String url, String refer, String fileName,
                                  int checkType, SecurityCheckListener securityCheckListener,
                                  boolean isReCheck) {
        checkUrl(url, securityCheckListener, checkType,
                SECURITY_REQUEST_FLAG_DEFAULT, isReCheck, refer, null);
    }

    private void checkUrl(final String url, final SecurityCheckListener securityCheckListener,
                          final int checkType, final int checkFlag, final boolean isReCheck,
                          final String refer, SecurityResourceUrlInfo resourceUrlInfo) {
        // An empty URL returns without ever calling the listener, neither for success nor for
        // failure.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The prefix is removed before queuing, so the stripped URL is what the bind object and
        // the later result carry.
        String tempUrl = UrlUtils.deleteCustomPrefix(url);
        // Starts the worker on the first call; later calls reuse its handler, so all requests are
        // built on the one thread in the order they were posted.
        if (mWorkHandler == null && mWorkThread == null) {
            mWorkThread = new HandlerThread("SecurityCheck");
            try {
                mWorkThread.start();
                Looper wli = mWorkThread.getLooper();
                mWorkHandler = new Handler(wli, this);
            } catch (Throwable e) {
            }
        }

        // Arguments travel as a seven-slot array in a fixed order that handleMessage reads back by
        // index; changing either side alone breaks the other.
        Message msg = mWorkHandler.obtainMessage(MSG_CREATE_BROKER_USER_INFO);
        Object[] objs = new Object[7];
        objs[0] = tempUrl;
        objs[1] = securityCheckListener;
        objs[2] = checkType;
        objs[3] = checkFlag;
        objs[4] = isReCheck;
        objs[5] = refer;
        objs[6] = resourceUrlInfo;
        msg.obj = objs;
        msg.sendToTarget();
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        // Returns true for MSG_CREATE_BROKER_USER_INFO even when its payload is malformed, so such
        // messages are consumed silently.
        boolean handled = true;
        switch (message.what) {
            case MSG_CREATE_BROKER_USER_INFO: {
                if (message.obj instanceof Object[]) {
                    Object[] objs = (Object[]) message.obj;
                    // A payload of any other size is dropped with no listener callback.
                    if (objs.length != 7) {
                        return true;
                    }

                    try {
                        // Each slot falls back to null, 0 or false when its type does not match,
                        // rather than throwing.
                        String url = (objs[0] instanceof String) ? (String) objs[0] : null;
                        SecurityCheckListener securityCheckListener = (objs[1] instanceof SecurityCheckListener) ? ((SecurityCheckListener)objs[1]) : null;
                        int checkType = (objs[2] instanceof Integer) ? (Integer)objs[2] : 0;
                        int checkFlag = (objs[3] instanceof Integer) ? (Integer)objs[3] : 0;
                        boolean isIsReCheck = (objs[4] instanceof Boolean) ? (Boolean)objs[4] : false;
                        String refer = (objs[5] instanceof String) ? (String)objs[5] : null;
                        SecurityResourceUrlInfo resourceUrlInfo = (objs[6] instanceof SecurityResourceUrlInfo) ? (SecurityResourceUrlInfo)objs[6] : null;

                        BrokerSecurityRequest req = null;
                        // The server checks the resource URL when one is given, while the bind
                        // object below still records the page URL, so the result is reported
                        // against the page.
                        if (resourceUrlInfo != null) {
                            req = createSecurityRequest(refer, resourceUrlInfo.url, checkType, checkFlag);
                        }
                        else {
                            req = createSecurityRequest(refer, url, checkType, checkFlag);
                        }

                        SecurityBindDate bindData = new SecurityBindDate();
                        bindData.mCheckUrl = url;
                        bindData.mCheckType = checkType;
                        bindData.mIsReCheck = isIsReCheck;
                        bindData.mSecurityCheckListener = securityCheckListener;
                        bindData.mRefer = refer;
                        bindData.mResourceUrl = resourceUrlInfo;
                        if(req != null) {
                            // The bind object travels with the request and is how onCheckCompleted
                            // and onCheckFailed find this request's URL, type and listener.
                            WUPRequest request = new WUPRequest("Security", "doSecurityReqest");
                            request.put("stReq", req);
                            request.setRequestCallBack(MttSecurityManager.this);
                            request.setBindObject(bindData);
                            WUPTaskProxy.send(request);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    private BrokerSecurityRequest createSecurityRequest(String refer,
                                                        String url, int checkType, int checkFlag) {
        BrokerSecurityRequest req = new BrokerSecurityRequest();
        req.stUserInfo = createBrokerUserInfo();
        // Maps checkType to the wire type: _SCT_WEBURL 0, _SCT_SOFT_DOWNLOADING 2 and
        // _SCT_SOFT_DOWNLOADING_YYB 5 pass through, while 1, 3, 4 and any other value become 1;
        // for example a _SCT_SOFT_DOWNLOADED check (3) is sent as 1.
        if (checkType == SecurityCheckType._SCT_WEBURL) {
            req.cType = 0;
        } else if (checkType == SecurityCheckType._SCT_SOFT_DOWNLOADING) {
            req.cType = 2;
        } else if (checkType == SecurityCheckType._SCT_SOFT_DOWNLOADING_YYB) {
            req.cType = 5;
        } else {
            req.cType = 1;
        }
        req.strUrl = url;
        req.strReferfer = refer;
        req.iFlag = checkFlag;
        return req;
    }

    /**
     * Fills device and client identity fields; an exception from any step leaves the later fields
     * at their defaults but the object is still returned, so the request goes out with partial
     * user info.
     */
    private BrokerUserInfo createBrokerUserInfo() {
        BrokerUserInfo brokerUserInfo = new BrokerUserInfo();

        try {
            brokerUserInfo.sGUID = GUIDFactory.getInstance().getByteGuid();
            brokerUserInfo.sQUA = TesQBInfoUtils.getQUA2();
            brokerUserInfo.sLC = TesQBInfoUtils.getLC();
            brokerUserInfo.sIMEI = DeviceUtils.getIMEI(BaseUiManager.getInstance()
                    .getHostActivity());
            // An absent IMEI is sent as an empty string rather than null.
            if (brokerUserInfo.sIMEI == null) {
                brokerUserInfo.sIMEI = "";
            }

            brokerUserInfo.sChannelId = BaseUiManager.getInstance().getHostActivity().getApplicationContext()
                    .getPackageName();

            // Sent as a byte flag: 1 on ARMv7 devices, 0 otherwise.
            brokerUserInfo.cARMV7 = (byte) (DeviceUtils.isArmV7() ? 1 : 0);
            brokerUserInfo.sAPN = Apn.getApnName(Apn.getApnTypeS());
        } catch (Exception e) {
        }

        return brokerUserInfo;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        // The casts assume the proxy calls back with the WUPRequest sent in handleMessage and a
        // WUPResponse.
        onCheckCompleted((WUPRequest) request, (WUPResponse) response);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        onCheckFailed((WUPRequest) request);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Adding a listener that is already present is ignored, so each listener is notified once per
     * verdict.
     */
    public void addSecurityUrlCheckListener(SecurityCheckListener listener) {
        synchronized (mSecurityUrlCheckListener) {
            if (!mSecurityUrlCheckListener.contains(listener)) {
                mSecurityUrlCheckListener.add(listener);
            }
        }
    }

    public void removeSecurityUrlCheckListener(SecurityCheckListener listener) {
        synchronized (mSecurityUrlCheckListener) {
            mSecurityUrlCheckListener.remove(listener);
        }
    }

    /**
     * Holding the lock keeps add and remove from other threads out until every listener has run;
     * an exception from one listener is swallowed and skips the ones after it.
     */
    private void notifySecurityUrlCheckListener(SecurityLevel securityLevel) {
        synchronized (mSecurityUrlCheckListener) {
            try {
                for (SecurityCheckListener listener : mSecurityUrlCheckListener) {
                    listener.onSecurityCheckCompleted(securityLevel, true);
                }
            } catch (Exception e) {
            }
        }
    }
    private void onCheckCompleted(WUPRequest request, WUPResponse response) {
        // Either missing side counts as a failure and goes to the request's own listener.
        if(request == null || response == null) {
            onCheckFailed(request);
            return;
        }

        SecurityBindDate bindData = (SecurityBindDate) request.getBindObject();
        BrokerSecurityResponse rsp = null;
        try {
            // If the response data cannot be read, the method returns with neither success nor
            // failure reported.
            rsp = (BrokerSecurityResponse) response.getResponseData("stResp");
        } catch (Exception e) {
            return;
        }

        bytesToHexString(rsp != null ? rsp.vDetailDescription : null);

        // Web URL checks notify the shared listeners first, then the caller's own;
        // decodeUrlResponse returns null for an empty URL and that null is passed on, and when it
        // clears mIsNeedNotify for a dangerous resource neither is told.
        if (bindData.mCheckType == SecurityCheckType._SCT_WEBURL) {
            if (rsp != null) {
                SecurityLevel securityLevel = decodeUrlResponse(bindData.mCheckUrl, rsp, bindData);
                if (bindData.mIsNeedNotify) {
                    notifySecurityUrlCheckListener(securityLevel);
                    if (bindData.mSecurityCheckListener != null) {
                        bindData.mSecurityCheckListener.onSecurityCheckCompleted(securityLevel, true);
                    }
                }
            } else {
                onCheckFailed(request);
            }
            return;
        }

        // File checks report only to the caller's listener, never to the shared list.
        if (rsp == null) {
            onCheckFailed(request);
            return;
        }

        SecurityLevel securityLevel = decodeFileResponse(request, rsp);
        if (bindData.mSecurityCheckListener != null) {
            bindData.mSecurityCheckListener.onSecurityCheckCompleted(securityLevel, true);
        }
    }

    /**
     * Returns null when there is no bind data or URL, a level-UNKNOWN result when the response is
     * null, and otherwise copies the verdict and APK details from the response.
     */
    public SecurityLevel decodeFileResponse(WUPRequest request,
                                            BrokerSecurityResponse responseData) {

        SecurityLevel securityLevel = null;
        SecurityBindDate bindData = (SecurityBindDate) request.getBindObject();
        if (bindData == null || TextUtils.isEmpty(bindData.mCheckUrl)) {
            return securityLevel;
        }

        String url = bindData.mCheckUrl;
        // The URL is cleaned of the custom prefix and passed through StringUtils.convertString
        // before becoming the result's url and host.
        url = UrlUtils.deleteCustomPrefix(url);
        url = StringUtils.convertString(url);
        securityLevel = new SecurityLevel(url,SECURITY_LEVEL_UNKNOWN);
        if (responseData == null) {
            return securityLevel;
        }

        securityLevel.level = responseData.iSecurityLevel;
        securityLevel.type = responseData.strSecurityType;
        securityLevel.description = responseData.vDetailDescription;
        // 1 is SecurityCheckType._SCT_SOFT, marking the result as a file check whatever checkType
        // the request used.
        securityLevel.checkType = 1;
        // Records when this response was decoded, not when the check was requested.
        securityLevel.fileCheckDate = System.currentTimeMillis();
        securityLevel.safeDownloadUrl = responseData.strApkUrl;

        securityLevel.iApkCode = responseData.iApkCode;
        // mRealFileName is assigned again from appName at the end, so appName is the value that
        // remains.
        securityLevel.mRealFileName = responseData.strYybApkName;
        securityLevel.mDownloadPkgName = responseData.strAppPkgName;
        securityLevel.mOrgVersion = responseData.strOriginalAppVersion;
        securityLevel.mNewVersion = responseData.strAppVersion;
        securityLevel.mApkType = responseData.iPkgType;
        securityLevel.mApkSwitch = responseData.iPkgSwitch;
        securityLevel.mMarketPkgName = responseData.strMarketPkgName;
        securityLevel.mBackupApkUrl = responseData.strBackupUrl;
        securityLevel.mIconUrl = responseData.apkIconUrl;
        securityLevel.mSafeUrlFileSize = responseData.iPkgSize;
        securityLevel.mRealFileName = responseData.appName;

        return securityLevel;
    }

    /**
     * Parses the description bytes as a Jce-encoded SoftAnalyseInfo with UTF-8 strings; null or
     * empty input gives null.
     */
    public SoftAnalyseInfo getFileCheckInfo(byte[] descrip) {
        SoftAnalyseInfo info = null;
        if (descrip != null && descrip.length > 0) {
            JceInputStream input = new JceInputStream(descrip);
            input.setServerEncoding("UTF-8");
            info = new SoftAnalyseInfo();
            info.readFrom(input);
        }

        return info;
    }

    /**
     * Formats each byte as two lowercase hex digits followed by a space, so bytes {10, -1} give
     * "0a ff " with a trailing space; null or empty input gives null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        String decriptionstring = null;
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                // yields ff instead of ffffffff.
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    // Pads single-digit values, so 10 becomes 0a.
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv + " ");
            }
            decriptionstring = stringBuilder.toString();
        }
        return decriptionstring;

    }

    /**
     * True when the response is null or every listed field still holds its default, meaning the
     * server gave no verdict; fields not listed, such as sSecurityInfoUrl and the description, do
     * not count.
     */
    private boolean isUselessBrokerSecurityResponse(BrokerSecurityResponse rsp) {
        return (rsp == null || (rsp.iSecurityLevel == SECURITY_LEVEL_UNKNOWN
                && TextUtils.isEmpty(rsp.strSecurityType)
                && rsp.iSecuritySubLevel == SECURITY_SUBLEVEL_DEFAULT
                && TextUtils.isEmpty(rsp.strSiteDesc)
                && TextUtils.isEmpty(rsp.strApkUrl)
                && rsp.iApkCode == 0
                && TextUtils.isEmpty(rsp.strYybApkUrl)
                && rsp.iYybApkSize == 0
                && TextUtils.isEmpty(rsp.strYybApkName)
                && TextUtils.isEmpty(rsp.strAppPkgName)
                && TextUtils.isEmpty(rsp.strAppVersion)
                && rsp.iPkgType == 0
                && TextUtils.isEmpty(rsp.strOriginalAppVersion)
                && rsp.iSecurityFlag == 0));
    }

    /**
     * Takes the URL from the bind data, returning null when it is empty and an UNKNOWN result when
     * the response carries no verdict.
     */
    public SecurityLevel decodeUrlResponse(String url, BrokerSecurityResponse rsp, SecurityBindDate bindData) {
        String realUrl = UrlUtils.deleteCustomPrefix(bindData.mCheckUrl);

        SecurityLevel securityLevel = null;
        if (TextUtils.isEmpty(realUrl)) {
            return securityLevel;
        }
        boolean bIsUseLessRsp = isUselessBrokerSecurityResponse(rsp);
        if(bIsUseLessRsp) {
            securityLevel = new SecurityLevel(realUrl,SECURITY_LEVEL_UNKNOWN);
            return securityLevel;
        }

        // A request without a resource URL is a check of the page itself and takes whatever
        // verdict the server gives, safe or not.
        boolean isMainUrlReq = (bindData.mResourceUrl == null);
        if (isMainUrlReq) {
            boolean refreshSecurityLevel = true;

            securityLevel = new SecurityLevel(realUrl, SECURITY_LEVEL_UNKNOWN);
            if (refreshSecurityLevel) {
                securityLevel.level = rsp.iSecurityLevel;
                securityLevel.type = rsp.strSecurityType;
                securityLevel.description = rsp.vDetailDescription;
                securityLevel.securitySubLevel = rsp.iSecuritySubLevel;
                securityLevel.siteTitleDesc = rsp.strSiteDesc;
                securityLevel.safeDownloadUrl = rsp.strApkUrl;
                securityLevel.flag = rsp.iSecurityFlag;
                securityLevel.infoUrl = rsp.sSecurityInfoUrl;
                // mResourceUrl is null on this branch, so this call adds nothing.
                securityLevel.addResourceUrlResualt(bindData.mResourceUrl);
            }
        } else {
            // For a resource URL only a dangerous verdict is copied; any other verdict leaves the
            // page result at UNKNOWN.
            securityLevel = new SecurityLevel(realUrl, SECURITY_LEVEL_UNKNOWN);

            if (rsp.iSecurityLevel == SECURITY_LEVEL_DANAGER_HIGH
                    || rsp.iSecurityLevel == SECURITY_LEVEL_DANAGER_MIDDLE
                    || rsp.iSecurityLevel == SECURITY_LEVEL_DANAGER_LOW) {
                securityLevel.level = rsp.iSecurityLevel;
                securityLevel.type = rsp.strSecurityType;
                securityLevel.description = rsp.vDetailDescription;
                securityLevel.securitySubLevel = rsp.iSecuritySubLevel;
                securityLevel.siteTitleDesc = rsp.strSiteDesc;
                securityLevel.safeDownloadUrl = rsp.strApkUrl;
                securityLevel.flag = rsp.iSecurityFlag;
                securityLevel.infoUrl = rsp.sSecurityInfoUrl;

                securityLevel.addResourceUrlResualt(bindData.mResourceUrl);
            }

            // A dangerous resource clears mIsNeedNotify, so onCheckCompleted reports this result
            // to no listener; non-dangerous resource results are still reported, as UNKNOWN.
            if(securityLevel.isDanger()){
                bindData.mIsNeedNotify = false;
            }
        }

        return securityLevel;
    }

    /**
     * Reports failure only to the request's own listener; shared listeners are not told.
     */
    private void onCheckFailed(WUPRequest request) {
        if(request == null) {
            return;
        }

        try {
            // A bind object that is missing or of another type throws here and is swallowed, so no
            // failure is reported.
            SecurityBindDate bindData = (SecurityBindDate) request.getBindObject();
            if (bindData.mSecurityCheckListener != null) {
                bindData.mSecurityCheckListener.onSecurityCheckFail();
            }
        } catch (Exception e) {

        }
    }
}
