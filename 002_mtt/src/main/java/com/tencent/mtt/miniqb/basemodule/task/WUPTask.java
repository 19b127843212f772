/*
 * A Task that POSTs a byte payload to the WUP proxy address and keeps the reply. init builds one
 * MttRequest with headers, URL and body, gzipping and AES-encrypting the body with an RSA-wrapped
 * key when enabled. doRun sends that request up to mRetryTimes times, sets mStatus and notifies
 * observers once. getResponseData later TEA-decodes and un-gzips the raw body according to flags
 * doRun read from the response headers, then caches it. setUrl must run before doRun, because
 * every attempt reuses the same request.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.baseinfo.TbsBaseModuleShell;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.http.MttInputStream;
import com.tencent.mtt.miniqb.basemodule.http.MttRequest;
import com.tencent.mtt.miniqb.basemodule.http.MttResponse;
import com.tencent.mtt.miniqb.basemodule.http.RequesterFactory;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.utils.AESUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;
import com.tencent.mtt.miniqb.basemodule.utils.RSAUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TEACoding;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.mtt.miniqb.basemodule.utils.gzip.GzipUtils;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

import java.io.InputStream;
import java.security.Key;

public class WUPTask extends Task {
	private static final String TAG = "WUPTask";

    /**
     * Sent as Content-Type on every request.
     */
    private final String CONTENT_TYPE = "application/multipart-formdata";

    /**
     * Both timeouts are 20000 ms and apply to each attempt separately.
     */
    private final int DEFAULT_TIME_OUT = 20 * 1000;// 默认连接超时20s

    private final int DEFAULT_READ_TIME_OUT = 20 * 1000;

    /**
     * Key handed to TEACoding when a response is flagged as encrypted.
     */
    private final byte[] WUP_ENCRYPT_KEY = new byte[] {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '!'};
    /**
     * Response header values are trimmed and compared case-insensitively to these.
     */
    private final String KEY_QQ_ENCRYPT = "mttecr2";
    private final String KEY_QQ_GZIP = "gzip";
    
    private	byte[] mPostData;
    private String mUrl;
    
    private final int NETWORK_RETRY_TIMES = 3; //默认重试次数
    /**
     * Upper bound on attempts; it only matters when mIsRetry is true, otherwise one attempt is
     * made.
     */
    private int mRetryTimes = NETWORK_RETRY_TIMES;

    private boolean mCanceled = false;

    private boolean mIsRetry = false;
    private boolean mEncrypt = false;
    private boolean mGzip = false;
    
    private boolean mIsServiceUse = false;
    /**
     * Once non-null, getResponseData returns this without decoding again.
     */
    private byte[] mResponseData; //解密、解压后的响应数据缓存
    //原始响应数据，在getResponseData中解密、解压
    private byte[] rspData;
    
    /**
     * 头部是否需要过滤
     */
    private boolean mIsRemoveHeader = true;   

    private int mPacketSize = 1;
    
    /**
     * 应用信息
     */
    private String mAppUrl = null;   
    
    private JceStruct mReq = null;

    public Object mExtData  = null;
    
    boolean mHasSetUrl  = false;
    
    public WUPTask( byte[] postData , boolean isEncrypt , boolean isService) {
    	mIsServiceUse = isService;
        init(postData, isEncrypt, isService);
    }
    
    public WUPTask( byte[] postData ) {
        init(postData, true , false);	
    }
    
    public WUPTask(byte[] data, boolean isEncrypt) {
        init(data, isEncrypt, false);
    }
    
    public WUPTask( byte type , byte[] data , boolean isRetry) {
    	init( data , false , false);
        setTaskType(type);
        setRetry(isRetry);
    }

    private void init(byte[] data, boolean isEncrypt, boolean isServiceFlux) {
        mPostData = data;
        mMttRequest = new MttRequest();
        // Field initializers run before init, so this flag is always true here and these headers
        // are always replaced.
        if (mIsRemoveHeader) {
            mMttRequest.replaceHeader("User-Agent", "MQQBrowser");
            mMttRequest.replaceHeader("Accept", "*/*");
            mMttRequest.mForceNoReferer = true;
        }
        mMttRequest.addHeader("Content-Type", CONTENT_TYPE);
        mUrl = NetworkUtils.getWupProxyAddress();
        
        // When Apn.getApnType() returns 2, "/cmwap" is appended to the proxy address.
        if(Apn.getApnType() == 2){
        	mUrl = mUrl + "/cmwap";
        }
        // Q-UA is added only when enabled and non-empty; Q-UA2 and Q-GUID are always added.
        if(TbsBaseModuleShell.getEnableQua1() && null != TbsInfoUtils.getQUA() && TbsInfoUtils.getQUA().length() > 0 )   {
            mMttRequest.addHeader("Q-UA", TbsInfoUtils.getQUA());
        }
        
        mMttRequest.addHeader("Q-UA2", TbsInfoUtils.getQUA2());
        mMttRequest.addHeader("Q-GUID", GUIDFactory.getInstance().getStrGuid());   

        mMttRequest.setUrl(mUrl);
        mMttRequest.setMethod(MttRequest.METHOD_POST);
        // The body is encrypted only when the caller asks and the public setting allows it;
        // otherwise the raw data is posted.
        if (isEncrypt) {
            //启用RSA+AES加密: wup加密方式 gzip + AES
            boolean useRsaAesEncrypt = PublicSettingManager.getInstance(TbsBaseModuleShell.getCallerContext()).isEnableRsaAesEncrypt();
            if (useRsaAesEncrypt) {
                Key key = null;
                byte[] encryptedData = null;
                try {
                    // Gzip first, then AES with a freshly generated key; any failure here,
                    // including running out of memory, leaves encryptedData null so the plain body
                    // goes out with no encryption headers.
                    byte[] gzipData = GzipUtils.gZip(data); 
                    key = AESUtils.generateWupKey();
                    encryptedData = AESUtils.encrypt(gzipData,key);
                } catch(OutOfMemoryError e){
                    encryptedData = null;
                }catch (Exception e) {
                    encryptedData = null;
                }
                
                if (null != encryptedData && null != key) {
                    try {
                        // The RSA step runs before any header is added, so if it throws, no
                        // encryption header is set and mPostData stays plain.
                        byte[] kData = key.getEncoded();
                        kData = RSAUtils.encryptAESKey(kData);
                        //设置gzip标志位
                        mMttRequest.addHeader("QQ-S-ZIP", "gzip");
                        mMttRequest.addHeader("QQ-S-Encrypt", "rsapostaes");
                        mMttRequest.addHeader("qbkey", StringUtils.byteToHexString(kData));
                        mPostData = encryptedData; 
                    }catch (Exception e) {
                    }                    
                }
            }
        }
        // Set last so the body is the encrypted bytes only when every step succeeded.
        mMttRequest.setPostData(mPostData);
    }

    @Override
    public void setTaskType(byte type) {
        mTaskType = type;
    }

    @Override
    public byte getTaskType() {
        return mTaskType;
    }

    public void setRetry(boolean is) {
        mIsRetry = is;
    }

    /**
     * Empty URLs are ignored; a non-empty one replaces the proxy address, including any "/cmwap"
     * suffix.
     */
    public void setUrl( String url ) {
    	if( !TextUtils.isEmpty( url ) ) {
    		mHasSetUrl = true;
    		mUrl = url;
    		mMttRequest.setUrl(mUrl);
    	}
    }
    
    public boolean hasSetUrl() {
    	return mHasSetUrl;
    }

    private Object mBindObject;

    public void setBindObject(Object obj) {
        mBindObject = obj;
    }

    public Object getBindObject() {
        return mBindObject;
    }

    /**
     * Decodes lazily: TEA-decode if mEncrypt, then un-gzip if mGzip. If decoding throws, the raw
     * bytes are un-gzipped instead. A null result is not cached, so calling before doRun and again
     * after still works.
     */
    public byte[] getResponseData() {
    	
    	if(mResponseData != null){
    		return mResponseData;
    	}
    	
    	byte[] original = rspData;
    	
    	if(mEncrypt){    		
            //解密 
			try {
				TEACoding tc = new TEACoding(WUP_ENCRYPT_KEY);
				original = tc.decode(rspData);
			} catch (Exception e) {
				
			}
    	}
    	
    	if(mGzip){
    		if(original != null){
    			//解压
        		original = GzipUtils.unGzip(original);
    		}
    	}
    	
    	mResponseData = original;
    	return mResponseData;
    }

    @Override
    public void doRun() {
        long lBeginTime = System.currentTimeMillis();
        // Starts as failed so that any exit without a 200 response reports failure.
        mStatus = STATUS_FAILED;
        // With mRetryTimes 3, mIsRetry true and every attempt failing, three attempts run and each
        // is followed by a 2 s sleep, about 6 s of sleeping. A value of 0 or less skips the loop
        // and leaves STATUS_FAILED.
        for (int i = 0; i < mRetryTimes && (!mCanceled); i++) {
            // A new requester is built and configured for every attempt.
            mRequester = RequesterFactory.getRequester(1, 0);
            mRequester.setIsRemoveHeader(mIsRemoveHeader);
            mRequester.setConnectTimeout(DEFAULT_TIME_OUT);
            mRequester.setReadTimeout(DEFAULT_READ_TIME_OUT);
            mRequester.setCookieEnable(false);
            //service用途的请求关闭DebugLog
            if(mIsServiceUse){
                mRequester.setQDebugEnable(false);
            }
            try {
                MttResponse mttResponse = mRequester.execute(mMttRequest);
                mNetworkStatus = mMttRequest.mNetworkStatus;
                setMttResponse( mttResponse );
                // Only status 200 counts as success; any other status falls through to the retry
                // checks.
                if (mttResponse.getStatusCode().intValue() == 200) {
                    String szZip = mttResponse.getQSZip();
                    if (!TextUtils.isEmpty(szZip) && KEY_QQ_GZIP.equalsIgnoreCase(szZip.trim().toLowerCase())) {
                        mGzip = true;
                    }
                    String szEncrypt = mttResponse.getQEncrypt();
                    if (!TextUtils.isEmpty(szEncrypt) && KEY_QQ_ENCRYPT.equalsIgnoreCase(szEncrypt.trim().toLowerCase())) {
                        mEncrypt = true;
                    }
                    InputStream inputStream = null;
                    MttInputStream mttSteam = mttResponse.getInputStream();
                    if (null != mttSteam ) {
                    	inputStream = mttSteam.getImpl();                    	
                    }
                    
                    if(null != inputStream) {
                    	// If no stream is available, rspData stays null and the flow size is not
                    	// recorded.
                    	rspData = FileUtils.toByteArray(inputStream);
                    	if(null != mMttResponse){
                    		mMttResponse.setFlow(rspData.length);
                    	}
                    }
                    // Measured from before the first attempt, so it includes failed attempts and
                    // the sleeps between them.
                    mWasteTime = (int) (System.currentTimeMillis() - lBeginTime);
                    mStatus = STATUS_COMPLETED;
                    break;
                }
            } catch (Exception e) {
                // Exceptions are recorded as the failure reason; out-of-memory errors and other
                // throwables are swallowed, and the attempt still counts.
                setFailedReason( e );
            } catch (OutOfMemoryError e) {
			}catch(Throwable e){            
            }
            if (mCanceled) {
                break;
            }
            if (!mIsRetry) {
                break;
            }
	        try
	        {
				// An interrupted sleep is ignored and the loop continues.
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {

			}
        }
        // A cancel seen after the loop overrides any result, so observers get STATUS_CANCELED even
        // after a 200 response.
        if (mCanceled) {
            mStatus = STATUS_CANCELED;
        }
        // Observers are notified once per run, after all attempts end.
        fireObserverEvent();
    }

    @Override
    public void cancel() {
    	// An execute already in progress is not interrupted here; the loop stops once it returns
    	// and sees mCanceled.
    	setMttResponse( null );
        mCanceled = true;
        mStatus = STATUS_CANCELED;
    }

    @Override
    public String getTaskUrl() {
        return mUrl;
    }
    
    public void setPacketSize(int p) {
    	mPacketSize = p;
    }

    public int getPacketSize() {
    	return mPacketSize;
    }
    
    public void setAppUrl(String url) {
    	mAppUrl = url;
    }

    public String getAppUrl() {
    	return mAppUrl;
    }
    
    public JceStruct getReq(){
    	return mReq;
    }
    
    public void setReq( JceStruct req ){
    	mReq = req;
    }

    /**
     * WUPTask触发创建事件
     */
	public void fireTaskCreatedEvent() {
    	// Observers are notified with mStatus set to STATUS_CREATED.
    	mStatus = STATUS_CREATED;
        fireObserverEvent();
	}
	
	//可以单独设置重试次数
	public void setRetryTimes(int time) {
		// Takes effect only if called before doRun; values of 0 or less mean no attempt is made.
		mRetryTimes = time;
	}
}
