/*
 * Fetches keyword suggestions for the address bar over a WUP connection, caches each response by
 * keyword, and reports results to a single SmartBoxListener. request answers from the cache when
 * it holds a non-empty word list. Otherwise it builds an AssociationalReq packet and sends it on
 * the current connection, and onReceiveData later decodes, caches and forwards the reply. The
 * connection is either a stream connection (mode 0) or a keep-alive connection (mode 1), picked
 * from a stored setting that is forced back to 0 whenever the network type differs from the stored
 * one. Connection failures switch modes through swichMode, and the switch state outlives the
 * instance as a stored "flag&type&exception" string, written by recyle and read back by the
 * constructor.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.ui.network.IWUPConnection;
import com.tencent.mtt.miniqb.base.ui.network.WUPConnectionListener;
import com.tencent.mtt.miniqb.base.ui.network.WUPKeepAliveConnection;
import com.tencent.mtt.miniqb.base.ui.network.WUPStreamConnection;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalReq;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalRsp;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.utils.ByteUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.mtt.miniqb.basemodule.wup.taf.ObjectCreateException;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SmartBoxManager implements WUPConnectionListener {

	public static final String TAG = "SmartBoxManager";

	/**
	 * Static, so every instance and the static setConnectMode share the context of the most
	 * recently constructed manager; releaseMemory nulls it for all of them.
	 */
	private static Context mContext = null;
	/**
	 * Overwritten by each request that goes to the network and used as the count for every decoded
	 * reply, so overlapping requests are all reported with the latest requestNum.
	 */
	private static int mMaxNum = 10;
	public static final int REQ_FROM_STARTSEARCH = 0;
	public static final int REQ_FROM_INPUTWINDOW = 1;
	
	private Object mConnectionLock = new Object();
	private IWUPConnection mConnection = null;
	/**
	 * Tracks the concrete type of mConnection: 0 for WUPStreamConnection, 1 for
	 * WUPKeepAliveConnection; swichMode compares the target against it.
	 */
	private byte mConnectionMode = 0;
	/**
	 * Failure count copied from the old stream connection in swichMode and handed to the next
	 * connection's reset.
	 */
	private int mTotalFailTime = 0;
	private SmartBoxListener mSmartBoxListener;
	/**
	 * When non-empty, reset re-requests this keyword with count 5 after connecting.
	 */
	private String mPendingKeyWord = null;
	private int mPendingLocalNum = 1;
	private int mPendingFrom = 0;
	/**
	 * Seeded from the low 32 bits of the clock by the int cast.
	 */
	private int mPendingSeqNo = (int) System.currentTimeMillis();
	HashMap<String, AssociationalRsp> mSmartBoxCache = null;
	/**
	 * Once both this and mIsWupLbServerFail are true, request reports failure at once without
	 * touching the network.
	 */
	private boolean mIsSocketServerFail = false;
	private boolean mIsWupLbServerFail = false;
	/**
	 * Switch state: whether a mode switch happened, the mode in use before it (-1 for none), and a
	 * description of the failure that caused it.
	 */
	private boolean mIsSwichServer = false;
	private String mSwichBeforeException = null;
	private int mLastConnectType = -1;
	
	public SmartBoxManager(Context context) {
		mSmartBoxCache = new HashMap<String, AssociationalRsp>();
		mContext = context;
		// Parses the stored "flag&type[&exception]" string, e.g. "true&0&timeout" gives
		// mIsSwichServer true, mLastConnectType 0 and exception "timeout"; any parse error is
		// swallowed and leaves the defaults.
		try {
			String lastFailInfo = PublicSettingManager.getInstance(context).getSmartBoxLastSwichInfo();
			if(!TextUtils.isEmpty(lastFailInfo)){
				String[] array = lastFailInfo.split("&");
				if(array.length>=2){
					mIsSwichServer = Boolean.parseBoolean(array[0]);
					mLastConnectType = Integer.parseInt(array[1]);
				}
				if(array.length>=3){
					mSwichBeforeException = array[2];
				}
				//读取之后，清空保存的切换信息
				PublicSettingManager.getInstance(context).setSmartBoxLastSwichInfo("");
		    }
		}catch (Exception e) {
			
		}
	}
	
	/**
	 * Builds the connection lazily for the current mode and connects it when needed. An
	 * OutOfMemoryError drops the connection so the next call rebuilds it. The pending-keyword
	 * request re-enters mConnectionLock, which a Java monitor allows for the same thread.
	 */
	public void reset(){
		synchronized (mConnectionLock) {
			if (mConnection == null){
				int connectMode = getConnectMode();
				if(connectMode == 0){
					mConnection = new WUPStreamConnection();
					mConnectionMode = 0;
				}else{
					mConnection = new WUPKeepAliveConnection();
					mConnectionMode = 1;
				}
				mConnection.setFromWhere((byte) 1);
				mConnection.setWupConnectionListener(this);
				mConnection.setIsNeedPenddingAll(false);
			}
			if(!mConnection.isConnected()){
				mConnection.reset(mTotalFailTime);
				try {
					mConnection.connectServer(0L);
				}catch (OutOfMemoryError e) {
					mConnection = null;
					return;
				}
				if (!TextUtils.isEmpty(mPendingKeyWord)) {
					request(mPendingKeyWord, mPendingLocalNum, 5,
							mPendingFrom, mPendingSeqNo);
				}
			}
		}
	}

	public void setListener(SmartBoxListener smartBoxListener){
		mSmartBoxListener = smartBoxListener;
	}
	
	public SmartBoxListener getListener(){
		return mSmartBoxListener;
	}
	
	/**
	 * After this the cache is null, so lookups return null and addCache does nothing. A pending
	 * switch is stored for the next constructor, with an empty exception kept as an empty third
	 * field, e.g. "true&1&".
	 */
	public void recyle() {
		disConnect();
		searchWordSendFailStatic();
		if (mSmartBoxCache != null) {
			mSmartBoxCache.clear();
			mSmartBoxCache = null;
		}
		mSmartBoxListener = null;
		if(mIsSwichServer && mLastConnectType!=-1){
			mSwichBeforeException = TextUtils.isEmpty(mSwichBeforeException)?"":mSwichBeforeException;
			PublicSettingManager.getInstance(mContext).setSmartBoxLastSwichInfo(mIsSwichServer+"&"+mLastConnectType+"&"+mSwichBeforeException);
		}
	}
	public void releaseMemory(){
		mContext = null;
	}

	public void disConnect() {
		synchronized (mConnectionLock) {
			if (mConnection != null) {
				mConnection.disConnectServer();
				mConnection = null;
			}
		}
	}
	
	public final static int  MSG_SWICH_MODE = 100001;
	
	/**
	 * requestNum is both the number of words asked of the server and the count passed to the
	 * listener. A cache hit with a non-empty list is answered synchronously on the caller's
	 * thread.
	 */
	public void request(String keyWord, int itemRoom, int requestNum, int iFrom,
			int iSeqNo) {
		if(TextUtils.isEmpty(keyWord)
				|| (mIsSocketServerFail && mIsWupLbServerFail)
				){
			onGetKeyWordListFail();
		}else{
			AssociationalRsp info = getKeyWordContent(keyWord);
			if (info != null && info.vAssociationalWordsList != null && info.vAssociationalWordsList.size() > 0) {
				onGetKeyWordListSuccess(keyWord, info, requestNum);
			} else {
				mMaxNum = requestNum;

				String qua = TbsInfoUtils.getQUA();

				AssociationalReq req = new AssociationalReq();
				req.sKeyWord = keyWord;
				req.sQua = qua;
				req.iNum = requestNum;
				String sGUID =  GUIDFactory.getInstance().getStrGuid();
				// The GUID hex string travels as raw bytes.
				byte[] bGUID = ByteUtils.hexStringToByte(sGUID);
				req.sGUID = bGUID;
				req.iItemRoom = itemRoom;
				req.iFrom = iFrom;
				req.sQua2 = TbsInfoUtils.getQUA2();
				req.iSeqNo = iSeqNo;
				
				UniPacket packet = new UniPacket();
				packet.setEncodeName("UTF-8");
				packet.setServantName("hotword");
				packet.setFuncName("getAssociationalWords");
				packet.put("req", req);
				
				// With no connection nothing is sent, yet the keyword is still recorded below; an
				// OutOfMemoryError while sending returns before it is recorded.
				synchronized (mConnectionLock) {
					if (mConnection != null){
						try {
							mConnection.sendData(packet);
						}catch (OutOfMemoryError e) {
							return;
						}
					}
				}
				// Each network request is logged with its creation time for
				// searchWordSendFailStatic.
				synchronized (mStaticKeyWordList) {
					SmartKeyWordStatic st = new SmartKeyWordStatic();
					st.keyWord = keyWord;
					mStaticKeyWordList.add(st);
				}
			}
		}
	}
	
	private void onGetKeyWordListSuccess(String keyWord, AssociationalRsp info, int mNum) {
		if(info==null){
			onGetKeyWordListFail();
			return;
		}

		if(mSmartBoxListener != null){
			mSmartBoxListener.onGetSmartBoxListSuccess(keyWord, info.vAssociationalWordsList, info.vAssociationalBottomList, mNum);
		}
	}
	
	private void onGetKeyWordListFail() {
		if(mSmartBoxListener != null){
			mSmartBoxListener.onGetSmartBoxListFailed();
		}
	}

	private void addCache(String keyWord, AssociationalRsp info) {
		if (mSmartBoxCache != null) {
			mSmartBoxCache.put(keyWord, info);
		}
	}

	
	/**
	 * The return code sits under the empty key; only code 0 with a decodable "rsp" counts as
	 * success. The cache key is the keyword echoed in the reply (info.sKeyWord), not the one sent.
	 */
	private void decodeData(UniPacket packet) {
		if (packet == null) {
			onGetKeyWordListFail();
			return;
		}

		Integer ruleCode = (Integer) packet.get("");
		
		if (ruleCode != null && ruleCode.intValue() == 0) {
			AssociationalRsp info = null;
			try {
				info = (AssociationalRsp) packet.get("rsp");
			} catch (ObjectCreateException e) {
			}
			if (info != null) {
				String keyWord = info.sKeyWord;
				long tsNow = System.currentTimeMillis();
				
				addCache(keyWord, info);
				onGetKeyWordListSuccess(keyWord, info, mMaxNum);
				
				return;
			}
		}

		onGetKeyWordListFail();
	}
	
	/**
	 * Exact string match; an empty keyword or a recycled cache gives null.
	 */
	public AssociationalRsp getKeyWordContent(String keyword) {
		if (!StringUtils.isEmpty(keyword) && mSmartBoxCache != null) {
			return mSmartBoxCache.get(keyword);
		}
		return null;
	}
	
	private Vector<SmartKeyWordStatic> mStaticKeyWordList = new Vector<SmartBoxManager.SmartKeyWordStatic>();
	public class SmartKeyWordStatic{
		public String keyWord;
		public long mRequestTime = System.currentTimeMillis();
	}
	
	private void searchWordFailStatic(){
	}
	
	/**
	 * Runs only while the network is connected, counting logged keywords that are still uncached
	 * more than 300 ms after their request; any exception is swallowed.
	 */
	private void searchWordSendFailStatic(){
		try {
			if(Apn.isNetworkConnected()){
				int failNum = 0;
				synchronized (mStaticKeyWordList) {
					long currentTime = System.currentTimeMillis();
					int size = mStaticKeyWordList.size();
					for(SmartKeyWordStatic skt : mStaticKeyWordList){
						if(getKeyWordContent(skt.keyWord) == null ){
							if((currentTime - skt.mRequestTime) > 300){
								failNum++;
							}
						}
					}
				}
			}
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onReceiveData(UniPacket packet) {
		decodeData(packet);
		//收到数据后，清空切换信息
		if(mIsSwichServer && mLastConnectType!=-1){
			try {
				if (mLastConnectType == 0 && !TextUtils.isEmpty(mSwichBeforeException)) {
					HashMap<String, String> mParams = new HashMap<String, String>();
					mParams.put("SmartBoxSwich", mLastConnectType + "_" + mSwichBeforeException);
				}
			} catch (Exception e) {
			}
			 // Cleared after any received packet, decoded or not, so recyle will no longer store
			 // the switch.
			 mLastConnectType = -1;
			 mSwichBeforeException = null;
			 mIsSwichServer = false;
		}
	}
	
	@Override
	public void onReceiveDataError() {
		int mMode = getConnectMode();
		if (mMode == 1){
			mIsWupLbServerFail = true;
			swichMode((byte) 0);
		}
		onGetKeyWordListFail();
	}
	
	@Override
	public void onAllServerFail() {
		mIsSocketServerFail = true;
		searchWordFailStatic();
		onGetKeyWordListFail();
	}
	
	/**
	 * Network codes: 2 for 2G, 1 for 3G, 3 for 4G, 4 otherwise. For example, a stored type of 1
	 * while now on another network gives 4 != 1, so the mode becomes 0, the stream server index
	 * restarts and the switch state is wiped in memory and in settings.
	 */
	private byte getConnectMode(){
		PublicSettingManager psm = PublicSettingManager.getInstance(mContext);
		byte mode = psm.getSmartBoxConnectMode();
		byte netLastType = psm.getSmartBoxConnectApnType();
		byte nowType = 4;
		if(Apn.is2GMode()){
			nowType = 2;
		}else if(Apn.is3GMode()){
			nowType = 1;
		}else if(Apn.is4GMode()){
			nowType = 3;
		}
		if(netLastType != nowType){
			mode = 0;
			WUPStreamConnection.serverIndex = 0;
			psm.setSmartBoxLastSwichInfo("");
			mLastConnectType = -1;
			mSwichBeforeException = null;
			mIsSwichServer = false;
			setConnectMode((byte) 0);
		}
		return mode;
	}
	
	public static void setConnectMode(byte connectMode) {
		PublicSettingManager.getInstance(mContext).setSmartBoxConnectMode(connectMode);
	}
	
	/**
	 * Returns early if already in that mode. Otherwise it records the previous mode and marks a
	 * switch even when the target server is known to have failed, and in that case stops without
	 * reconnecting. The reset at the end reads the stored mode through getConnectMode, which may
	 * still force 0 on a network-type change.
	 */
	public void swichMode(byte mode) {
		synchronized (mConnectionLock) {
			if (mConnectionMode == mode) {
				return;
			}
		}
		mLastConnectType = getConnectMode();
		mIsSwichServer = true;
		if((mode == 0 && mIsSocketServerFail) || (mode == 1 && mIsWupLbServerFail)){
			return;
		}

		synchronized (mConnectionLock) {
			if(mConnection instanceof WUPStreamConnection){
				mTotalFailTime = ((WUPStreamConnection) mConnection).mFailedCount;
			}
		}
		disConnect();
		setConnectMode(mode);
		reset();
	}

	@Override
	public void onConnectionFail(Throwable e, int index) {
		if(e!=null){
			mSwichBeforeException = WUPStreamConnection.getStaticNetworkException(e);
			if (index == 0) {
				int mMode = getConnectMode();
				if (mMode == 1){
					swichMode((byte) 0);
				}else{
					swichMode((byte) 1);
				}
			}
			onGetKeyWordListFail();
		}
	}
	
	public static class SmartBoxList{
		public String keyWord;
		public ArrayList<AssociationalWordInfo> list = null;
	}
	
	/**
	 * Success carries the suggested words, the bottom list from the response and the count the
	 * caller asked for.
	 */
	public interface SmartBoxListener{
		public void onGetSmartBoxListSuccess(String keyWord, ArrayList<AssociationalWordInfo> mSmartBoxList, 
				ArrayList<AssociationalWordInfo> mClipBoardList, int num);
		public void onGetSmartBoxListFailed();
	}
}
