package com.tencent.mtt.miniqb.basemodule.http;

import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a Requester sends: url, method, headers, referer and post data. A header name holds one
 * value; addHeader and replaceHeader both set it.
 */
public class MttRequestBase {

    public static final byte METHOD_GET = 0;
    public static final byte METHOD_POST = 1;
    public static final byte METHOD_HEAD = 3;

    /** Request type of downloads, which get their own user agent from the requesters. */
    public static final byte REQUEST_TYPE_DOWNLOAD = 104;

    /** When true the Referer header is never sent. */
    public boolean mForceNoReferer = false;
    /** The network (Apn.getApnTypeS) the request last went out on; -1 before it was sent. */
    public int mNetworkStatus = -1;

    private String mUrl;
    private byte mMethod = METHOD_GET;
    private byte mRequestType = 0;
    private String mReferer;
    private byte[] mPostData;
    private LinkedHashMap<String, String> mHeaders = new LinkedHashMap<String, String>();
    private boolean mIsDisableSSLV3 = false;
    private int mHttpsVerStrategy = HTTPS_VER_DEFAULT;
    private int mTrustCertificatesType = TRUST_CERTIFICATES_DEFAULT;

    /** Host names of an https request are checked by the connection's own verifier. */
    public static final int HTTPS_VER_DEFAULT = 0;
    /** Host names are checked by the platform's verifier, whatever verifier the process set. */
    public static final int HTTPS_VER_STRICT = 1;

    /** The server's certificate is checked as the platform does. */
    public static final int TRUST_CERTIFICATES_DEFAULT = 0;
    /** The user accepted the server's certificate: it is taken without a check. */
    public static final int TRUST_CERTIFICATES_ALL = 1;
    /** The user did not accept it: it is checked as the platform does. */
    public static final int TRUST_CERTIFICATES_SYSTEM = 2;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 0 GET, 1 POST, 3 HEAD; any other value is sent as GET.
     */
    public void setMethod(byte method) {
        mMethod = method;
    }

    public byte getMethod() {
        return mMethod;
    }

    public void setRequestType(byte type) {
        mRequestType = type;
    }

    public byte getRequestType() {
        return mRequestType;
    }

    public void setReferer(String referer) {
        mReferer = referer;
    }

    public String getReferer() {
        return mReferer;
    }

    public void setPostData(byte[] data) {
        mPostData = data;
    }

    public byte[] getPostData() {
        return mPostData;
    }

    /**
     * Sets the header; a null name or value is ignored.
     */
    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            String existing = findName(name);
            mHeaders.put(existing != null ? existing : name, value);
        }
    }

    public void replaceHeader(String name, String value) {
        removeHeader(name);
        addHeader(name, value);
    }

    public void removeHeader(String name) {
        String existing = findName(name);
        if (existing != null) {
            mHeaders.remove(existing);
        }
    }

    public String getHeader(String name) {
        String existing = findName(name);
        return existing != null ? mHeaders.get(existing) : null;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * The request's own agent: its User-Agent header if one was set, otherwise the mini browser's
     * (null until its web view has reported it).
     */
    public String getUserAgent() {
        String ua = getHeader("User-Agent");
        return ua != null ? ua : MiniQbInfoUtils.getMiniQBUA();
    }

    /** Whether an https connection may not speak SSLv3. */
    public void setIsDisableSSLV3(boolean disable) {
        mIsDisableSSLV3 = disable;
    }

    public boolean getIsDisableSSLV3() {
        return mIsDisableSSLV3;
    }

    /** HTTPS_VER_DEFAULT or HTTPS_VER_STRICT. */
    public void setHttpsVerStrategy(int strategy) {
        mHttpsVerStrategy = strategy;
    }

    public int getHttpsVerStrategy() {
        return mHttpsVerStrategy;
    }

    /** TRUST_CERTIFICATES_DEFAULT, _ALL or _SYSTEM. */
    public void setTrustCertificatesType(int type) {
        mTrustCertificatesType = type;
    }

    public int getTrustCertificatesType() {
        return mTrustCertificatesType;
    }

    // header names compare without case
    private String findName(String name) {
        if (name == null) {
            return null;
        }
        for (String key : mHeaders.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }
}
