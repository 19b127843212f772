/*
 * Plays a video made of several pieces, described by JSON inside the URL. It first serves a
 * generated HLS playlist and then relays each piece through its own HttpCacheTask. The constructor
 * strips a fixed prefix, URL-decodes the rest, turns &quot; into quotes, and builds both the Piece
 * list and an M3U8 text with one entry per piece. fillBuffer reads the playlist while currentPiece
 * is -1. seek with a piece index switches to that piece by creating a child task that has this
 * object as its owner, and this object forwards the child's progress, info and errors to its own
 * owners. When a piece's data runs out, reading moves on to the next piece.
 */
package com.tencent.mtt.video.internal.cache;

import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PieceCacheTask extends BaseCacheTask implements IWonderCacheTaskOwner {
	
	
	public static class Piece {
		public String url;
		public String cookie;
		public long pieceTime;
		public long pieceSize;
	}
	
	
	// 当前任务
	protected HttpCacheTask subTask = null;
	/**
	 * Holds the last total reported by the current child through onCacheProgress.
	 */
	private long downloadedSize;
	
	// 构造完的m3u8的滚动播放列表.
	private String playlist = null;
	private byte[] playlistBytes = null;
	// 读取进度.
	private int playlistOffset = 0;
	/**
	 * Stays null, along with the playlist, when the constructor fails to parse the JSON.
	 */
	private ArrayList<Piece> pieces = null;
	// 当前piece下标.
	protected int currentPiece;
	
	public PieceCacheTask(IQQBrowserContext context, String url) {
		super(context, url);
		
		// url格式: 固定前缀之后跟随(可能经过urlencode的)json.
		
		assert(url.startsWith("http://pieces.example/") 
			|| url.startsWith("yunbo://"));
		String json_txt;
		if (url.startsWith("http://pieces.example/")) 
			json_txt = url.substring("http://pieces.example/".length());
		else 
			json_txt = url.substring("yunbo://".length());
		
		currentPiece = -1;
		playlistOffset = 0;
		
		try {
			json_txt = URLDecoder.decode(json_txt, "utf-8");
			// 处理掉json里的&quot;
			json_txt = json_txt.replaceAll("&quot;", "\"");
			JSONObject json = new JSONObject(json_txt);
			JSONArray infoArray = json.getJSONArray("piece_info");
			pieces = new ArrayList<Piece>();
			StringBuilder sb = new StringBuilder();
			sb.append("#EXTM3U\n");
			sb.append("#EXT-X-VERSION:1\n");
			sb.append("## Created with mod_smooth_streaming(version=1.4.24)\n");
			sb.append("#EXT-X-MEDIA-SEQUENCE:0\n");
			sb.append("#EXT-X-ALLOW-CACHE:NO\n");
			// The target duration is at least 2 and rounds each piece up to whole seconds, while
			// EXTINF truncates. For example, piece_time 4500 writes EXTINF 4 and raises the target
			// to max(2, 5) = 5.
			long targetDuration = 2;
			for(int i = 0; i < infoArray.length(); ++i) {
				JSONObject info = infoArray.getJSONObject(i);
				Piece p = new Piece();
				p.url = info.getString("tc_url");
				p.cookie = info.getString("tc_cookie");
				p.pieceTime = info.getLong("piece_time");
				p.pieceSize = info.getLong("tc_size");
				pieces.add(p);
				sb.append(String.format("#EXTINF:%d, no desc\n", p.pieceTime/1000));
				targetDuration = Math.max(targetDuration, (p.pieceTime + 999) / 1000);
				sb.append(p.url);
				sb.append("\n");
			}
			sb.append(String.format("#EXT-X-TARGETDURATION:%d\n", targetDuration));
			sb.append("#EXT-X-ENDLIST\n");
			
			playlist = sb.toString();
			playlistBytes = playlist.getBytes();
			
			// Any exception while parsing, including a missing key, marks the task as failed
			// instead of paused.
			setState(TaskState.State_Pause);
		} catch (Exception e) {
			setState(TaskState.State_Failed);
		}
	}	

	@Override
	public boolean canMemoryCache() {
		return true;
	}

	@Override
	public boolean isDownloading() {
		if (subTask == null) return false;
		return subTask.isDownloading();
	}

	@Override
	public int fillBuffer(byte[] data, int offset, int len) {
		if (currentPiece == -1) {
			int lenLeft = playlistBytes.length - playlistOffset;
			if (lenLeft < len) len = lenLeft;
			if (len > 0) {
				System.arraycopy(playlistBytes, playlistOffset, data, offset, len);
				playlistOffset += len;				
			} else{
				len = -1;
			}
		} else {
			int ret = subTask.fillBuffer(data, offset, len);
			if (ret == -1 && currentPiece + 1 < pieces.size()) {
				seek(currentPiece + 1, 0, 0);
			}
			len = ret;
		}
		return len;
	}

	@Override
	public int getBufferedPercent() {
		return 0;
	}

	@Override
	public long getDownloadedSize() {
		return downloadedSize;
	}

	@Override
	public String getJumpUrl(String url) {
		return null;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean getPrivateBrowsing(String referrer) {
		return false;
	}

	@Override
	public long getRemainingSize() {
		return 0;
	}

	@Override
	public String getUA() {
		return null;
	}

	@Override
	public int getVideoType() {
		return 2;
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public void onCacheCompletion(IWonderCacheTask task, long totalDownloaded, long totalSize,
			boolean hlsCacheFinished) {
	}

	@Override
	public void onCacheError(IWonderCacheTask task, int err_code, String err_msg) {
		Iterator<IWonderCacheTaskOwner> iter = owners.iterator();
		while(iter.hasNext()) {
			IWonderCacheTaskOwner owner = iter.next();
			owner.onCacheError(task, err_code, err_msg);
		}
	}

	@Override
	public void onCacheInfo(IWonderCacheTask task) {
		Iterator<IWonderCacheTaskOwner> iter = owners.iterator();
		while(iter.hasNext()) {
			IWonderCacheTaskOwner owner = iter.next();
			owner.onCacheInfo(task);
		}		
	}

	@Override
	public void onCacheProgress(IWonderCacheTask task, int progress, long totalDownloaded,
			int bufferedPercent) {
		Iterator<IWonderCacheTaskOwner> iter = owners.iterator();
		while(iter.hasNext()) {
			IWonderCacheTaskOwner owner = iter.next();
			// Progress and buffered percent are forwarded as 0. Only the child's downloaded total
			// is passed on and kept.
			this.downloadedSize = totalDownloaded;
			owner.onCacheProgress(task, 0, totalDownloaded, 0);
		}
	}

	@Override
	public synchronized void pause(boolean networkChanged) {
		super.pause(networkChanged);
		// Forwarded so that the child's transfer pauses with this task.
		if (subTask != null)
			subTask.pause(networkChanged);
	}

	@Override
	public void resetState(boolean networkChanged) {
	}

	@Override
	public long seek(int needJson, long pos, int returnLen) {
		if (needJson == -1) {
			// 这是一个虚拟seek, 回到读取playlist阶段.
			currentPiece = -1;
			playlistOffset = (int)pos;
			if (subTask != null) {
				subTask.stop();
				subTask = null;
			}
			return 0;
		}
		
		if (needJson == currentPiece) {
			subTask.seek(0, pos, returnLen);
			return 0;
		}
		
		if (subTask != null) subTask.stop();
		
		Piece p = pieces.get(needJson);
		subTask = new HttpCacheTask(context,p.url);
		subTask.setCookie(p.cookie);
		// Registering this object as an owner with priority 0 makes the child call activate. It
		// also routes the child's callbacks back here for forwarding.
		subTask.addOwner(this);
		if (pos != 0) {
			// A nonzero offset is applied before start, so the new piece begins downloading from
			// pos.
			subTask.seek(0, pos, returnLen);
		}
		subTask.start();
		currentPiece = needJson;
		return 0;
	}

	@Override
	public boolean start() {
		setState(TaskState.State_Downloading);

        startTime = System.currentTimeMillis();
		return true;
	}

	@Override
	public void stop() {
		setState(TaskState.State_Stop);
		
		if (subTask != null) {
			subTask.stop();
			subTask = null;
		}
	}

	@Override
	public boolean supportParallelDownload() {
		return false;
	}

}
