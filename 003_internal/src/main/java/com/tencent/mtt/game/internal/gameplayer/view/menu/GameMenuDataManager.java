/*
 * Handles both server data and the local cache for the game menu. Each server call goes through
 * sendRequest, which posts the reply, or null, to the main thread. getCircleConfig and
 * getH5OperateInfo then turn that into result objects whose result stays -1 when nothing usable
 * came back. The operation entries of each game are kept as JSON text in a memory map backed by
 * one file per game. toJson and fromJson convert between that text and GameMenuInfo, and only
 * entries that have a title are written.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.game.internal.gameplayer.GamePlayerManager;
import com.tencent.mtt.game.internal.gameplayer.disk.GameSettingManager;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequestBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponseBase;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏菜单的数据：悬浮按钮位置(存在 GameSettingManager)、话题圈配置和运营菜单项(向服务器的
 * "gamemenu" 服务请求：参数 "req" 为请求 JSON 文本，回包 "rsp" 为结果 JSON 文本)，
 * 以及每个游戏的运营菜单缓存(应用 files 目录下 game_menu/ 里每个游戏一个 JSON 文件)
 */
public class GameMenuDataManager
{
	public static final String TAG = "GameMenuDataManager";

	public static final String SERVANT = "gamemenu";

	public static final String FUNC_CIRCLE_CONFIG = "getCircleConfig";

	public static final String FUNC_H5_OPERATE_INFO = "getH5OperateInfo";

	/** result for a request that got no answer from the server. */
	public static final int RESULT_NETWORK_ERROR = -1;

	private static final String CACHE_DIR = "game_menu";

	/**
	 * Created lazily in the synchronized getInstance, so concurrent first calls share one
	 * instance.
	 */
	private static GameMenuDataManager sInstance = null;

	/** The saved operation entries of each game, as the JSON text of its cache file. */
	private final Map<String, String> mOperateInfoCache = new HashMap<String, String>();

	/**
	 * Every reply is posted through this handler, so callbacks run on the main thread whatever
	 * thread the network layer reports on.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized GameMenuDataManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new GameMenuDataManager();
		}
		return sInstance;
	}

	/**
	 * 话题圈配置：{result, url}；没有回包时只有 result
	 */
	public static class CircleTopicResult
	{
		/**
		 * Stays RESULT_NETWORK_ERROR (-1) when no reply came; a reply without a result key also
		 * reads as -1.
		 */
		public int result = RESULT_NETWORK_ERROR;

		/**
		 * Null only when no reply came. With a reply that lacks url, getCircleConfig stores "",
		 * and composeJSON then writes "url":"".
		 */
		public String url = null;

