/*
 * Keeps a static table of enabled or disabled servers, and a map from domain key to server list
 * that is loaded from a file on first use. getServerList and updateServerList both load the map
 * first, so persisted entries survive later updates. saveServerList writes the map back on a
 * RoutineDaemon task, only when the process check passes. The file repeats a UTF domain, an int
 * count, then that many UTF server strings. Loading marks each domain it reads as enabled in the
 * server table.
 */
package com.tencent.mtt.miniqb.base.ui.network;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.RoutineDaemon;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.ThreadUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NetworkDataManager
{
	private static final String TAG = "NetworkDataManager";
	
	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static NetworkDataManager getInstance()
	{
		if(sInstance == null)
			sInstance = new NetworkDataManager();
		return sInstance;
	}
	
	/**
	 * Unknown and disabled servers both give false; only a stored true counts. Autoboxed false is
	 * the cached Boolean.FALSE, so the identity check matches what disableWupserver stores.
	 */
	public static boolean isWupserverValidate(String server)
	{
		boolean isValidate = false;
		
		try
		{
			synchronized (LockWupServer)
			{
				Boolean isable = mWupserverValidateTable.get(server);
				if((isable != null)&&(isable != Boolean.FALSE)) 
					isValidate = true;
			}
		}catch(Exception exception){}
		
		return isValidate;
	}

	public static void disableWupserver(String server)
	{
		try
		{
			synchronized (LockWupServer)
			{
				mWupserverValidateTable.put(server, false);
			}
		}catch(Exception exception){}
	}

	public static void enableWupserver(String server)
	{
        try
        {
			synchronized (LockWupServer)
			{
				mWupserverValidateTable.put(server, true);
			}				
		}catch(Exception exception){}
	}
			
	/**
	 * Shared by all instances and guarded by LockWupServer; it is keyed by the same strings passed
	 * to the enable and disable methods.
	 */
	private static HashMap<String, Boolean> mWupserverValidateTable = new HashMap<String, Boolean>();
	private static Object LockWupServer = new Object();
	
    public void updateServerList(String domain, ArrayList<String> serverlist)
	{
    	// A null or empty domain is ignored.
    	if(TextUtils.isEmpty(domain)){
    		return;
    	}
    	
    	synchronized (LockServerList) {
    		// The map is loaded before any update, so domains already persisted to the file are
    		// kept alongside the new one.
    		if(mServerList == null){
        		mServerList = loadServerList();
        	}
    		ArrayList<String> tmpList = mServerList.get(domain);
    		if(tmpList == null){
    			mServerList.put(domain, serverlist);
    		} else {
    			// The existing list object is refilled in place, so lists already handed out by
    			// getServerList see the new servers.
    			tmpList.clear();
    			tmpList.addAll(serverlist);
    		}
		}
	}

	/**
	 * The int is looked up as its decimal string, so domain 3 reads key "3". A negative domain or
	 * an unknown key gives a fresh empty list that is not stored.
	 */
	public ArrayList<String> getServerList(int domain)
	{	
		if(domain < 0)
			return new ArrayList<String>();
		
		synchronized (LockServerList) {
			if(mServerList == null){
				mServerList = loadServerList();
			}
			if(mServerList == null){
				return new ArrayList<String>();
			}
			ArrayList<String> serverList = mServerList.get(String.valueOf(domain));
			if(serverList == null){
				serverList = new ArrayList<String>();
			}
			return serverList; 
		}
	}
	
    public void saveServerList(){
    	if(ThreadUtils.isQQBrowserProcess(BaseUiManager.getInstance().getHostActivity().getApplicationContext()))//只有在主进程才进行持久化的动作。
    	{
	    	synchronized (LockServerList) {
				// Nothing is posted when the map was never loaded or is empty.
				if(mServerList == null|| mServerList.size()<=0){
					return;
				}
			}
			RoutineDaemon.getInstance().post(new Runnable() {

				@Override
				public void run() {
					HashMap<String, ArrayList<String>> saveServers = null;
					
					synchronized (LockServerList) {
						// The map and each server list inside it are copied, so later refills
						// do not change the snapshot.
						saveServers = new HashMap<String, ArrayList<String>>();
						// mServerList is read again here, inside the posted task, because it can
						// change after the earlier check.
						for (Map.Entry<String, ArrayList<String>> item : mServerList.entrySet()) {
							ArrayList<String> list = item.getValue();
							saveServers.put(item.getKey(), list == null ? null : new ArrayList<String>(list));
						}
					}
					
					if(saveServers == null|| saveServers.size() <= 0){
						return;
					}
					File file = WupUtils.getServerFile(BaseUiManager.getInstance().getHostActivity().getApplicationContext());
					if(file == null)
						return;
					
					Set<Map.Entry<String, ArrayList<String>>> set = saveServers.entrySet();
					Iterator<Map.Entry<String, ArrayList<String>>> iterator = set.iterator();
					DataOutputStream tmpdos = null;
					try{
						if(!file.exists())
							file.createNewFile();
						tmpdos = new DataOutputStream(FileUtils.openOutputStream(file));
						while(iterator.hasNext()){
							Map.Entry<String, ArrayList<String>> entry = iterator.next();
							String domain = entry.getKey();
							ArrayList<String> serverlist = entry.getValue();
							// Empty keys are skipped, because loading stops at the first empty
							// domain.
							if(!TextUtils.isEmpty(domain)){
								tmpdos.writeUTF(domain);
								// The count comes before the servers, so "3" mapped to ["a","b"]
								// is written as "3", 2, "a", "b". Any Throwable ends the write
								// without reporting it.
								tmpdos.writeInt(serverlist.size());
								for (int i = 0; i < serverlist.size(); i++) {
									tmpdos.writeUTF(serverlist.get(i));
								}								
							}
						}
					} catch(Throwable e){
						
					} finally {
						if(tmpdos != null)
							try {
								tmpdos.close();
							} catch (IOException e) {

							}
					}
				}
			});
    	}
	}
    
	private HashMap<String, ArrayList<String>> loadServerList(){
		HashMap<String, ArrayList<String>> wupServers = new HashMap<String, ArrayList<String>>();
		synchronized (LockServerList) {
			// The file is read at most once per instance; later calls return the current map.
			if(mLoadedServerListFlag)
				return mServerList;
			else
				mLoadedServerListFlag = true;
		}
		
		File file = WupUtils.getServerFile(BaseUiManager.getInstance().getHostActivity().getApplicationContext());//这里不做进程判断，所有进程都能读取
		if(file == null || !file.exists())
			return wupServers;
		
		DataInputStream tmpdis = null;
		try{
			tmpdis = new DataInputStream(FileUtils.openInputStream(file));
			// The loop normally ends when readUTF hits end of file and throws; entries read before
			// that point are still returned.
			while(true){
				String domain = tmpdis.readUTF();
				if(TextUtils.isEmpty(domain))
					break;
				int iCount = tmpdis.readInt();
				ArrayList<String> serverList = new ArrayList<String>();
				for (int i = 0; i < iCount; i++) {
					String serverObj = tmpdis.readUTF();
					// Empty server strings are dropped, so a list can hold fewer entries than its
					// stored count.
					if(serverObj != null && serverObj.length() > 0)
						serverList.add(serverObj);
				}
				wupServers.put(domain, serverList);
				enableWupserver(domain);
			}
		} catch(Throwable e){
			
		} finally {
			if(tmpdis != null)
				try {
					tmpdis.close();
				} catch (IOException e) {

				}
		}
		return wupServers;		
	}
	
	/**
	 * Stays null until the first load; it is guarded by LockServerList.
	 */
	HashMap<String, ArrayList<String>> mServerList = null;
	private boolean mLoadedServerListFlag = false;
	Object LockServerList = new Object();
	
	public static NetworkDataManager sInstance = null;
}
