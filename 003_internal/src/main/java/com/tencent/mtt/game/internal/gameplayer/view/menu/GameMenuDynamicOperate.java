/*
 * Requests operation menu entries for a game through GameMenuDataManager, parses the reply into
 * the shared menuInfo, and downloads each entry's icon on a background task. Decoded icons are
 * stored on the main thread. Once every titled entry has an icon, the info is saved on
 * GamePlayerAsyncWorkThread and passed to the registered callback. getH5OperateInfoAsync must run
 * first, because it stores the callback and seeds menuInfo from the cache. prepareGameMenuInfo is
 * separate: it reads the cached operation entries and appends the fixed menu entries after them.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.IGamePlayer;
import com.tencent.mtt.game.export.threadpool.GamePlayerAsyncWorkThread;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMenuDynamicOperate {
	/**
	 * Called from notifyIfMenuReady, which only runs inside a Runnable posted to the main-looper
	 * handler.
	 */
	interface MenuInfoCallback{
		void onMenuInfoReady(GameMenuInfo info);
	}
	
	private final String tag = "GameMenuDynamicOperate";
	/**
	 * Shared by parsing and icon completion: replaced by the cached info in getH5OperateInfoAsync,
	 * then reset and refilled in getH5OperateInfoCallback, and written by each icon Runnable.
	 */
	private GameMenuInfo menuInfo = null;
	
	private MenuInfoCallback listener = null;
	/**
	 * Bound to the main looper, so icon byte writes and the readiness check run on one thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Downloads one icon in an async task created by GameStaticUtils and decodes it. On the main
	 * thread it re-encodes the bitmap as PNG and stores the bytes under byte key index, then
	 * checks whether the menu is complete.
	 */
	private void loadIconAndNotify(final String iconUrlStr, final int index, final String gameId, final IGamePlayer player){
		GameStaticUtils.createAsyncTaskAndRun(new Runnable() {
			@Override
			public void run() {
                URL iconUrl = null;
				try {
					// A malformed URL leaves iconUrl null, so openConnection below throws and the
					// outer catch drops this icon silently.
					iconUrl = new URL(iconUrlStr);
				} catch (MalformedURLException e) {
				}
				
                HttpURLConnection conn = null;
                InputStream is = null;
				try {
					conn = (HttpURLConnection)iconUrl.openConnection();
	                conn.setDoInput(true);
	                conn.setReadTimeout(5000);
	                conn.setRequestMethod("GET");
	                conn.connect();
	                is = conn.getInputStream();
	                final Bitmap bitmap = BitmapFactory.decodeStream(is);
	                is.close();
	                // A stream that does not decode stores nothing for this index, so
	                // notifyIfMenuReady never finds a full set for this fetch.
	                if (null == bitmap) {
	                	return;
	                }
	                Runnable r = new Runnable(){
						@Override
						public void run() {
							ByteArrayOutputStream bout = new ByteArrayOutputStream();
			                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
			                // Uses the same (byte) index key that getH5OperateInfoCallback uses
			                // for titleMap, so the readiness loop can match icons to titles.
			                menuInfo.bitmapMap.put((byte)index, bout.toByteArray());
			                notifyIfMenuReady(gameId, player);
						}};
					handler.post(r);
	                conn.disconnect();
				} catch (Exception e) {

				} finally {
					// Runs on success and on failure, so the stream and connection are released
					// even when decoding or connecting throws.
					FileUtils.closeQuietly(is);
					if (null != conn) {
						conn.disconnect();
					}
				}
                
			}
		}, 1);
	}
	
	/**
	 * Ready means bitmapMap holds an entry for every key from 0 to titleMap.size()-1. Example:
	 * with three titles, icons 0 and 2 present and 1 missing, it returns at key 1. When icon 1
	 * arrives, the loop passes and the info is saved and reported.
	 */
	private void notifyIfMenuReady(final String gameId, final IGamePlayer player){
		if(null == menuInfo.bitmapMap){
			return;
		}else{
			for (int i = 0; i < menuInfo.titleMap.size(); i++) {
				if(null == menuInfo.bitmapMap.get((byte)i)){
					return;
				}
			}
		}
		
		// Persists the same menuInfo object off the main thread. The listener is still called
		// straight away, without waiting for the save.
		GamePlayerAsyncWorkThread.getInstance().post(new Runnable(){
			@Override
			public void run() {
				GameMenuDataManager.getInstance().saveGameMenuOperateInfo(gameId, menuInfo);
			}
		});
		
		if(null != listener){
			listener.onMenuInfoReady(menuInfo);
		}
	}
	
	/**
	 * A null context returns before the listener is stored. The request JSON carries the time in
	 * whole seconds, qbid, gameid and the cached md5, or "" when nothing is cached.
	 */
	public void getH5OperateInfoAsync(final Context context, final MenuInfoCallback listener, final String qbid, final String gameId, final IGamePlayer player){
		if(null == context){
			return;
		}

		this.listener = listener;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("stampt", String.valueOf(System.currentTimeMillis() / 1000));
			jsonObject.put("qbid", qbid);
			jsonObject.put("gameid", gameId);
			menuInfo = GameMenuDataManager.getInstance().getGameMenuOperateInfo(gameId);
			jsonObject.put("md5", null == menuInfo ? "" : menuInfo.md5);
			
			// The typed result is turned back into a JSON string by composeJSON and parsed again
			// in getH5OperateInfoCallback. Any exception on that path is swallowed.
			GameMenuDataManager.getInstance().getH5OperateInfo(jsonObject.toString(), new ValueCallback<GameMenuDataManager.H5OperateInfoResult>() {
				public void onH5InfoResult(final GameMenuDataManager.H5OperateInfoResult info) {
					try {
						getH5OperateInfoCallback(info.composeJSON().toString(), gameId, player);
					} catch (Exception e) {
					}
				}
				@Override
				public void onReceiveValue(GameMenuDataManager.H5OperateInfoResult result) {
					onH5InfoResult(result);
				}
			});
		} catch (JSONException e) {
			// Don't care
		}
	}
	
	/**
	 * Always resets menuInfo first, creating it if needed. Only result 0 fills entries; any other
	 * value, or a missing result (treated as -1), leaves the reset info. Element i is stored under
	 * key (byte) i, so index 128 would wrap to key -128. A missing field throws JSONException,
	 * which ends the loop with earlier entries kept and md5 not updated.
	 */
	public void getH5OperateInfoCallback(final String json, final String gameId, final IGamePlayer player){
		if (null == menuInfo) {
			menuInfo = new GameMenuInfo();
		}
		menuInfo.reset();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			int result = jsonObject.optInt("result", -1);
			if (result == 0) {
				JSONArray array = jsonObject.getJSONArray("infojsonarry");
				for (int i = 0; i < array.length(); i++) {
					JSONObject infoObj = array.getJSONObject(i);
					
					String icon = infoObj.getString("icon");
					loadIconAndNotify(icon, i, gameId, player);
					
					menuInfo.nameMap.put((byte)i, "urlopen");
					menuInfo.titleMap.put((byte)i, infoObj.getString("title"));
					menuInfo.urlMap.put((byte)i, infoObj.getString("url"));
					menuInfo.endStampMap.put((byte)i, infoObj.getLong("endStamp"));
					menuInfo.typeMap.put((byte)i, infoObj.getInt("type"));
					menuInfo.versionMap.put((byte)i, infoObj.getInt("version"));
				}
				menuInfo.md5 = jsonObject.getString("md5");
			}
		} catch (JSONException e) {
			// Don't care
		}
	}
	
	/**
	 * Appends fixed entries at consecutive byte keys after the cached operation entries: an
	 * optional notice (type 1005), user center (1004), an optional shortcut (1003), community
	 * (1000), share (1001) and exit (1002). A null context returns only the cached or freshly
	 * reset info.
	 */
	public GameMenuInfo prepareGameMenuInfo(final Context context, final String gameId, final IGamePlayer player, GamePlayerMenu.GameMenuItem msgItem, boolean needShortcut){
		String title_usercenter = TESResources.getString("game_player_menu_usercenter");
		String title_shortcut = TESResources.getString("game_player_menu_shortcut");
		String title_entrance = TESResources.getString("game_player_menu_community");
		String title_share = TESResources.getString("game_player_menu_share");
		String title_exit = TESResources.getString("game_player_menu_exit");
		
		Bitmap bmp_usercenter = TESResources.getBitmap("game_player_game_usercenter");
		Bitmap bmp_shortcut = TESResources.getBitmap("game_player_game_shortcut");
		Bitmap bmp_entrance = TESResources.getBitmap("game_player_game_community");
		Bitmap bmp_share = TESResources.getBitmap("game_player_game_share");
		Bitmap bmp_exit = TESResources.getBitmap("game_player_game_exit");

		// Reads the cache directly rather than the menuInfo field, so it does not depend on a
		// fetch having run.
		GameMenuInfo info = GameMenuDataManager.getInstance().getGameMenuOperateInfo(gameId);
		if(null == info){
			info = new GameMenuInfo();
			info.reset();
		}
		
		if(null == context){
			return info;
		}
		
		// Starts at size-1 so the first i++ gives the next free key. Example: two operation
		// entries use keys 0 and 1, so the notice gets 2, user center 3, and so on; with no
		// entries, the first fixed key is 0.
		int operateLength = info.titleMap.size() - 1;
		int i = operateLength;
		if (msgItem != null) {
			i++;
            info.nameMap.put((byte)(i), "notice");
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// A notice without an icon still gets an entry, holding an empty byte array.
			if (null != msgItem.icon) {
				msgItem.icon.compress(Bitmap.CompressFormat.PNG, 100, bout);
			}
			info.bitmapMap.put((byte)(i), bout.toByteArray());
            info.titleMap.put((byte)(i), msgItem.title);
            info.urlMap.put((byte)(i), "");
            info.typeMap.put((byte)(i), 1005);
		}
		
		i++;
        info.nameMap.put((byte)(i), "usercenter");
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bmp_usercenter.compress(Bitmap.CompressFormat.PNG, 100, bout);
        info.bitmapMap.put((byte)(i), bout.toByteArray());
        info.titleMap.put((byte)(i), title_usercenter);
        info.urlMap.put((byte)(i), "");
        info.typeMap.put((byte)(i), 1004);
		if (needShortcut) {
			i++;
	        info.nameMap.put((byte)(i), "shortcut");
			bout = new ByteArrayOutputStream();
			bmp_shortcut.compress(Bitmap.CompressFormat.PNG, 100, bout);
	        info.bitmapMap.put((byte)(i), bout.toByteArray());
	        info.titleMap.put((byte)(i), title_shortcut);
	        info.urlMap.put((byte)(i), "");
	        info.typeMap.put((byte)(i), 1003);
		}

		// Skip the community entry when an operation item of type 2 is already present
		boolean hasExist = false;
		// Scans keys 0 to size-1, which now include the fixed entries just added; their types are
		// 1003 to 1005, never 2.
		for (int j = 0; j < info.typeMap.size(); j++) {
			if (info.typeMap.get((byte)j) == 2) {
				hasExist = true;
				break;
			}
		}

		if(!hasExist){
			i++;
	        info.nameMap.put((byte)(i), "community");
			bout = new ByteArrayOutputStream();
			bmp_entrance.compress(Bitmap.CompressFormat.PNG, 100, bout);
	        info.bitmapMap.put((byte)(i), bout.toByteArray());
	        info.titleMap.put((byte)(i), title_entrance);
			info.urlMap.put((byte)(i), "");
			info.typeMap.put((byte)(i), 1000);
		}
		
		i++;
        info.nameMap.put((byte)(i), "share");
		bout = new ByteArrayOutputStream();
		bmp_share.compress(Bitmap.CompressFormat.PNG, 100, bout);
        info.bitmapMap.put((byte)(i), bout.toByteArray());
        info.titleMap.put((byte)(i), title_share);
        info.urlMap.put((byte)(i), "");
        info.typeMap.put((byte)(i), 1001);
		
		i++;
        info.nameMap.put((byte)(i), "exit");
		bout = new ByteArrayOutputStream();
		bmp_exit.compress(Bitmap.CompressFormat.PNG, 100, bout);
        info.bitmapMap.put((byte)(i), bout.toByteArray());
        info.titleMap.put((byte)(i), title_exit);
        info.urlMap.put((byte)(i), "");
        info.typeMap.put((byte)(i), 1002);
		return info;
	}
}