		public JSONObject composeJSON()
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("result", result);
				if (url != null)
				{
					json.put("url", url);
				}
			} catch (Exception e)
			{
			}
			return json;
		}
	}

	/**
	 * 运营菜单项：{result, md5, infojsonarry:[{icon,title,url,endStamp,type,version}]}
	 */
	public static class H5OperateInfoResult
	{
		public int result = RESULT_NETWORK_ERROR;

		public String md5 = "";

		/**
		 * Starts as an empty array, so composeJSON writes an array even when the reply had none.
		 */
		public JSONArray infojsonarry = new JSONArray();

		public JSONObject composeJSON()
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("result", result);
				json.put("md5", md5);
				json.put("infojsonarry", infojsonarry);
			} catch (Exception e)
			{
			}
			return json;
		}
	}

	public Point getHoverPosition()
	{
		return GameSettingManager.getInstance().getHoverPosition();
	}

	public void saveHoverPosition(int x, int y)
	{
		GameSettingManager.getInstance().saveHoverPosition(x, y);
	}

	public void getCircleConfig(String json, final ValueCallback<CircleTopicResult> callback)
	{
		sendRequest(FUNC_CIRCLE_CONFIG, json, new ValueCallback<JSONObject>()
		{
			@Override
			public void onReceiveValue(JSONObject rsp)
			{
				CircleTopicResult result = new CircleTopicResult();
				if (rsp != null)
				{
					result.result = rsp.optInt("result", RESULT_NETWORK_ERROR);
					// A missing url becomes "", which keeps url non-null once any reply arrived.
					result.url = rsp.optString("url", "");
				}
				if (callback != null)
				{
					callback.onReceiveValue(result);
				}
			}
		});
	}

	public void getH5OperateInfo(String json, final ValueCallback<H5OperateInfoResult> callback)
	{
		sendRequest(FUNC_H5_OPERATE_INFO, json, new ValueCallback<JSONObject>()
		{
			@Override
			public void onReceiveValue(JSONObject rsp)
			{
				H5OperateInfoResult result = new H5OperateInfoResult();
				if (rsp != null)
				{
					result.result = rsp.optInt("result", RESULT_NETWORK_ERROR);
					result.md5 = rsp.optString("md5", "");
					// optJSONArray gives null for a missing key or a value that is not an array;
					// the empty default is then kept.
					JSONArray array = rsp.optJSONArray("infojsonarry");
					if (array != null)
					{
						result.infojsonarry = array;
					}
				}
				if (callback != null)
				{
					callback.onReceiveValue(result);
				}
			}
		});
	}

	/**
	 * Sends the JSON text to the server and hands the reply's JSON, or null when none came, to
	 * the callback on the main thread.
	 */
	private void sendRequest(String func, String json, final ValueCallback<JSONObject> callback)
	{
		WUPRequest request = new WUPRequest(SERVANT, func);
		// A null request is sent as "{}".
		request.put("req", json != null ? json : "{}");
		request.setEmergencyTag(true);
		request.setRequestCallBack(new IWUPRequestCallBack()
		{
			@Override
			public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase response)
			{
				JSONObject rsp = null;
				try
				{
					// Only a String under "rsp" is parsed. Any other type, or text that is not a
					// JSON object, leaves rsp null, which the callers report as
					// RESULT_NETWORK_ERROR.
					Object data = response != null ? response.get("rsp") : null;
					if (data instanceof String)
					{
						rsp = new JSONObject((String) data);
					}
				} catch (Exception e)
				{
				}
				answer(callback, rsp);
			}

			@Override
			public void onWUPTaskFail(WUPRequestBase req)
			{
				answer(callback, null);
			}

			@Override
			public IBinder asBinder()
			{
				return null;
			}
		});
		// When the request cannot be queued, the callback still gets null through the main thread.
		if (!WUPTaskProxy.send(request))
		{
			answer(callback, null);
		}
	}

	private void answer(final ValueCallback<JSONObject> callback, final JSONObject rsp)
	{
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The callback is not checked for null here; both callers in this class pass their
				// own wrapper.
				callback.onReceiveValue(rsp);
			}
		});
	}

	/**
	 * The cached operation entries of a game, or null when none were saved: each call gets an
	 * info of its own, since callers append their entries to it and reset it.
	 */
	public GameMenuInfo getGameMenuOperateInfo(String gameId)
	{
		if (gameId == null)
		{
			return null;
		}
		String text;
		synchronized (mOperateInfoCache)
		{
			text = mOperateInfoCache.get(gameId);
		}
		// A game with no file stores null, which get also returns for an absent key. Later calls
		// therefore read the disk again until something is saved.
		if (text == null)
		{
			text = readOperateInfo(gameId);
			synchronized (mOperateInfoCache)
			{
				mOperateInfoCache.put(gameId, text);
			}
		}
		try
		{
			// Text that does not parse, or whose items fail in fromJson, gives null, the same as
			// no cache.
			return text != null ? fromJson(new JSONObject(text)) : null;
		} catch (Exception e)
		{
			return null;
		}
	}

	public void saveGameMenuOperateInfo(String gameId, GameMenuInfo info)
	{
		if (gameId == null || info == null)
		{
			return;
		}
		String text;
		try
		{
			// Serialising comes first, so a failure leaves both the memory map and the file
			// unchanged.
			text = toJson(info).toString();
		} catch (Exception e)
		{
			return;
		}
		// Memory is updated before the disk, so a failed write still serves the new entries from
		// the map for the rest of the process.
		synchronized (mOperateInfoCache)
		{
			mOperateInfoCache.put(gameId, text);
		}
		File file = getCacheFile(gameId);
		if (file == null)
		{
			return;
		}
		FileOutputStream out = null;
		try
		{
			// Creates the game_menu directory on the first save.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
		} catch (Exception e)
		{
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (Exception e)
				{
				}
			}
		}
	}

	private File getCacheFile(String gameId)
	{
		Context context = GamePlayerManager.mAppContext;
		if (context == null)
		{
			return null;
		}
		try
		{
			// URL-encoding keeps the id a single file name, for example "a/b" becomes "a%2Fb.json"
			// inside game_menu.
			return new File(new File(context.getFilesDir(), CACHE_DIR),
					URLEncoder.encode(gameId, "UTF-8") + ".json");
		} catch (Exception e)
		{
			return null;
		}
	}

	private String readOperateInfo(String gameId)
	{
		File file = getCacheFile(gameId);
		if (file == null || !file.exists())
		{
			return null;
		}
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop keeps reading until it is
			// full or the stream ends.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
				{
					break;
				}
				read += n;
			}
			// On an early end of stream, only the bytes actually read are decoded.
			return new String(data, 0, read, "UTF-8");
		} catch (Exception e)
		{
			return null;
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (Exception e)
				{
				}
			}
		}
	}

	/** One JSON object an entry, keyed by the entry's position, the icon as Base64 PNG bytes. */
	private static JSONObject toJson(GameMenuInfo info) throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("md5", info.md5 != null ? info.md5 : "");
		JSONObject items = new JSONObject();
		// Only keys present in titleMap become items; values in the other maps under keys without
		// a title are not written.
		if (info.titleMap != null)
		{
			Iterator<Byte> keys = info.titleMap.keySet().iterator();
			while (keys.hasNext())
			{
				Byte key = keys.next();
				JSONObject item = new JSONObject();
				item.put("title", info.titleMap.get(key));
				putIfSet(item, "name", info.nameMap, key);
				putIfSet(item, "url", info.urlMap, key);
				putIfSet(item, "endStamp", info.endStampMap, key);
				putIfSet(item, "type", info.typeMap, key);
				putIfSet(item, "version", info.versionMap, key);
				byte[] bitmap = info.bitmapMap != null ? info.bitmapMap.get(key) : null;
				if (bitmap != null)
				{
					// Encoded with NO_WRAP, and fromJson decodes with the same flag.
					item.put("bitmap", Base64.encodeToString(bitmap, Base64.NO_WRAP));
				}
				// The byte key is written as decimal text, for example 3 becomes "3" and -2
				// becomes "-2", and Byte.valueOf reads it back.
				items.put(String.valueOf(key), item);
			}
		}
		json.put("items", items);
		return json;
	}

	private static void putIfSet(JSONObject item, String name, Map<Byte, ?> map, Byte key) throws Exception
	{
		if (map != null && map.get(key) != null)
		{
			item.put(name, map.get(key));
		}
	}

	private static GameMenuInfo fromJson(JSONObject json) throws Exception
	{
		GameMenuInfo info = new GameMenuInfo();
		info.reset();
		info.md5 = json.optString("md5", "");
		JSONObject items = json.optJSONObject("items");
		if (items != null)
		{
			Iterator<String> keys = items.keys();
			while (keys.hasNext())
			{
				String keyText = keys.next();
				// A key that is not a number in byte range, such as "300", throws, so the whole
				// parse fails and getGameMenuOperateInfo returns null.
				Byte key = Byte.valueOf(keyText);
				JSONObject item = items.getJSONObject(keyText);
				// A missing title reads back as "", so every item gets a title entry.
				info.titleMap.put(key, item.optString("title"));
				if (item.has("name"))
				{
					// The getters below throw on a value of the wrong type, which also makes the
					// whole cache read return null.
					info.nameMap.put(key, item.getString("name"));
				}
				if (item.has("url"))
				{
					info.urlMap.put(key, item.getString("url"));
				}
				if (item.has("endStamp"))
				{
					info.endStampMap.put(key, item.getLong("endStamp"));
				}
				if (item.has("type"))
				{
					info.typeMap.put(key, item.getInt("type"));
				}
				if (item.has("version"))
				{
					info.versionMap.put(key, item.getInt("version"));
				}
				if (item.has("bitmap"))
				{
					info.bitmapMap.put(key, Base64.decode(item.getString("bitmap"), Base64.NO_WRAP));
				}
			}
		}
		return info;
	}
}
