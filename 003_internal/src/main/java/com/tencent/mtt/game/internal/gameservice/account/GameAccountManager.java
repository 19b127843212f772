/*
 * Keeps game accounts in memory and persists them to three encrypted files in the app's files
 * directory. userInfos maps a QB open id to a GameUserInfo, idMap maps a game key to that QB open
 * id, and qbIdMap maps a tencentUin to a qbId. The singleton's constructor loads all three maps,
 * and setLoginInfo writes all three back. Lookups such as getGameAuthInfo go from game key to QB
 * open id to account. Read and parse errors are swallowed, which leaves empty or partly filled
 * maps in place of an exception.
 */
package com.tencent.mtt.game.internal.gameservice.account;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.export.utils.info.GameUserInfo;
import com.tencent.tbs.common.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class GameAccountManager {

	private static final String TAG = GameAccountManager.class.getSimpleName();

	private static GameAccountManager instance = null;

	private Context context = null;
	private HashMap<String, GameUserInfo> userInfos = new HashMap<String, GameUserInfo>();
	private HashMap<String, String> idMap = new HashMap<String, String>();
	private HashMap<String, String> qbIdMap = new HashMap<String, String>();

	private GameAccountManager() {
		this.context = GameStaticUtils.getApplicationContext();
		loadUserInfos();
		loadIdMap();
		loadQbIdMap();
	}

	/**
	 * Returns null for an unknown uin.
	 */
	public String getCachedQBId(String tencentId) {
		return qbIdMap.get(tencentId);
	}

	private String composeUserInfosJson(HashMap<String, GameUserInfo> userInfos) {
		JSONObject json = new JSONObject();
		for (String key : userInfos.keySet()) {
			try {
				// Each account is stored as a JSON string nested inside the outer object, and
				// parseUserInfos reverses this with a second parse. An entry that fails to compose
				// is skipped.
				json.put(key, userInfos.get(key).composeJSON().toString());
			} catch (Exception e) {
			}
		}
		return json.toString();
	}

	private void saveUserInfos() {
		String jsonStr = composeUserInfosJson(userInfos);
		writeEncryptedFile(jsonStr.getBytes(), "GameUserInfo.dat");
	}

	/**
	 * Overwrites the whole file with the encrypted bytes. Reads and writes are synchronized on
	 * this instance, so they do not interleave, and any error is swallowed.
	 */
	private synchronized void writeEncryptedFile(byte[] data, String fileName) {
		try {
			File f = new File(context.getFilesDir(), fileName);
			FileOutputStream fout = new FileOutputStream(f);
			fout.write(CommonUtils.encryption(data));
			fout.close();
		} catch (Exception e) {
		}
	}

	private synchronized byte[] readEncryptedFile(String fileName) {
		byte[] buffer = null;
		try {
			File f = new File(context.getFilesDir(), fileName);
			FileInputStream fin = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];
			// Reads in 1024-byte chunks until read returns -1, then decrypts the full content. Any
			// error, including a file that does not exist yet, returns null.
			for (;;) {
				int readed = fin.read(tmp);
				if (readed < 0)
					break;
				bos.write(tmp, 0, readed);
			}
			bos.close();
			fin.close();
			buffer = CommonUtils.decryption(bos.toByteArray());
		} catch (Exception e) {
		}
		return buffer;
	}

	private HashMap<String, GameUserInfo> parseUserInfos(String jsonStr) {
		HashMap<String, GameUserInfo> userInfos = new HashMap<String, GameUserInfo>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> iter = json.keys();
			for (; iter.hasNext();) {
				String key = iter.next();
				String value = json.optString(key);
				// A bad entry ends parsing at that point, but entries read before it are kept.
				GameUserInfo info =new GameUserInfo(new JSONObject(value));
				userInfos.put(key, info);
			}
		} catch (Exception e) {
		}
		return userInfos;
	}

	private void loadUserInfos() {
		byte[] buffer = readEncryptedFile("GameUserInfo.dat");
		if (buffer != null) {
			userInfos = parseUserInfos(new String(buffer));
		}

		if (userInfos == null) {
			userInfos = new HashMap<String, GameUserInfo>();
		}
	}

	private String composeIdMapJson(HashMap<String, String> idMap) {
		JSONObject json = new JSONObject();
		for (String key : idMap.keySet()) {
			try {
				json.put(key, idMap.get(key));
			} catch (Exception e) {
			}
		}
		return json.toString();
	}

	private HashMap<String, String> parseIdMap(String jsonStr) {
		HashMap<String, String> idMap = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> iter = json.keys();
			for (; iter.hasNext();) {
				String key = iter.next();
				String value = json.optString(key);
				idMap.put(key, value);
			}
		} catch (Exception e) {
		}
		return idMap;
	}

	private void saveIdMap() {
		String jsonStr = composeIdMapJson(idMap);
		writeEncryptedFile(jsonStr.getBytes(), "GameIdMap.dat");
	}

	private void loadIdMap() {
		byte[] buffer = readEncryptedFile("GameIdMap.dat");
		if (buffer != null) {
			idMap = parseIdMap(new String(buffer));
		}

		if (idMap == null) {
			idMap = new HashMap<String, String>();
		}
	}

	private void saveQbIdMap() {
		String jsonStr = composeIdMapJson(qbIdMap);
		writeEncryptedFile(jsonStr.getBytes(), "GameQBIdMap.dat");
	}

	private void loadQbIdMap() {
		byte[] buffer = readEncryptedFile("GameQBIdMap.dat");
		if (buffer != null) {
			qbIdMap = parseIdMap(new String(buffer));
		}

		if (qbIdMap == null) {
			qbIdMap = new HashMap<String, String>();
		}
	}

	public static synchronized GameAccountManager getInstance() {
		if (instance == null) {
			instance = new GameAccountManager();
		}
		return instance;
	}

	public GameUserInfo getGameAuthInfo(String gameQbOpenId) {
		// A game key with no mapping gives a null QB open id, and the second lookup then returns
		// null.
		String qbOpenId = idMap.get(gameQbOpenId);
		return getGameAccountByQbOpenId(qbOpenId);
	}

	public GameUserInfo getGameAccountByQbOpenId(String qbOpenId) {
		return userInfos.get(qbOpenId);
	}

	/**
	 * This changes only memory. The file is rewritten on the next setLoginInfo, which saves
	 * qbIdMap.
	 */
	public void setQBId(String tencentId, String qbId) {
		qbIdMap.put(tencentId, qbId);
	}

	public void logout(String gameQbOpenId) {
		GameUserInfo userInfo = this.getGameAuthInfo(gameQbOpenId);
		if (userInfo != null) {
			// Sets valid to 1 and saves the accounts file; the account and its id mappings stay in
			// place.
			userInfo.valid = 1;
			saveUserInfos();
		}
	}

	public void setLoginInfo(String gameKey, GameUserInfo userInfo) {
		if (TextUtils.isEmpty(gameKey) || userInfo == null
				|| TextUtils.isEmpty(userInfo.qbOpenId)) {
			return;
		}
		// The token is blanked on the caller's object before it is stored, so no token is
		// persisted. The friend flow gets a fresh one through getToken.
		userInfo.tencentToken = "";
		idMap.put(gameKey, userInfo.qbOpenId);
		userInfos.put(userInfo.qbOpenId, userInfo);
		qbIdMap.put(userInfo.tencentUin, userInfo.qbId);
		// All three maps are saved, so the files match memory, including any earlier setQBId
		// changes.
		saveUserInfos();
		saveIdMap();
		saveQbIdMap();
	}
}
